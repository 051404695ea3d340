/*
 * Wraps a single hot search word; word is null until it is set.
 */
package zsjh.wj.novel.model.bean;

/**
 * A hot search word.
 */
public class SearchHotBean {
    private String word;

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }
}
