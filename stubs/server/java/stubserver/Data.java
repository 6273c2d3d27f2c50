// Part of the stand-in for the YDAC app's backend (see StubServer; the real backend cannot be had): its in-memory data, loaded from stubs/server/seed.txt.
package stubserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The server's in-memory state: one table (a list of records) per seed kind, loaded from seed.txt
 * (format described at the top of that file). Tables written at run time: user, car, order, comment,
 * message, join, push, feedback, plus auth codes and uploaded files.
 */
final class Data {

    /** One record: field name to text value, with typed getters. */
    static final class Rec extends LinkedHashMap<String, String> {
        private static final long serialVersionUID = 1L;

        String s(String k) {
            String v = get(k);
            return v == null ? "" : v;
        }

        int i(String k) {
            try {
                return Integer.parseInt(s(k).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        double d(String k) {
            try {
                return Double.parseDouble(s(k).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        Rec set(String k, Object v) {
            put(k, String.valueOf(v));
            return this;
        }
    }

    /** Base of every absolute URL in replies, e.g. http://127.0.0.1:18086/ */
    final String base;
    private final Map<String, List<Rec>> tables = new HashMap<String, List<Rec>>();
    /** phone -> auth code record (code, issued, used). */
    final Map<String, Rec> authCodes = new HashMap<String, Rec>();
    /** path under the server root (e.g. "upload/avatar/1_1.png") -> bytes. */
    final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
    private int uploadSeq;

    Data(String base, File seed) throws IOException {
        this.base = base;
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(seed), StandardCharsets.UTF_8));
        try {
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.length() == 0 || line.startsWith("#")) continue;
                String[] parts = line.split("\\|");
                Rec r = new Rec();
                for (int k = 1; k < parts.length; k++) {
                    int eq = parts[k].indexOf('=');
                    if (eq < 0) continue;
                    r.put(parts[k].substring(0, eq).trim(), value(parts[k].substring(eq + 1).trim()));
                }
                t(parts[0].trim()).add(r);
            }
        } finally {
            in.close();
        }
    }

    /** Expands {base} and @<days>d[HH:mm] (local time, relative to today's midnight) seed values. */
    private String value(String v) {
        v = v.replace("{base}", base);
        if (v.matches("@-?\\d+d(\\d\\d:\\d\\d)?")) {
            int d = v.indexOf('d');
            long t = midnight(now()) + Integer.parseInt(v.substring(1, d)) * 86400L;
            if (v.length() > d + 1) {
                t += Integer.parseInt(v.substring(d + 1, d + 3)) * 3600 + Integer.parseInt(v.substring(d + 4, d + 6)) * 60;
            }
            return String.valueOf(t);
        }
        return v;
    }

    List<Rec> t(String kind) {
        List<Rec> l = tables.get(kind);
        if (l == null) {
            l = new ArrayList<Rec>();
            tables.put(kind, l);
        }
        return l;
    }

    Rec find(String kind, String key, Object val) {
        String v = String.valueOf(val);
        for (Rec r : t(kind)) {
            if (r.s(key).equals(v)) return r;
        }
        return null;
    }

    List<Rec> all(String kind, String key, Object val) {
        String v = String.valueOf(val);
        List<Rec> out = new ArrayList<Rec>();
        for (Rec r : t(kind)) {
            if (r.s(key).equals(v)) out.add(r);
        }
        return out;
    }

    /** Adds a record with the next free "id" of its table. */
    Rec insert(String kind, Rec r) {
        int max = 0;
        for (Rec x : t(kind)) max = Math.max(max, x.i("id"));
        r.set("id", max + 1);
        t(kind).add(r);
        return r;
    }

    String setting(String key) {
        Rec r = find("setting", "key", key);
        return r == null ? "" : r.s("value");
    }

    /** The user with this phone number, or null (also for ""). */
    Rec user(String phone) {
        return phone == null || phone.length() == 0 ? null : find("user", "phone", phone);
    }

    /** The user's car, or null when none (or family id 0). */
    Rec car(String phone) {
        Rec c = phone == null || phone.length() == 0 ? null : find("car", "phone", phone);
        return c == null || c.i("car_family_id") <= 0 ? null : c;
    }

    /** Whether the store serves this car family ("*" = all). */
    static boolean serves(Rec store, int familyId) {
        String f = store.s("families");
        if (f.equals("*") || f.length() == 0) return true;
        for (String x : f.split(",")) {
            if (x.trim().equals(String.valueOf(familyId))) return true;
        }
        return false;
    }

    String img(String name) {
        return base + "img/" + name + ".png";
    }

    /** Stores an upload and returns its new absolute URL. */
    String upload(String dir, String prefix, String ext, byte[] bytes) {
        String path = "upload/" + dir + "/" + prefix + "_" + (++uploadSeq) + "_" + now() + "." + ext;
        uploads.put(path, bytes);
        return base + path;
    }

    /** Adds a message (type 1: plain, type 2: activity) for a phone number. */
    void message(String phone, int type, String title, String body, int activityId, int storeId) {
        insert("message", new Rec().set("phone", phone).set("type", type).set("title", title).set("body", body)
                .set("writer", "系统消息").set("time", now())
                .set("activity_id", activityId).set("store", storeId));
    }

    static int now() {
        return (int) (System.currentTimeMillis() / 1000L);
    }

    /** Local midnight of the day holding t (unix seconds). */
    static int midnight(int t) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(t * 1000L);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return (int) (c.getTimeInMillis() / 1000L);
    }

    /** Seconds after midnight of an "HH:mm" text. */
    static int hm(String s) {
        String[] p = s.split(":");
        try {
            return Integer.parseInt(p[0].trim()) * 3600 + (p.length > 1 ? Integer.parseInt(p[1].trim()) * 60 : 0);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String fmt(int t, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(t * 1000L));
    }
}
