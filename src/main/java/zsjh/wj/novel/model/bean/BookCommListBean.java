/*
 * Plain holder for one book row shared by several list screens, with no logic beyond getters and
 * setters. Counts such as latelyFollower arrive as strings here, so callers parse or format them
 * themselves. The aD flag marks ad rows; per the class note, only those carry a full cover URL, so
 * code that builds an image address from cover should check aD first.
 */
package zsjh.wj.novel.model.bean;

/**
 * A book row of a list (author works, categories, rankings); ad rows carry a full cover URL.
 */
public class BookCommListBean {
    private String _id;
    private String title;
    private String author;
    private String shortIntro;
    private String cover;
    private String majorCate;
    private String minorCate;
    private String lastChapter;
    /**
     * A String here, while BookDetailBean and CollBookBean hold latelyFollower as an int, so
     * copying a value between them needs a parse.
     */
    private String latelyFollower;
    private String gender;
    private String nodeId;
    private String nodeTitle;
    /**
     * False unless set; its accessors are isAD and setAD.
     */
    private boolean aD;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getShortIntro() {
        return shortIntro;
    }

    public void setShortIntro(String shortIntro) {
        this.shortIntro = shortIntro;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getMajorCate() {
        return majorCate;
    }

    public void setMajorCate(String majorCate) {
        this.majorCate = majorCate;
    }

    public String getMinorCate() {
        return minorCate;
    }

    public void setMinorCate(String minorCate) {
        this.minorCate = minorCate;
    }

    public String getLastChapter() {
        return lastChapter;
    }

    public void setLastChapter(String lastChapter) {
        this.lastChapter = lastChapter;
    }

    public String getLatelyFollower() {
        return latelyFollower;
    }

    public void setLatelyFollower(String latelyFollower) {
        this.latelyFollower = latelyFollower;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getNodeId() {
        return nodeId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public String getNodeTitle() {
        return nodeTitle;
    }

    public void setNodeTitle(String nodeTitle) {
        this.nodeTitle = nodeTitle;
    }

    public boolean isAD() {
        return aD;
    }

    public void setAD(boolean aD) {
        this.aD = aD;
    }
}
