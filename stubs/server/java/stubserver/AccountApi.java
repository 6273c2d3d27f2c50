// Part of the stand-in for the YDAC app's backend (see StubServer; the real backend cannot be had): auth codes, register, login, profile and password.
package stubserver;

import java.security.SecureRandom;
import java.util.Base64;

/** Auth codes, register, login, password, profile and the personal order counts. */
final class AccountApi {

    private static final SecureRandom RANDOM = new SecureRandom();
    /** A code may be re-requested after 60 s and is valid for 10 minutes. */
    private static final int RESEND_SECONDS = 60;
    private static final int VALID_SECONDS = 600;

    private AccountApi() {
    }

    static void register() {
        // 1 sent, 3 asked again within 60 s, 4 already registered, 2 bad phone number
        StubServer.api("GetAuThCodeURL", (r, d) -> {
            String phone = r.s("phone_num");
            if (!phone.matches("1\\d{10}")) return Json.obj("result", 2);
            if (d.user(phone) != null) return Json.obj("result", 4);
            Data.Rec old = d.authCodes.get(phone);
            if (old != null && Data.now() - old.i("issued") < RESEND_SECONDS) return Json.obj("result", 3);
            String code = String.valueOf(100000 + RANDOM.nextInt(900000));
            d.authCodes.put(phone, new Data.Rec().set("code", code).set("issued", Data.now()).set("used", 0));
            StubServer.log("auth code for " + phone + ": " + code);
            return Json.obj("result", 1);
        });

        // 1 registered, 0 wrong code, 2 already registered, 3 code expired
        StubServer.api("RegisterURL", (r, d) -> {
            String phone = r.s("phone_num");
            if (d.user(phone) != null) return Json.obj("result", 2);
            Data.Rec c = d.authCodes.get(phone);
            if (c == null || c.i("used") == 1 || !c.s("code").equals(r.s("authcode")) || r.s("passwd").length() == 0) {
                return Json.obj("result", 0);
            }
            if (Data.now() - c.i("issued") > VALID_SECONDS) return Json.obj("result", 3);
            c.set("used", 1);
            d.insert("user", new Data.Rec().set("phone", phone).set("passwd", r.p.get("passwd"))
                    .set("name", "").set("gender", 0).set("avatar", ""));
            return Json.obj("result", 1);
        });

        // 1 ok, 0 unknown phone or wrong password
        StubServer.api("LoginURL", (r, d) -> {
            Data.Rec u = d.user(r.s("phone_num"));
            return Json.obj("result", u != null && u.s("passwd").equals(r.p.get("passwd")) ? 1 : 0);
        });

        // 1 changed, 2 old password wrong, 0 no such account
        StubServer.api("ModifyUserPswURL", (r, d) -> {
            Data.Rec u = d.user(r.s("phone_num"));
            if (u == null) return Json.obj("result", 0);
            if (!u.s("passwd").equals(r.p.get("passwd"))) return Json.obj("result", 2);
            u.set("passwd", r.p.containsKey("new_passwd") ? r.p.get("new_passwd") : "");
            return Json.obj("result", 1);
        });

        StubServer.api("PersonalUserInfoURL", (r, d) -> {
            Data.Rec u = d.user(r.s("phone_num"));
            if (u == null) return Json.obj("user_id", 0, "name", "", "gender", 0, "avatar", "");
            return Json.obj("user_id", u.i("id"), "name", u.s("name"), "gender", u.i("gender"), "avatar", u.s("avatar"));
        });

        // any=name|gender|avatar, value; 1 changed (+avatar URL), 2 same value, 0 failure
        StubServer.api("PersonalModifyUserInfoURL", (r, d) -> {
            Data.Rec u = d.user(r.s("phone_num"));
            String any = r.s("any");
            String value = r.p.get("value") == null ? "" : r.p.get("value");
            if (u == null) return Json.obj("result", 0);
            if (any.equals("name")) {
                value = value.trim();
                if (value.length() == 0) return Json.obj("result", 0);
                if (value.equals(u.s("name"))) return Json.obj("result", 2);
                u.set("name", value);
                return Json.obj("result", 1);
            } else if (any.equals("gender")) {
                if (!value.equals("0") && !value.equals("1")) return Json.obj("result", 0);
                if (value.equals(u.s("gender"))) return Json.obj("result", 2);
                u.set("gender", value);
                return Json.obj("result", 1);
            } else if (any.equals("avatar")) {
                // Raw Base64 in a form body: form decoding turned its '+' into spaces.
                byte[] img;
                try {
                    img = Base64.getMimeDecoder().decode(value.replace(' ', '+'));
                } catch (IllegalArgumentException e) {
                    return Json.obj("result", 0);
                }
                if (img.length == 0) return Json.obj("result", 0);
                boolean jpg = img.length > 1 && (img[0] & 0xff) == 0xff && (img[1] & 0xff) == 0xd8;
                String url = d.upload("avatar", u.s("id"), jpg ? "jpg" : "png", img);
                u.set("avatar", url);
                return Json.obj("result", 1, "avatar", url);
            }
            return Json.obj("result", 0);
        });

        StubServer.api("PersonalIndexFourURL", (r, d) -> {
            int[] n = new int[4];
            for (Data.Rec o : d.all("order", "phone", r.s("phone_num"))) {
                if (o.i("hidden") == 1) continue;
                int st = StoreApi.status(o);
                if (st == 2) n[0]++;
                if (st == 1) n[1]++;
                if (st == 3) n[2]++;
                n[3]++;
            }
            return Json.obj("count_service", n[0], "order_count", n[1], "order_count2", n[2], "order_count3", n[3]);
        });
    }
}
