// Stand-in for the YDAC app's backend server (the real backend cannot be had): a small working HTTP
// server on loopback that serves every endpoint the app calls (/api/<ConnectUtil constant name>),
// computing each JSON reply from in-memory data loaded from stubs/server/seed.txt. Plain JDK 8 only.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.imageio.ImageIO;

/**
 * Start: {@code java -cp <classes> stubserver.StubServer [port]} (default: system property
 * ydac.server.port, else 18086). Tests in the same JVM: {@link #start(int)}, {@link #stop()},
 * {@link #reset()}, {@link #authCode(String)}. The seed file is the system property
 * ydac.server.seed, else stubs/server/seed.txt under the working directory.
 * Besides /api/..., it serves /img/NAME.png, /wx/img/wx.jpg and /carlogo/N.png (generated solid-colour images),
 * /upload/... (uploaded avatars), /apk/... (the update APK), /article/ID (article HTML), and
 * /admin/reset and /admin/order?order_id=N&status=S (the store's side of the order flow).
 */
public final class StubServer {

    /** One endpoint: computes the reply (a Map or a List) from the request params and the data. */
    interface Handler {
        Object call(Req r, Data d) throws Exception;
    }

    /** The request params: POST urlencoded body and GET query, merged, decoded as UTF-8. */
    static final class Req {
        final Map<String, String> p;

        Req(Map<String, String> p) {
            this.p = p;
        }

        boolean has(String k) {
            return p.containsKey(k) && p.get(k).trim().length() > 0;
        }

        String s(String k) {
            String v = p.get(k);
            return v == null ? "" : v.trim();
        }

        int i(String k, int def) {
            try {
                return (int) Double.parseDouble(s(k));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        double d(String k, double def) {
            try {
                return Double.parseDouble(s(k));
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    private static final Map<String, Handler> API = new HashMap<String, Handler>();
    private static final Set<String> LISTS = new HashSet<String>();

    static void api(String name, Handler h) {
        API.put(name, h);
    }

    /** A list endpoint: answers [] on any error. */
    static void list(String name, Handler h) {
        API.put(name, h);
        LISTS.add(name);
    }

    static {
        AccountApi.register();
        HomeApi.register();
        StoreApi.register();
        ActivityApi.register();
        ArticleApi.register();
        CarApi.register();
        MessageApi.register();
    }

    private static StubServer running;

    private final HttpServer http;
    private final ExecutorService pool;
    private final int port;
    private final File seed;
    private volatile Data data;
    private final Map<String, byte[]> images = new HashMap<String, byte[]>();

    private StubServer(int port) throws IOException {
        String s = System.getProperty("ydac.server.seed");
        seed = new File(s != null ? s : "stubs/server/seed.txt");
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        this.port = http.getAddress().getPort();
        data = new Data(base(), seed);
        pool = Executors.newFixedThreadPool(4, new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stubserver");
                t.setDaemon(true);
                return t;
            }
        });
        http.setExecutor(pool);
        http.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
        http.start();
        log("listening on " + base() + " (seed " + seed.getPath() + ")");
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("ydac.server.port", 18086);
        start(port);
    }

    /** Starts the server on port (0 = any free port); returns the running one if already started. */
    public static synchronized StubServer start(int port) throws IOException {
        if (running == null) running = new StubServer(port);
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            running.pool.shutdownNow();
            running = null;
        }
    }

    /** Reloads the seed, dropping every change (users, orders, auth codes, uploads...). */
    public static synchronized void reset() throws IOException {
        if (running != null) running.reload();
    }

    /** The current auth code issued for phone, or null. */
    public static synchronized String authCode(String phone) {
        if (running == null) return null;
        synchronized (running.data) {
            Data.Rec r = running.data.authCodes.get(phone);
            return r == null ? null : r.s("code");
        }
    }

    /** The push registration id last saved for phone (SaveJpushRegisterId), or null. */
    public static synchronized String pushRegistrationId(String phone) {
        if (running == null) return null;
        synchronized (running.data) {
            Data.Rec r = running.data.find("push", "phone", phone);
            return r == null ? null : r.s("registration_id");
        }
    }

    /** The feedback stored so far (phone, content, time), oldest first. */
    public static synchronized List<Map<String, String>> feedback() {
        List<Map<String, String>> out = new ArrayList<Map<String, String>>();
        if (running == null) return out;
        synchronized (running.data) {
            for (Data.Rec r : running.data.t("feedback")) out.add(new HashMap<String, String>(r));
        }
        return out;
    }

    public int getPort() {
        return port;
    }

    String base() {
        return "http://127.0.0.1:" + port + "/";
    }

    private void reload() throws IOException {
        data = new Data(base(), seed);
        log("seed reloaded");
    }

    static void log(String s) {
        System.out.println("[stubserver] " + s);
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> params = params(ex);
            if (path.startsWith("/api/")) {
                String name = path.substring(5);
                Handler h = API.get(name);
                logRequest(name, params);
                if (h == null) {
                    json(ex, 404, Json.obj("result", 0));
                    return;
                }
                Object reply;
                Data d = data;
                try {
                    synchronized (d) {
                        reply = h.call(new Req(params), d);
                    }
                } catch (Exception e) {
                    log(name + " failed: " + e);
                    reply = LISTS.contains(name) ? new ArrayList<Object>() : Json.obj("result", 0);
                }
                json(ex, 200, reply);
            } else if (path.startsWith("/admin/")) {
                admin(ex, path.substring(7), params);
            } else if (path.startsWith("/img/") || path.startsWith("/wx/img/") || path.startsWith("/carlogo/")) {
                bytes(ex, 200, path.endsWith(".jpg") ? "image/jpeg" : "image/png", image(path));
            } else if (path.startsWith("/upload/")) {
                byte[] b;
                synchronized (data) {
                    b = data.uploads.get(path.substring(1));
                }
                if (b == null) notFound(ex);
                else bytes(ex, 200, path.endsWith(".jpg") ? "image/jpeg" : "image/png", b);
            } else if (path.startsWith("/apk/") && path.substring(5).equals(HomeApi.latest(data).s("apk"))) {
                bytes(ex, 200, "application/vnd.android.package-archive", HomeApi.apk(data));
            } else if (path.startsWith("/article/")) {
                Data.Rec a = data.find("article", "id", path.substring(9));
                if (a == null) notFound(ex);
                else bytes(ex, 200, "text/html;charset=utf-8", ("<html><head><meta charset=\"utf-8\"><title>" + a.s("title")
                        + "</title></head><body>" + a.s("body") + "</body></html>").getBytes(StandardCharsets.UTF_8));
            } else {
                notFound(ex);
            }
        } catch (RuntimeException e) {
            log("error: " + e);
            json(ex, 500, Json.obj("result", 0));
        } finally {
            ex.close();
        }
    }

    private void admin(HttpExchange ex, String what, Map<String, String> params) throws IOException {
        if (what.equals("reset")) {
            reload();
            json(ex, 200, Json.obj("result", 1));
        } else if (what.equals("order")) {
            Req r = new Req(params);
            Data d = data;
            synchronized (d) {
                json(ex, 200, StoreApi.adminOrder(d, r.i("order_id", 0), r.i("status", 0)));
            }
        } else {
            notFound(ex);
        }
    }

    private void logRequest(String name, Map<String, String> params) {
        StringBuilder sb = new StringBuilder(name);
        for (Map.Entry<String, String> e : params.entrySet()) {
            String v = e.getValue();
            sb.append(' ').append(e.getKey()).append('=').append(v.length() > 40 ? v.substring(0, 40) + "...(" + v.length() + ")" : v);
        }
        log(sb.toString());
    }

    /** Query string and urlencoded body, merged (body wins), UTF-8. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> m = new LinkedHashMap<String, String>();
        parse(ex.getRequestURI().getRawQuery(), m);
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        int n;
        while ((n = in.read(b)) > 0) buf.write(b, 0, n);
        parse(new String(buf.toByteArray(), StandardCharsets.UTF_8), m);
        return m;
    }

    private static void parse(String s, Map<String, String> m) {
        if (s == null || s.length() == 0) return;
        for (String pair : s.split("&")) {
            if (pair.length() == 0) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(decode(k), decode(v));
        }
    }

    /** URL-decodes; a value that is not valid %-encoding (a raw password, say) is kept, '+' as space. */
    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s.replace('+', ' ');
        }
    }

    /** A small solid-colour image per name, coloured from the name. */
    private byte[] image(String path) throws IOException {
        synchronized (images) {
            byte[] b = images.get(path);
            if (b == null) {
                boolean logo = path.startsWith("/carlogo/");
                BufferedImage img = new BufferedImage(logo ? 64 : 160, logo ? 64 : 100, BufferedImage.TYPE_INT_RGB);
                int rgb = Color.HSBtoRGB((path.hashCode() & 0xffff) / 65536f, 0.5f, 0.85f);
                for (int y = 0; y < img.getHeight(); y++) {
                    for (int x = 0; x < img.getWidth(); x++) img.setRGB(x, y, rgb);
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(img, path.endsWith(".jpg") ? "jpg" : "png", out);
                b = out.toByteArray();
                images.put(path, b);
            }
            return b;
        }
    }

    private static void json(HttpExchange ex, int code, Object o) throws IOException {
        bytes(ex, code, "application/json;charset=utf-8", Json.write(o).getBytes(StandardCharsets.UTF_8));
    }

    private static void notFound(HttpExchange ex) throws IOException {
        bytes(ex, 404, "text/plain;charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
    }

    private static void bytes(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        OutputStream out = ex.getResponseBody();
        out.write(b);
        out.close();
    }

    /** One page of items (offset, limit), each with is_more = 1 when items follow the page. */
    static List<Map<String, Object>> page(List<Map<String, Object>> items, int offset, int limit) {
        if (offset < 0) offset = 0;
        if (limit <= 0) limit = items.size();
        int end = Math.min(items.size(), offset + limit);
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (int k = offset; k < end; k++) {
            Map<String, Object> m = items.get(k);
            m.put("is_more", end < items.size() ? 1 : 0);
            out.add(m);
        }
        return out;
    }
}
