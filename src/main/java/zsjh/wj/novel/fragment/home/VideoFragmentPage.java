/*
 * Shows a paged list of video items in a pull-to-refresh ListView. onLayoutView inflates the
 * layout and creates the header and adapter. initView requests page 1 and configures the refresh
 * frame. onStart attaches a scroll listener that requests the next page near the end of the list.
 * The network callbacks, DataCallback for pages and UpData for pull refresh, write into the shared
 * field list and post message codes to handler. handler rebinds the adapter and shows or hides the
 * refresh-success banner.
 */
package zsjh.wj.novel.fragment.home;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zhy.http.okhttp.OkHttpUtils;
import com.pelverix.net.ServerHost;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

import zsjh.wj.novel.R;
import zsjh.wj.novel.adapter.VideoPageAdapter;
import zsjh.wj.novel.fragment.base.BaseFragment;
import zsjh.wj.novel.net.VideoJson;
import zsjh.wj.novel.net.base.DataCallBack;
import zsjh.wj.novel.net.bean.GeneralModule;
import zsjh.wj.novel.widget.PullRefreshHead;

public class VideoFragmentPage extends BaseFragment {
    private View view;
    private ListView videolist;
    private VideoPageAdapter videoPageAdapter;
    private PullRefreshHead refreshHead;
    /**
     * Static, so it holds the frame of whichever instance of this fragment last built its view.
     */
    public static PtrFrameLayout mPtrFrameLayout;
    /**
     * Page counter for list requests. It starts at 1 and grows only through scroll-triggered
     * loads, and DataCallback reads it to decide whether to replace or append.
     */
    private int page = 1;

    /**
     * Shared result list: page 1 replaces it, later pages append to it, and a pull refresh inserts
     * at its front.
     */
    private List<GeneralModule> list;
    /**
     * First visible row, recorded while scrolling and restored after an appended page rebinds the
     * adapter.
     */
    private int lastPosition;
    public int videoPosition = 0;


    /**
     * Banner shown briefly after a successful pull refresh.
     */
    private LinearLayout recommendSuccess;

    @Override
    protected View onLayoutView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.video_fragment_page, null);
        // The header is registered both as the header view and as a UI handler, so it receives the
        // pull and refresh state changes it draws.
        refreshHead = new PullRefreshHead(getContext(), 2);
        mPtrFrameLayout = (PtrFrameLayout) view.findViewById(R.id.video_ptr_frame);
        mPtrFrameLayout.setHeaderView(refreshHead);
        mPtrFrameLayout.addPtrUIHandler(refreshHead);
        videolist = (ListView) view.findViewById(R.id.video_list_view);
        // The adapter is not attached to the list here; handler attaches it once the first data
        // arrives.
        videoPageAdapter = new VideoPageAdapter(getActivity(), getScreenWidth());
        recommendSuccess = (LinearLayout) view.findViewById(R.id.success_recommend);
        return view;


    }

    @Override
    protected void initView(View container) {
        // The first page is requested before the frame is configured; its response arrives later
        // through DataCallback.
        getListData(page);
        mPtrFrameLayout.setLoadingMinTime(1000);//设置松手后最少滞留1s（即使用户的网络请求完成了）
        mPtrFrameLayout.setDurationToClose(500);//返回时间 回到原来位
        mPtrFrameLayout.setDurationToCloseHeader(1500); //返回加载 回到原来
        mPtrFrameLayout.setRatioOfHeaderHeightToRefresh(1.2f);//下拉超过header高度的1.2倍时触发刷新
        mPtrFrameLayout.setKeepHeaderWhenRefresh(true);//刷新时保持header在显示
        mPtrFrameLayout.disableWhenHorizontalMove(true);//当水平移动时不触发刷新

        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Refresh is allowed only when the list itself cannot scroll further up, that is,
                // when it is at the top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, videolist, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Asks for items newer than the id at list position 0, sending "0" when there is
                // no data yet; the reply goes to UpData.
                OkHttpUtils
                        .get()
                        .url(ServerHost.url("/duanzi/updatejson-22.html?appid=YOUR_APP_ID&ver=1.0"))
                        .addParams("newest", list == null || list.isEmpty() ? "0" : "" + list.get(0).getDuanZiID())
                        .id(100)
                        .build()
                        .execute(new UpData());
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set in onStart, so each start replaces the previous listener.
        videolist.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                //判断视图显示多少行的时候去加载更多
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && (view.getLastVisiblePosition() >= (view.getCount() - 3)) && (view.getCount() > 0)) {
                    // Incremented before the request so DataCallback sees a page above 1 and
                    // appends instead of replacing.
                    page++;
                    getListData(page);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                lastPosition = firstVisibleItem;
                // Gives the adapter the current visible window.
                videoPageAdapter.setPosition(firstVisibleItem, visibleItemCount);
            }
        });
    }

    /**
     * Handles UI updates. Code 1 rebinds the list, 2 rebinds and restores the scroll row, 3 shows
     * the banner and 4 hides it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 1) {
                videoPageAdapter.setList(list);
                videolist.setAdapter(videoPageAdapter);
            } else if (msg.what == 2) {
                videoPageAdapter.setList(list);
                videolist.setAdapter(videoPageAdapter);
                // setAdapter returns the list to the top, so the remembered row is selected again
                // after an appended page.
                videolist.setSelection(lastPosition);
            }
            if (msg.what == 3) { //下拉刷新成功提示
                recommendSuccess.setVisibility(View.VISIBLE);

            } else if (msg.what == 4) {
                recommendSuccess.setVisibility(View.GONE);
            }


        }
    };

    /**
     * The parameter shadows the field; only the URL uses it, while DataCallback checks the field.
     */
    public void getListData(int page) {
        OkHttpUtils
                .get()
                .url(ServerHost.url("/duanzi/listjson-22-") + page + ".html?appid=YOUR_APP_ID&ver=1.0")
                .addParams("", "")
                .id(100)
                .build()
                .execute(new DataCallback());
    }

    /**
     * Handles page responses: page 1 replaces the list, later pages are appended. Either way it
     * posts a rebind to handler.
     */
    public class DataCallback extends DataCallBack<VideoJson> {
        @Override
        public void onResponse(VideoJson result, int i) {
            super.onResponse(result, i);
            if (result != null) {
                Message msg = new Message();
                if (page == 1) {
                    list = result.videoPageList;
                    msg.what = 1;
                    handler.sendMessage(msg);
                } else {
                    list.addAll(result.videoPageList);
                    msg.what = 2;
                    handler.sendMessage(msg);
                }
            } else {
                // A null result sends the same page request again.
                getListData(page);
            }
        }
    }

    /**
     * Handles pull-refresh responses. It puts the new items first, ends the refresh, shows the
     * banner after 1 s and hides it at 3 s.
     */
    public class UpData extends DataCallBack<VideoJson> {
        @Override
        public void onResponse(VideoJson result, int i) {
            super.onResponse(result, i);
            if (result != null) {
                Message msg = new Message();
                if (list != null) {
                    // Inserting at index 0 makes the first new item the id sent as "newest" on the
                    // next pull.
                    list.addAll(0, result.videoPageList);
                    msg.what = 1;
                    handler.sendMessage(msg);
                } else {
                    list = result.videoPageList;
                    msg.what = 1;
                    handler.sendMessage(msg);
                }
                // Ends the refresh; the header then closes using the durations set in initView.
                mPtrFrameLayout.refreshComplete();
                Message okUpdata = new Message();
                okUpdata.what = 3;
                handler.sendMessageDelayed(okUpdata, 1000);//延时1秒显示刷新成功提示

                Message hintLL = new Message();
                hintLL.what = 4;
                // Hidden 3 s after the response, so the banner stays up for about 2 s.
                handler.sendMessageDelayed(hintLL, 3000);

            } else {
                // A null result ends the refresh so the header closes; the user can pull again.
                mPtrFrameLayout.refreshComplete();
            }
        }

        @Override
        public void onError(okhttp3.Call call, Exception e, int i) {
            // On a network error only the header closes; the list is left as it was.
            mPtrFrameLayout.refreshComplete();
        }
    }

}
