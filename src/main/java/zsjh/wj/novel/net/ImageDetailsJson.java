/*
 * Parses the detail JSON object of one image item into detailModule, topComment and hotVideo. It
 * reads the top-level fields, then nested user and image info, then the comment and hot-video
 * arrays, then the counts. A missing top-level UserInfo, ImageInfo or array is replaced by an
 * empty one, so the reads that follow return defaults.
 */
package zsjh.wj.novel.net;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zsjh.wj.novel.net.base.BaseBean;
import zsjh.wj.novel.net.bean.CommentModule;
import zsjh.wj.novel.net.bean.DetailModule;
import zsjh.wj.novel.net.bean.HotVideoModule;

public class ImageDetailsJson extends BaseBean<ImageDetailsJson> {
    private final String TAG = "ImageDetailsJson";

    public DetailModule detailModule;
    public List<CommentModule> topComment;
    public List<HotVideoModule> hotVideo;

    public ImageDetailsJson() {
        detailModule = new DetailModule();
        topComment = new ArrayList<>();
        hotVideo = new ArrayList<>();
    }

    @Override
    public ImageDetailsJson parseJSON(String data) throws JSONException {
        // Throws JSONException if the body is not a JSON object; the exception propagates to the
        // caller.
        JSONObject json = new JSONObject(data);
        detailModule.setDuanZiID(json.optInt("DuanziId"));
        detailModule.setTitle(json.optString("Title"));
        detailModule.setCategoryId(json.optInt("CategoryId"));

        JSONObject userInfo = json.optJSONObject("UserInfo");
        if (userInfo == null) userInfo = new JSONObject();
        detailModule.setUserAvatar(userInfo.optString("UserLogo"));
        detailModule.setUserName(userInfo.optString("UserName"));
        // The send time is read from the "PulishTime" key exactly as the response spells it.
        detailModule.setSendTime(json.optString("PulishTime"));

        JSONObject imgInfo = json.optJSONObject("ImageInfo");
        if (imgInfo == null) imgInfo = new JSONObject();
        detailModule.setImgURL(imgInfo.optString("SourceUrl"));
        detailModule.setImgWidth(imgInfo.optInt("Width"));
        detailModule.setImgHight(imgInfo.optInt("Height"));
        detailModule.setImgName(imgInfo.optString("ImgName"));

        JSONArray commentList = json.optJSONArray("CommentList");
        // A missing comment array is treated as empty, so no comments are added.
        if (commentList == null) commentList = new JSONArray();
        for (int i = 0; i < commentList.length(); i++) {
            // getJSONObject throws JSONException if an element is not an object.
            JSONObject  comment  = commentList.getJSONObject(i);
            CommentModule  commentModule=new CommentModule();
            commentModule.setDuanZiID(comment.optInt("DuanziId"));

            JSONObject user = comment.optJSONObject("UserInfo");
            commentModule.setUserAvatar(user.optString("UserLogo"));
            commentModule.setUserName(user.optString("UserName"));
            commentModule.setUserID(user.optInt("UserId"));
            commentModule.setContent(comment.optString("CommentContent"));
            // Each comment's like count comes from "CommentGoodCount".
            commentModule.setCommentCount(comment.optInt("CommentGoodCount"));
            topComment.add(commentModule);
        }

        // Each hot video carries its title, size, user info, cover URL from ImageInfo.SourceUrl
        // and its video source URL.
        JSONArray videoList = json.optJSONArray("HotVideo");
        if (videoList == null) videoList = new JSONArray();
        for (int i = 0; i < videoList.length(); i++) {
            JSONObject  video  = videoList.getJSONObject(i);
            HotVideoModule  hotVideoModule=new HotVideoModule();
            hotVideoModule.setDuanZiID(video.optInt("DuanziId"));
            hotVideoModule.setTitle(video.optString("Title"));
            hotVideoModule.setVideoSize(video.optString("VideoSize"));

            JSONObject user = video.optJSONObject("UserInfo");
            hotVideoModule.setUserAvatar(user.optString("UserLogo"));
            hotVideoModule.setUserName(user.optString("UserName"));
            hotVideoModule.setUserID(user.optInt("UserId"));

            hotVideoModule.setImageURL(video.optJSONObject("ImageInfo").optString("SourceUrl"));
            hotVideoModule.setVideoURL(video.optString("VideoSource"));

            hotVideo.add(hotVideoModule);
        }
        // The counts use independent keys, so reading them after the arrays does not change the
        // result.
        detailModule.setGoodCount(json.optInt("GoodCount"));
        detailModule.setBadCount(json.optInt("BadCount"));
        detailModule.setShareCount(json.optInt("SharedCount"));
        detailModule.setShareURL(json.optString("ShareUrl"));
        detailModule.setCommentCount(json.optInt("CommentCount"));
        return this;
    }
}
