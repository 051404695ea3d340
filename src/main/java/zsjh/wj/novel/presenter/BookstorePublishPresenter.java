/*
 * Builds the published-books section from the bundled bookstore_publish.json, read through
 * FileUtil. It parses the text in the same way as the male bookstore presenter, with one
 * difference: node 1 goes to secondBooks and node 2 goes to firstBooks. refreshBookstore is the
 * entry point, and it refills the five list fields in place. uiHandler hands those same lists to
 * the attached view, and detach drops any queued message.
 */
package zsjh.wj.novel.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zsjh.wj.novel.model.bean.BookstoreBannerBean;
import zsjh.wj.novel.model.bean.BookstoreBooksBean;
import zsjh.wj.novel.presenter.contract.BookstoreFragmentContract;
import zsjh.wj.novel.ui.base.BasePresenter;
import zsjh.wj.novel.utils.FileUtil;
import zsjh.wj.novel.utils.HttpClient;

public class BookstorePublishPresenter extends BasePresenter<BookstoreFragmentContract.View2> implements BookstoreFragmentContract.Presenter{
    private HttpClient httpClient;
    /**
     * Banner entries from the first "spread" element, refilled on each successful load.
     */
    private List<BookstoreBannerBean> bannerList = new ArrayList<>();
    /**
     * Filled from node 2, while secondBooks is filled from node 1; thirdBooks and fourthBooks take
     * nodes 3 and 4, and nodes 0 and past 4 go to no list.
     */
    private List<BookstoreBooksBean> firstBooks = new ArrayList<>();
    private List<BookstoreBooksBean> secondBooks = new ArrayList<>();
    private List<BookstoreBooksBean> thirdBooks = new ArrayList<>();
    private List<BookstoreBooksBean> fourthBooks = new ArrayList<>();

    @Override
    public void refreshBookstore(Context context) {
        loadPublishData(context);
    }


    /**
     * 加载出版图书推荐
     */
    private void loadPublishData(Context context){
        // No audience switch here; one fixed file name is always read.
        String jsonStr= FileUtil.readFile(context,"bookstore_publish.json");
        try {
            JSONObject jb=new JSONObject(jsonStr);
            // A missing or false "ok" leaves the lists and the view untouched; a JSONException
            // anywhere below is caught and only printed, so the view is never told.
            if (jb.optBoolean("ok")) {
                JSONObject dataObj=jb.optJSONObject("data");
                firstBooks.clear();
                secondBooks.clear();
                thirdBooks.clear();
                fourthBooks.clear();

                // Only the first "spread" element is used; an empty array throws JSONException
                // after the book lists were cleared.
                JSONObject secondConfiguration=dataObj.optJSONArray("spread").getJSONObject(0);
                bannerList.clear();
                JSONArray secondArrs=secondConfiguration.optJSONArray("advs");
                for (int i=0;i<secondArrs.length();i++){
                    JSONObject itemObj=secondArrs.getJSONObject(i);
                    BookstoreBannerBean itemBean=new BookstoreBannerBean();
                    itemBean.setCover(itemObj.optString("img"));
                    // The id and the link both come from "link".
                    itemBean.setId(itemObj.optString("link"));
                    itemBean.setLink(itemObj.optString("link"));
                    itemBean.setTitle(itemObj.optString("title"));
                    bannerList.add(itemBean);
                }

                JSONArray thirdConfiguration=dataObj.optJSONArray("nodes");  //正文
                for (int i=0;i<thirdConfiguration.length();i++){
                    JSONObject itemObj=thirdConfiguration.getJSONObject(i);
                    JSONArray booksArr=itemObj.optJSONArray("books");
                    if(booksArr.length()>0){
                        for (int b=0;b<booksArr.length();b++){
                            JSONObject book=booksArr.getJSONObject(b);
                            BookstoreBooksBean itemBean=new BookstoreBooksBean();
                            // Every book bean repeats its node's _id, order and title so the view
                            // can group books by section.
                            itemBean.setBookTypeId(itemObj.optString("_id"));
                            itemBean.setOrder(itemObj.optInt("order"));
                            itemBean.setBookTypeTitle(itemObj.optString("title"));

                            itemBean.setBookid(book.optString("_id"));
                            itemBean.setBooktitle(book.optString("title"));
                            itemBean.setAuthor(book.optString("author"));
                            itemBean.setShortIntro(book.optString("shortIntro"));
                            itemBean.setMajorCate(book.optString("majorCate"));
                            itemBean.setMinorCate(book.optString("minorCate"));
                            itemBean.setCover(book.optString("cover"));
                            itemBean.setWordCount(book.optString("wordCount"));
                            itemBean.setAlias(book.optString("alias"));
                            // Example: node 1's books land in secondBooks and node 2's in
                            // firstBooks, so swapping these checks changes which section the view
                            // shows first.
                            if(i==1){
                                secondBooks.add(itemBean);
                            }
                            if(i==2){
                                firstBooks.add(itemBean);
                            }

                            if(i==3){
                                thirdBooks.add(itemBean);
                            }
                            if(i==4){
                                fourthBooks.add(itemBean);
                            }
                        }
                    }
                }
                // Message 1 passes the five live lists to the view; a later refresh clears them in
                // place.
                uiHandler.sendEmptyMessage(1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Created on the presenter's thread with the default looper; it calls the view only while one
     * is attached, with 1 for results and 2 for an error.
     */
    private Handler uiHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(view!=null){
                if(msg.what==1){
                    view.showBookstore(bannerList,firstBooks,secondBooks,thirdBooks,fourthBooks);
                }
                if(msg.what==2){
                    view.showError();
                }
            }
        }
    };


    @Override
    public void detach() {
        super.detach();
        // Clears pending messages so a refresh queued just before detach is not delivered.
        uiHandler.removeCallbacksAndMessages(null);
    }
}
