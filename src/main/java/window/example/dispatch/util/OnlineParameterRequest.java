/*
 * Fetches the announcement over HTTP, decrypts it, and keeps its fields for WidgeActivity.
 * initRequest posts an empty body, decrypts the reply with EncryptionAES, parses it as a JSON
 * array, and reads the first object's package name, detail, create time and channel list. isDialog
 * and isOpenDialog answer from that state, so initRequest must run first. Most fields are static
 * and shared by every instance.
 */
package window.example.dispatch.util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import window.example.dispatch.net.HttpRequest;
import zsjh.wj.novel.util.EncryptionAES;

/**
 * 在线参数控制工具类
 */
public class OnlineParameterRequest {
    private String result;
    public static String detial;
    private static String returnData;
    private static String APP_PACKAGE;
    private static String channelName;
    private static String createTime;
    private List<String> channels;
    public static String UM_CHANNEL;

    public OnlineParameterRequest() {
        // Resets only returnData; the other static fields keep the values from any earlier
        // request.
        returnData = null;
    }

    public void initRequest() {
        returnData = HttpRequest.sendPost(HttpRequest.host() + "/android/commentwindow/", "");
        // A decrypt or parse failure is caught and printed. Fields set before the failure keep
        // their new values, the rest keep old ones, and result stays as it was.
        try {
            result = EncryptionAES.Decrypt(returnData);
            JSONArray array = new JSONArray(result);
            JSONObject jsonObject = null;
            jsonObject = array.getJSONObject(0);
            APP_PACKAGE = jsonObject.optString("PackageName");
            detial = jsonObject.optString("Detail");
            createTime = jsonObject.optString("Createtime");
            channels  = new ArrayList<String>();
            JSONArray channels_array = jsonObject.optJSONArray("ChannelList");
            // channelName ends as the last entry's name. If ChannelList is absent, optJSONArray
            // returns null, the loop throws, the exception is caught below, and channels stays
            // empty.
            for (int i = 0; i < channels_array.length(); i++) {
                JSONObject obj = channels_array.getJSONObject(i);
                channelName = obj.getString("ChannelName");
                channels.add(channelName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断当前渠道是否在公告的渠道列表中
     */
    public boolean isOpenDialog() {
        // True when UM_CHANNEL equals any listed channel; with an empty list, or no channel name
        // parsed, it is false.
        boolean openDialog = false;
        if (channels != null && channelName != null && !channelName.equals("")) {
            for (int i = 0; i < channels.size(); i++) {
                if (UM_CHANNEL.equals(channels.get(i))) {
                    openDialog = true;
                }
            }
        }
        return openDialog;
    }

    /**
     * 判断是否启动弹窗
     */
    public boolean isDialog() {
        // result, createTime and a non-empty Detail are all required; an empty Detail alone turns
        // the dialog off.
        if (result != null && !result.equals("") && createTime != null && !detial.equals("")) {
            return true;
        }
        return false;
    }

    public static void setAppPackage(String appPackage){
       APP_PACKAGE =appPackage;
    }

    public static void setUmChannel(String umChannel){
      UM_CHANNEL = umChannel;
    }

    public static String getDetial() {
        return detial;
    }

    public static String getAppPackage() {
        return APP_PACKAGE;
    }

    public static String getCreateTime(){
        return createTime;
    }
}
