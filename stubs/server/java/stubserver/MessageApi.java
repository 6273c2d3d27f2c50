// Part of the stand-in for the YDAC app's backend (see StubServer; the real backend cannot be had): the user's messages.
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The user's messages (types 1 and 2), id DESC. */
final class MessageApi {

    private MessageApi() {
    }

    static void register() {
        // action=1: id > last_id (limit optional); action=2: id < last_id (last_id 0 = from the newest)
        StubServer.list("GetMyMessageURL", (r, d) -> {
            int lastId = r.i("last_id", 0);
            boolean older = r.i("action", 1) == 2;
            List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
            Data.Rec u = d.user(r.s("phone_num"));
            List<Data.Rec> mine = StoreApi.desc(d.all("message", "phone", r.s("phone_num")));
            for (Data.Rec m : mine) {
                int id = m.i("id");
                if (older ? (lastId > 0 && id >= lastId) : id <= lastId) continue;
                out.add(Json.obj("id", id, "type", m.i("type"), "title", m.s("title"), "body", m.s("body"), "writer", m.s("writer"),
                        "pushed_time", m.i("time"), "user_id", u == null ? 0 : u.i("id"), "status", 0, "activity_id", m.i("activity_id"),
                        "service_store_id", m.i("store"), "payload", "", "is_more", 0));
            }
            List<Map<String, Object>> page = StubServer.page(out, 0, r.i("limit", 0));
            if (!page.isEmpty()) {
                // "more" = older messages exist below the last one sent
                int oldest = ((Integer) page.get(page.size() - 1).get("id")).intValue();
                int more = !mine.isEmpty() && mine.get(mine.size() - 1).i("id") < oldest ? 1 : 0;
                for (Map<String, Object> m : page) m.put("is_more", more);
            }
            return page;
        });
    }
}
