/*
 * Loads one of three fixed groups of ranking ids and requests each ranking over HTTP. For each
 * reply it collects a summary bean into a shared list that the view shows. loadRanking picks the
 * group. Each loader clears rankings, then fires one asynchronous request per id through
 * HttpClient, and each callback parses its reply, may append a bean, and signals uiHandler.
 * Because replies arrive independently, the list grows one item at a time and the view is
 * refreshed after each reply. Item order follows reply order rather than id order, and each failed
 * request posts its own error message.
 */
package zsjh.wj.novel.presenter;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zsjh.wj.novel.ApiUrls;
import zsjh.wj.novel.model.bean.RankingCommBean;
import zsjh.wj.novel.presenter.contract.RankingContract;
import zsjh.wj.novel.ui.base.BasePresenter;
import zsjh.wj.novel.utils.HttpClient;

public class RankingPresenter extends BasePresenter<RankingContract.View2> implements RankingContract.Presenter{
    private HttpClient httpClient;
    /**
     * Shared by all three loaders and read by the view; CopyOnWriteArrayList lets callbacks append
     * while the view iterates, since its iterators read a snapshot and never throw
     * ConcurrentModificationException.
     */
    private List<RankingCommBean> rankings=new CopyOnWriteArrayList<>();
    /**
     * Twelve ranking ids for the male group; each one becomes one request through
     * ApiUrls.getRankingUrl, so editing this array changes how many requests and list items a load
     * produces.
     */
    private String[] maleRankingIds={"54d42d92321052167dfb75e3","564d820bc319238a644fb408","564d8494fe996c25652644d2",
            "54d42e72d9de23382e6877fb","564eee3ea82e3ada6f14b195","564eeeabed24953671f2a577","564547c694f1c6a144ec979b","564d898f59fd983667a5e3fa",
            "564d8a004a15bb8369d9e28d","564eb878efe5b8e745508fde","564eb12c3edb8b45511139ff","564eea0b731ade4d6c509493"};
    /**
     * Twelve ids for the female group, used the same way by loadFemaleRankings.
     */
    private String[] femaleRankingIds={"54d43437d47d13ff21cad58b","564d853484665f97662d0810","564d85b6dd2bd1ec660ea8e2",
            "54d43709fd6ec9ae04184aa5","564eee77e3a44c9f0e5fd7ae","564eeeca5e6ba6ae074f10ec","5645482405b052fe70aeb1b5","564d8b6b36d10ccd6951195d",
            "564d8c37752bcca16a976168","564eb8a9cf77e9b25056162d","564ee8ec146f8f1739777740","564eeae6c3345baa6bf06e38",};
    /**
     * Fourteen ids for the "other" group; the trailing comma adds no element.
     */
    private String[] otherRankingIds={"582fb5c412a401a20ea50275","564ef4f985ed965d0280c9c2","564d8003aca44f4f61850fcd","564d80457408cfcd63ae2dd0",
            "54d430e9a8cb149d07282496","54d4306c321052167dfb75e4","54d430962c12d3740e4a3ed2","54d4312d5f3c22ae137255a1","5732aac02dbb268b5f037fc4",
            "550b8397de12381038ad8c0b","550b836229cd462830ff4d1d","550b841715db45cd4b022107","564d80d0e8c613016446c5aa","564d81151109835664770ad7",
    };

    @Override
    public void loadRanking(String s,boolean isForce) {
       // s must not be null. "female" and "other" select their groups, and any other value,
       // including an unknown string, loads the male group.
       if(s.equals("female")){
           loadFemaleRankings();
       }else if(s.equals("other")){
           loadOtherRankings(true);
       }else{
           loadMaleRankings();
       }

    }

    /**
     * Handles messages on the looper of the thread that creates the presenter; what 1 pushes the
     * current rankings to the view and what 2 shows an error, and both are ignored while no view
     * is attached.
     */
    private Handler uiHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(view!=null){
                if(msg.what==1){
                    // The view receives the live list, so it keeps seeing items added by later
                    // replies of the same load.
                    view.showRanking(rankings);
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
    }

   //加载男生排行

    private void loadMaleRankings(){
        // Cleared before any request goes out; the list then fills only as replies come back.
        rankings.clear();
        for (int i=0;i<maleRankingIds.length;i++){
            httpClient=HttpClient.getInstance();
            // Queues one asynchronous request per id, and the loop returns right after queuing;
            // results arrive later in these callbacks.
            httpClient.request(ApiUrls.getRankingUrl(maleRankingIds[i]), new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Each failed request posts its own message, so three failures call showError
                    // three times.
                    uiHandler.sendEmptyMessage(2);
                }
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        // The body is read once into a string, because an OkHttp response body can
                        // be consumed only once.
                        String currStr=response.body().string();
                        Log.d("111","ok"+currStr);

                        JSONObject o=new JSONObject(currStr);
                        // A reply whose "ok" is false or missing adds nothing and sends nothing.
                        if(o.optBoolean("ok")){
                            JSONObject itemObj=o.optJSONObject("ranking");
                            JSONArray booksArr=itemObj.optJSONArray("books");
                            RankingCommBean itemBean=new RankingCommBean();
                            itemBean.setId(itemObj.optString("_id"));
                            itemBean.setTitle(itemObj.optString("title"));
                            // A ranking with no books is not added, but message 1 is still sent
                            // below, so the view refreshes with the list unchanged.
                            if(booksArr!=null){
                                if(booksArr.length()>0){
                                    List<String> booksNames=new ArrayList<String>();
                                    // Chooses the cover: a non-empty cover on the first book wins
                                    // on every pass; otherwise each later non-empty cover
                                    // overwrites the previous one, so the last non-empty one is
                                    // kept. Example: covers "", "a", "b" give "b", and "x", "",
                                    // "y" give "x". If every cover is empty, no picture is set.
                                    for (int g=0;g<booksArr.length();g++){
                                        String itemPic0=booksArr.optJSONObject(0).optString("cover");
                                        String itemPic=booksArr.optJSONObject(g).optString("cover");
                                        if(itemPic0!=null&&itemPic0.length()!=0){
                                            itemBean.setPicture(itemPic0);
                                        }else{
                                            if(itemPic==null||itemPic.length()==0){

                                            }else{
                                                itemBean.setPicture(itemPic);
                                            }
                                        }
                                    }
                                    // Keeps at most the first three titles: five books give three
                                    // titles and two books give two.
                                    if(booksArr.length()>3){
                                        for (int b=0;b<3;b++){
                                            JSONObject book=booksArr.optJSONObject(b);
                                            booksNames.add(book.optString("title"));
                                        }

                                    }else{
                                        for (int b=0;b<booksArr.length();b++){
                                            JSONObject book=booksArr.optJSONObject(b);
                                            booksNames.add(book.optString("title"));
                                        }
                                    }
                                    // The array is sized to exactly the titles collected, from one
                                    // to three.
                                    String[] strings=booksNames.toArray(new String[booksNames.size()]);
                                    itemBean.setBooks(strings);
                                    // Appended from the callback, so beans from different replies
                                    // land in whatever order the replies finish.
                                    rankings.add(itemBean);

                                }
                            }
                            // Sent once per successful reply, so one load of twelve ids can
                            // refresh the view up to twelve times.
                            uiHandler.sendEmptyMessage(1);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    //加载女生排行

    private void loadFemaleRankings() {
        // Same flow as loadMaleRankings, using the twelve female ids; the cover and title rules
        // below are identical.
        rankings.clear();
        for (int i = 0; i < femaleRankingIds.length; i++) {
            httpClient = HttpClient.getInstance();
            httpClient.request(ApiUrls.getRankingUrl(femaleRankingIds[i]), new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    uiHandler.sendEmptyMessage(2);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Read before the try, so only JSON parsing errors are caught here.
                    String currStr=response.body().string();
                    try {
                        JSONObject o=new JSONObject(currStr);
                        // A reply without a true "ok" produces neither a bean nor a refresh.
                        if(o.optBoolean("ok")){
                            JSONObject itemObj=o.optJSONObject("ranking");
                            JSONArray booksArr=itemObj.optJSONArray("books");
                            RankingCommBean itemBean=new RankingCommBean();
                            itemBean.setId(itemObj.optString("_id"));
                            itemBean.setTitle(itemObj.optString("title"));
                            if(booksArr!=null){
                                if(booksArr.length()>0){
                                    List<String> booksNames=new ArrayList<String>();
                                    for (int g=0;g<booksArr.length();g++){
                                        String itemPic0=booksArr.optJSONObject(0).optString("cover");
                                        String itemPic=booksArr.optJSONObject(g).optString("cover");
                                        if(itemPic0!=null&&itemPic0.length()!=0){
                                            itemBean.setPicture(itemPic0);
                                        }else{
                                            if(itemPic==null||itemPic.length()==0){

                                            }else{
                                                itemBean.setPicture(itemPic);
                                            }
                                        }
                                    }
                                    if(booksArr.length()>3){
                                        for (int b=0;b<3;b++){
                                            JSONObject book=booksArr.optJSONObject(b);
                                            booksNames.add(book.optString("title"));
                                        }

                                    }else{
                                        for (int b=0;b<booksArr.length();b++){
                                            JSONObject book=booksArr.optJSONObject(b);
                                            booksNames.add(book.optString("title"));
                                        }
                                    }
                                    String[] strings=booksNames.toArray(new String[booksNames.size()]);
                                    itemBean.setBooks(strings);
                                    rankings.add(itemBean);

                                }
                            }
                            // Also sent for a ranking that had no books, as in the male loader.
                            uiHandler.sendEmptyMessage(1);

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

        }
    }

    //加载其他排行

    private void loadOtherRankings(boolean isForce) {
        // Same flow using the fourteen other ids, with one difference: a ranking with no books
        // sends no message at all, because the send sits inside the books check.
        rankings.clear();
        for (int i = 0; i < otherRankingIds.length; i++) {
            httpClient=HttpClient.getInstance();
            httpClient.request(ApiUrls.getRankingUrl(otherRankingIds[i]), new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    uiHandler.sendEmptyMessage(2);
                }
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String currStr=response.body().string();
                    try {
                        JSONObject o=new JSONObject(currStr);
                        if(o.optBoolean("ok")){
                            JSONObject itemObj=o.optJSONObject("ranking");
                            JSONArray booksArr=itemObj.optJSONArray("books");
                            RankingCommBean itemBean=new RankingCommBean();
                            itemBean.setId(itemObj.optString("_id"));
                            itemBean.setTitle(itemObj.optString("title"));
                            if(booksArr!=null&&booksArr.length()>0){
                                List<String> booksNames=new ArrayList<String>();

                                // Same cover rule as the other loaders: the first book's cover if
                                // it is non-empty, else the last non-empty cover found.
                                for (int i=0;i<booksArr.length();i++){
                                    String coverUrl=booksArr.optJSONObject(0).optString("cover");
                                    if(coverUrl!=null&&coverUrl.length()>0){
                                        itemBean.setPicture(coverUrl);
                                    }else{
                                        if((booksArr.optJSONObject(i).optString("cover")==null)||
                                                (booksArr.optJSONObject(i).optString("cover").length()<=0)){

                                        }else{
                                            itemBean.setPicture(booksArr.optJSONObject(i).optString("cover"));
                                        }

                                    }
                                }
                                // Up to three leading titles are kept, e.g. four books give three
                                // titles and one book gives one.
                                if(booksArr.length()>3){
                                    for (int b=0;b<3;b++){
                                        JSONObject book=booksArr.optJSONObject(b);
                                        booksNames.add(book.optString("title"));
                                    }
                                }else {
                                    for (int b=0;b<booksArr.length();b++){
                                        JSONObject book=booksArr.optJSONObject(b);
                                        booksNames.add(book.optString("title"));
                                    }

                                }
                                String[] strings=booksNames.toArray(new String[booksNames.size()]);
                                itemBean.setBooks(strings);
                                rankings.add(itemBean);
                                // Only rankings that were actually added trigger a refresh here.
                                uiHandler.sendEmptyMessage(1);

                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

        }
    }
}
