/*
 * There are no setters or constructor arguments, so the fields are only filled by deserialization;
 * any getter, land included, may return null.
 */
package com.pelverix.http.resp;

import com.core.sdk.ui.adapter.AdapterEntity;
import com.pelverix.model.MsgLandModel;
import java.io.Serializable;

/**
 * A card of the sign-in page feed and where it leads.
 */
public class RespSignCard implements Serializable, AdapterEntity {
    private String title;
    private String img;
    private String desc;
    private MsgLandModel land;

    public String getTitle() {
        return title;
    }

    public String getImg() {
        return img;
    }

    public String getDesc() {
        return desc;
    }

    public MsgLandModel getLand() {
        return land;
    }
}
