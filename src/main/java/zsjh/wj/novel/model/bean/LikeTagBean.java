/*
 * Pairs a group name with the list of tag strings in that group; tags stays null until it is set.
 */
package zsjh.wj.novel.model.bean;

import java.util.List;

/**
 * A group of book-list tags.
 */
public class LikeTagBean {
    private String name;
    private List<String> tags;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }
}
