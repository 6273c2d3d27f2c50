// Part of the stand-in for the YDAC app's backend (see StubServer; the real backend cannot be had): stores, booking, orders and comments.
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stores, booking, orders and their status flow, order comments and store comments.
 * Order status: 1 booked, 2 accepted, 3 done (both by the store: /admin/order), 4 commented,
 * 7 overdue (1/2 still open a day after the booked time), 8 cancelled. Deleted orders are hidden.
 */
final class StoreApi {

    private StoreApi() {
    }

    static void register() {
        // all stores, nearest to lng/lat first
        StubServer.list("GetFreeStoreURL", (r, d) -> {
            final double lng = r.d("lng", Double.NaN), lat = r.d("lat", Double.NaN);
            List<Data.Rec> stores = new ArrayList<Data.Rec>(d.t("store"));
            if (!Double.isNaN(lng) && !Double.isNaN(lat)) {
                Collections.sort(stores, new Comparator<Data.Rec>() {
                    public int compare(Data.Rec a, Data.Rec b) {
                        return Double.compare(distance(lng, lat, a), distance(lng, lat, b));
                    }
                });
            }
            List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
            for (Data.Rec s : stores) out.add(store(d, s));
            return out;
        });

        StubServer.api("GetFreeStoreDetailsUrl", (r, d) -> {
            Data.Rec s = d.find("store", "id", r.i("service_store_id", 0));
            return s == null ? Json.obj() : store(d, s);
        });

        // 1 booked, 0 unknown user/store/item, 4 no car, 8 an order waits for a comment,
        // 9 already booked that day, 7 after closing time, 10 car family not served, 3 store full
        StubServer.api("CreateOrderURL", (r, d) -> {
            String phone = r.s("phone_num");
            Data.Rec u = d.user(phone);
            Data.Rec s = d.find("store", "id", r.i("service_store_id", 0));
            Data.Rec item = d.find("item", "id", r.i("service_item_id", 1));
            int when = r.i("vague_prebook_time", 0);
            if (u == null || s == null || item == null || when <= 0) return result(0, "订单创建失败");
            Data.Rec car = d.car(phone);
            if (car == null) return result(4, "请先填写车辆信息");
            for (Data.Rec o : d.all("order", "phone", phone)) {
                if (status(o) == 3) return result(8, "您还有未评论的订单");
            }
            int day = Data.midnight(when);
            for (Data.Rec o : d.all("order", "phone", phone)) {
                int st = status(o);
                if (st >= 1 && st <= 4 && Data.midnight(o.i("time")) == day) return result(9, "当天已经预约过了");
            }
            int close = day + Data.hm(s.s("end"));
            if (when > close || Data.now() > close) return result(7, "预约时间大于商家打烊时间");
            if (!Data.serves(s, car.i("car_family_id"))) return result(10, "车型不在服务范围内");
            if (s.i("free") <= 0) return result(3, "预约已经满了");
            s.set("free", s.i("free") - 1).set("serviced", s.i("serviced") + 1);
            Data.Rec o = d.insert("order", new Data.Rec().set("phone", phone).set("store", s.i("id")).set("item", item.i("id"))
                    .set("time", when).set("status", 1).set("modify", 0).set("hidden", 0).set("created", Data.now()));
            o.set("number", Data.fmt(Data.now(), "yyyyMMdd") + String.format("%04d", o.i("id")));
            d.message(phone, 1, "预约成功", "您已预约" + s.s("name") + "的" + item.s("title") + "，时间："
                    + Data.fmt(when, "yyyy-MM-dd") + "，订单号" + o.s("number") + "。", 0, s.i("id"));
            return Json.obj("result", 1, "msg", "预约成功, 请注意查收消息。", "order_id", o.i("id"));
        });

        // status "1,2" etc.; paged by offset, or by last_id (id < last_id); id DESC; deleted excluded
        StubServer.list("GetMyOrderURL", (r, d) -> {
            Set<Integer> wanted = new HashSet<Integer>();
            for (String x : r.s("status").split(",")) {
                try {
                    wanted.add(Integer.parseInt(x.trim()));
                } catch (NumberFormatException e) {
                    // skip
                }
            }
            int lastId = r.i("last_id", 0);
            List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
            for (Data.Rec o : desc(d.all("order", "phone", r.s("phone_num")))) {
                if (o.i("hidden") == 1 || !wanted.contains(status(o))) continue;
                if (lastId > 0 && o.i("id") >= lastId) continue;
                out.add(order(d, o));
            }
            return StubServer.page(out, lastId > 0 ? 0 : r.i("offset", 0), r.i("limit", 10));
        });

        // 1 cancelled (1/2 -> 8), 0 otherwise
        StubServer.api("CancelOrderURL", (r, d) -> {
            Data.Rec o = d.find("order", "id", r.i("order_id", 0));
            if (o == null || o.i("hidden") == 1 || (status(o) != 1 && status(o) != 2)) return Json.obj("result", 0, "order_id", r.i("order_id", 0));
            o.set("status", 8);
            Data.Rec s = d.find("store", "id", o.i("store"));
            if (s != null) s.set("free", s.i("free") + 1);
            return Json.obj("result", 1, "order_id", o.i("id"));
        });

        // 1 hidden (status 4, 7 or 8), 0 otherwise
        StubServer.api("DeleteOrderURL", (r, d) -> {
            Data.Rec o = d.find("order", "id", r.i("order_id", 0));
            int st = o == null ? 0 : status(o);
            if (o == null || o.i("hidden") == 1 || (st != 4 && st != 7 && st != 8)) return Json.obj("result", 0, "order_id", r.i("order_id", 0));
            o.set("hidden", 1);
            return Json.obj("result", 1, "order_id", o.i("id"));
        });

        // type=order: 1 commented (order 3 -> 4), 0 otherwise; type=article: see ArticleApi
        StubServer.api("SubmitCommentsOrderURL", (r, d) -> {
            if (r.s("type").equals("article")) return ArticleApi.submitComment(r, d);
            Data.Rec o = d.find("order", "id", r.i("commented_id", 0));
            Data.Rec u = d.user(r.s("phone_num"));
            double grade = r.d("grade", 0);
            if (o == null || u == null || !o.s("phone").equals(u.s("phone")) || status(o) != 3 || grade <= 0 || !r.has("body")) {
                return Json.obj("result", 0, "commented_id", r.i("commented_id", 0));
            }
            Data.Rec item = d.find("item", "id", o.i("item"));
            d.insert("comment", new Data.Rec().set("type", "order").set("commented_id", o.i("id")).set("phone", u.s("phone"))
                    .set("store", o.i("store")).set("grade", grade).set("body", r.s("body")).set("time", Data.now())
                    .set("modified", Data.now()).set("title", item == null ? "" : item.s("title")));
            o.set("status", 4).set("modify", 1);
            return Json.obj("result", 1, "commented_id", o.i("id"));
        });

        // the comment on order commented_id
        StubServer.api("GetCommentsOrderByIdURL", (r, d) -> {
            for (Data.Rec c : d.all("comment", "commented_id", r.i("commented_id", 0))) {
                if (!c.s("type").equals("order") || (r.has("phone_num") && !c.s("phone").equals(r.s("phone_num")))) continue;
                Data.Rec o = d.find("order", "id", c.i("commented_id"));
                Data.Rec u = d.user(c.s("phone"));
                return Json.obj("id", c.i("id"), "body", c.s("body"), "user_id", u == null ? 0 : u.i("id"),
                        "status", o == null ? 4 : status(o), "created_time", c.i("time"), "type", "order", "grade", c.d("grade"),
                        "commented_id", c.i("commented_id"), "service_store_id", c.i("store"), "explaination", c.s("explaination"),
                        "last_modified_time", c.i("modified"));
            }
            return Json.obj();
        });

        // 1 changed (the order's comment_is_modify drops to 0), 0 otherwise
        StubServer.api("ModifyCommentsOrderURL", (r, d) -> {
            Data.Rec c = d.find("comment", "id", r.i("comment_id", 0));
            double grade = r.d("grade", 0);
            if (c == null || !c.s("type").equals("order") || grade <= 0 || !r.has("body")) return Json.obj("result", 0);
            c.set("grade", grade).set("body", r.s("body")).set("modified", Data.now());
            Data.Rec o = d.find("order", "id", c.i("commented_id"));
            if (o != null) o.set("modify", 0);
            return Json.obj("result", 1);
        });

        // the store's order comments, newest first, offset/limit
        StubServer.list("GetBizComments", (r, d) ->
                comments(d, "order", "store", r.i("service_store_id", 0), r.i("offset", 0), r.i("limit", 10)));
    }

    /** The store's side of the flow: /admin/order?order_id=N&status=S (S = 1, 2, 3, 7 or 8). */
    static Map<String, Object> adminOrder(Data d, int id, int status) {
        Data.Rec o = d.find("order", "id", id);
        if (o == null || (status != 1 && status != 2 && status != 3 && status != 7 && status != 8)) return Json.obj("result", 0, "order_id", id);
        o.set("status", status);
        Data.Rec s = d.find("store", "id", o.i("store"));
        String name = s == null ? "" : s.s("name");
        if (status == 2) d.message(o.s("phone"), 1, "商家已接单", name + "已接受您的预约，订单号" + o.s("number") + "。", 0, o.i("store"));
        if (status == 3) d.message(o.s("phone"), 1, "服务已完成", name + "已完成您的服务，欢迎评价，订单号" + o.s("number") + "。", 0, o.i("store"));
        return Json.obj("result", 1, "order_id", id, "status", status);
    }

    /** The order's status; 1/2 turn into 7 (overdue) a day after the booked time. */
    static int status(Data.Rec o) {
        int st = o.i("status");
        if ((st == 1 || st == 2) && Data.now() > o.i("time") + 86400) {
            o.set("status", 7);
            st = 7;
        }
        return st;
    }

    static Map<String, Object> store(Data d, Data.Rec s) {
        int now = Data.now();
        int today = Data.midnight(now);
        int tomorrow = Data.midnight(today + 86400 + 3600);
        List<String> covers = new ArrayList<String>();
        covers.add(d.img("store" + s.s("id") + "a"));
        covers.add(d.img("store" + s.s("id") + "b"));
        return Json.obj("service_store_id", s.i("id"), "name", s.s("name"), "body", s.s("body"), "administrator", s.s("administrator"),
                "lng", s.d("lng"), "lat", s.d("lat"), "service_range", s.i("service_range"), "efficiency_range", 0, "level", s.i("level"),
                "biz_activities_range", 0, "biz_hours", s.s("start") + "-" + s.s("end"), "biz_hours_start", s.s("start"),
                "biz_hours_end", s.s("end"), "address", s.s("address"), "tel", s.s("tel"), "phone_num", s.s("phone_num"),
                "city", s.s("city"), "serviced", s.i("serviced"), "free", s.i("free"),
                "today_unixtime", today + Data.hm(s.s("start")), "tmr_unixtime", tomorrow + Data.hm(s.s("start")),
                "server_unixtime", now, "cover_url", covers);
    }

    static Map<String, Object> order(Data d, Data.Rec o) {
        Data.Rec s = d.find("store", "id", o.i("store"));
        if (s == null) s = new Data.Rec();
        Data.Rec item = d.find("item", "id", o.i("item"));
        if (item == null) item = new Data.Rec();
        return Json.obj("id", o.i("id"), "type", 1, "service_store_id", o.i("store"), "name", s.s("name"), "order_number", o.s("number"),
                "service_item_title", item.s("title"), "serviced_time", o.i("time"), "price", item.i("price"), "tel", s.s("tel"),
                "phone_num", s.s("phone_num"), "address", s.s("address"), "lng", s.d("lng"), "lat", s.d("lat"),
                "status", status(o), "comment_is_modify", o.i("modify"), "is_more", 0);
    }

    /** Comment-list items of a type whose field key equals id, newest first, paged. */
    static List<Map<String, Object>> comments(Data d, String type, String key, int id, int offset, int limit) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Data.Rec c : desc(d.all("comment", key, id))) {
            if (!c.s("type").equals(type)) continue;
            Data.Rec u = d.user(c.s("phone"));
            out.add(Json.obj("commented_id", c.i("commented_id"), "type", type, "title", c.s("title"), "body", c.s("body"),
                    "grade", c.d("grade"), "nickname", u == null ? "" : u.s("name"), "avatar", u == null ? "" : u.s("avatar"),
                    "created_time", c.i("time"), "is_more", 0));
        }
        return StubServer.page(out, offset, limit);
    }

    /** Records by id, highest first. */
    static List<Data.Rec> desc(List<Data.Rec> list) {
        Collections.sort(list, new Comparator<Data.Rec>() {
            public int compare(Data.Rec a, Data.Rec b) {
                return b.i("id") - a.i("id");
            }
        });
        return list;
    }

    private static Map<String, Object> result(int code, String msg) {
        return Json.obj("result", code, "msg", msg);
    }

    /** Rough distance (metres) from lng/lat to a record's lng/lat. */
    static double distance(double lng, double lat, Data.Rec r) {
        double dx = Math.toRadians(r.d("lng") - lng) * Math.cos(Math.toRadians(lat)), dy = Math.toRadians(r.d("lat") - lat);
        return Math.sqrt(dx * dx + dy * dy) * 6371000;
    }
}
