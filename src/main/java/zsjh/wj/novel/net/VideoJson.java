/*
 * Parses a top-level JSON array of video posts into GeneralModule entries, appended to
 * videoPageList in array order, one per element. For each post it flattens user, image, video and
 * share data into the module. From the post's comment array it keeps only the last element's
 * fields, since every iteration writes the same three setters. Entries accumulate across calls
 * because the list is never cleared.
 */
package zsjh.wj.novel.net;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zsjh.wj.novel.net.base.BaseBean;
import zsjh.wj.novel.net.bean.GeneralModule;

/**
 * 视听精华数据解析
 */

public class VideoJson extends BaseBean<VideoJson> {

    private final String TAG = "VideoJson";

    /**
     * Filled by parseJSON; created in the constructor so each parse only appends.
     */
    public List<GeneralModule> videoPageList;

    //初始化
    public VideoJson() {
        this.videoPageList = new ArrayList<>();
    }

    @Override
    public VideoJson parseJSON(String data) throws JSONException {

        // Throws JSONException when data is not a JSON array, for example when the payload is a
        // single object.
        JSONArray jsonArray = new JSONArray(data);
        if (jsonArray != null) {
            JSONObject json;
            for (int j = 0; j < jsonArray.length(); j++) {
                // getJSONObject throws if an element is not an object, which stops the parse and
                // leaves earlier entries in the list.
                json = jsonArray.getJSONObject(j);
                GeneralModule videoPageModule = new GeneralModule();
                videoPageModule.setDuanZiID(json.optInt("DuanziId"));
                videoPageModule.setCategoryId(json.optInt("CategoryId"));
                videoPageModule.setVideoSize(json.optString("VideoSize"));

                JSONObject userInfo = json.optJSONObject("UserInfo");
                if (userInfo == null) userInfo = new JSONObject();
                videoPageModule.setUserAvatar(userInfo.optString("UserLogo"));
                videoPageModule.setUserName(userInfo.optString("UserName"));

                videoPageModule.setSendTime(json.optString("PulishTime"));
                videoPageModule.setTitle(json.optString("Title"));
                // The Title value is used both as the title and as the text content.
                videoPageModule.setTextContent(json.optString("Title"));

                videoPageModule.setVideoURL(json.optString("VideoSource"));

                JSONObject imgInfo = json.optJSONObject("ImageInfo");
                if (imgInfo == null) imgInfo = new JSONObject();
                // Width and height come from ImageInfo and are stored as the video's dimensions;
                // with no ImageInfo both are 0.
                videoPageModule.setVideoWidth(imgInfo.optInt("Width"));
                videoPageModule.setVideoHight(imgInfo.optInt("Height"));
                videoPageModule.setImgURL(imgInfo.optString("SourceUrl"));

                JSONArray commentList = json.optJSONArray("CommentList");
                if (commentList == null) commentList = new JSONArray();
                // Each comment overwrites the same three fields, so with comments A then B the
                // module ends up holding B's user name, logo and content.
                for (int i = 0; i < commentList.length(); i++) {
                    // The cast throws ClassCastException if an element is not a JSON object.
                    JSONObject temp = (JSONObject) commentList.get(i);
                    JSONObject commentUser = temp.optJSONObject("UserInfo");
                    videoPageModule.setCommentUsername(commentUser.optString("UserName"));
                    videoPageModule.setCommentUserlogo(commentUser.optString("UserLogo"));
                    videoPageModule.setCommentContent(temp.optString("CommentContent"));
                }

                videoPageModule.setGoodCount(json.optInt("GoodCount"));
                videoPageModule.setBadCount(json.optInt("BadCount"));
                videoPageModule.setShareCount(json.optInt("SharedCount"));

                videoPageModule.setShareURL(json.optString("ShareUrl"));
                videoPageModule.setCommentCount(json.optInt("CommentCount"));

                // Added only after all fields are set, so a throw partway through an element
                // leaves that post out of the list.
                videoPageList.add(videoPageModule);
            }
        }

        return this;
    }
}
