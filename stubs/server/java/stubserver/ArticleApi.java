// Part of the stand-in for the YDAC app's backend (see StubServer; the real backend cannot be had): article classes, articles and their content.
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Car encyclopedia: article classes, article lists and content, article comments. */
final class ArticleApi {

    private ArticleApi() {
    }

    static void register() {
        StubServer.list("GetSysArticleClassURL", (r, d) -> {
            List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
            for (Data.Rec c : d.t("article_class")) out.add(Json.obj("class_id", c.i("id"), "title", c.s("title")));
            return out;
        });

        // class_id (""/0 = all), newest first, offset/limit
        StubServer.list("GetSysArticleListURL", (r, d) -> {
            int classId = r.i("class_id", 0);
            List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
            for (Data.Rec a : StoreApi.desc(new ArrayList<Data.Rec>(d.t("article")))) {
                if (classId > 0 && a.i("class") != classId) continue;
                out.add(Json.obj("article_id", a.i("id"), "title", a.s("title"), "summary", a.s("summary"),
                        "poster", d.img("article" + a.s("id")), "comment_count", count(d, a), "url", d.base + "article/" + a.s("id"),
                        "class_id", a.i("class"), "is_more", 0));
            }
            return StubServer.page(out, r.i("offset", 0), r.i("limit", 10));
        });

        StubServer.api("GetSysArticalContentURl", (r, d) -> {
            Data.Rec a = d.find("article", "id", r.i("article_id", 0));
            if (a == null) return Json.obj();
            Data.Rec c = d.find("article_class", "id", a.i("class"));
            return Json.obj("title", a.s("title"), "writer", a.s("writer"), "publish_time", a.i("time"), "body", a.s("body"),
                    "class_id", a.i("class"), "class_name", c == null ? "" : c.s("title"));
        });

        // the article's comments (type=article, commented_id = article id), newest first
        StubServer.list("GetComments", (r, d) ->
                StoreApi.comments(d, "article", "commented_id", r.i("commented_id", 0), r.i("offset", 0), r.i("limit", 10)));
    }

    /** SubmitCommentsOrderURL with type=article: 1 added, 0 unknown user/article or empty body. */
    static Map<String, Object> submitComment(StubServer.Req r, Data d) {
        Data.Rec a = d.find("article", "id", r.i("commented_id", 0));
        Data.Rec u = d.user(r.s("phone_num"));
        if (a == null || u == null || !r.has("body")) return Json.obj("result", 0);
        d.insert("comment", new Data.Rec().set("type", "article").set("commented_id", a.i("id")).set("phone", u.s("phone"))
                .set("store", 0).set("grade", 0.0).set("body", r.s("body")).set("time", Data.now()).set("modified", Data.now())
                .set("title", a.s("title")));
        return Json.obj("result", 1);
    }

    private static int count(Data d, Data.Rec a) {
        int n = 0;
        for (Data.Rec c : d.all("comment", "commented_id", a.i("id"))) {
            if (c.s("type").equals("article")) n++;
        }
        return n;
    }
}
