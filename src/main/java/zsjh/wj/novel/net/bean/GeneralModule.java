/*
 * Extends PostModule with video dimensions, a text body, one inline comment and category fields.
 * Its constructor passes null to PostModule, so all nine inherited String fields start null here,
 * unlike DetailModule, which starts them at "". Each added field is a plain getter and setter pair
 * that stores the value as given.
 */
package zsjh.wj.novel.net.bean;

/**
 * One post of the picture, video or joke feed (also a category entry: sort and sourceURL). commentContent stays null when the post has no comment.
 */
public class GeneralModule extends PostModule {
    /**
     * videoWidth and videoHight are kept apart from the inherited imgWidth and imgHight. Both
     * pairs are 0 until set.
     */
    private int videoWidth;
    private int videoHight;
    private String textContent;
    private String commentUsername;
    private String commentUserlogo;
    private String commentContent;
    private int sort;
    private String sourceURL;

    public GeneralModule() {
        // Because of null here, code that reads inherited strings such as title or imgURL from a
        // feed item must handle null until they are filled.
        super(null);
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public int getVideoHight() {
        return videoHight;
    }

    public void setVideoHight(int videoHight) {
        this.videoHight = videoHight;
    }

    public String getTextContent() {
        return textContent;
    }

    public void setTextContent(String textContent) {
        this.textContent = textContent;
    }

    public String getCommentUsername() {
        return commentUsername;
    }

    public void setCommentUsername(String commentUsername) {
        this.commentUsername = commentUsername;
    }

    public String getCommentUserlogo() {
        return commentUserlogo;
    }

    public void setCommentUserlogo(String commentUserlogo) {
        this.commentUserlogo = commentUserlogo;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getSourceURL() {
        return sourceURL;
    }

    public void setSourceURL(String sourceURL) {
        this.sourceURL = sourceURL;
    }
}
