// Part of the stand-in for the YDAC app's backend (see StubServer; the real backend cannot be had): car brands, families and the user's car.
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** Car brands (letter groups), car families (two shapes) and the user's car (one per phone). */
final class CarApi {

    private CarApi() {
    }

    static void register() {
        // [{"key":"A","value":[brands]},...] sorted A to Z
        StubServer.list("PullCarBrandUrl", (r, d) -> {
            List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
            for (Map.Entry<String, List<Data.Rec>> g : byLetter(d).entrySet()) {
                List<Map<String, Object>> brands = new ArrayList<Map<String, Object>>();
                for (Data.Rec b : g.getValue()) {
                    brands.add(Json.obj("id", b.i("id"), "title", b.s("title"), "first_letter", g.getKey(), "logo_num", b.s("id") + ".png"));
                }
                out.add(Json.obj("key", g.getKey(), "value", brands));
            }
            return out;
        });

        // car_brand_id=N: {"value":[families]}; without it: {"<letter index 0..25>":[{"key":letter,"value":[families]}]}
        StubServer.api("PullCarFamilyUrl", (r, d) -> {
            if (r.has("car_brand_id")) {
                Data.Rec b = d.find("brand", "id", r.i("car_brand_id", 0));
                return Json.obj("value", b == null ? new ArrayList<Object>() : families(d, b));
            }
            Map<String, Object> out = new LinkedHashMap<String, Object>();
            for (Map.Entry<String, List<Data.Rec>> g : byLetter(d).entrySet()) {
                List<Map<String, Object>> fams = new ArrayList<Map<String, Object>>();
                for (Data.Rec b : g.getValue()) fams.addAll(families(d, b));
                List<Object> groups = new ArrayList<Object>();
                groups.add(Json.obj("key", g.getKey(), "value", fams));
                out.put(String.valueOf(g.getKey().charAt(0) - 'A'), groups);
            }
            return out;
        });

        // upsert of the phone's car; 1 saved, 0 unknown user
        StubServer.api("AddUserCarInfoURL", (r, d) -> {
            String phone = r.s("phone_num");
            if (d.user(phone) == null) return Json.obj("result", 0);
            Data.Rec c = d.find("car", "phone", phone);
            if (c == null) c = d.insert("car", new Data.Rec().set("phone", phone).set("joined_time", Data.now()));
            c.set("name", r.s("name")).set("car_brand", r.s("car_brand")).set("car_family", r.s("car_family"))
                    .set("car_family_id", r.i("car_family_id", 0)).set("car_num", r.s("car_num")).set("mile", r.i("mile", -1))
                    .set("buy_car_date", r.s("buy_car_date")).set("car_frame_num", r.s("car_frame_num"))
                    .set("engine_num", r.s("engine_num")).set("car_price", r.i("car_price", 0));
            return Json.obj("result", 1);
        });

        // one object; no car: car_family_id 0
        StubServer.api("GetUserCarInfoURL", (r, d) -> {
            String phone = r.s("phone_num");
            Data.Rec c = d.car(phone);
            if (c == null) c = new Data.Rec();
            String engine = c.s("engine_num");
            int last = 0;
            for (Data.Rec o : c.isEmpty() ? new ArrayList<Data.Rec>() : d.all("order", "phone", phone)) {
                int st = StoreApi.status(o);
                if ((st == 3 || st == 4) && o.i("time") > last) last = o.i("time");
            }
            return Json.obj("name", c.s("name"), "car_brand", c.s("car_brand"), "car_family", c.s("car_family"),
                    "car_family_id", c.i("car_family_id"), "car_num", c.s("car_num"), "mile", c.i("mile"),
                    "buy_car_date", c.s("buy_car_date"), "joined_time", c.i("joined_time"),
                    "last_serviced_time", last == 0 ? "" : Data.fmt(last, "yyyy-MM-dd"), "car_frame_num", c.s("car_frame_num"),
                    "engine_num", engine.matches("\\d{1,9}") ? (Object) Integer.valueOf(engine) : engine, "car_price", c.i("car_price"));
        });
    }

    /** Brands grouped by first letter, A to Z. */
    private static Map<String, List<Data.Rec>> byLetter(Data d) {
        Map<String, List<Data.Rec>> m = new TreeMap<String, List<Data.Rec>>();
        for (Data.Rec b : d.t("brand")) {
            String k = b.s("letter").toUpperCase();
            if (!m.containsKey(k)) m.put(k, new ArrayList<Data.Rec>());
            m.get(k).add(b);
        }
        return m;
    }

    private static List<Map<String, Object>> families(Data d, Data.Rec b) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Data.Rec f : d.all("family", "brand", b.i("id"))) {
            out.add(Json.obj("id", f.i("id"), "family_cn", f.s("name"), "family_en", f.s("name_en"), "cover_num", f.s("id") + ".png",
                    "outremer", 0, "created_time", f.i("time"), "last_updated_time", f.i("time"), "car_brand_id", b.i("id"),
                    "car_brand", b.s("title")));
        }
        return out;
    }
}
