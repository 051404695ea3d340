package com.pelverix.model;

import com.pelverix.util.UserUtil;
import java.util.HashMap;
import java.util.Map;

/**
 * Parameters common to every statistics event.
 */
public class StatisticsEvent {
    /** A new mutable map holding the default parameters: user id, platform, app time. */
    public static Map<String, String> getBfdDefaultParamMap() {
        Map<String, String> map = new HashMap<String, String>();
        User user = UserUtil.getUser();
        map.put("user_id", user == null || user.getUserID() == null ? "" : user.getUserID());
        map.put("platform", "android");
        map.put("time", String.valueOf(System.currentTimeMillis()));
        return map;
    }
}
