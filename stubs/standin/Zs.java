// Stands in for the zsjh reader's book API (/zs/..., plain JSON read by ApiUrls callers); answers from the Store.
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import standin.Store.Book;
import standin.Store.Chapter;
import standin.Store.Post;
import standin.Store.Series;
import standin.Store.User;

/** The /zs/ paths. Covers are server paths ("/img/cover/<id>.png"). */
class Zs {
    private final Store s;

    Zs(Store s) {
        this.s = s;
    }

    /** Times in this API are UTC ISO stamps ("2026-11-20T08:17:13.000Z"). */
    private static String iso(long ms) {
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", java.util.Locale.US);
        f.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        return f.format(new java.util.Date(ms));
    }

    private static Map<String, Object> map(Object... kv) {
        return Api.map(kv);
    }

    private String cat(Book b) {
        Store.Category c = s.category(b.categoryId);
        return c == null ? "" : c.name;
    }

    private int followers(Book b) {
        int n = b.views;
        for (User u : s.users.values()) {
            n += u.shelf.contains(b.id) ? 1 : 0;
        }
        return n;
    }

    private Map<String, Object> brief(Book b) {
        Chapter last = b.chapters.get(b.chapters.size() - 1);
        return map("_id", b.id, "title", b.title, "author", b.author, "shortIntro", b.desc, "longIntro", b.desc,
                "cover", "/img/cover/" + b.id + ".png", "majorCate", cat(b), "minorCate", b.tags.isEmpty() ? "" : b.tags.get(0),
                "latelyFollower", followers(b), "retentionRatio", String.valueOf(40 + b.score),
                "lastChapter", last.name, "chaptersCount", b.chapters.size(), "hasCp", b.purchaseFlag != Store.FREE,
                "updated", iso(b.updated()), "rating", map("score", b.score, "count", b.views + 10, "isEffect", true),
                "wordCount", b.words(), "bookCount", 1);
    }

    private List<Object> briefs(List<Book> list) {
        List<Object> out = new ArrayList<>();
        for (Book b : list) {
            out.add(brief(b));
        }
        return out;
    }

    /** The other site's copy of a book with this source id, or null. */
    private Store.Source source(String id) {
        for (Book x : s.books.values()) {
            for (Store.Source src : x.sources) {
                if (src.id.equals(id)) {
                    return src;
                }
            }
        }
        return null;
    }

    private List<Object> toc(List<Chapter> chapters) {
        List<Object> out = new ArrayList<>();
        for (Chapter c : chapters) {
            out.add(map("link", c.id, "title", c.name, "unreadble", c.coin > 0, "isVip", c.coin > 0));
        }
        return out;
    }

    private List<Book> byGender(String gender) {
        List<Book> out = new ArrayList<>();
        int h = "female".equals(gender) ? 2 : "press".equals(gender) ? 3 : "male".equals(gender) ? 1 : 0;
        for (Book b : s.books.values()) {
            if (h == 0 || b.hobby == h) {
                out.add(b);
            }
        }
        return out;
    }

    private Map<String, Object> cats(boolean statistics) {
        Map<String, Object> out = map("ok", true);
        String[] genders = {"male", "female", "press"};
        for (int h = 1; h <= 3; h++) {
            List<Object> list = new ArrayList<>();
            for (Store.Category c : s.categories) {
                if (c.hobby != h) {
                    continue;
                }
                List<String> covers = new ArrayList<>(), mins = new ArrayList<>();
                int n = 0;
                for (Book b : s.books.values()) {
                    if (b.categoryId.equals(c.id)) {
                        n++;
                        covers.add("/img/cover/" + b.id + ".png");
                        for (String t : b.tags) {
                            if (!mins.contains(t)) {
                                mins.add(t);
                            }
                        }
                    }
                }
                list.add(statistics ? map("name", c.name, "bookCount", n, "bookCover", covers) : map("major", c.name, "mins", mins));
            }
            out.put(genders[h - 1], list);
        }
        return out;
    }

    /** Returns the JSON object/array of a /zs path, or null for an unknown path. */
    Object call(String path, StandInServer.Req r) {
        String[] p = path.substring("/zs/".length()).split("/");
        String a = p.length > 0 ? p[0] : "", b = p.length > 1 ? p[1] : "", c = p.length > 2 ? p[2] : "";
        if (a.equals("book") && b.equals("fuzzy-search")) {
            List<Book> found = r.p("query", "").trim().length() == 0 ? new ArrayList<Book>() : s.search(r.p("query", ""));
            return map("ok", true, "total", found.size(), "books", briefs(found));
        }
        if (a.equals("book") && b.equals("hot-word")) {
            List<Object> words = new ArrayList<>();
            for (String w : s.hotWords) {
                words.add(map("word", w, "times", 0));
            }
            return map("ok", true, "searchHotWords", words);
        }
        if (a.equals("book") && b.equals("accurate-search")) {
            List<Book> found = new ArrayList<>();
            for (Book x : s.books.values()) {
                if (x.author.equals(r.p("author", ""))) {
                    found.add(x);
                }
            }
            return map("ok", true, "books", briefs(found));
        }
        if (a.equals("book") && b.equals("by-categories")) {
            List<Book> found = new ArrayList<>();
            for (Book x : byGender(r.p("gender", ""))) {
                if ((r.p("major", "").length() == 0 || cat(x).equals(r.p("major", "")))
                        && (r.p("minor", "").length() == 0 || x.tags.contains(r.p("minor", "")))) {
                    found.add(x);
                }
            }
            if ("new".equals(r.p("type", ""))) {
                Collections.reverse(found);
            } else if ("over".equals(r.p("type", ""))) {
                for (int i = found.size() - 1; i >= 0; i--) {
                    if (found.get(i).status != 1) {
                        found.remove(i);
                    }
                }
            }
            int start = r.i("start", 0), limit = r.i("limit", 20);
            return map("ok", true, "total", found.size(), "books",
                    briefs(found.subList(Math.min(start, found.size()), Math.min(found.size(), start + limit))));
        }
        if (a.equals("book") && b.equals("recommend")) {
            List<Book> found = new ArrayList<>();
            List<String> tags = Api.split(r.p("tags", ""), ",");
            for (Book x : byGender(r.p("sex", ""))) {
                boolean hit = tags.isEmpty() || tags.contains(cat(x));
                for (String t : x.tags) {
                    hit |= tags.contains(t);
                }
                if (hit) {
                    found.add(x);
                }
            }
            return map("ok", true, "books", briefs(found));
        }
        if (a.equals("book") && b.length() > 0 && s.books.containsKey(b)) {
            Book x = s.books.get(b);
            Map<String, Object> m = brief(x);
            m.put("tags", x.tags);
            m.put("allowMonthly", false);
            m.put("allowVoucher", x.purchaseFlag != Store.FREE);
            m.put("allowBeanVoucher", false);
            m.put("isForbidForFreeApp", false);
            m.put("serializeWordCount", x.status == 1 ? -1 : x.words());
            return m;
        }
        if (a.equals("book")) {
            return map("_id", "", "ok", false);
        }
        if (a.equals("mix-atoc") && s.books.containsKey(b)) {
            return map("ok", true, "mixToc", map("_id", b, "book", b, "chapters", toc(s.books.get(b).chapters)));
        }
        if (a.equals("atoc") && b.length() > 0 && s.books.containsKey(b)) {
            return map("ok", true, "_id", b, "book", b, "chapters", toc(s.books.get(b).chapters));
        }
        if (a.equals("atoc") && b.length() > 0 && source(b) != null) {
            return map("ok", true, "_id", b, "book", b, "chapters", toc(source(b).chapters));
        }
        if (a.equals("atoc") && "summary".equals(r.p("view", ""))) {
            Book x = s.books.get(r.p("book", ""));
            List<Object> out = new ArrayList<>();
            if (x != null) {
                out.add(map("_id", x.id, "name", "本站", "lastChapter", x.chapters.get(x.chapters.size() - 1).name,
                        "chaptersCount", x.chapters.size(), "updated", iso(x.updated())));
                for (Store.Source src : x.sources) {
                    out.add(map("_id", src.id, "name", src.name, "lastChapter", src.chapters.get(src.chapters.size() - 1).name,
                            "chaptersCount", src.chapters.size(), "updated", iso(x.updated())));
                }
            }
            return out;
        }
        if (a.equals("chapter")) {
            String link = r.decodedTail(path, "/zs/chapter/");
            for (Book x : s.books.values()) {
                for (Store.Source src : x.sources) {
                    for (Chapter sc : src.chapters) {
                        if (sc.id.equals(link)) {
                            return map("ok", true, "chapter", map("title", sc.name, "body", sc.text, "cpContent", sc.text, "isVip", false));
                        }
                    }
                }
                Chapter ch = x.chapter(link);
                if (ch != null) {
                    if (ch.coin > 0 || x.isCartoon()) {
                        return map("ok", false, "msg", "本章需在书城购买后阅读");
                    }
                    return map("ok", true, "chapter", map("title", ch.name, "body", ch.text, "cpContent", ch.text, "isVip", false));
                }
            }
            return map("ok", false);
        }
        if (a.equals("post") && b.equals("review")) {
            List<Object> out = new ArrayList<>();
            for (Post x : s.posts.values()) {
                if ("book".equals(x.kind) && r.p("book", "").equals(x.bookId)) {
                    User u = s.users.get(x.userId);
                    out.add(map("_id", x.id, "rating", x.rating / 2, "content", x.content, "title", x.title,
                            "author", map("_id", x.userId, "avatar", "/img/avatar/" + x.userId + ".png",
                                    "nickname", u == null ? "" : u.nick)));
                }
            }
            return map("ok", true, "reviews", out, "total", out.size());
        }
        if (a.equals("book-list") && b.equals("tagType")) {
            List<Object> data = new ArrayList<>();
            for (Store.Category ca : s.categories) {
                List<String> tags = new ArrayList<>();
                for (Book x : s.books.values()) {
                    if (x.categoryId.equals(ca.id)) {
                        for (String t : x.tags) {
                            if (!tags.contains(t)) {
                                tags.add(t);
                            }
                        }
                    }
                }
                data.add(map("name", ca.name, "tags", tags));
            }
            return map("ok", true, "data", data);
        }
        if (a.equals("book-list") && c.equals("recommend")) {
            List<Object> out = new ArrayList<>();
            for (Series se : s.series.values()) {
                if (se.bookIds.contains(b) && out.size() < r.i("limit", 8)) {
                    out.add(listBrief(se));
                }
            }
            return map("ok", true, "booklists", out, "books", out);
        }
        if (a.equals("book-list") && b.length() > 0) {
            Series se = s.series.get(b);
            if (se == null) {
                return map("ok", false);
            }
            User u = s.users.get(se.userId);
            List<Object> books = new ArrayList<>();
            for (String id : se.bookIds) {
                Book x = s.books.get(id);
                Map<String, Object> bm = brief(x);
                bm.put("cat", cat(x));
                bm.put("wordCount", x.words());
                books.add(map("comment", x.desc, "book", bm));
            }
            return map("ok", true, "bookList", map("_id", se.id, "title", se.name, "desc", se.desc,
                    "author", map("_id", se.userId, "avatar", "/img/avatar/" + se.userId + ".png", "nickname", u == null ? "" : u.nick),
                    "tags", tagsOf(se), "books", books));
        }
        if (a.equals("book-list")) {
            List<Object> out = new ArrayList<>();
            String tag = r.p("tag", "");
            for (Series se : s.series.values()) {
                if (tag.length() == 0 || tagsOf(se).contains(tag)) {
                    out.add(listBrief(se));
                }
            }
            int start = r.i("start", 0);
            return map("ok", true, "total", out.size(), "bookLists", out.subList(Math.min(start, out.size()), out.size()));
        }
        if (a.equals("cats") && b.equals("lv2") && c.equals("statistics")) {
            return cats(true);
        }
        if (a.equals("cats") && b.equals("lv2")) {
            return cats(false);
        }
        if (a.equals("ranking") && b.length() > 0) {
            final Store.Ranking rk = s.rankings.get(b);
            if (rk == null) {
                return map("ok", false);
            }
            List<Book> list = new ArrayList<>();
            for (Book x : s.books.values()) {
                if (rk.hobby == 0 || x.hobby == rk.hobby) {
                    list.add(x);
                }
            }
            Collections.sort(list, new Comparator<Book>() {
                public int compare(Book x, Book y) {
                    return rk.order == 0 ? Float.compare(y.score, x.score)
                            : rk.order == 1 ? Integer.compare(followers(y), followers(x)) : Long.compare(y.updated(), x.updated());
                }
            });
            return map("ok", true, "ranking", map("_id", b, "title", rk.title, "books", briefs(list)));
        }
        if (a.equals("ad")) {
            return map("succ", 0, "msg", "no fill");
        }
        return null;
    }

    private List<String> tagsOf(Series se) {
        List<String> tags = new ArrayList<>();
        for (String id : se.bookIds) {
            for (String t : s.books.get(id).tags) {
                if (!tags.contains(t)) {
                    tags.add(t);
                }
            }
        }
        return tags;
    }

    private Map<String, Object> listBrief(Series se) {
        User u = s.users.get(se.userId);
        return map("_id", se.id, "title", se.name, "author", u == null ? "" : u.nick, "desc", se.desc,
                "bookCount", se.bookIds.size(), "collectorCount", se.collectedBy.size(),
                "cover", "/img/cover/" + (se.bookIds.isEmpty() ? se.id : se.bookIds.get(0)) + ".png");
    }
}
