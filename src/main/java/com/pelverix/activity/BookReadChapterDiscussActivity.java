/*
 * Shows the paged discussion topics of one chapter and lets the user open a topic, post a new one,
 * or jump to the book's community page. The extras set by newIntent supply the chapter and book
 * fields that are read later. onCreate wires up the list and starts page 1 through loadDiscuss,
 * which pull-to-refresh and the post-result handler also reuse. The loading flag lets one fetch
 * run at a time, page holds the last page that returned data, and endReached stops bottom loads.
 * clickedPosition remembers the opened topic so that a later event can update its reply and praise
 * counts in place.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelverix.util.ChannelManager;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.UITask;
import com.core.sdk.ui.listview.PullToRefreshListView;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.adapter.ChapterDiscussAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.core.ReaderStyle;
import com.pelverix.http.resp.RespURLInfo;
import com.pelverix.model.Book;
import com.pelverix.model.ChapterDiscussData;
import com.pelverix.model.ChapterDiscussEmptyItem;
import com.pelverix.model.ChapterDiscussModel;
import com.pelverix.model.StringItem;
import com.pelverix.service.SettingService;
import com.pelverix.task.ContextAsyncTask;
import com.pelverix.task.ChapterDiscussLoadTask;
import com.pelverix.util.AnalyticsUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.pelverix.holder.ItemHolder;
import com.pelverix.net.ServerHost;

public class BookReadChapterDiscussActivity extends SupperActivity implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshListView.OnRefreshListener {

    private String chapterId;//章节id

    private String chapterTitle;//章节的名字

    /**
     * Request code for the post screen; onActivityResult reloads page 1 only when this code comes
     * back with RESULT_OK.
     */
    private static final int REQUEST_ADD_DISCUSS=0x001;

    LinearLayout rootLayout;

    TextView bottomText;

    ImageView bottomIcon;

    TextView bottomCutLine;

    PullToRefreshListView listView;

    /**
     * Last page index that returned data. It is updated only in the load task's success callback,
     * so a failed next-page load leaves it unchanged and the next bottom refresh asks for the same
     * page again.
     */
    private int page = 1;

    private ChapterDiscussAdapter adapter;

    /**
     * True while a load task runs; loadDiscuss drops new requests until onFinally clears it.
     */
    private boolean loading;

    /**
     * Taken from the result's end marker on each successful load; once true, onBottomRefresh
     * returns false and asks for no more pages.
     */
    private boolean endReached;

    /**
     * Adapter index of the topic last opened, or -1. It is cleared by a page-1 reload, by an
     * action-bar click, or once executeEvent has applied its counts, so counts are not written to
     * a row that has since changed.
     */
    private volatile int clickedPosition=-1;

    @Override
    protected void initViews() {
        super.initViews();
        rootLayout = (LinearLayout) findViewById(R.id.act_book_read_chapter_discuss_root_layout);
        bottomText = (TextView) findViewById(R.id.act_book_read_chapter_discuss_bottom);
        bottomIcon = (ImageView) findViewById(R.id.act_book_read_chapter_discuss_bottom_iv);
        bottomCutLine = (TextView) findViewById(R.id.act_book_read_chapter_discuss_bottom_cut_line);
        listView = (PullToRefreshListView) findViewById(R.id.act_book_read_chapter_discuss_list);
    }

    /**
     * Takes the id, title and cover URL from the book and adds its cartoon flag to the extras
     * built by the overload below.
     */
    public static Intent newIntent(Context context, String chapterId, String chapterTitle, Book book) {
        Intent intent = newIntent(context, chapterId, chapterTitle, book.getBookID(), book.getBookTitle(), book.getGenericBookCoverURL());
        intent.putExtra("isCartoon", book.isCartoonBook());
        return intent;
    }

    public static Intent newIntent(Context context, String chapterId, String chapterTitle, String bookId, String bookTitle, String bookLogo){
        // A null context falls back to the application instance so the intent can still be built.
        context = context == null ? SupperApplication.getInstance() : context;
        Intent intent=new Intent(context,BookReadChapterDiscussActivity.class);
        intent.putExtra("chapterId",chapterId);
        intent.putExtra("chapterTitle",chapterTitle);
        intent.putExtra("bookId",bookId);
        intent.putExtra("bookTitle",bookTitle);
        intent.putExtra("bookCoverUrl",bookLogo);
        return intent;
    }

    /**
     * 获取起始标题
     * @return
     */
    @Override
    protected ActionBarMenu onActionBarCreate() {
        // An empty or missing title falls back to a default; the field is also passed on to the
        // post screen and the topic detail screen.
        chapterTitle =getIntent().getStringExtra("chapterTitle");
        if(StringUtil.isEmpty(chapterTitle)){
            chapterTitle="章节讨论";
        }
        ActionBarMenu menu = new ActionBarMenu(chapterTitle);
        List<ActionBarMenu.ItemView> items = new ArrayList<ActionBarMenu.ItemView>();
        // The only right-hand item; applyNightTheme reads it back as items.get(0) and recolours it
        // as a TextView.
        ActionBarMenu.ItemView item1 = new ActionBarMenu.ItemView(createTitleView("书评区", 16));
        item1.setClickable(true);
        items.add(item1);
        menu.setItems(items);
        return menu;
    }

    /**
     * 点击头部右上角跳转到讨论书评区页面
     * @param view
     */
    @Override
    public void onActionBarClick(View view) {
        super.onActionBarClick(view);
        // Leaving for the community page drops the remembered row so a later count event does not
        // touch it.
        clickedPosition=-1;
        String bookId = this.getIntent().getStringExtra("bookId");
        String bookTitle = this.getIntent().getStringExtra("bookTitle");
        AnalyticsUtil.onEvent("Read_Chapter_Comment","书评区");
        startActivity(WebViewActivity.createIntent(this, bookTitle,
                RespURLInfo.makeCheckTokenUrl(ServerHost.url("/client/community/home/"), bookId), false));
    }

    @Override
    protected int getContentView() {
        return R.layout.act_book_read_chapter_discuss;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so the action bar menu and the views found in initViews
        // already exist.
        applyNightTheme(getActionBarMenu());
        bottomIcon.setOnClickListener(this);
        bottomText.setOnClickListener(this);
        adapter=new ChapterDiscussAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
        chapterId = getIntent().getStringExtra("chapterId");
        // The first load shows the progress dialog; pull refreshes pass false and rely on the
        // list's own indicator.
        loadDiscuss(chapterId,page,true);
    }

    private void applyNightTheme(final ActionBarMenu menu){
        // Day mode needs no change and returns at once; in night mode the bottom divider is hidden
        // before the bar is recoloured.
        if(ReaderStyle.isNightMode()){
            bottomCutLine.setVisibility(View.GONE);
        }else{
            return;
        }
        if(menu==null){
            return;
        }
        // Posted to the root view so the recolouring runs after the views exist; any exception
        // inside is caught and ignored, which leaves the default colours.
        getGlobalView().post(new Runnable() {
            @Override
            public void run() {
                try {
                    int color1 = getResources().getColor(R.color.col_353C46);
                    int color2 = getResources().getColor(R.color.col_101418);
                    menu.getViewGroup().setBackgroundColor(color2);
                    menu.getIconView().setColorFilter(color1);
                    menu.getTitleView().setTextColor(color1);
                    TextView recordTV = (TextView) menu.getItems().get(0).getView();
                    recordTV.setTextColor(color1);
                    menu.getBorderView().setBackgroundColor(color2);
                    if(AnalyticsUtil.isLollipopOrAbove()){
                        getWindow().setStatusBarColor(color2);
                        View leftLayout = menu.getLeftLayout();
                        setViewBackgroundRes(leftLayout,R.drawable.back_ripple_xdf_night);
                    }
                }catch (Exception e){

                }
            }
        });
    }

    /**
     * 点击底部按钮跳转到发布话题页面
     * @param v
     */
    @Override
    public void onClick(View v) {
            if (v == bottomText || v ==bottomIcon) {
                // The post screen opens from the task's success callback and is started for a
                // result, so that a successful post triggers a reload.
                new ContextAsyncTask(this){
                    @Override
                    protected void onSuccess(Void aVoid) throws Exception {
                        super.onSuccess(aVoid);
                        AnalyticsUtil.onEvent("Read_Chapter_Comment","发布话题");
                        Intent intent=BookReadChapterDiscussAddActivity.newIntent(BookReadChapterDiscussActivity.this,chapterId,chapterTitle);
                        startActivityForResult(intent,REQUEST_ADD_DISCUSS);
                    }
                }.execute();

            }
    }

    /**
     * 如果发布话题成功，则刷新列表
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode==RESULT_OK){
            if(requestCode==REQUEST_ADD_DISCUSS){
                page=1;
                loadDiscuss(chapterId,page,true);
            }
        }
    }

    /**
     * 点击列表中的内容跳转到话题详情页面
     * @param parent
     * @param view
     * @param position
     * @param id
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions include header views. After subtracting them, a tap on a header gives a
        // negative index and is ignored; with one header, position 3 maps to adapter item 2.
        position = position - listView.getHeaderViewsCount();
        if(position>=0){
            ItemHolder itemHolder=adapter.getItemHolder(position);
            // Section titles and the empty placeholder are not topics, so tapping them opens
            // nothing.
            if(itemHolder.getData() instanceof StringItem||itemHolder.getData() instanceof ChapterDiscussEmptyItem){
                return;
            }

            clickedPosition=position;
            ChapterDiscussModel chapterDiscussModel= (ChapterDiscussModel) itemHolder.getData();
            chapterDiscussModel.setChapterId(chapterId);
            Intent intent= DiscussDetailActivity.createChapterIntent(BookReadChapterDiscussActivity.this,chapterDiscussModel.getId()+"",chapterTitle,BookReadChapterDiscussActivity.class.getName());
            startActivity(intent);
        }
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onTopRefresh() {
        // Pull-down always restarts from page 1 without the dialog; a page-1 result clears the
        // adapter in onSuccess.
        page=1;
        loadDiscuss(chapterId,page,false);
    }

    /**
     * 上拉加载下一页，已是最后一页时返回false
     * @return
     */
    @Override
    public boolean onBottomRefresh() {
        if(adapter!=null&&!endReached){
            // Asks for the page after the last one loaded: with page at 2 this requests 3, and
            // page becomes 3 only if that load returns data.
            int pageIndex =page+1;
            loadDiscuss(chapterId,pageIndex,false);
            return true;
        }
        return false;
    }

    /**
     * 加载章节讨论页面内容
     * @param chapterId 章节id
     * @param pageIndex 分页加载页数，初始为1
     * @param loading 是否显示加载弹框
     */
    private void loadDiscuss(String chapterId,int pageIndex,boolean loading) {
        // Drops the call while another load is in flight, so overlapping refreshes do not append
        // the same page twice.
        if(this.loading){
            return;
        }
        this.loading=true;
        new ChapterDiscussLoadTask(this,chapterId,pageIndex,15){

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                // The dialog is shown and closed under the same loading test, so the two stay
                // paired.
                if(loading){
                    showProgressDialog("正在加载...", ReaderStyle.isNightMode());
                }
            }

            @Override
            protected void onSuccess(ChapterDiscussData data) throws Exception {
                super.onSuccess(data);
                // A page-1 result replaces the list: the adapter is emptied and the remembered row
                // is dropped before new items are added.
                if(getPageIndex()==1){
                    adapter.clear();
                    clickedPosition=-1;
                    adapter.notifyDataSetChanged();
                }
                if(data!=null){
                    page=getPageIndex();
                    endReached=data.isEnd();
                    List<ChapterDiscussModel> hots=data.getHotDiscusss();
                    if(hots!=null&&hots.size()>0){
                        // Section titles are added only on page 1; later pages append their hot
                        // and normal topics below the existing rows with no new headers.
                        if(getPageIndex()==1){
                            adapter.addItem(new StringItem("热门话题"), null);
                        }
                        for (int i = 0; i < hots.size(); i++) {
                            ChapterDiscussModel ip=hots.get(i);
                            // The last topic of each group hides its divider, so no line is drawn
                            // before the next section.
                            if(i==hots.size()-1){
                                ip.setShowDivider(false);
                            }
                            adapter.addItem(ip, null);
                        }
                    }
                    List<ChapterDiscussModel> normals=data.getDiscusss();
                    if(normals!=null&&normals.size()>0){
                        if(getPageIndex()==1){
                            adapter.addItem(new StringItem("全部话题"), null);
                        }
                        for (int i = 0; i < normals.size(); i++) {
                            ChapterDiscussModel ip=normals.get(i);
                            if(i==normals.size()-1){
                                ip.setShowDivider(false);
                            }
                            adapter.addItem(ip, null);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                // Uses the qualified name to clear the activity's own flag, so the next
                // loadDiscuss can run.
                BookReadChapterDiscussActivity.this.loading = false;
                if(loading){
                    closeProgressDialog();
                }
                // Both refresh indicators are reset, whichever one started the load.
                listView.setTopRefreshComplete();
                listView.setBottomRefreshComplete();
                // When page 1 left the adapter empty, a placeholder row is added; onItemClick
                // skips it.
                if(adapter.getCount()<1&&getPageIndex()==1){
                    adapter.addItem(new ChapterDiscussEmptyItem(), null);
                }
                adapter.notifyDataSetChanged();

            }
        }.execute();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        adapter.release();
        ChannelManager.getInstance().unregister(getGlobalView());
    }

    @Override
    public void executeEvent(BaseEvent baseEvent) {
        super.executeEvent(baseEvent);
        // This event carries a map whose reply and praise entries are numeric strings; they are
        // parsed here and moved to the UI thread inside a Bundle.
        if(baseEvent.getWhat()== SettingService.EVENT_TYPE_48) {
            // Applies only while a topic opened from this list is remembered and its index is
            // still inside the adapter.
            if (clickedPosition != -1&&clickedPosition<=adapter.getCount()-1) {
                Map<String,String> map= (Map<String, String>) baseEvent.getExtra();
                int replyNum= Integer.parseInt(map.get("reply"));
                int pariseNum= Integer.parseInt(map.get("praise"));
                Bundle bundle=new Bundle();
                bundle.putInt("reply",replyNum);
                bundle.putInt("praise",pariseNum);
                postRunOnUi(new UITask(BookReadChapterDiscussActivity.this,bundle) {
                    @Override
                    public void run() {
                        int newReply=getExtra().getInt("reply");
                        int newPraise=getExtra().getInt("praise");
                        // The index is checked again on the UI thread because a reload may have
                        // shrunk the list since the event arrived; either way clickedPosition is
                        // reset, so one event updates at most one row.
                        int pos=clickedPosition;
                        if(pos<0||pos>adapter.getCount()-1){
                            clickedPosition=-1;
                            return;
                        }
                        Object obj=adapter.getItemHolder(pos).getData();
                        if(obj instanceof ChapterDiscussModel){
                            ChapterDiscussModel dm= (ChapterDiscussModel) obj;
                            dm.setReplyNum(newReply);
                            dm.setPariseNum(newPraise);
                            adapter.notifyDataSetChanged();
                        }
                        clickedPosition=-1;
                    }
                });

            }
        }
    }
}
