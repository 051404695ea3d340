package zsjh.wj.novel.model.bean;

/**
 * Text of one chapter; cpContent is the copyright-source text.
 */
public class ChapterInfoBean {
    private String title;
    private String body;
    private String cpContent;
    /**
     * Stored as an int; nothing in this class gives its values a meaning.
     */
    private int source;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getCpContent() {
        return cpContent;
    }

    public void setCpContent(String cpContent) {
        this.cpContent = cpContent;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }
}
