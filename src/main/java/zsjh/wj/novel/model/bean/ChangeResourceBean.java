/*
 * Plain holder for one text source of a book: its id, name, latest chapter, chapter count and
 * update time.
 */
package zsjh.wj.novel.model.bean;

/**
 * One text source of a book. lastchapter and updated start as "" (the default-source row sets neither).
 */
public class ChangeResourceBean {
    private String id;
    private String name;
    /**
     * Because of the empty default, a view can show these fields without a null check. A setter
     * called with null still stores null.
     */
    private String lastchapter = "";
    /**
     * Reads 0 when never set.
     */
    private int chaptersCount;
    private String updated = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLastchapter() {
        return lastchapter;
    }

    public void setLastchapter(String lastchapter) {
        this.lastchapter = lastchapter;
    }

    public int getChaptersCount() {
        return chaptersCount;
    }

    public void setChaptersCount(int chaptersCount) {
        this.chaptersCount = chaptersCount;
    }

    public String getUpdated() {
        return updated;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
    }
}
