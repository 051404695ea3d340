package com.pelverix.util;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.core.sdk.utils.StringUtil;
import com.pelverix.base.SupperApplication;
import com.pelverix.model.User;
import com.pelverix.net.ServerHost;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * URLs of the app's server: API calls, pages and images (through the one host setting, {@link ServerHost}),
 * the parameters every call carries, and where a downloaded image is kept.
 */
public class UrlUtil {

    private UrlUtil() {
    }

    /**
     * The URL of the API call with this name ("BookUpLoad" gives .../api/BookUpLoad).
     */
    public static String getApiUrl(String name) {
        return ServerHost.url("/api/" + name);
    }

    /**
     * The server URL of a page path.
     */
    public static String buildUrl(String path) {
        return ServerHost.url(path);
    }

    /**
     * An image URL the server sent, made absolute and pointed at the server: absolute URLs are rewritten,
     * paths get the server's address. Null and empty stay as they are.
     */
    public static String buildImageUrl(String url) {
        if (url == null || url.trim().length() == 0) {
            return url;
        }
        return ServerHost.rewrite(url.trim());
    }

    public static String toImageUrl(String url) {
        return buildImageUrl(url);
    }

    public static String toGenericUrl(String url) {
        return buildImageUrl(url);
    }

    public static String getImageUrl(String url) {
        return buildImageUrl(url);
    }

    public static String getFullUrl(String url) {
        return buildImageUrl(url);
    }

    public static String normalizeUrl(String url) {
        return buildImageUrl(url);
    }

    public static String getBookCoverUrl(String url) {
        return buildImageUrl(url);
    }

    public static String getUserIconUrl(String url) {
        return buildImageUrl(url);
    }

    public static String toUserIconUrl(String url) {
        return buildImageUrl(url);
    }

    public static String formatIconUrl(String url) {
        return buildImageUrl(url);
    }

    /**
     * The last part of a URL's path, without query ("a/b/c.png?x=1" gives "c.png").
     */
    public static String getFileName(String url) {
        return StringUtil.getFileName(url);
    }

    /**
     * Where the image of this URL is kept on the device.
     */
    public static String getLocalPath(String url) {
        return PathUtil.getImageCacheDir() + BookUrlUtil.hash(buildImageUrl(url)) + ".jpgx";
    }

    /**
     * The parameters every API call carries: uid, token, deviceId, ver, channel.
     */
    public static Map<String, String> getCommonParams() {
        Map<String, String> map = new LinkedHashMap<>();
        User user = UserUtil.getUser();
        map.put("uid", user == null || user.getUserID() == null ? "" : user.getUserID());
        map.put("token", user == null || user.getToken() == null ? "" : user.getToken());
        String deviceId = com.pelverix.service.SettingService.getDevId();
        map.put("deviceId", deviceId == null ? "" : deviceId);
        map.put("ver", getVersionName());
        String channel = IdUtil.getChannel();
        map.put("channel", channel == null ? "" : channel);
        return map;
    }

    /**
     * The common parameters as request headers, plus the given extra headers (may be null).
     */
    public static Map<String, String> getHeaders(Map<String, String> extra) {
        Map<String, String> map = new HashMap<>(getCommonParams());
        if (extra != null) {
            map.putAll(extra);
        }
        return map;
    }

    public static Map<String, String> getHeaderParams(Map<String, String> extra) {
        return getHeaders(extra);
    }

    private static String getVersionName() {
        try {
            Context ctx = SupperApplication.getInstance();
            PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
