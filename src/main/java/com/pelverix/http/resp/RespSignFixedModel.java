package com.pelverix.http.resp;

import com.pelverix.model.MsgLandModel;
import java.io.Serializable;

/**
 * A fixed entrance of the sign-in page: icon, text, picture and where it leads.
 */
public class RespSignFixedModel implements Serializable {
    private String imgTitle;
    private String description;
    private String img;
    private MsgLandModel land;

    public String getImgTitle() {
        return imgTitle;
    }

    public String getDescription() {
        return description;
    }

    public String getImg() {
        return img;
    }

    public MsgLandModel getLand() {
        return land;
    }
}
