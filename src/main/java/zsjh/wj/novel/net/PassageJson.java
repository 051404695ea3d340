/*
 * Parses a JSON array of text passages into passagePageList, one GeneralModule per element in
 * array order. Each entry gets the post, user, text, last comment and count fields. Every raw
 * element is logged as it is read.
 */
package zsjh.wj.novel.net;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zsjh.wj.novel.net.base.BaseBean;
import zsjh.wj.novel.net.bean.GeneralModule;

public class PassageJson extends BaseBean<PassageJson> {
    private final String TAG = "PassageJson";
    public List<GeneralModule> passagePageList;

    public PassageJson() {
        passagePageList = new ArrayList<>();
    }

    @Override
    public PassageJson parseJSON(String data) throws JSONException {
        // Throws JSONException if the body is not a JSON array; it propagates to the caller.
        JSONArray jsonArray = new JSONArray(data);
        if (jsonArray != null) {
            for (int j = 0; j < jsonArray.length(); j++) {
                JSONObject json = jsonArray.getJSONObject(j);
                // Logs each element at error level, so every parsed passage appears in the log.
                Log.e(TAG, json.toString() + "");
                GeneralModule passagePageModule = new GeneralModule();
                passagePageModule.setDuanZiID(json.optInt("DuanziId"));
                passagePageModule.setCategoryId(json.optInt("CategoryId"));
                JSONObject userInfo = json.optJSONObject("UserInfo");
                if (userInfo == null) userInfo = new JSONObject();
                passagePageModule.setUserAvatar(userInfo.optString("UserLogo"));
                passagePageModule.setUserName(userInfo.optString("UserName"));
                passagePageModule.setSendTime(json.optString("PulishTime"));
                passagePageModule.setTextContent(json.optString("Content"));
                JSONArray commentList = json.optJSONArray("CommentList");
                // The null check in the loop condition means a missing CommentList gives zero
                // passes.
                for (int i = 0; commentList != null && i < commentList.length(); i++) {
                    JSONObject temp = (JSONObject) commentList.get(i);
                    JSONObject commentUser = temp.optJSONObject("UserInfo");
                    // Each comment overwrites the same fields, so only the last comment's user and
                    // text remain.
                    passagePageModule.setCommentUsername(commentUser.optString("UserName"));
                    passagePageModule.setCommentUserlogo(commentUser.optString("UserLogo"));
                    passagePageModule.setCommentContent(temp.optString("CommentContent"));
                }
                passagePageModule.setGoodCount(json.optInt("GoodCount"));
                passagePageModule.setBadCount(json.optInt("BadCount"));
                passagePageModule.setShareCount(json.optInt("SharedCount"));
                passagePageModule.setShareURL(json.optString("ShareUrl"));
                passagePageModule.setCommentCount(json.optInt("CommentCount"));
                passagePageList.add(passagePageModule);
            }
        }
        return this;
    }
}
