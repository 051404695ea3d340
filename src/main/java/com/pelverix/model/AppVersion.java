package com.pelverix.model;

import java.io.Serializable;

/**
 * Reply of the version check: whether a newer version exists, and its details.
 */
public class AppVersion implements Serializable {
    private boolean exist;
    private VersionItem versionInfo;

    public boolean isExist() {
        return exist;
    }

    public VersionItem getVersionInfo() {
        return versionInfo;
    }
}
