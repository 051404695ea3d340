/*
 * Serializable base for response beans: subclasses implement parseJSON to fill themselves from a
 * string, and checkResponse wraps that call for callers such as DataCallBack.
 */
package zsjh.wj.novel.net.base;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONException;

/**
 * 实体bean，序列化
 */

public abstract class BaseBean<T> implements Serializable {

    private static final String TAG = "BaseBean";

    /**
     * Implementations fill the receiver and return it typed as T.
     */
    public abstract T parseJSON(String data) throws JSONException;

    /**
     * Skips parsing on null input and catches any exception, so a failed parse leaves the bean
     * partly filled instead of throwing.
     */
    public void checkResponse(String data) {
        try {
            if (data != null) {
                parseJSON(data);
            } else {
                Log.i(TAG, "请求数据为空");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
