// Stands in for the app server's database: the in-memory store of the stand-in server (books, users, sessions, gold).
package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/** Everything the stand-in server knows; all methods are synchronized on the store by the server. */
public class Store {

    /** A refused request: the status code of the Result envelope and a message. */
    public static class ApiError extends RuntimeException {
        public final String status;

        public ApiError(String status, String msg) {
            super(msg);
            this.status = status;
        }
    }

    public static final int FREE = 0, PER_CHAPTER = 1, WHOLE_BOOK = 2, VIP = 3;

    public static class User {
        public String id, nick, pwd = "", tel = "", deviceId = "";
        public int gold, coupon, hobby = 1;
        public boolean temp;
        public long vipUntil;
        public final Set<String> signDays = new HashSet<>();
        /** Days made up with the VIP's free make-up sign-in of their week. */
        public final Set<String> vipSignDays = new HashSet<>();
        public final Map<String, Set<String>> boughtChapters = new HashMap<>();
        public final Set<String> boughtBooks = new HashSet<>();
        public final List<String> shelf = new ArrayList<>();
        public final Map<String, Integer> shelfGroup = new HashMap<>();
        public final Set<String> collects = new HashSet<>();
        public final List<Map<String, Object>> buyRecords = new ArrayList<>();
        public final List<Map<String, Object>> couponRecords = new ArrayList<>();
        public final Map<String, Integer> readSeconds = new HashMap<>();
        public final Map<String, Integer> bookReadSeconds = new LinkedHashMap<>();
        public final Set<String> gifts = new HashSet<>();
        public final Set<String> prizesTaken = new HashSet<>();
        public final Map<String, Integer> exchangedByWeek = new HashMap<>();
        public final List<Map<String, Object>> progress = new ArrayList<>();
        public boolean isVip(long now) {
            return vipUntil > now;
        }

        /** The VIP days left (a part day counts whole); 0 when not a VIP. */
        public long vipDays(long now) {
            return isVip(now) ? (vipUntil - now + 86400_000L - 1) / 86400_000L : 0;
        }
    }

    public static class Chapter {
        public String id, name, text;
        public int index, coin, pages;
        public long updateTime;
    }

    /** Another site's copy of a book (the zsjh reader's change of source): its own id, site name and chapter texts. */
    public static class Source {
        public String id, name;
        public final List<Chapter> chapters = new ArrayList<>();
    }

    public static class Book {
        public String id, title, author, desc, categoryId, format = "txt", copyright = "";
        public int purchaseFlag, price, status, hobby = 1, views;
        public float score;
        public final List<String> tags = new ArrayList<>();
        public final List<Chapter> chapters = new ArrayList<>();
        public final List<Source> sources = new ArrayList<>();

        public boolean isCartoon() {
            return "cartoon".equals(format);
        }

        public int words() {
            int n = 0;
            for (Chapter c : chapters) {
                n += c.text == null ? 0 : c.text.length();
            }
            return n;
        }

        public Chapter chapter(String id) {
            for (Chapter c : chapters) {
                if (c.id.equals(id)) {
                    return c;
                }
            }
            return null;
        }

        public long updated() {
            return chapters.isEmpty() ? 0 : chapters.get(chapters.size() - 1).updateTime;
        }
    }

    public static class Category {
        public String id, name;
        public int hobby;

        public Category(String id, String name, int hobby) {
            this.id = id;
            this.name = name;
            this.hobby = hobby;
        }
    }

    /** A zsjh ranking: its title, the books of one hobby (0 = every book) and their order (0 score, 1 followers, 2 update). */
    public static class Ranking {
        public String title;
        public int hobby, order;

        public Ranking(String title, int hobby, int order) {
            this.title = title;
            this.hobby = hobby;
            this.order = order;
        }
    }

    /** A thread: a book comment ("book"), a chapter discussion ("chapter") or a book-club post ("club"). */
    public static class Post {
        public String id, kind, bookId, chapterId, userId, title, content;
        public int rating;
        public long time;
        public final Set<String> likedBy = new LinkedHashSet<>();
        public final List<Reply> replies = new ArrayList<>();
    }

    public static class Reply {
        public String id, userId, content, replyUserId;
        public long time;
    }

    public static class Series {
        public String id, name, desc, userId;
        public long time;
        public final List<String> bookIds = new ArrayList<>();
        public final Map<String, Integer> grants = new LinkedHashMap<>();
        public final Set<String> collectedBy = new HashSet<>();
    }

    /** An item of the zsjh picture/video/joke feed. */
    public static class Duanzi {
        public int id, category, good, bad, shared;
        public String title, userId, content;
        public long time;
        public final List<Reply> comments = new ArrayList<>();
    }

    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, String> sessions = new HashMap<>();
    public final Map<String, String> smsCodes = new HashMap<>();
    public final Map<String, String> userTicks = new HashMap<>();
    public final Map<String, Book> books = new LinkedHashMap<>();
    public final List<Category> categories = new ArrayList<>();
    public final Map<String, Post> posts = new LinkedHashMap<>();
    public final Map<String, Series> series = new LinkedHashMap<>();
    public final List<Duanzi> duanzi = new ArrayList<>();
    /** The zsjh feed's web pages (getcategorylist): {Sort, SourceUrl as a server path}. */
    public final List<Map<String, Object>> feedCategories = new ArrayList<>();
    /** The zsjh rankings by the id the app asks for. */
    public final Map<String, Ranking> rankings = new LinkedHashMap<>();
    public final List<String> hotWords = new ArrayList<>();
    /** The discover page's entries, in groups: {title, desc, link as Api.land reads it}. */
    public final List<List<String[]>> found = new ArrayList<>();
    public final Map<String, Object> config = new LinkedHashMap<>();
    public final List<Map<String, Object>> messages = new ArrayList<>();
    public final List<Map<String, Object>> adverts = new ArrayList<>();
    public final List<Map<String, Object>> gifts = new ArrayList<>();
    public final List<Map<String, Object>> fonts = new ArrayList<>();
    public final Map<String, Object> version = new LinkedHashMap<>();
    public final Map<String, Integer> reports = new HashMap<>();
    /** The in-house ad set (zsjh ad server): AdType, AdId, Weight, ...; DownloadUrl, AdImgPath, AdAppLogo are paths. */
    public final List<Map<String, Object>> ads = new ArrayList<>();
    /** Every accepted ad report, oldest first: {type ("1" click, "2" view), masterapp, adid, imei, time}. */
    private final List<Map<String, String>> adReportLog = new ArrayList<>();
    private int nextId = 5000;

    public synchronized String newId(String prefix) {
        return prefix + (nextId++);
    }

    // ---------------------------------------------------------------- users and sessions

    public User user(String uid) {
        User u = uid == null ? null : users.get(uid);
        if (u == null) {
            throw new ApiError("-1", "用户不存在");
        }
        return u;
    }

    public User findByTel(String tel) {
        for (User u : users.values()) {
            if (tel != null && tel.length() > 0 && tel.equals(u.tel)) {
                return u;
            }
        }
        return null;
    }

    public User addUser(String id, String nick, String pwd, String tel, boolean temp) {
        User u = new User();
        u.id = id == null ? newId("u") : id;
        u.nick = nick == null ? "书友" + u.id.substring(1) : nick;
        u.pwd = pwd == null ? "" : pwd;
        u.tel = tel == null ? "" : tel;
        u.temp = temp;
        users.put(u.id, u);
        return u;
    }

    public Post addPost(String kind, String bookId, String chapterId, User u, String title, String content, int rating,
                        long time) {
        Post p = new Post();
        p.id = newId("chapter".equals(kind) ? "" : "p"); // chapter topics have numeric ids (ChapterDiscussModel)
        p.kind = kind;
        p.bookId = bookId;
        p.chapterId = chapterId;
        p.userId = u.id;
        p.title = title;
        p.content = content;
        p.rating = rating;
        p.time = time;
        posts.put(p.id, p);
        return p;
    }

    public String openSession(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, u.id);
        return token;
    }

    /** The user of a live session; ApiError "-1" when the token is not a session of uid. */
    public User sessionUser(String uid, String token) {
        String owner = token == null ? null : sessions.get(token);
        if (owner == null || (uid != null && uid.length() > 0 && !owner.equals(uid))) {
            throw new ApiError("-1", "请先登录");
        }
        return user(owner);
    }

    public boolean sessionValid(String uid, String token) {
        String owner = token == null ? null : sessions.get(token);
        return owner != null && owner.equals(uid) && users.containsKey(uid);
    }

    /** Login: empty account = the device's temp user; else account (id or tel) with pwd or a userTick. */
    public User login(String account, String pwd, String userTick, String deviceId) {
        boolean tick = userTick != null && userTick.length() > 0;
        if (!tick && (account == null || account.length() == 0) && (pwd == null || pwd.length() == 0)) {
            String dev = deviceId == null || deviceId.length() == 0 ? "unknown" : deviceId;
            for (User u : users.values()) {
                if (u.temp && dev.equals(u.deviceId)) {
                    return u;
                }
            }
            User u = addUser(null, null, "", "", true);
            u.deviceId = dev;
            return u;
        }
        if (tick && (account == null || account.length() == 0)) {
            account = userTicks.get(userTick);
        }
        User u = account == null ? null : users.get(account);
        if (u == null) {
            u = findByTel(account);
        }
        if (tick) {
            String tel = userTicks.get(userTick);
            if (tel == null || !tel.equals(account)) {
                throw new ApiError("0", "验证已过期");
            }
            if (u == null) {
                u = addUser(null, null, "", tel, false);
            }
            return u;
        }
        if (u == null || u.temp || !u.pwd.equals(pwd)) {
            throw new ApiError("0", "账号或密码错误");
        }
        return u;
    }

    // ---------------------------------------------------------------- books and purchases

    public Book book(String id) {
        Book b = id == null ? null : books.get(id.trim());
        if (b == null) {
            throw new ApiError("0", "书籍不存在");
        }
        return b;
    }

    public Chapter chapter(Book b, String chapterId) {
        Chapter c = b.chapter(chapterId);
        if (c == null) {
            throw new ApiError("0", "章节不存在");
        }
        return c;
    }

    /** Whether uid may read the chapter: free, bought chapter, bought book, or a VIP book for a VIP user. */
    public boolean canRead(User u, Book b, Chapter c, long now) {
        if (c.coin == 0) {
            return true;
        }
        if (u == null) {
            return false;
        }
        if (b.purchaseFlag == VIP && u.isVip(now)) {
            return true;
        }
        if (u.boughtBooks.contains(b.id)) {
            return true;
        }
        Set<String> s = u.boughtChapters.get(b.id);
        return s != null && s.contains(c.id);
    }

    public List<Chapter> bought(User u, Book b) {
        List<Chapter> out = new ArrayList<>();
        for (Chapter c : b.chapters) {
            if (c.coin > 0 && (u.boughtBooks.contains(b.id)
                    || (u.boughtChapters.containsKey(b.id) && u.boughtChapters.get(b.id).contains(c.id)))) {
                out.add(c);
            }
        }
        return out;
    }

    /** Spends coupons first, then gold; refuses (status "2") without any change when the balance is short. */
    public void spend(User u, int price, String bookId, String what) {
        if (price < 0) {
            throw new ApiError("0", "价格错误");
        }
        if (u.coupon + u.gold < price) {
            throw new ApiError("2", "金币不足");
        }
        int fromCoupon = Math.min(u.coupon, price);
        u.coupon -= fromCoupon;
        u.gold -= price - fromCoupon;
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("bookId", bookId);
        r.put("bookTitle", bookId != null && books.containsKey(bookId) ? books.get(bookId).title : "");
        r.put("chapterName", what);
        r.put("gold", price - fromCoupon);
        r.put("coupon", fromCoupon);
        r.put("time", now());
        u.buyRecords.add(0, r);
    }

    /** Buys chapters (those not yet readable); all or nothing. Returns the chapters bought. */
    public List<Chapter> buyChapters(User u, Book b, List<String> chapterIds) {
        if (b.purchaseFlag == WHOLE_BOOK) {
            throw new ApiError("0", "本书需整本购买");
        }
        List<Chapter> toBuy = new ArrayList<>();
        int price = 0;
        long now = System.currentTimeMillis();
        for (String id : chapterIds) {
            Chapter c = chapter(b, id);
            if (!canRead(u, b, c, now) && !toBuy.contains(c)) {
                toBuy.add(c);
                price += c.coin;
            }
        }
        StringBuilder names = new StringBuilder();
        for (Chapter c : toBuy) {
            names.append(names.length() == 0 ? "" : ",").append(c.name);
        }
        if (!toBuy.isEmpty()) {
            spend(u, price, b.id, names.toString());
        }
        Set<String> s = u.boughtChapters.get(b.id);
        if (s == null) {
            s = new HashSet<>();
            u.boughtChapters.put(b.id, s);
        }
        for (Chapter c : toBuy) {
            s.add(c.id);
        }
        return toBuy;
    }

    public void buyBook(User u, Book b) {
        if (b.purchaseFlag != WHOLE_BOOK) {
            throw new ApiError("0", "本书按章购买");
        }
        if (u.boughtBooks.contains(b.id)) {
            return;
        }
        // The rule of the app's purchase sheet (R2cActivity.sheetPrice) for a book served with no offer
        // tag and not tagged VIP: 20 % off in VIP time.
        spend(u, u.isVip(System.currentTimeMillis()) ? Math.round(b.price * 0.8f) : b.price, b.id, "全本");
        u.boughtBooks.add(b.id);
    }

    public void addCoupon(User u, int n, String source) {
        u.coupon += n;
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("date", day(System.currentTimeMillis()));
        r.put("coupon", n);
        r.put("source", source);
        r.put("time", now());
        r.put("endDate", System.currentTimeMillis() + 30L * 24 * 3600 * 1000);
        u.couponRecords.add(0, r);
    }

    // ---------------------------------------------------------------- search

    public List<Book> search(String kw) {
        List<Book> out = new ArrayList<>();
        String k = kw == null ? "" : kw.trim().toLowerCase(Locale.ROOT);
        for (Book b : books.values()) {
            String cat = category(b.categoryId) == null ? "" : category(b.categoryId).name;
            String hay = (b.title + " " + b.author + " " + b.desc + " " + b.tags + " " + cat).toLowerCase(Locale.ROOT);
            if (k.length() == 0 || hay.contains(k)) {
                out.add(b);
            }
        }
        return out;
    }

    public Category category(String id) {
        for (Category c : categories) {
            if (c.id.equals(id) || c.name.equals(id)) {
                return c;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- ads and the server notice

    public Map<String, Object> ad(int adId) {
        for (Map<String, Object> a : ads) {
            if (Integer.valueOf(adId).equals(a.get("AdId"))) {
                return a;
            }
        }
        return null;
    }

    /** Records one ad report; false (nothing counted) for an unknown type or ad. */
    public synchronized boolean addAdReport(String type, String masterApp, int adId, String imei) {
        if (!("1".equals(type) || "2".equals(type)) || masterApp == null || ad(adId) == null) {
            return false;
        }
        Map<String, String> r = new LinkedHashMap<>();
        r.put("type", type);
        r.put("masterapp", masterApp);
        r.put("adid", String.valueOf(adId));
        r.put("imei", imei == null ? "" : imei);
        r.put("time", now());
        adReportLog.add(r);
        return true;
    }

    /** Test API: a copy of the ad reports taken so far. */
    public synchronized List<Map<String, String>> adReports() {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> r : adReportLog) {
            out.add(new LinkedHashMap<>(r));
        }
        return out;
    }

    /** Test API: views (type "2") reported for the ad, from any app. */
    public synchronized int adViewCount(int adId) {
        return adReportCount("2", adId);
    }

    /** Test API: clicks (type "1") reported for the ad, from any app. */
    public synchronized int adClickCount(int adId) {
        return adReportCount("1", adId);
    }

    private int adReportCount(String type, int adId) {
        int n = 0;
        for (Map<String, String> r : adReportLog) {
            n += type.equals(r.get("type")) && String.valueOf(adId).equals(r.get("adid")) ? 1 : 0;
        }
        return n;
    }

    /**
     * Test API: replaces the server notice (POST /android/commentwindow/). createtime must be "yyyy-MM-dd HH:mm:ss";
     * detail "" = no notice; channels = the channel names that get it.
     */
    public synchronized void setNotice(String detail, String createtime, String packageName, String... channels) {
        if (createtime == null || !createtime.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}")) {
            throw new IllegalArgumentException("Createtime must be yyyy-MM-dd HH:mm:ss: " + createtime);
        }
        List<Object> list = new ArrayList<>();
        for (String c : channels) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("ChannelName", c);
            list.add(m);
        }
        Map<String, Object> notice = new LinkedHashMap<>();
        notice.put("PackageName", packageName == null ? "" : packageName);
        notice.put("Detail", detail == null ? "" : detail);
        notice.put("Createtime", createtime);
        notice.put("ChannelList", list);
        config.put("commentWindow", notice);
    }

    // ---------------------------------------------------------------- time helpers

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    public static String fmt(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(ms));
    }

    public static String day(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(ms));
    }

    /** Monday of the week of ms, as yyyy-MM-dd. */
    public static String week(long ms) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(ms);
        c.setFirstDayOfWeek(Calendar.MONDAY);
        c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        if (c.getTimeInMillis() > ms) {
            c.add(Calendar.DAY_OF_MONTH, -7);
        }
        return day(c.getTimeInMillis());
    }

    /** Test-only: the online parameter "辣眼睛Tab开" lists the app's channel (on) or nothing (off). */
    @SuppressWarnings("unchecked")
    public void setFeedTab(boolean on) {
        ((Map<String, Object>) config.get("zsjhParams")).put("辣眼睛Tab开", on ? "XiaoMiMarket" : "");
    }
}
