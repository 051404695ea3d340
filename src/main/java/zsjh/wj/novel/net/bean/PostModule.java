/*
 * Abstract base bean holding a post's ids, author, send time, image and video data, vote, share
 * and comment counters, and share link. Its single protected constructor lets each subclass choose
 * the starting value of every String field, while int fields start at 0. DetailModule passes "",
 * so a detail page can call string methods at once. GeneralModule passes null, so feed items need
 * null checks. All later values arrive through the public setters, which store them unchanged.
 */
package zsjh.wj.novel.net.bean;

/**
 * The fields that a feed post (GeneralModule) and the post of a detail page (DetailModule) share.
 */
public abstract class PostModule {
    private int duanZiID;
    private int categoryId;
    private String title;
    private String userAvatar;
    private String userName;
    /**
     * The send time is kept as raw text. No date parsing or time-zone handling happens in this
     * class.
     */
    private String sendTime;
    private String imgURL;
    private String imgName;
    private int imgWidth;
    private int imgHight;
    private String videoSize;
    private String videoURL;
    /**
     * goodCount, badCount, shareCount and commentCount are plain ints with no lower bound. The
     * setters accept negatives, and nothing here increments them.
     */
    private int goodCount;
    private int badCount;
    private int shareCount;
    private int commentCount;
    private String shareURL;

    /** Starts every text field at the given value. */
    protected PostModule(String text) {
        // The chained assignment gives all nine String fields the same value. For example, passing
        // "" leaves title.length() == 0 and shareURL equal to "", and no int field is touched.
        title = userAvatar = userName = sendTime = imgURL = imgName = videoSize = videoURL = shareURL = text;
    }

    public int getDuanZiID() {
        return duanZiID;
    }

    public void setDuanZiID(int duanZiID) {
        this.duanZiID = duanZiID;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    public String getImgURL() {
        return imgURL;
    }

    public void setImgURL(String imgURL) {
        this.imgURL = imgURL;
    }

    public String getImgName() {
        return imgName;
    }

    public void setImgName(String imgName) {
        this.imgName = imgName;
    }

    public int getImgWidth() {
        return imgWidth;
    }

    public void setImgWidth(int imgWidth) {
        this.imgWidth = imgWidth;
    }

    public int getImgHight() {
        return imgHight;
    }

    public void setImgHight(int imgHight) {
        this.imgHight = imgHight;
    }

    public String getVideoSize() {
        return videoSize;
    }

    public void setVideoSize(String videoSize) {
        this.videoSize = videoSize;
    }

    public String getVideoURL() {
        return videoURL;
    }

    public void setVideoURL(String videoURL) {
        this.videoURL = videoURL;
    }

    public int getGoodCount() {
        return goodCount;
    }

    public void setGoodCount(int goodCount) {
        this.goodCount = goodCount;
    }

    public int getBadCount() {
        return badCount;
    }

    public void setBadCount(int badCount) {
        this.badCount = badCount;
    }

    public int getShareCount() {
        return shareCount;
    }

    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public String getShareURL() {
        return shareURL;
    }

    public void setShareURL(String shareURL) {
        this.shareURL = shareURL;
    }
}
