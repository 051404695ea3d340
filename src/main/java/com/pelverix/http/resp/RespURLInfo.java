package com.pelverix.http.resp;

import com.pelverix.model.User;
import com.pelverix.net.ServerHost;
import com.pelverix.util.UserUtil;
import java.io.Serializable;
import java.net.URLEncoder;

/**
 * Page URLs the server config names, and the signed URLs of community pages.
 */
public class RespURLInfo implements Serializable {
    private String weekendLucky;

    /**
     * The page url (pointed at the server) for the id, signed with the user's id and session
     * token, so the page knows who opens it: url + id + "?uid=..&token=..".
     */
    public static String makeCheckTokenUrl(String url, String id) {
        String u = ServerHost.rewrite(url) + (id == null ? "" : id);
        User user = UserUtil.getUser();
        String uid = user == null || user.getUserID() == null ? "" : user.getUserID();
        String token = user == null || user.getToken() == null ? "" : user.getToken();
        return u + (u.contains("?") ? "&" : "?") + "uid=" + encode(uid) + "&token=" + encode(token);
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    public String getWeekendLucky() {
        return weekendLucky;
    }
}
