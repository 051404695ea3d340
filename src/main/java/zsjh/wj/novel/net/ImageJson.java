/*
 * Parses a JSON array of image posts into imagePageList, one GeneralModule per element in array
 * order. Each entry gets post, user, image, comment and count fields, and a missing object or
 * array becomes an empty one.
 */
package zsjh.wj.novel.net;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zsjh.wj.novel.net.base.BaseBean;
import zsjh.wj.novel.net.bean.GeneralModule;

public class ImageJson extends BaseBean<ImageJson> {
    private final String TAG = "ImageJson";
    public List<GeneralModule> imagePageList;

    public ImageJson() {
        imagePageList = new ArrayList<>();
    }

    @Override
    public ImageJson parseJSON(String data) throws JSONException {
        // Throws JSONException if the body is not a JSON array; it propagates to the caller.
        JSONArray jsonArray = new JSONArray(data);
        if (jsonArray != null) {
            for (int j = 0; j < jsonArray.length(); j++) {
                JSONObject json = jsonArray.getJSONObject(j);
                GeneralModule imagePageModule = new GeneralModule();
                imagePageModule.setDuanZiID(json.optInt("DuanziId"));
                imagePageModule.setTitle(json.optString("Title"));
                imagePageModule.setCategoryId(json.optInt("CategoryId"));

                JSONObject userInfo = json.optJSONObject("UserInfo");
                if (userInfo == null) userInfo = new JSONObject();
                imagePageModule.setUserAvatar(userInfo.optString("UserLogo"));
                imagePageModule.setUserName(userInfo.optString("UserName"));
                imagePageModule.setSendTime(json.optString("PulishTime"));

                JSONObject imgInfo = json.optJSONObject("ImageInfo");
                if (imgInfo == null) imgInfo = new JSONObject();
                imagePageModule.setImgURL(imgInfo.optString("SourceUrl"));
                imagePageModule.setImgWidth(imgInfo.optInt("Width"));
                imagePageModule.setImgHight(imgInfo.optInt("Height"));
                imagePageModule.setImgName(imgInfo.optString("ImgName"));

                JSONArray commentList = json.optJSONArray("CommentList");
                if (commentList == null) commentList = new JSONArray();
                // Each comment overwrites the same three fields, so the module keeps only the last
                // one. With three comments, the third comment's user and text remain.
                for (int i = 0; i < commentList.length(); i++) {
                    // The cast throws ClassCastException if an element is not an object.
                    JSONObject temp = (JSONObject) commentList.get(i);
                    JSONObject commentUser = temp.optJSONObject("UserInfo");
                    imagePageModule.setCommentUsername(commentUser.optString("UserName"));
                    imagePageModule.setCommentUserlogo(commentUser.optString("UserLogo"));
                    imagePageModule.setCommentContent(temp.optString("CommentContent"));
                }
                imagePageModule.setGoodCount(json.optInt("GoodCount"));
                imagePageModule.setBadCount(json.optInt("BadCount"));
                imagePageModule.setShareCount(json.optInt("SharedCount"));
                imagePageModule.setShareURL(json.optString("ShareUrl"));
                imagePageModule.setCommentCount(json.optInt("CommentCount"));
                imagePageList.add(imagePageModule);
            }
        }
        return this;
    }
}
