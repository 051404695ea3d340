package com.pelverix.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Search of a keyword in a book's text: each hit with its place (chapter, page, offset) and the text around it.
 */
public class ReglexUtil {

    private static final int CONTEXT_CHARS = 20;

    private ReglexUtil() {
    }

    /**
     * One hit of a search.
     */
    public static class SearchResult implements Serializable {
        private static final long serialVersionUID = 1L;

        private String keyword;
        private int chapterIndex;
        private int pageIndex;
        private int offset;
        private String text;

        public SearchResult() {
        }

        public SearchResult(String keyword, int chapterIndex, int pageIndex, int offset, String text) {
            this.keyword = keyword;
            this.chapterIndex = chapterIndex;
            this.pageIndex = pageIndex;
            this.offset = offset;
            this.text = text;
        }

        public String getKeyword() {
            return keyword;
        }

        public void setKeyword(String keyword) {
            this.keyword = keyword;
        }

        public int getChapterIndex() {
            return chapterIndex;
        }

        public void setChapterIndex(int chapterIndex) {
            this.chapterIndex = chapterIndex;
        }

        public int getPageIndex() {
            return pageIndex;
        }

        public void setPageIndex(int pageIndex) {
            this.pageIndex = pageIndex;
        }

        /**
         * Where the hit starts in the searched text.
         */
        public int getOffset() {
            return offset;
        }

        public void setOffset(int offset) {
            this.offset = offset;
        }

        /**
         * The hit with some text around it, on one line.
         */
        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }

    /**
     * The hits of the keyword (as plain text, case ignored) in one page or chapter of text.
     */
    public static List<SearchResult> search(String content, String keyword, int chapterIndex, int pageIndex) {
        List<SearchResult> list = new ArrayList<>();
        if (content == null || keyword == null || keyword.length() == 0) {
            return list;
        }
        Matcher m = Pattern.compile(Pattern.quote(keyword), Pattern.CASE_INSENSITIVE).matcher(content);
        while (m.find()) {
            int from = Math.max(0, m.start() - CONTEXT_CHARS);
            int to = Math.min(content.length(), m.end() + CONTEXT_CHARS);
            String around = content.substring(from, to).replaceAll("\\s+", " ").trim();
            list.add(new SearchResult(keyword, chapterIndex, pageIndex, m.start(), around));
        }
        return list;
    }
}
