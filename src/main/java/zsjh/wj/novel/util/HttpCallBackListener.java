/*
 * Callback contract with one method for a finished response body string and one for a failure.
 */
package zsjh.wj.novel.util;

/**
 * http请求回调
 */

public interface HttpCallBackListener {

    void onFinish(String response);
    void onError(Exception e);
}
