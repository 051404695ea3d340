package zsjh.wj.novel.widget.page;

import zsjh.wj.novel.model.bean.BookChapterBean;

/**
 * One chapter as the reader pages it: its book, link, id and (shown) title.
 */
public class ChapterItem {
    private String id;
    private String bookId;
    private String link;
    private String title;

    public ChapterItem(BookChapterBean chapter) {
        this.id = chapter.getId();
        this.bookId = chapter.getBookId();
        this.link = chapter.getLink();
        this.title = chapter.getTitle();
    }

    public String getId() {
        return id;
    }

    public String getBookId() {
        return bookId;
    }

    public String getLink() {
        return link;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
