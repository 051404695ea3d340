/*
 * A read-only record of one release with getters only, so its fields are set only reflectively.
 * intro stays null unless it was filled.
 */
package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

/**
 * A released app version. type 1 is a forced update.
 */
public class VersionItem implements Serializable {
    private float version;
    private int type;
    private String versionDesc;
    private String url;
    private List<String> intro;

    public float getVersion() {
        return version;
    }

    public int getType() {
        return type;
    }

    public String getVersionDesc() {
        return versionDesc;
    }

    public String getUrl() {
        return url;
    }

    public List<String> getIntro() {
        return intro;
    }
}
