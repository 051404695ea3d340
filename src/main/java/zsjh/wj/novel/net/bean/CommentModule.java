/*
 * Plain mutable bean with getter and setter pairs and no checks, so a caller or JSON mapper can
 * fill it field by field. Ints stay 0 and strings stay null until they are set. It does not extend
 * PostModule.
 */
package zsjh.wj.novel.net.bean;

/**
 * A comment on a post; commentCount holds the comment's up-votes.
 */
public class CommentModule {
    /**
     * duanZiID has the same name as the field in PostModule and HotVideoModule, but nothing here
     * links them, so any matching of a comment to a post is left to callers.
     */
    private int duanZiID;
    private int userID;
    private String userName;
    private String userAvatar;
    private String content;
    /**
     * This is separate from PostModule's commentCount. A setter stores any int, including
     * negatives.
     */
    private int commentCount;

    public int getDuanZiID() {
        return duanZiID;
    }

    public void setDuanZiID(int duanZiID) {
        this.duanZiID = duanZiID;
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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }
}
