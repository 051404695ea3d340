// Stands in for every server the app names (book API, zsjh feed and reader API, ad and notice servers, web pages, images), on 127.0.0.1.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import standin.Store.ApiError;
import standin.Store.Book;
import standin.Store.Duanzi;
import standin.Store.Post;
import standin.Store.Reply;
import standin.Store.User;

/**
 * The stand-in server: generic handlers over the in-memory Store.
 * Tests: {@code StandInServer s = new StandInServer(0); s.start(); System.setProperty("novel.server", s.baseUrl());}
 * Command line: {@code java standin.StandInServer [--port 8808]} (or -Dnovel.server.port=8808).
 */
public class StandInServer {
    static final Charset UTF8 = Charset.forName("UTF-8");
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    public static final int DEFAULT_PORT = 8808;

    private final Store store;
    private final Api api;
    private final Zs zs;
    private final int requestedPort;
    private HttpServer http;
    private ExecutorService pool;

    public StandInServer(int port) {
        this(port, DataSet.load());
    }

    public StandInServer(int port, Store store) {
        this.requestedPort = port;
        this.store = store;
        this.api = new Api(store);
        this.zs = new Zs(store);
    }

    // ---------------------------------------------------------------- life cycle and test API

    public synchronized StandInServer start() throws IOException {
        if (http != null) {
            return this;
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", requestedPort), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
        pool = Executors.newFixedThreadPool(4);
        http.setExecutor(pool);
        http.start();
        return this;
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            pool.shutdownNow();
            http = null;
        }
    }

    public int port() {
        return http == null ? requestedPort : http.getAddress().getPort();
    }

    /** "http://127.0.0.1:<port>": the value for the "novel.server" property. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public Store store() {
        return store;
    }

    /** The only way gold is added (a test's stand-in for a paid recharge). Returns the new balance. */
    public int creditGold(String uid, int gold) {
        synchronized (store) {
            User u = store.user(uid);
            u.gold += gold;
            return u.gold;
        }
    }

    /** Makes the user a VIP until the given time (ms); 0 ends it. */
    public void setVip(String uid, long untilMs) {
        synchronized (store) {
            store.user(uid).vipUntil = untilMs;
        }
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.getInteger("novel.server.port", DEFAULT_PORT);
        for (int i = 0; i + 1 < args.length; i++) {
            if ("--port".equals(args[i])) {
                port = Integer.parseInt(args[i + 1]);
            }
        }
        StandInServer s = new StandInServer(port).start();
        System.out.println("stand-in server on " + s.baseUrl());
    }

    // ---------------------------------------------------------------- request

    /** A parsed request: query, form and multipart fields in one map, uploaded files, the base URL it came in on. */
    public static class Req {
        public final String path, base;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        public final Map<String, String> headers = new LinkedHashMap<>();
        public byte[] body = new byte[0];

        Req(String path, String base) {
            this.path = path;
            this.base = base;
        }

        public String p(String name, String def) {
            String v = params.get(name);
            if (v == null) {
                v = headers.get(name.toLowerCase());
            }
            return v == null ? def : v;
        }

        public int i(String name, int def) {
            try {
                return Integer.parseInt(p(name, "").trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        public long l(String name, long def) {
            try {
                return Long.parseLong(p(name, "").trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        String decodedTail(String path, String prefix) {
            return decode(path.substring(Math.min(path.length(), prefix.length())));
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    static void parseForm(String q, Map<String, String> into) {
        if (q == null) {
            return;
        }
        for (String pair : q.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            if (k.length() > 0) {
                into.put(k, eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
    }

    private Req read(HttpExchange ex) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host");
        String base = "http://" + (host == null ? "127.0.0.1:" + port() : host);
        String rawPath = ex.getRequestURI().getRawPath();
        Req r = new Req(decode(rawPath), base);
        for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
            if (!h.getValue().isEmpty()) {
                r.headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
            }
        }
        parseForm(ex.getRequestURI().getRawQuery(), r.params);
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) {
            buf.write(b, 0, n);
        }
        r.body = buf.toByteArray();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/") && type.contains("boundary=")) {
            parseMultipart(r, type.substring(type.indexOf("boundary=") + 9).replace("\"", "").trim());
        } else if (r.body.length > 0 && type != null && type.toLowerCase().contains("json")) {
            try {
                com.google.gson.JsonObject o = GSON.fromJson(new String(r.body, UTF8), com.google.gson.JsonObject.class);
                for (Map.Entry<String, com.google.gson.JsonElement> e : o.entrySet()) {
                    com.google.gson.JsonElement v = e.getValue();
                    r.params.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.isJsonNull() ? "" : v.toString());
                }
            } catch (RuntimeException ignored) {
                // not a JSON object: the body stays in r.body
            }
        } else if (r.body.length > 0 && (type == null || type.toLowerCase().contains("x-www-form-urlencoded"))) {
            parseForm(new String(r.body, UTF8), r.params);
        }
        return r;
    }

    private static void parseMultipart(Req r, String boundary) {
        byte[] body = r.body;
        byte[] delim = ("--" + boundary).getBytes(UTF8);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(UTF8), start);
            int next = indexOf(body, delim, start);
            if (headEnd < 0 || next < 0) {
                break;
            }
            String head = new String(body, start, headEnd - start, UTF8);
            int dataEnd = next - 2;
            byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, dataEnd));
            String name = attr(head, "name"), file = attr(head, "filename");
            if (name != null) {
                if (file != null) {
                    r.files.put(name, data);
                    r.params.put(name + ".filename", file);
                } else {
                    r.params.put(name, new String(data, UTF8));
                }
            }
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        int i = head.indexOf(" " + key + "=\"");
        if (i < 0) {
            i = head.indexOf(";" + key + "=\"");
        }
        if (i < 0) {
            return null;
        }
        int s = i + key.length() + 3;
        int e = head.indexOf('"', s);
        return e < 0 ? null : head.substring(s, e);
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- routing

    private void serve(HttpExchange ex) throws IOException {
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            Req r = read(ex);
            Object[] res;
            synchronized (store) {
                res = route(r);
            }
            if (res == null) {
                code = 404;
                type = "text/plain; charset=utf-8";
                out = ("not found: " + r.path).getBytes(UTF8);
            } else {
                type = (String) res[0];
                out = res[1] instanceof byte[] ? (byte[]) res[1] : String.valueOf(res[1]).getBytes(UTF8);
            }
        } catch (Exception e) {
            code = 500;
            type = "text/plain; charset=utf-8";
            out = String.valueOf(e).getBytes(UTF8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, "HEAD".equals(ex.getRequestMethod()) ? -1 : out.length);
        OutputStream os = ex.getResponseBody();
        if (!"HEAD".equals(ex.getRequestMethod())) {
            os.write(out);
        }
        os.close();
    }

    private static Object[] json(Object o) {
        return new Object[]{"application/json; charset=utf-8", GSON.toJson(o)};
    }

    private static Object[] aes(Object o) {
        return new Object[]{"text/plain; charset=utf-8", Aes.encrypt(GSON.toJson(o))};
    }

    private static Object[] page(String title, String body) {
        return new Object[]{"text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                + html(title) + "</title></head><body><h2>" + html(title) + "</h2>" + body + "</body></html>"};
    }

    static String html(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** {content type, body} or null for 404. */
    Object[] route(Req r) {
        String path = r.path;
        if (path.startsWith("/api/")) {
            Map<String, Object> env = new LinkedHashMap<>();
            try {
                Object ret = api.call(path.substring(5), r);
                env.put("status", "1");
                env.put("msg", "ok");
                env.put("returnJSON", ret);
            } catch (ApiError e) {
                env.put("status", e.status);
                env.put("msg", e.getMessage());
            }
            env.put("systemTime", System.currentTimeMillis());
            env.put("ver", "1");
            return json(env);
        }
        if (path.startsWith("/zs/")) {
            Object o = zs.call(path, r);
            return o == null ? null : json(o);
        }
        if (path.startsWith("/duanzi/")) {
            return duanzi(path.substring(8), r);
        }
        if (path.startsWith("/zsjh/params/")) {
            return aes(Api.map("data", store.config.get("zsjhParams")));
        }
        if (path.equals("/zsjh/getAndroidAdSystemAppAd")) {
            List<Object> ads = new ArrayList<>();
            for (Map<String, Object> a : store.ads) {
                Map<String, Object> m = new LinkedHashMap<>(a);
                for (String k : new String[]{"DownloadUrl", "AdImgPath", "AdAppLogo"}) {
                    m.put(k, r.base + a.get(k));
                }
                ads.add(m);
            }
            return aes(Api.map("message", "success", "result", ads));
        }
        if (path.equals("/zsjh/PushAndroidAdDownloadAndView")) {
            return aes(Api.map("message", adReport(r) ? "success" : "fail"));
        }
        if (path.startsWith("/android/commentwindow")) {
            List<Object> list = new ArrayList<>();
            list.add(store.config.get("commentWindow"));
            return aes(list);
        }
        if (path.startsWith("/img/") && path.endsWith(".png")) {
            boolean cover = path.startsWith("/img/cover/"), comic = path.startsWith("/img/comic/");
            boolean banner = path.startsWith("/img/banner/") || path.startsWith("/img/ad/");
            return new Object[]{"image/png", Png.make(path, cover ? 60 : comic ? 72 : banner ? 138 : 32,
                    cover ? 80 : comic ? 96 : banner ? 46 : 32)};
        }
        if (path.startsWith("/download/") && path.endsWith(".apk")) {
            return new Object[]{"application/vnd.android.package-archive", ("stand-in package " + path).getBytes(UTF8)};
        }
        if (path.startsWith("/files/book/") && path.endsWith(".txt")) {
            Book b = store.books.get(path.substring(12, path.length() - 4));
            if (b == null) {
                return null;
            }
            StringBuilder sb = new StringBuilder();
            for (Store.Chapter c : b.chapters) {
                if (c.coin == 0) {
                    sb.append(c.text).append('\n');
                }
            }
            return new Object[]{"text/plain; charset=utf-8", sb.toString()};
        }
        if (path.startsWith("/files/font/")) { // a real font file where stubs/standin/font holds one
            try (InputStream in = StandInServer.class.getResourceAsStream("/standin/font/" + path.substring(12))) {
                if (in != null) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                    return new Object[]{"font/ttf", out.toByteArray()};
                }
            } catch (IOException ignored) {
                // fall through to the placeholder bytes
            }
        }
        if (path.startsWith("/files/")) {
            return new Object[]{"application/octet-stream", ("stand-in file " + path).getBytes(UTF8)};
        }
        return webPage(r);
    }

    /** An ad view/click report: every value AES-encrypted; imei may be missing. False = refused, nothing counted. */
    private boolean adReport(Req r) {
        String type = Aes.decrypt(r.p("type", ""));
        String app = Aes.decrypt(r.p("masterapp", ""));
        String adId = Aes.decrypt(r.p("adid", ""));
        String imei = r.params.containsKey("imei") ? Aes.decrypt(r.p("imei", "")) : "";
        if (type == null || app == null || adId == null || imei == null || !adId.trim().matches("\\d{1,9}")) {
            return false;
        }
        return store.addAdReport(type.trim(), app.trim(), Integer.parseInt(adId.trim()), imei);
    }

    // ---------------------------------------------------------------- zsjh feed

    private Map<String, Object> user(String uid, String base, boolean withId) {
        User u = store.users.get(uid);
        Map<String, Object> m = Api.map("UserLogo", base + "/img/avatar/" + uid + ".png", "UserName", u == null ? "" : u.nick);
        if (withId) {
            m.put("UserId", Integer.parseInt(uid.replaceAll("\\D", "0")));
        }
        return m;
    }

    private Map<String, Object> feedItem(Duanzi d, String base, boolean detail) {
        Map<String, Object> m = Api.map("DuanziId", d.id, "Title", d.title, "CategoryId", d.category,
                "UserInfo", user(d.userId, base, detail), "PulishTime", Store.fmt(d.time),
                "ImageInfo", Api.map("SourceUrl", base + "/img/duanzi/" + d.id + ".png", "Width", 320, "Height", 240,
                        "ImgName", d.id + ".png"),
                "Content", d.content, "VideoSize", "320x240",
                "VideoSource", d.category == 22 ? base + "/files/video/" + d.id + ".mp4" : "",
                "GoodCount", d.good, "BadCount", d.bad, "SharedCount", d.shared,
                "ShareUrl", base + "/webapp/page/duanzi.html?id=" + d.id, "CommentCount", d.comments.size());
        List<Object> comments = new ArrayList<>();
        for (Reply c : d.comments) {
            comments.add(Api.map("DuanziId", d.id, "UserInfo", user(c.userId, base, detail), "CommentContent", c.content,
                    "CommentGoodCount", 0));
        }
        m.put("CommentList", comments);
        if (detail) {
            List<Object> hot = new ArrayList<>();
            for (Duanzi o : store.duanzi) {
                if (o.category == 22 && o != d && hot.size() < 4) {
                    hot.add(feedItem(o, base, false));
                }
            }
            m.put("HotVideo", hot);
        }
        return m;
    }

    private Object[] duanzi(String rest, Req r) {
        String name = rest.endsWith(".html") ? rest.substring(0, rest.length() - 5) : rest;
        if (name.equals("getcategorylist")) {
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> c : store.feedCategories) {
                list.add(Api.map("Sort", c.get("Sort"), "SourceUrl", r.base + c.get("SourceUrl")));
            }
            return aes(list);
        }
        if (name.equals("updatedata")) {
            for (Duanzi d : store.duanzi) {
                if (String.valueOf(d.id).equals(r.p("id", ""))) {
                    if ("digg".equals(r.p("type", ""))) {
                        d.good++;
                    } else if ("bury".equals(r.p("type", ""))) {
                        d.bad++;
                    }
                    return aes(Api.map("result", 1, "GoodCount", d.good, "BadCount", d.bad));
                }
            }
            return aes(Api.map("result", 0));
        }
        String[] p = name.split("-");
        if (p.length >= 2 && (p[0].equals("updatejson") || p[0].equals("listjson"))) {
            int cat = Integer.parseInt(p[1]);
            int pageNo = p.length > 2 ? Integer.parseInt(p[2]) : 1;
            int newest = r.i("newest", 0); // a refresh (updatejson) sends the DuanziId of the newest post it holds
            List<Duanzi> all = new ArrayList<>();
            for (Duanzi d : store.duanzi) {
                if (d.category == cat && d.id > newest) {
                    all.add(0, d);
                }
            }
            List<Object> out = new ArrayList<>();
            for (Duanzi d : newest > 0 ? all : Api.page(all, pageNo, 10)) {
                out.add(feedItem(d, r.base, false));
            }
            return aes(out);
        }
        if (p.length == 3 && p[0].equals("info")) {
            for (Duanzi d : store.duanzi) {
                if (String.valueOf(d.id).equals(p[2])) {
                    return aes(feedItem(d, r.base, true));
                }
            }
            return aes(Api.map());
        }
        return null;
    }

    // ---------------------------------------------------------------- web pages

    private Object[] webPage(Req r) {
        String path = r.path;
        if (path.startsWith("/client/community/home")) {
            String bookId = r.p("bookId", path.replaceAll("^/client/community/home/?", ""));
            Book b = store.books.get(bookId);
            StringBuilder sb = new StringBuilder();
            for (Post p : store.posts.values()) {
                if ("book".equals(p.kind) && p.bookId != null && p.bookId.equals(bookId)) {
                    User u = store.users.get(p.userId);
                    sb.append("<div class=\"post\"><b>").append(html(p.title)).append("</b> ")
                            .append(html(u == null ? "" : u.nick)).append("<p>").append(html(p.content)).append("</p></div>");
                }
            }
            return page(b == null ? "书友圈" : b.title + " 书友圈", sb.length() == 0 ? "<p>暂无评论</p>" : sb.toString());
        }
        if (path.startsWith("/client/community/detail/postId/")) {
            Post p = store.posts.get(path.substring(32).replace("/", ""));
            if (p == null) {
                return page("帖子", "<p>帖子不存在</p>");
            }
            StringBuilder sb = new StringBuilder("<p>" + html(p.content) + "</p>");
            for (Reply x : p.replies) {
                User u = store.users.get(x.userId);
                sb.append("<p>").append(html(u == null ? "" : u.nick)).append("：").append(html(x.content)).append("</p>");
            }
            return page(p.title == null || p.title.length() == 0 ? "帖子" : p.title, sb.toString());
        }
        if (path.startsWith("/page/spa/bookBag.html")) {
            Store.Series se = store.series.get(r.p("bagId", ""));
            if (se == null) {
                return page("书包", "<p>书包不存在</p>");
            }
            StringBuilder sb = new StringBuilder("<p>" + html(se.desc) + "</p><ul>");
            for (String id : se.bookIds) {
                sb.append("<li>").append(html(store.books.get(id).title)).append("</li>");
            }
            return page(se.name, sb.append("</ul>").toString());
        }
        if (path.startsWith("/webapp/page/comic.html") && store.books.containsKey(r.p("bookId", ""))) {
            Book b = store.books.get(r.p("bookId", ""));
            StringBuilder sb = new StringBuilder();
            for (Store.Chapter c : b.chapters) {
                sb.append("<p>").append(html(c.name)).append(c.coin > 0 ? "（付费）" : "").append("</p>");
            }
            return page(b.title, sb.toString());
        }
        if (path.matches("/webapp/page/ad-\\d{1,9}\\.html")) {
            Map<String, Object> ad = store.ad(Integer.parseInt(path.substring(16, path.length() - 5)));
            if (ad != null) {
                return page(String.valueOf(ad.get("AdAppName")), "<p>" + html(String.valueOf(ad.get("AppBrief")))
                        + "</p><p>" + html(String.valueOf(ad.get("AppSummary"))) + "</p>");
            }
        }
        if (path.startsWith("/WebResource/") || path.startsWith("/webapp/") || path.startsWith("/page/")
                || path.startsWith("/client/")) {
            String name = path.substring(path.lastIndexOf('/') + 1);
            return page(name, "<p>" + html(path) + "</p>");
        }
        return null;
    }
}
