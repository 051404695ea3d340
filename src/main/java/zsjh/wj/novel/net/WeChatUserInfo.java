/*
 * Logs a user-profile JSON object, copies its fields into public fields and returns this instance.
 */
package zsjh.wj.novel.net;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import zsjh.wj.novel.net.base.BaseBean;

/**
 * 微信用户信息
 */

public class WeChatUserInfo extends BaseBean<WeChatUserInfo> {

    public String openid;
    public String nickname;
    public int sex;
    public String province;
    public String city;
    public String country;
    public String headimgurl;
    public String unionid;


    @Override
    public WeChatUserInfo parseJSON(String data) throws JSONException {

        JSONObject json = new JSONObject(data);
        Log.w("WeChatUserInfo", "" + json);
        // Every field uses opt lookups, so a missing key yields an empty string, or 0 for sex,
        // instead of throwing.
        this.openid = json.optString("openid");
        this.nickname = json.optString("nickname");
        this.sex = json.optInt("sex");
        this.province = json.optString("province");
        this.city = json.optString("city");
        this.country = json.optString("country");
        this.headimgurl = json.optString("headimgurl");
        this.unionid = json.optString("unionid");

        return this;
    }
}
