/*
 * Loads the alternative sources for a book and shows them with a fixed default entry first.
 * loadResources requests the sources URL and expects a top-level JSON array. It rebuilds the
 * shared resources list and posts code 1, which the handler turns into showResources while a view
 * is attached.
 */
package zsjh.wj.novel.presenter;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zsjh.wj.novel.ApiUrls;
import zsjh.wj.novel.model.bean.ChangeResourceBean;
import zsjh.wj.novel.presenter.contract.ChangeResourceContract;
import zsjh.wj.novel.ui.base.BasePresenter;
import zsjh.wj.novel.utils.HttpClient;

public class ChangeResourcePresenter extends BasePresenter<ChangeResourceContract.View2>  implements ChangeResourceContract.Presenter {


    private HttpClient httpHelper;
    private List<ChangeResourceBean> resources = new ArrayList<>();
    private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only code 1 reaches the view. The code 2 that onFailure posts matches no branch, so
            // a network failure shows nothing.
            if (view!=null&&msg.what==1){
                view.showResources(resources);
            }
        }
    };

    @Override
    public void loadResources(String bookId) {
        httpHelper = HttpClient.getInstance();
        httpHelper.request(ApiUrls.bookSourcesUrl(bookId), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(2);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String result = response.body().string();
                    // The body must be a JSON array. An object or malformed text throws
                    // JSONException, which is only printed, and no message is posted.
                    JSONArray jsonArray = new JSONArray(result);
                    Log.d("1111","源：" + result);

                    // Index 0 is always this entry, which holds only a name meaning default
                    // source. The server's sources follow it, so three array items give a list of
                    // four.
                    ChangeResourceBean defaultResource = new ChangeResourceBean();
                    defaultResource.setName("默认源");
                    resources.clear();
                    resources.add(defaultResource);

                    for(int i=0;i<jsonArray.length();i++){
                        JSONObject bookObj = jsonArray.optJSONObject(i);
                        ChangeResourceBean bean = new ChangeResourceBean();
                        bean.setId(bookObj.optString("_id"));
                        bean.setName(bookObj.optString("name"));
                        bean.setLastchapter(bookObj.optString("lastChapter"));
                        bean.setChaptersCount(bookObj.optInt("chaptersCount"));
                        bean.setUpdated(bookObj.optString("updated"));
                        resources.add(bean);

                    }
                    handler.sendEmptyMessage(1);
                }catch (JSONException e){
                    e.printStackTrace();
                }

            }

        });
    }

    @Override
    public void detachView() {
        // Pending messages are not removed here; the view check in handleMessage guards each call.
        super.detachView();
    }
}
