// Stands in for the app server's content: the small data set the stand-in server ships (books, comic, users, lists, config).
package standin;

import java.util.ArrayList;
import java.util.Arrays;

/** Fills a Store with a few books (free, per chapter, VIP, whole book), one comic, users, comments and settings. */
public final class DataSet {
    public static String bookId(int n) {
        return String.format("b%031d", n);
    }

    public static Store load() {
        Store s = new Store();
        long t0 = System.currentTimeMillis() - 30L * 24 * 3600 * 1000;

        s.categories.add(new Store.Category("1", "玄幻", 1));
        s.categories.add(new Store.Category("2", "都市", 1));
        s.categories.add(new Store.Category("3", "言情", 2));
        s.categories.add(new Store.Category("4", "悬疑", 2));
        s.categories.add(new Store.Category("5", "漫画", 1));
        s.categories.add(new Store.Category("6", "出版", 3));

        // Seed users: no gold; passwords for the login tests.
        Store.User a = s.addUser("u1001", "书友甲", "123456", "13800000001", false);
        Store.User b = s.addUser("u1002", "书友乙", "123456", "13800000002", false);
        s.addUser("u1003", "夜读人", "123456", "", false);

        book(s, 1, "山河旧梦", "林间客", "1", Store.FREE, 0, 1, t0,
                "少年离开山村，沿着大河去寻找失踪的父亲，一路遇见江湖与人心。", "热血,成长", 3, 0);
        book(s, 2, "城南旧事录", "顾长风", "2", Store.PER_CHAPTER, 10, 0, t0,
                "一座老城，一条老街，一家开了三十年的书店和它的新主人。", "都市,日常", 5, 2);
        book(s, 3, "星河尽头", "沈青", "1", Store.VIP, 8, 0, t0,
                "星舰坠落在荒芜的边境星球，幸存者必须在寒夜到来前找到回家的路。", "科幻,冒险", 4, 1);
        book(s, 4, "雾港疑案", "白夜", "4", Store.WHOLE_BOOK, 50, 1, t0,
                "雾港连发三起怪案，新来的探长发现每个现场都留着一张旧船票。", "悬疑,推理", 4, 1);
        book(s, 5, "春风十里", "苏小暖", "3", Store.FREE, 0, 0, t0,
                "她在春天回到小镇，重逢了那个说好要等她的人。", "言情,治愈", 3, 0);
        source(s.books.get(bookId(5)), "优质书源");
        Store.Book comic = book(s, 6, "猫咪侦探社", "阿橘", "5", Store.PER_CHAPTER, 5, 0, t0,
                "一只橘猫开了一家侦探社，专门寻找走丢的东西。", "漫画,搞笑", 3, 2);
        comic.format = "cartoon";
        for (Store.Chapter c : comic.chapters) {
            c.pages = 4;
            c.text = "";
        }

        s.hotWords.addAll(Arrays.asList("山河旧梦", "星河", "雾港疑案", "言情", "猫咪侦探社", "林间客"));
        s.found.add(new ArrayList<>(Arrays.asList(new String[]{"书单", "大家的私藏书单", "seriesid:s101"},
                new String[]{"我的书券", "签到领的书券", "activity:vouchers"})));
        s.found.add(new ArrayList<>(Arrays.<String[]>asList(new String[]{"热门榜单", String.join(" ", s.hotWords), "activity:hot"})));

        // Comments and discussions.
        s.addPost("book", bookId(2), null, a, "老街的味道", "读着读着就想起了家门口的书店。", 10, t0 + 1000);
        s.addPost("book", bookId(2), null, b, "节奏慢但好看", "适合睡前看，一章一杯茶。", 8, t0 + 2000);
        s.addPost("book", bookId(1), null, b, "少年感", "第一章就很有画面感。", 8, t0 + 3000);
        s.addPost("chapter", bookId(1), s.books.get(bookId(1)).chapters.get(0).id, a, "", "开头的河写得真好。", 0, t0 + 4000);
        s.addPost("club", null, null, a, "求书", "求一本讲老城书店的小说。", 0, t0 + 5000);

        series(s, "s101", "睡前慢读", "节奏舒缓、适合睡前的书。", a, t0, bookId(2), bookId(5), bookId(1));
        series(s, "s102", "烧脑推理", "猜不到结局的故事。", b, t0 + 1000, bookId(4), bookId(3));

        // zsjh feed: jokes (20), images (21), videos (22).
        for (int i = 1; i <= 24; i++) {
            Store.Duanzi d = new Store.Duanzi();
            d.id = 100 + i;
            d.category = 20 + (i % 3);
            d.title = (d.category == 20 ? "段子" : d.category == 21 ? "趣图" : "视频") + " 第" + i + "条";
            d.content = "今天第" + i + "次听见同事说：\u201c这是最后一杯咖啡。\u201d";
            d.userId = i % 2 == 0 ? a.id : b.id;
            d.time = t0 + i * 3600_000L;
            d.good = i * 3;
            d.bad = i % 4;
            d.shared = i;
            s.duanzi.add(d);
        }

        s.feedCategories.add(Api.map("Sort", 4, "SourceUrl", "/webapp/page/live.html"));
        s.feedCategories.add(Api.map("Sort", 5, "SourceUrl", "/webapp/page/comic.html"));
        // zsjh rankings under ids that RankingPresenter asks for: male, female and other ones
        s.rankings.put("54d42d92321052167dfb75e3", new Store.Ranking("男生好评榜", 1, 0));
        s.rankings.put("564d820bc319238a644fb408", new Store.Ranking("男生热搜榜", 1, 1));
        s.rankings.put("564d8494fe996c25652644d2", new Store.Ranking("男生新书榜", 1, 2));
        s.rankings.put("54d43437d47d13ff21cad58b", new Store.Ranking("女生好评榜", 2, 0));
        s.rankings.put("564d853484665f97662d0810", new Store.Ranking("女生热搜榜", 2, 1));
        s.rankings.put("564d85b6dd2bd1ec660ea8e2", new Store.Ranking("女生新书榜", 2, 2));
        s.rankings.put("582fb5c412a401a20ea50275", new Store.Ranking("全站好评榜", 0, 0));
        s.rankings.put("564ef4f985ed965d0280c9c2", new Store.Ranking("全站热搜榜", 0, 1));
        s.rankings.put("564d8003aca44f4f61850fcd", new Store.Ranking("全站新书榜", 0, 2));

        s.version.putAll(Api.map("version", "2.0.0", "versionCode", 200, "type", 0,
                "versionDesc", "2.0.0", // MainActivity shows "V" + versionDesc + "版本"
                "intro", Arrays.asList("阅读体验优化", "修复已知问题"), "path", "/files/app/reader.apk"));

        s.config.put("appConfig", Api.map("a1_intent", 1, "a2", 0, "a9", 0, "a14", 1, "showBookDetailVipBtn", 1));
        s.config.put("urlInfo", Api.map("weekendLucky", "/WebResource/page/weekendPrize/weekendPrize.html?hostsdk=fullscreen",
                "feedBack", "/WebResource/page/spa/qa.html?hostsdk=unshareable"));
        s.config.put("advert_slot_hide_cfg", "{}");
        s.config.put("punchConfig", Api.map("repairGold", 25));
        // zsjh online parameters: ads, splash and the feed tab off; no alert.
        s.config.put("zsjhParams", Api.map("导量设置", "0", "开屏设置", "0", "弹窗开", "", "开启弹窗渠道", "", "辣眼睛Tab开", "",
                "广告设置", 0, "广点通参数", "{\"appId\":\"\",\"nativeId\":\"\"}"));
        // Server notice (window.example.dispatch): shown once per Createtime to the listed channels.
        s.setNotice("新版本上线：书架同步更快，阅读更流畅。去应用市场更新吧！", Store.fmt(t0), "com.pelverix",
                "official", "XiaoMiMarket");

        // In-house ads (zsjh.advertising.system): weights of one slot add up to 100; 10..13 web ads, 0..3 app ads.
        ad(s, 10, 101, 100, "/webapp/page/ad-101.html", "书城开屏", "新书免费读", "打开书城，今日新书限时免费", 720, 1280);
        ad(s, 11, 201, 100, "/webapp/page/ad-201.html", "书城活动", "限时免费读", "本周精选好书限时免费", 640, 100);
        ad(s, 12, 301, 50, "/webapp/page/ad-301.html", "睡前书单", "睡前慢读", "节奏舒缓、适合睡前的书", 690, 388);
        ad(s, 2, 302, 50, "/download/ad-302.apk", "猫咪漫画", "猫咪侦探社连载中", "下载漫画客户端，追更猫咪侦探社", 690, 388);
        ad(s, 13, 401, 100, "/webapp/page/ad-401.html", "雾港疑案", "全本上架", "雾港连发三起怪案", 300, 400);

        msg(s, "m1", "欢迎使用", "签到可领书券，书券可用于购买章节。", "activity:vouchers");
        msg(s, "m2", "新书上架", "《雾港疑案》全本上架。", "bookid:" + bookId(4));
        advert(s, "新书推荐", "bookid:" + bookId(3), 1);
        advert(s, "我的书券", "activity:vouchers", 2);
        advert(s, "睡前书单", "seriesid:s101", 3);

        s.gifts.add(Api.map("id", "g1", "name", "鲜花", "coinNum", 10));
        s.gifts.add(Api.map("id", "g2", "name", "咖啡", "coinNum", 50));
        s.gifts.add(Api.map("id", "g3", "name", "火箭", "coinNum", 500));
        font(s, "思源宋体", "siyuan_song", 380660);
        font(s, "楷体", "kaiti", 637648);
        return s;
    }

    private static final String[] PLACES = {"河岸", "老街", "山口", "码头", "小院", "站台", "书店", "雾里"};
    private static final String[] LINES = {
            "风从%s吹过来，带着潮湿的青草气味。",
            "%s沉默了很久，终于开口说出那句话。",
            "那天的%s格外安静，连脚步声都显得突兀。",
            "他想起第一次来到%s时，天也是这样的颜色。",
            "灯一盏一盏亮起来，%s慢慢有了人声。",
            "谁也没有注意到，%s的角落里多了一个人。"};

    private static Store.Book book(Store s, int n, String title, String author, String cat, int flag, int price,
                                   int status, long t0, String desc, String tags, int chapters, int freeChapters) {
        Store.Book b = new Store.Book();
        b.id = bookId(n);
        b.title = title;
        b.author = author;
        b.categoryId = cat;
        b.purchaseFlag = flag;
        b.price = price;
        b.status = status;
        b.desc = desc;
        b.hobby = s.category(cat).hobby;
        b.score = 7 + n % 3;
        b.copyright = "本书由作者授权发布";
        b.tags.addAll(Arrays.asList(tags.split(",")));
        for (int i = 0; i < chapters; i++) {
            Store.Chapter c = new Store.Chapter();
            c.id = "c" + n + String.format("%03d", i + 1);
            c.index = i;
            c.name = "第" + (i + 1) + "章 " + PLACES[(n + i) % PLACES.length];
            boolean paid = flag != Store.FREE && i >= freeChapters;
            c.coin = paid ? price : 0;
            c.updateTime = t0 + (n * 10 + i) * 86400_000L / 10;
            StringBuilder sb = new StringBuilder();
            for (int p = 0; p < 12; p++) {
                sb.append("\u3000\u3000");
                for (int k = 0; k < 4; k++) {
                    sb.append(String.format(LINES[(n + i + p + k) % LINES.length], PLACES[(i + p + k) % PLACES.length]));
                }
                sb.append('\n');
            }
            c.text = c.name + "\n" + sb;
            b.chapters.add(c);
        }
        s.books.put(b.id, b);
        return b;
    }

    /** A second site's copy of the book: the same chapter titles with its own text, ids "<book id>-s<k>". */
    private static void source(Store.Book b, String name) {
        Store.Source src = new Store.Source();
        src.id = b.id + "-s" + (b.sources.size() + 1);
        src.name = name;
        for (Store.Chapter c : b.chapters) {
            Store.Chapter sc = new Store.Chapter();
            sc.id = src.id + "-" + c.id;
            sc.index = c.index;
            sc.name = c.name;
            sc.updateTime = c.updateTime;
            StringBuilder sb = new StringBuilder(c.name + "\n");
            for (int p = 0; p < 12; p++) {
                sb.append("\u3000\u3000").append(name).append("版：")
                        .append(String.format(LINES[(c.index + p + 1) % LINES.length], PLACES[(c.index + p) % PLACES.length])).append('\n');
            }
            sc.text = sb.toString();
            src.chapters.add(sc);
        }
        b.sources.add(src);
    }

    private static void series(Store s, String id, String name, String desc, Store.User u, long time, String... bookIds) {
        Store.Series se = new Store.Series();
        se.id = id;
        se.name = name;
        se.desc = desc;
        se.userId = u.id;
        se.time = time;
        se.bookIds.addAll(Arrays.asList(bookIds));
        s.series.put(id, se);
    }

    private static void msg(Store s, String id, String title, String content, String land) {
        s.messages.add(Api.map("id", id, "title", title, "content", content, "date", Store.now(), "land", land));
    }

    private static void advert(Store s, String title, String clickUrl, int order) {
        s.adverts.add(Api.map("title", title, "clickUrl", clickUrl, "coverUrl", "/img/banner/" + order + ".png",
                "showPer", 100, "indexOrder", order, "width", 690, "height", 230));
    }

    private static void ad(Store s, int type, int id, int weight, String url, String name, String brief,
                           String summary, int w, int h) {
        s.ads.add(Api.map("AdType", type, "AdId", id, "Weight", weight,
                "AdAppPackageName", type < 10 ? "com.pelverix.comic" : "", "DownloadUrl", url, "AdPicName", "ad-" + id,
                "AdImgPath", "/img/ad/" + id + ".png", "AdAppName", name, "AdAppLogo", "/img/ad/" + id + "-logo.png",
                "AppBrief", brief, "AppSummary", summary, "Width", w, "Height", h));
    }

    private static void font(Store s, String nameCN, String file, int size) {
        s.fonts.add(Api.map("nameCN", nameCN, "name", file, "url", "/files/font/" + file + ".ttf", "size", size));
    }
}
