/*
 * Reads access_token, openid, refresh_token and scope from a login response object into public
 * fields, logging the key names first, and returns this instance.
 */
package zsjh.wj.novel.net;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import zsjh.wj.novel.net.base.BaseBean;

/**
 * 微信登录与获取用户信息之前请求数据
 */

public class WeChatLoginRequest extends BaseBean<WeChatLoginRequest> {

    public String access_token;
    public String openid;
    public String scope;
    public String refresh_token;

    @Override
    public WeChatLoginRequest parseJSON(String data) throws JSONException {
        JSONObject json = new JSONObject(data);
        // Logs only the key names, not their values.
        Log.w("WeChatLoginRequest", "返回数据：" + json.names());
        if (json != null) {
            // getString throws JSONException when a key is missing, so all four keys are required,
            // and a missing one leaves the fields read after it unset.
            if (json.getString("access_token") != null) {
                this.access_token = json.getString("access_token");
            }
            if (json.getString("openid") != null) {
                this.openid = json.getString("openid");
            }
            if (json.getString("refresh_token") != null) {
                this.refresh_token = json.getString("refresh_token");
            }
            if (json.getString("scope") != null) {
                this.scope = json.getString("scope");
            }
        }
        return this;
    }
}
