// Part of the stand-in for the YDAC app's backend (see StubServer; the real backend cannot be had): activity classes, activities and joining.
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Activity classes, activity lists and details, joining (once per user). */
final class ActivityApi {

    private ActivityApi() {
    }

    static void register() {
        // the is_index=1 activities
        StubServer.list("IndexActivitiesURL", (r, d) -> {
            List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
            for (Data.Rec a : StoreApi.desc(d.all("activity", "is_index", 1))) out.add(activity(d, a, r.s("phone_num")));
            return out;
        });

        StubServer.list("GetActivitiesClassURL", (r, d) -> {
            List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
            for (Data.Rec c : d.t("activity_class")) out.add(Json.obj("class_id", c.i("id"), "title", c.s("title")));
            return out;
        });

        // class_id (""/0 = all) and/or service_store_id, newest first, offset/limit
        StubServer.list("GetActivitiesListURL", (r, d) -> {
            int classId = r.i("class_id", 0), storeId = r.i("service_store_id", 0);
            List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
            for (Data.Rec a : StoreApi.desc(new ArrayList<Data.Rec>(d.t("activity")))) {
                if ((classId > 0 && a.i("class") != classId) || (storeId > 0 && a.i("store") != storeId)) continue;
                out.add(activity(d, a, r.s("phone_num")));
            }
            return StubServer.page(out, r.i("offset", 0), r.i("limit", 10));
        });

        // every activity of the store
        StubServer.list("GetActivitiesURL", (r, d) -> {
            List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
            for (Data.Rec a : StoreApi.desc(d.all("activity", "store", r.i("service_store_id", 0)))) out.add(activity(d, a, r.s("phone_num")));
            return out;
        });

        StubServer.api("GetActivitiedURL", (r, d) -> {
            Data.Rec a = d.find("activity", "id", r.i("activity_id", 0));
            return a == null ? Json.obj() : activity(d, a, r.s("phone_num"));
        });

        // 1 joined, 2 already joined, 3 car family not served by the store, 4 no car,
        // 0 unknown user/activity or activity ended
        StubServer.api("JoinActivityURL", (r, d) -> {
            String phone = r.s("phone_num");
            Data.Rec a = d.find("activity", "id", r.i("activity_id", 0));
            if (a == null || d.user(phone) == null || a.i("end") < Data.now()) return Json.obj("result", 0);
            if (joined(d, a, phone)) return Json.obj("result", 2);
            Data.Rec car = d.car(phone);
            if (car == null) return Json.obj("result", 4);
            Data.Rec s = d.find("store", "id", a.i("store"));
            if (s == null || !Data.serves(s, car.i("car_family_id"))) return Json.obj("result", 3);
            d.insert("join", new Data.Rec().set("activity", a.i("id")).set("phone", phone).set("time", Data.now()));
            d.message(phone, 2, "报名成功", "您已报名参加“" + a.s("title") + "”，地点：" + s.s("name") + "。", a.i("id"), s.i("id"));
            return Json.obj("result", 1);
        });
    }

    static boolean joined(Data d, Data.Rec a, String phone) {
        for (Data.Rec j : d.all("join", "activity", a.i("id"))) {
            if (j.s("phone").equals(phone)) return true;
        }
        return false;
    }

    static Map<String, Object> activity(Data d, Data.Rec a, String phone) {
        Data.Rec s = d.find("store", "id", a.i("store"));
        if (s == null) s = new Data.Rec();
        Data.Rec c = d.find("activity_class", "id", a.i("class"));
        int now = Data.now();
        int left = a.i("end") <= now ? 0 : (a.i("end") - now + 86399) / 86400;
        boolean allow = a.i("end") > now && !joined(d, a, phone);
        return Json.obj("activity_id", a.i("id"), "service_store_id", a.i("store"), "title", a.s("title"), "name", s.s("name"),
                "poster", d.img("act" + a.s("id")), "tel", s.s("tel"), "comment_total", a.i("comment_total"),
                "activity_order_count", a.i("count") + d.all("join", "activity", a.i("id")).size(),
                "lng", s.d("lng"), "lat", s.d("lat"), "time_left", left, "body", a.s("body"), "start_time", a.i("start"),
                "end_time", a.i("end"), "price", a.i("price"), "address", s.s("address"), "class_id", a.i("class"),
                "class_name", c == null ? "" : c.s("title"), "is_more", 0, "is_allow_join", allow ? 1 : 0, "is_index", a.i("is_index"));
    }
}
