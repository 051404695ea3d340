/*
 * Builds the bookstore home page for one of two audience choices. It reads a bundled JSON text
 * through FileUtil and turns it into banner beans and four lists of book beans. loadBookstore is
 * the entry point, and loadBookstoreData fills the five list fields. Those lists are cleared and
 * refilled in place on every load and handed to the view as the same instances, so the view holds
 * whatever the latest load left in them. uiHandler delivers the result to the attached view, and
 * detach drops any message still queued. pickRandomBooks is a standalone static helper that draws
 * distinct random items from a list.
 */
package zsjh.wj.novel.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zsjh.wj.novel.model.bean.BookstoreBannerBean;
import zsjh.wj.novel.model.bean.BookstoreBooksBean;
import zsjh.wj.novel.presenter.contract.BookstoreContract;
import zsjh.wj.novel.ui.base.BasePresenter;
import zsjh.wj.novel.utils.FileUtil;
import zsjh.wj.novel.utils.HttpClient;

public class BookstoreManPresenter extends BasePresenter<BookstoreContract.View2> implements BookstoreContract.Presenter{
    private HttpClient httpClient;
    /**
     * Banner entries taken from the first "spread" element; cleared and refilled by each
     * successful load.
     */
    private List<BookstoreBannerBean> bannerList = new ArrayList<>();
    /**
     * Each of these four lists holds the books of one "nodes" entry: index 1 here, then 2, 3 and 4
     * in the next three lists, while books of entry 0 and of entries past 4 are built but land in
     * no list.
     */
    private List<BookstoreBooksBean> firstBooks = new ArrayList<>();
    private List<BookstoreBooksBean> secondBooks = new ArrayList<>();
    private List<BookstoreBooksBean> thirdBooks = new ArrayList<>();
    private List<BookstoreBooksBean> fourthBooks = new ArrayList<>();

    @Override
    public void loadBookstore(Context context, int i_whichSex) {
        loadBookstoreData(context,i_whichSex);
    }


    /**
     * 加载推荐书籍推荐
     */
    private void loadBookstoreData(Context context,int i_whichSex){
        String jsonStr;
        // Value 1 selects bookstore_man.json; every other value, including 0 or a negative, falls
        // through to bookstore_man_b.json.
        if(i_whichSex==1){
            jsonStr= FileUtil.readFile(context,"bookstore_man.json");
        }else{
            jsonStr= FileUtil.readFile(context,"bookstore_man_b.json");
        }
        try {
            // Malformed text throws JSONException here, which is caught below, so no message is
            // sent and the view keeps what it last showed.
            JSONObject jb=new JSONObject(jsonStr);
            // When "ok" is missing or false, nothing is cleared and the view is not notified.
            if (jb.optBoolean("ok")) {
                JSONObject dataObj=jb.optJSONObject("data");
                firstBooks.clear();
                secondBooks.clear();
                thirdBooks.clear();
                fourthBooks.clear();

                // Only the first "spread" element is read; an empty array makes getJSONObject
                // throw JSONException, which ends the load after the book lists were already
                // cleared.
                JSONObject secondConfiguration=dataObj.optJSONArray("spread").getJSONObject(0);
                bannerList.clear();
                JSONArray secondArrs=secondConfiguration.optJSONArray("advs");
                for (int i=0;i<secondArrs.length();i++){
                    JSONObject itemObj=secondArrs.getJSONObject(i);
                    BookstoreBannerBean itemBean=new BookstoreBannerBean();
                    itemBean.setCover(itemObj.optString("img"));
                    // Both id and link take the same "link" value.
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
                            // Node-level fields (_id, order, title) are copied into every book
                            // bean of that node, so each bean carries its section heading and
                            // position.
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
                            // Example: with five nodes, node 1's books fill firstBooks and node
                            // 4's fill fourthBooks, while node 0's books are dropped after being
                            // built.
                            if(i==1){
                                firstBooks.add(itemBean);
                            }
                            if(i==2){
                                secondBooks.add(itemBean);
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
                // Message 1 makes the handler pass the five lists themselves to the view, not
                // copies, so the next load clears what the view holds.
                uiHandler.sendEmptyMessage(1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Built with the no-argument Handler constructor, so messages are handled on the looper of the
     * thread that creates the presenter. what 1 shows the lists and what 2 shows an error, both
     * only while a view is attached; this class only sends 1.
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
        // Removes every queued message so a load that finished just before detach does not reach
        // the view afterwards.
        uiHandler.removeCallbacksAndMessages(null);
    }




    /**
     * 从bean列表中随机抽取指定数量的项
     * @param list 传入的列表
     * @param number 抽取的数量
     */
    public static List pickRandomBooks(List<BookstoreBooksBean> list, int number) {
        List<BookstoreBooksBean> newList = new ArrayList<>();
        // If the list holds fewer items than requested, the same list instance is returned rather
        // than a copy, so the caller may get fewer than number items; number 0 or below returns an
        // empty new list.
        if (list.size()>=number) {
            Random random = new Random();
            // Indexes already drawn, stored as strings; the contains check below compares against
            // these strings.
            List ids = new ArrayList();
            for (int i = 0;i < number;i ++) {
                int num = random.nextInt(list.size());
                // A repeated index re-runs that round by decrementing i, so the loop ends with
                // exactly number distinct items; it always finishes because size is at least
                // number. Example: size 5, number 3, draws 2, 2, 4, 0 give the items at 2, 4 and
                // 0.
                if (!ids.contains(""+num)) {
                    ids.add(""+num);
                    newList.add(list.get(num));
                } else {
                    // 如果已经存在则将循环数减1方式数量减少
                    i --;
                }
            }
            return newList;
        }else {  //如果指定的列表总数少于指定number,则返回本列表
            return list;
        }
    }
}
