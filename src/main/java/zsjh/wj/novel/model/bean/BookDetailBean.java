/*
 * Holds the full detail record of one book and converts it to the shelf record. getCollBookBean
 * builds a fresh CollBookBean from eleven of these fields. The categories, the pricing flags, the
 * word counts, the score and the tags stay here and are not carried over. Each call returns a new
 * object, so changes to the result never flow back into this bean, and the copy holds no list from
 * here.
 */
package zsjh.wj.novel.model.bean;

import java.util.List;

/**
 * Details of one book.
 */
public class BookDetailBean {
    private String _id;
    private String title;
    private String author;
    private String longIntro;
    private String cover;
    private String majorCate;
    private String minorCate;
    private boolean allowMonthly;
    private boolean allowVoucher;
    private boolean allowBeanVoucher;
    private boolean hasCp;
    private String lastChapter;
    /**
     * chaptersCount is copied to the shelf form; wordCount and serializeWordCount are not.
     */
    private int chaptersCount;
    private int wordCount;
    private int serializeWordCount;
    /**
     * Kept as the raw string. Nothing here parses it, and getCollBookBean copies it unchanged.
     */
    private String updated;
    private int latelyFollower;
    private boolean forbidForFreeApp;
    /**
     * retentionRatio, socre and scoreCount are all strings, and of the three only retentionRatio
     * reaches the shelf form.
     */
    private String retentionRatio;
    /**
     * Spelled socre in the field and in both accessors, getSocre and setSocre.
     */
    private String socre;
    private String scoreCount;
    /**
     * Null until set; getCollBookBean does not copy it.
     */
    private List<String> tags;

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

    public boolean isAllowMonthly() {
        return allowMonthly;
    }

    public void setAllowMonthly(boolean allowMonthly) {
        this.allowMonthly = allowMonthly;
    }

    public boolean isAllowVoucher() {
        return allowVoucher;
    }

    public void setAllowVoucher(boolean allowVoucher) {
        this.allowVoucher = allowVoucher;
    }

    public boolean isAllowBeanVoucher() {
        return allowBeanVoucher;
    }

    public void setAllowBeanVoucher(boolean allowBeanVoucher) {
        this.allowBeanVoucher = allowBeanVoucher;
    }

    public boolean isHasCp() {
        return hasCp;
    }

    public void setHasCp(boolean hasCp) {
        this.hasCp = hasCp;
    }

    public String getLastChapter() {
        return lastChapter;
    }

    public void setLastChapter(String lastChapter) {
        this.lastChapter = lastChapter;
    }

    public int getChaptersCount() {
        return chaptersCount;
    }

    public void setChaptersCount(int chaptersCount) {
        this.chaptersCount = chaptersCount;
    }

    public int getWordCount() {
        return wordCount;
    }

    public void setWordCount(int wordCount) {
        this.wordCount = wordCount;
    }

    public int getSerializeWordCount() {
        return serializeWordCount;
    }

    public void setSerializeWordCount(int serializeWordCount) {
        this.serializeWordCount = serializeWordCount;
    }

    public String getUpdated() {
        return updated;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
    }

    public int getLatelyFollower() {
        return latelyFollower;
    }

    public void setLatelyFollower(int latelyFollower) {
        this.latelyFollower = latelyFollower;
    }

    public boolean isForbidForFreeApp() {
        return forbidForFreeApp;
    }

    public void setForbidForFreeApp(boolean forbidForFreeApp) {
        this.forbidForFreeApp = forbidForFreeApp;
    }

    public String getRetentionRatio() {
        return retentionRatio;
    }

    public void setRetentionRatio(String retentionRatio) {
        this.retentionRatio = retentionRatio;
    }

    public String getSocre() {
        return socre;
    }

    public void setSocre(String socre) {
        this.socre = socre;
    }

    public String getScoreCount() {
        return scoreCount;
    }

    public void setScoreCount(String scoreCount) {
        this.scoreCount = scoreCount;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    /** The shelf form of this book. */
    public CollBookBean getCollBookBean() {
        // A new bean on every call. lastRead, isUpdate, isLocal, isTop and bookChapters stay at
        // their defaults (null or false), so callers fill them afterwards if they need them.
        CollBookBean bean = new CollBookBean();
        bean.set_id(_id);
        bean.setTitle(title);
        bean.setAuthor(author);
        // The long intro goes into the shelf bean's shortIntro, so the shelf form holds the full
        // text rather than a shortened one.
        bean.setShortIntro(longIntro);
        bean.setCover(cover);
        bean.setHasCp(hasCp);
        // An int is copied into an int here, so no parse is needed, unlike BookCommListBean, whose
        // latelyFollower is a String.
        bean.setLatelyFollower(latelyFollower);
        bean.setRetentionRatio(retentionRatio);
        bean.setUpdated(updated);
        bean.setChaptersCount(chaptersCount);
        bean.setLastChapter(lastChapter);
        return bean;
    }
}
