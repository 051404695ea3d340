/*
 * Lists the user's book-club replies in a pinned-header expandable list, one group per calendar
 * day of each item's date. loadComments runs a BookClubCommentTask for one page, and the loading
 * flag blocks overlapping requests until onFinally. A page-1 result clears the adapter, the day
 * map and the stored child position, and every result's items are merged into groups keyed by day.
 * Tapping a child stores its group and child positions and opens DiscussDetailActivity. A later
 * EVENT_TYPE_48 carrying reply and praise counts is applied to that stored child on the UI thread.
 */
package com.pelverix.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.UITask;
import com.pelverix.R;
import com.pelverix.activity.DiscussDetailActivity;
import com.pelverix.adapter.BookCommentAdapter2;
import com.pelverix.base.SuperFragment;
import com.pelverix.model.BookCommentGroup;
import com.pelverix.model.BookCommentItem;
import com.pelverix.model.BookCommentNew;
import com.pelverix.service.SettingService;
import com.pelverix.task.bookclub.BookClubCommentTask;
import com.pelverix.widget.PinnedHeaderExpandableListView;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookClubMyReplayFragmentNew extends SuperFragment implements ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener,
        ExpandableListView.OnGroupCollapseListener, ExpandableListView.OnGroupExpandListener,
        PinnedHeaderExpandableListView.OnBottomRefreshListener,
        PinnedHeaderExpandableListView.GroupHeaderProvider {

    PinnedHeaderExpandableListView listView;
    private BookCommentAdapter2 adapter ;

    /**
     * Position of the child last opened from this list, so a later EVENT_TYPE_48 can update that
     * item's reply and praise counts; -1 means nothing has been opened since page 1 last loaded.
     */
    private volatile int groupIndex=-1;//点赞或回复 item的所在组index
    /**
     * Paired with groupIndex: both are set together on a child click and reset together on a
     * page-1 load.
     */
    private volatile int childIndex=-1;

    /**
     * Last page that returned items; bottom refresh asks for page + 1, and this only advances
     * after a non-empty response, so a failed request for page 3 is asked for again next time.
     */
    private int page=1;
    /**
     * Set from each successful response; once true, onBottomRefresh stops requesting pages.
     */
    private boolean isEnd=false;

    /**
     * Held from the start of loadComments until onFinally, so a second top or bottom refresh
     * during a request is dropped rather than queued.
     */
    private boolean loading=false;

    /**
     * Maps a yyyyMMdd day key to the group already added to the adapter, so items from later pages
     * that fall on an already shown day join that group instead of creating a second one.
     */
    private  volatile   Map<String,BookCommentGroup> groups=new HashMap<String, BookCommentGroup>();

    private void bindViews(View rootView) {
        listView=(PinnedHeaderExpandableListView)rootView.findViewById(R.id.act_book_club_create_expand_lv);
    }

    @Override
    protected int getContentView() {
        return R.layout.act_book_club_by_create;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        //添加固定时间头
        adapter = new BookCommentAdapter2(getActivity());
        listView.setAdapter(adapter);
        listView.setOnChildClickListener(this);
        listView.setOnGroupClickListener(this);
        listView.setOnRefreshListener(this);
        // Initial load of page 1 with updateData true, which may show the progress dialog.
        loadComments(1,true);
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        if(adapter!=null){
            // The adapter child wraps the BookCommentItem, whose comment id and book title go into
            // the detail intent along with this class name.
            BookCommentItem bookCommentItem=(BookCommentItem)adapter.getChild(groupPosition, childPosition).getData();
            if(bookCommentItem!=null){
                groupIndex=groupPosition;
                childIndex=childPosition;
                startActivity(DiscussDetailActivity.createTitledIntent(getActivity(),bookCommentItem.getCommentId(),bookCommentItem.getBook().getTitle(),BookClubMyReplayFragmentNew.class.getName()));
            }
        }
        // Returning true marks the click as handled.
        return true;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Returning false leaves expanding and collapsing the tapped group to the list's default
        // handling.
        return false;
    }

    @Override
    public void onGroupCollapse(int groupPosition) {
    }

    @Override
    public void onGroupExpand(int groupPosition) {
    }

    @Override
    public View getPinnedHeader() {
        View itemView= getActivity().getLayoutInflater().inflate(R.layout.item_book_comment_group,null);
        return itemView;
    }

    @Override
    public void updatePinnedHeader(View header, int groupPosition) {

    }

    @Override
    public void onTopRefresh() {
        loadComments(1,true);
    }

    @Override
    public boolean onBottomRefresh() {
        // Returns true when a next page was requested and false once isEnd is set, which tells the
        // list no more data is coming.
        if(!isEnd){
            loadComments(page+1,false);
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(adapter!=null){
            adapter.destory();
        }
        // Drops the day map along with the adapter's resources; the next page-1 load rebuilds it.
        groups.clear();
    }


    @Override
    public void executeEvent(BaseEvent event) {
        super.executeEvent(event);
        if(event.getWhat()==SettingService.EVENT_TYPE_48){
            // Nothing was opened since the last page-1 load, so there is no item to update.
            if(groupIndex<0||childIndex<0){
                return;
            }
            Map data=event.getExtra();
            // Both counts arrive as strings in the event extra; a missing or non-numeric value
            // makes parseInt throw here, before anything is posted.
            int reply=Integer.parseInt((String) data.get("reply"));
            int rank=Integer.parseInt((String) data.get("praise"));
            Bundle bundle=new Bundle();
            bundle.putInt("reply",reply);
            bundle.putInt("praise",rank);
            // The parsed counts travel in a Bundle to the UI task, which writes them to the stored
            // item and refreshes the list on the UI thread.
            postRunOnUi(new UITask(getActivity(),bundle) {
                @Override
                public void run() {
                    int reply=getExtra().getInt("reply");
                    int rank=getExtra().getInt("praise");
                    // The stored position is reset whenever page 1 reloads; any failure here is
                    // swallowed.
                    try{
                        BookCommentItem bookCommentItem=(BookCommentItem)adapter.getChild(groupIndex,childIndex).getData();
                        bookCommentItem.setReply(reply);
                        // The praise count is stored through setRank.
                        bookCommentItem.setRank(rank);
                        adapter.notifyDataSetChanged();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private void loadComments(int page, final boolean updateData) {
        if(loading){
            return;
        }
        loading=true;
        // The dialog is shown only for loads that replace the data and only while the page is
        // visible; bottom loads show none.
        if(updateData&&isPageVisible()){
            showProgressDialog("");
        }
        // The second argument is fixed at 1, and the third is the requested page, which is read
        // back below through getPage.
        new BookClubCommentTask(getActivity(),1,page){

            @Override
            protected void onSuccess(Object t) throws Exception {
                handleResult((BookCommentNew) t);
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                if(getPage()==1){
                    showRetryView(e);
                }
            }

            protected void handleResult(BookCommentNew bookCommentNew) throws Exception {
                super.onSuccess(bookCommentNew);
                removeRetryView();
                // isEnd is taken from every successful response, including an empty one.
                isEnd=bookCommentNew.isEnd();
                if(adapter!=null){
                    List<BookCommentItem> comments=bookCommentNew.getComments();
                    if(comments==null||comments.size()==0){
                        // An empty later page leaves the shown list untouched; only an empty first
                        // page clears it and shows the empty view.
                        if(getPage()==1){
                            adapter.clear();
                            groups.clear();
                            groupIndex=-1;
                            childIndex=-1;
                            adapter.notifyDataSetChanged();
                             showEmptyView(R.drawable.without_book_comment,"暂无回复的书评","",false);
                            showEmptyView();
                        }
                    }else{
                        // A fresh first page discards everything shown, including the stored child
                        // position, because positions from the old list no longer match.
                        if(getPage()==1){
                            adapter.clear();
                            groups.clear();
                            groupIndex=-1;
                            childIndex=-1;
                        }
                        BookCommentGroup bookCommentGroup;
                        // The outer page counter advances only here, on a non-empty response.
                        BookClubMyReplayFragmentNew.this.page=getPage();
                        // The day key uses the device's default time zone; two items on the same
                        // calendar day give the same eight-digit string and land in one group.
                        SimpleDateFormat groupStrSdf=new SimpleDateFormat("yyyyMMdd");
                        for(BookCommentItem bookCommentItem:comments){
                            long dateMills=bookCommentItem.getDateMills();
                            String dateStr=groupStrSdf.format(dateMills);
                            if(groups.containsKey(dateStr)){
                                bookCommentGroup=groups.get(dateStr);
                            }else {
                                // A new group takes the date of the first item seen for that day.
                                bookCommentGroup=new BookCommentGroup(dateMills);
                            }
                            bookCommentGroup.addItemChild(bookCommentItem,null);
                            // The group is added to the adapter once, on the first item of its
                            // day, so groups appear in the order their days first occur in the
                            // responses.
                            if(!groups.containsKey(dateStr)){
                                adapter.addItemGroup(bookCommentGroup,null);
                                groups.put(dateStr,bookCommentGroup);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                }

            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                // Runs after success or failure, so the guard is released and both refresh
                // indicators stop either way.
                loading=false;
                closeProgressDialog();
                listView.setTopRefreshComplete();
                listView.setBottomRefreshComplete();
                // Every group, old and new, is expanded after each load so all children stay
                // visible.
                for(int i=0;i<adapter.getGroupCount();i++){
                    listView.expandGroup(i);
                }
            }
        }.execute();
    }
}
