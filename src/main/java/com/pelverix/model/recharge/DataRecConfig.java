package com.pelverix.model.recharge;

import java.io.Serializable;
import java.util.List;

/**
 * The recharge config: the platform ids offered and the recharge levels.
 */
public class DataRecConfig implements Serializable {
    private List<Integer> platforms;
    private List<RecItem> configs;

    public List<Integer> getPlatforms() {
        return platforms;
    }

    public List<RecItem> getConfigs() {
        return configs;
    }
}
