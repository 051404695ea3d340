/*
 * Response type that logs the raw response body at info level and keeps no parsed fields.
 */
package zsjh.wj.novel.net;

import android.util.Log;

import org.json.JSONException;

import zsjh.wj.novel.net.base.BaseBean;

public class UserRegisteredData extends BaseBean<UserRegisteredData> {
    @Override
    public UserRegisteredData parseJSON(String data) throws JSONException {
        Log.i("UserRegisteredData",data);
        return this;
    }
}
