package zsjh.wj.novel.model.bean;

/**
 * A saved search: the text and when it was searched (ms).
 */
public class SearchRecordBean {
    private String searchContent;
    private long time;

    public String getSearchContent() {
        return searchContent;
    }

    public void setSearchContent(String searchContent) {
        this.searchContent = searchContent;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
