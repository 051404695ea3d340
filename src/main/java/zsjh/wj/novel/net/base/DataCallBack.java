/*
 * OkHttp callback that reads the response body, decrypts it with EncryptionAES and turns the
 * plaintext into T, either returned as-is for String or parsed into a newly created BaseBean
 * subclass.
 */
package zsjh.wj.novel.net.base;

import com.zhy.http.okhttp.callback.Callback;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Response;

import zsjh.wj.novel.util.EncryptionAES;

/**
 * 网络请求回调·解密并解析
 */

public class DataCallBack<T> extends Callback<T> {
    @Override
    public T parseNetworkResponse(Response response, int id) throws Exception {

        // string() consumes the body, which can be read only once.
        String paramString = response.body().string();
        // 进行解密
        String resultString = EncryptionAES.Decrypt(paramString);
        return parseJSON(resultString);
    }

    @Override
    public void onError(Call call, Exception e, int id) {

    }

    @Override
    public void onResponse(T t, int id) {

    }

    private T parseJSON(String s) throws IllegalAccessException, InstantiationException {

        // T is read from the generic superclass, so this works only for a subclass such as new
        // DataCallBack<VideoJson>(){}; the class must also have a public no-argument constructor
        // for newInstance.
        Type type = getClass().getGenericSuperclass();
        ParameterizedType parameterizedType = (ParameterizedType) type;
        // 拿到 T的泛型
        Class<T> aClass = (Class<T>) parameterizedType.getActualTypeArguments()[0];
        if (aClass == String.class) {
            return (T) s;
        }

        // 对于不是String的，假如是 JavaBean等
        BaseBean bean = (BaseBean) aClass.newInstance();
        // 检查并解析数据
        bean.checkResponse(s);
        // Returns the bean even if checkResponse swallowed a parse error, so callers may receive a
        // partly filled object.
        return (T) bean;
    }
}
