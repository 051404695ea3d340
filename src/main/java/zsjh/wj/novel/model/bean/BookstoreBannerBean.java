/*
 * Plain holder for one banner entry (id, title, target link and cover image string), with no
 * logic.
 */
package zsjh.wj.novel.model.bean;

/**
 * A bookstore banner entry.
 */
public class BookstoreBannerBean {
    private String id;
    private String title;
    /**
     * Stored as given; nothing here checks that it is a well-formed address.
     */
    private String link;
    private String cover;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }
}
