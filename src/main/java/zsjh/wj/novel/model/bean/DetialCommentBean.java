/*
 * Holds one review as plain properties: the book it belongs to (boookId), its title and text, the
 * rating, and the reviewer's id, nickname and avatar. Setters only store and getters only return,
 * with no checks, so every field stays null until it is set.
 */
package zsjh.wj.novel.model.bean;

/**
 * A review of a book.
 */
public class DetialCommentBean {
    private String boookId;
    private String title;
    private String content;
    /**
     * Kept as text rather than a number, so a caller that needs arithmetic must parse it itself
     * and handle null or non-numeric values.
     */
    private String rating;
    private String userID;
    private String nickname;
    private String userCover;

    public String getBoookId() {
        return boookId;
    }

    public void setBoookId(String boookId) {
        this.boookId = boookId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getUserCover() {
        return userCover;
    }

    public void setUserCover(String userCover) {
        this.userCover = userCover;
    }
}
