package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

/**
 * One page of the discussions of a chapter; the hot ones come with the first page.
 */
public class ChapterDiscussData implements Serializable {
    private boolean end;
    private List<ChapterDiscussModel> hotDiscusss;
    private List<ChapterDiscussModel> discusss;

    public boolean isEnd() {
        return end;
    }

    public List<ChapterDiscussModel> getHotDiscusss() {
        return hotDiscusss;
    }

    public List<ChapterDiscussModel> getDiscusss() {
        return discusss;
    }
}
