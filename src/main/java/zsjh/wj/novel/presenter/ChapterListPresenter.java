/*
 * Fetches a book's table of contents, turns each chapter entry into a BookChapterBean and gives
 * the list to the view through the handler. The HTTP callback refills the shared chapters field
 * and then posts the code, and the handler passes that same list instance to showChapters each
 * time.
 */
package zsjh.wj.novel.presenter;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import okhttp3.Call;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zsjh.wj.novel.ApiUrls;
import zsjh.wj.novel.model.bean.BookChapterBean;
import zsjh.wj.novel.presenter.contract.ChapterListContract;
import zsjh.wj.novel.ui.base.BasePresenter;
import zsjh.wj.novel.utils.HttpClient;
import zsjh.wj.novel.utils.IdUtils;

/**
 * Loads a book's table of contents from "mixToc". Message codes: 1 = chapters ready, 2 = load
 * failure.
 */
public class ChapterListPresenter extends BasePresenter<ChapterListContract.View2> implements ChapterListContract.Presenter {

    private HttpClient client;
    private List<BookChapterBean> chapters = new ArrayList<BookChapterBean>();
    /**
     * Bound to the Looper of the thread that builds the presenter; messages are skipped while view
     * is null.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (view != null) {
                if (msg.what == 1) {
                    view.showChapters(chapters);
                }
                if (msg.what == 2) {
                    view.showError();
                }
            }
        }
    };

    @Override
    public void loadChapters(String bookId) {
        client = HttpClient.getInstance();
        client.enqueue(ApiUrls.getBookTocUrl(bookId), new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(2);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String result = response.body().string();
                    Log.d("1111","木目录："+result);
                    JSONObject results = new JSONObject(result);
                    if (results.optBoolean("ok")) {
                        JSONObject mixToc = results.optJSONObject("mixToc");
                        JSONArray chapterArray = mixToc.optJSONArray("chapters");
                        // Clearing happens only once "ok" is true, so a failed reply leaves the
                        // earlier chapters in the list; an empty "chapters" array yields an empty
                        // list and still posts 1.
                        chapters.clear();
                        for (int i = 0; i < chapterArray.length(); i++) {
                            JSONObject chaterSon = chapterArray.optJSONObject(i);
                            BookChapterBean chapterBean = new BookChapterBean();
                            // The book id of every chapter comes from the "book" key of mixToc,
                            // not from the bookId argument.
                            chapterBean.setBookId(mixToc.optString("book"));
                            chapterBean.setLink(chaterSon.optString("link"));
                            // The id is computed from the link, so setLink has to run first for
                            // getLink to return it.
                            chapterBean.setId(IdUtils.generateId(chapterBean.getLink()));
                            chapterBean.setUnreadble(chaterSon.optBoolean("unreadble"));
                            chapterBean.setTitle(chaterSon.optString("title"));
                            chapters.add(chapterBean);
                        }
                        handler.sendEmptyMessage(1);
                    } else {
                        handler.sendEmptyMessage(2);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(2);
                }
            }
        });
    }

    @Override
    public void detach() {
        super.detach();
    }
}
