// Part of the stand-in for the YDAC app's backend (see StubServer; the real backend cannot be had): banners, index figures, version check, push id and feedback.
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Banners, the home counts, version check, push registration id and feedback. */
final class HomeApi {

    private HomeApi() {
    }

    static void register() {
        // {"result":[banners of this type],"count":n}; type 1 home, 2 activity recommend, 3 encyclopedia
        StubServer.api("HomeBannerURL", (r, d) -> {
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (Data.Rec b : d.all("banner", "type", r.i("type", 1))) {
                Data.Rec act = d.find("activity", "id", b.i("activity_id"));
                list.add(Json.obj("id", b.i("id"), "title", b.s("title"), "url", d.img("banner" + b.s("id")), "uri", b.s("uri"),
                        "type", b.i("type"), "type_class_id", b.i("type_class_id"),
                        "service_store_id", act != null ? act.i("store") : b.i("store"), "activity_id", b.i("activity_id"),
                        "special_topic_id", 0, "is_close", 0));
            }
            return Json.obj("result", list, "count", list.size());
        });

        StubServer.api("IndexFourURL", (r, d) -> {
            Data.Rec car = d.car(r.s("phone_num"));
            return Json.obj("count_service", d.t("store").size(), "count_activity", d.t("activity").size(),
                    "limit_line", d.setting("limit_line"), "mile", car == null ? 0 : Math.max(0, car.i("mile")));
        });

        // 1 + APK URL when the latest version is newer than "version", else 0
        StubServer.api("UpdateVersionUrl", (r, d) -> {
            Data.Rec v = latest(d);
            if (r.has("version") && compare(v.s("name"), r.s("version")) > 0) {
                return Json.obj("result", 1, "info", d.base + "apk/" + v.s("apk"));
            }
            return Json.obj("result", 0);
        });

        // one registration id per phone, overwritten
        StubServer.api("SaveJpushRegisterId", (r, d) -> {
            if (!r.has("phone_num") || !r.has("registration_id")) return Json.obj("result", 0);
            Data.Rec p = d.find("push", "phone", r.s("phone_num"));
            if (p == null) p = d.insert("push", new Data.Rec().set("phone", r.s("phone_num")));
            p.set("registration_id", r.s("registration_id")).set("imei", r.s("imei"));
            return Json.obj("result", 1);
        });

        StubServer.api("FeedBackURL", (r, d) -> {
            if (!r.has("content")) return Json.obj("result", 0);
            d.insert("feedback", new Data.Rec().set("phone", r.s("phone_num")).set("content", r.s("content")).set("time", Data.now()));
            StubServer.log("feedback from " + r.s("phone_num") + ": " + r.s("content"));
            return Json.obj("result", 1);
        });
    }

    /** The version record with the highest name. */
    static Data.Rec latest(Data d) {
        Data.Rec best = new Data.Rec();
        for (Data.Rec v : d.t("version")) {
            if (compare(v.s("name"), best.s("name")) > 0) best = v;
        }
        return best;
    }

    /** Compares dotted version names numerically ("1.2.1" > "1.2.0"). */
    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int k = 0; k < Math.max(x.length, y.length); k++) {
            int p = k < x.length ? num(x[k]) : 0, q = k < y.length ? num(y[k]) : 0;
            if (p != q) return p < q ? -1 : 1;
        }
        return 0;
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The APK file: "size" bytes of fixed content. */
    static byte[] apk(Data d) {
        byte[] b = new byte[Math.max(1, latest(d).i("size"))];
        for (int k = 0; k < b.length; k++) b[k] = (byte) (k * 31 + 7);
        return b;
    }
}
