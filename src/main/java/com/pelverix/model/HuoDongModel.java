package com.pelverix.model;

import java.io.Serializable;

/**
 * A promotion shown at start: its picture, text and where it leads.
 */
public class HuoDongModel implements Serializable {
    private String imgUrl;
    private String intro;
    private MsgLandModel land;

    public String getImgUrl() {
        return imgUrl;
    }

    public String getIntro() {
        return intro;
    }

    public MsgLandModel getLand() {
        return land;
    }
}
