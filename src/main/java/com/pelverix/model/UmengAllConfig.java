package com.pelverix.model;

import java.io.Serializable;

/**
 * Switches and values the server config sends (online parameters): a1_intent personal bookshop tab, a2 profile pages, a4 shelf/TTS extra, a6 newer web view, a9 user-center tips text, a14 licence check, showBookDetailVipBtn, openDiskGuaHao, bookCacheTime (ms).
 */
public class UmengAllConfig implements Serializable {
    private int a1_intent;
    private int a2;
    private int a4;
    private int a6;
    private String a9;
    private int a14;
    private int showBookDetailVipBtn = 1;
    private int openDiskGuaHao;
    private long bookCacheTime;

    public int getA1_intent() {
        return a1_intent;
    }

    public int getA2() {
        return a2;
    }

    public int getA4() {
        return a4;
    }

    public int getA6() {
        return a6;
    }

    public String getA9() {
        return a9;
    }

    public int getA14() {
        return a14;
    }

    public int getShowBookDetailVipBtn() {
        return showBookDetailVipBtn;
    }

    public int getOpenDiskGuaHao() {
        return openDiskGuaHao;
    }

    public long getBookCacheTime() {
        return bookCacheTime;
    }
}
