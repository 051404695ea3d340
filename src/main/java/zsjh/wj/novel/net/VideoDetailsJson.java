/*
 * Parses one JSON object describing a video post into a DetailModule plus two lists, the post's
 * comments and related hot videos, filling this instance's own fields and returning it. Missing
 * top-level nested objects and arrays are replaced with empty ones, so their lookups yield 0 or
 * empty strings. Each parseJSON call appends to topComment and hotVideo without clearing them, so
 * parsing twice into the same instance accumulates entries.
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

/**
 * 视听详情数据解析
 */

public class VideoDetailsJson extends BaseBean<VideoDetailsJson> {

    private final String TAG = "VideoDetailsJson";

    /**
     * Filled in place by parseJSON; the constructor creates it so parsing never has to allocate
     * it.
     */
    public DetailModule detailModule;
    public List<CommentModule> topComment;
    public List<HotVideoModule> hotVideo;

    //初始化
    public VideoDetailsJson() {
        // The fields are created here because parseJSON writes into them rather than assigning new
        // objects.
        this.detailModule = new DetailModule();
        this.topComment = new ArrayList<>();
        this.hotVideo = new ArrayList<>();
    }

    @Override
    public VideoDetailsJson parseJSON(String data) throws JSONException {

        JSONObject json = new JSONObject(data);

        // optInt and optString return 0 or an empty string when a key is missing, so absent
        // top-level fields do not throw.
        detailModule.setDuanZiID(json.optInt("DuanziId"));
        detailModule.setTitle(json.optString("Title"));
        detailModule.setCategoryId(json.optInt("CategoryId"));
        detailModule.setVideoSize(json.optString("VideoSize"));
        JSONObject userInfo = json.optJSONObject("UserInfo");
        // A missing UserInfo becomes an empty object, so the avatar and name fall back to empty
        // strings.
        if (userInfo == null) userInfo = new JSONObject();
        detailModule.setUserAvatar(userInfo.optString("UserLogo"));
        detailModule.setUserName(userInfo.optString("UserName"));
        detailModule.setSendTime(json.optString("PulishTime"));

        JSONObject imgInfo = json.optJSONObject("ImageInfo");
        if (imgInfo == null) imgInfo = new JSONObject();
        detailModule.setImgURL(imgInfo.optString("SourceUrl"));
        detailModule.setImgWidth(imgInfo.optInt("Width"));
        detailModule.setImgHight(imgInfo.optInt("Height"));
        detailModule.setImgName(imgInfo.optString("ImgName"));

        // getJSONObject throws JSONException if an element is not an object, which aborts the
        // whole parse after the detail fields above are already set.
        JSONArray commentList = json.optJSONArray("CommentList");
        if (commentList == null) commentList = new JSONArray();
        for (int i = 0; i < commentList.length(); i++) {
            JSONObject comment = commentList.getJSONObject(i);
            CommentModule commentModule = new CommentModule();
            commentModule.setDuanZiID(comment.optInt("DuanziId"));
            JSONObject user = comment.optJSONObject("UserInfo");
            commentModule.setUserAvatar(user.optString("UserLogo"));
            commentModule.setUserName(user.optString("UserName"));
            commentModule.setUserID(user.optInt("UserId"));
            commentModule.setContent(comment.optString("CommentContent"));
            commentModule.setCommentCount(comment.optInt("CommentGoodCount"));
            topComment.add(commentModule);
        }

        // Hot videos are read the same way as comments, each element becoming one HotVideoModule
        // appended in array order.
        JSONArray videoList = json.optJSONArray("HotVideo");
        if (videoList == null) videoList = new JSONArray();
        for (int i = 0; i < videoList.length(); i++) {
            JSONObject video = videoList.getJSONObject(i);
            HotVideoModule hotVideoModule = new HotVideoModule();
            hotVideoModule.setDuanZiID(video.optInt("DuanziId"));
            hotVideoModule.setTitle(video.optString("Title"));
            JSONObject user = video.optJSONObject("UserInfo");
            hotVideoModule.setUserAvatar(user.optString("UserLogo"));
            hotVideoModule.setUserName(user.optString("UserName"));
            hotVideoModule.setUserID(user.optInt("UserId"));
            JSONObject image = video.optJSONObject("ImageInfo");
            hotVideoModule.setImageURL(image.optString("SourceUrl"));
            hotVideoModule.setVideoURL(video.optString("VideoSource"));
            hotVideo.add(hotVideoModule);
        }

        // These counters and share fields are set only after both lists, so a failure in either
        // loop leaves them unset.
        detailModule.setGoodCount(json.optInt("GoodCount"));
        detailModule.setBadCount(json.optInt("BadCount"));
        detailModule.setShareCount(json.optInt("SharedCount"));
        detailModule.setShareURL(json.optString("ShareUrl"));
        detailModule.setCommentCount(json.optInt("CommentCount"));
        detailModule.setVideoURL(json.optString("VideoSource"));

        // Returns this same instance, matching the BaseBean<T> contract where T is the class
        // itself.
        return this;
    }
}
