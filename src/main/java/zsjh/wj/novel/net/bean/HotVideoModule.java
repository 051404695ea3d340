/*
 * Standalone mutable bean, not a PostModule subclass, that holds a video's id, title, size text,
 * uploader and image and video URLs. Each field has a plain getter and setter with no validation
 * or copying. Strings start null and ints start 0 until a caller or mapper sets them.
 */
package zsjh.wj.novel.net.bean;

/**
 * A hot video shown under a post.
 */
public class HotVideoModule {
    private int duanZiID;
    private String title;
    /**
     * The size is stored as a String, as in PostModule. Nothing here parses it, so its units and
     * format are whatever the source supplies.
     */
    private String videoSize;
    private int userID;
    private String userName;
    private String userAvatar;
    private String imageURL;
    private String videoURL;

    public int getDuanZiID() {
        return duanZiID;
    }

    public void setDuanZiID(int duanZiID) {
        this.duanZiID = duanZiID;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getVideoSize() {
        return videoSize;
    }

    public void setVideoSize(String videoSize) {
        this.videoSize = videoSize;
    }

    public int getUserID() {
        return userID;
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public String getVideoURL() {
        return videoURL;
    }

    public void setVideoURL(String videoURL) {
        this.videoURL = videoURL;
    }
}
