/*
 * Pairs each reading-page theme with a background color resource and a text color resource, which
 * callers read through the two getters. Four themes share the dark text resource; only GREY uses
 * the light one.
 */
package zsjh.wj.novel.widget.page;

import zsjh.wj.novel.R;

/**
 * Reading page themes: background and text colors (color resources).
 */
public enum PageTheme {
    WHITE(R.color.zsjh_page_bg_white, R.color.zsjh_page_font_dark),
    PAPER(R.color.zsjh_page_bg_paper, R.color.zsjh_page_font_dark),
    GREEN(R.color.zsjh_page_bg_green, R.color.zsjh_page_font_dark),
    BLUE(R.color.zsjh_page_bg_blue, R.color.zsjh_page_font_dark),
    GREY(R.color.zsjh_page_bg_grey, R.color.zsjh_page_font_light);

    private final int bgColor;
    private final int fontColor;

    PageTheme(int bgColor, int fontColor) {
        this.bgColor = bgColor;
        this.fontColor = fontColor;
    }

    public int getBgColor() {
        return bgColor;
    }

    public int getFontColor() {
        return fontColor;
    }
}
