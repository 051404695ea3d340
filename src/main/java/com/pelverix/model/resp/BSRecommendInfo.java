package com.pelverix.model.resp;

import android.os.Bundle;
import com.core.sdk.ui.adapter.AdapterEntity;
import com.pelverix.model.MsgLandModel;
import java.io.Serializable;

/**
 * A recommendation row of the shelf: a recommended book (recommendId) with its title and cover, and where a click leads (its land), or a local row with a click callback and its arguments.
 */
public class BSRecommendInfo implements Serializable, AdapterEntity {
    private String recommendId;
    private String title;
    private String cover;
    private String desc;
    private MsgLandModel land;
    private transient Callback callback;
    private transient Bundle bd;

    /** Runs the click of a local row. */
    public interface Callback {
        void onClick(Bundle bd);
    }

    public String getRecommendId() {
        return recommendId;
    }

    public void setRecommendId(String recommendId) {
        this.recommendId = recommendId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public MsgLandModel getLand() {
        return land;
    }

    public void setLand(MsgLandModel land) {
        this.land = land;
    }

    public Callback getCallback() {
        return callback;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public Bundle getBd() {
        return bd;
    }

    public void setBd(Bundle bd) {
        this.bd = bd;
    }
}
