/*
 * Holds one recommended book on the guide screen: catalogue data, counts, score text and a check
 * flag. Besides plain accessors, getCollBookBean builds a new CollBookBean from a subset of these
 * fields, which lets a recommendation be stored like any other shelf book. The check flag is only
 * stored and returned here; picking which checked books to convert is left to the caller.
 */
package zsjh.wj.novel.model.bean.packages;

import zsjh.wj.novel.model.bean.CollBookBean;

/**
 * A book recommended on the guide screen; check marks it for the shelf.
 */
public class GuideRecomBean {
    private String _id;
    private String title;
    private String author;
    private String longIntro;
    private String cover;
    private String majorCate;
    private String minorCate;
    private int chaptersCount;
    private boolean hasCp;
    private int latelyFollower;
    private String retentionRatio;
    private String updated;
    private String lastChapter;
    /**
     * Score kept as text; getCollBookBean does not copy it.
     */
    private String socre;
    /**
     * Defaults to false, and getCollBookBean ignores it.
     */
    private boolean check;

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

    public String getLongIntro() {
        return longIntro;
    }

    public void setLongIntro(String longIntro) {
        this.longIntro = longIntro;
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

    public int getChaptersCount() {
        return chaptersCount;
    }

    public void setChaptersCount(int chaptersCount) {
        this.chaptersCount = chaptersCount;
    }

    public boolean isHasCp() {
        return hasCp;
    }

    public void setHasCp(boolean hasCp) {
        this.hasCp = hasCp;
    }

    public int getLatelyFollower() {
        return latelyFollower;
    }

    public void setLatelyFollower(int latelyFollower) {
        this.latelyFollower = latelyFollower;
    }

    public String getRetentionRatio() {
        return retentionRatio;
    }

    public void setRetentionRatio(String retentionRatio) {
        this.retentionRatio = retentionRatio;
    }

    public String getUpdated() {
        return updated;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
    }

    public String getLastChapter() {
        return lastChapter;
    }

    public void setLastChapter(String lastChapter) {
        this.lastChapter = lastChapter;
    }

    public String getSocre() {
        return socre;
    }

    public void setSocre(String socre) {
        this.socre = socre;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    /** The shelf form of this book. */
    public CollBookBean getCollBookBean() {
        // A fresh bean on each call, so edits to the returned shelf entry never flow back into
        // this recommendation, and later changes here do not reach it.
        CollBookBean bean = new CollBookBean();
        bean.set_id(_id);
        bean.setTitle(title);
        bean.setAuthor(author);
        // The long introduction fills the shelf entry's short introduction, the only introduction
        // field set on it.
        bean.setShortIntro(longIntro);
        bean.setCover(cover);
        bean.setHasCp(hasCp);
        bean.setLatelyFollower(latelyFollower);
        bean.setRetentionRatio(retentionRatio);
        bean.setUpdated(updated);
        bean.setChaptersCount(chaptersCount);
        // majorCate, minorCate, socre and check are not copied; anything not set here, the chapter
        // list included, stays as the new CollBookBean has it.
        bean.setLastChapter(lastChapter);
        return bean;
    }
}
