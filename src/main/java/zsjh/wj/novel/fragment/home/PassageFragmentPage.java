/*
 * Displays article entries, with pull-to-refresh for newer items and paging for older ones.
 * initView requests page 1 straight away. Scrolling near the end increments page, and DataCallback
 * appends each later page. A pull sends the first item's id, and UpData puts the returned entries
 * at the front. Both callbacks change list and post a message to handler, which rebinds the
 * adapter and shows a notice after every refresh response. list belongs to each instance, so a new
 * instance always starts from page 1.
 */
package zsjh.wj.novel.fragment.home;

import android.annotation.SuppressLint;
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
import zsjh.wj.novel.adapter.PassagePageAdapter;
import zsjh.wj.novel.fragment.base.BaseFragment;
import zsjh.wj.novel.net.PassageJson;
import zsjh.wj.novel.net.base.DataCallBack;
import zsjh.wj.novel.net.bean.GeneralModule;
import zsjh.wj.novel.widget.PullRefreshHead;

/**
 * 功    能：首页文章
 */
public class PassageFragmentPage extends BaseFragment {
	/**
	 * Static, so it is shared by every instance and holds the layout from the most recent
	 * onLayoutView call.
	 */
	public static PtrFrameLayout mPtrFrameLayout;
	private ListView passageList;
	private PassagePageAdapter passagePageAdapter;
	/**
	 * Newest entry first; index 0 supplies the refresh cursor, and it stays null until the first
	 * response arrives.
	 */
	private List<GeneralModule> list;//显示在listview中
	private LinearLayout recommendSuccess;
	private PullRefreshHead refreshHead;
	/**
	 * Number of the last page requested; DataCallback reads it to choose between replacing and
	 * appending.
	 */
	private int page =1;
	/**
	 * First visible row, restored after a page is appended.
	 */
	private int lastPosition;//保留listview的最后位置
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		// what codes: 1 rebinds, 2 rebinds and returns to lastPosition, 3 shows the notice and 4
		// hides it; setting the adapter again resets the scroll.
		public void handleMessage(android.os.Message msg) {
			if(msg.what==1){
				passagePageAdapter.setList(list);
				passageList.setAdapter(passagePageAdapter);
			} else if(msg.what==2){
				passagePageAdapter.setList(list);
				passageList.setAdapter(passagePageAdapter);
				passageList.setSelection(lastPosition);//显示最后位置
			}
			if(msg.what==3){
				recommendSuccess.setVisibility(View.VISIBLE);
			} else if(msg.what==4){
				recommendSuccess.setVisibility(View.GONE);
			}
		}
	};
	/**
	 * Root view kept from onLayoutView.
	 */
	private View view;
	@Override
	@SuppressLint("InflateParams")
	protected View onLayoutView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.passage_fragment_page,null);
		// The header is both drawn and registered as a UI handler, so it follows the pull state of
		// mPtrFrameLayout.
		refreshHead=new PullRefreshHead(getContext(), 3);
		mPtrFrameLayout = (PtrFrameLayout) view.findViewById(R.id.passage_ptr_frame);
		mPtrFrameLayout.setHeaderView(refreshHead);
		mPtrFrameLayout.addPtrUIHandler(refreshHead);
		passageList = (ListView) view.findViewById(R.id.passage_list_view);
		passagePageAdapter = new PassagePageAdapter(getActivity());
		recommendSuccess= (LinearLayout) view.findViewById(R.id.success_recommend);
		return view;
	}
	@Override
	protected void initView(View view) {
		// Runs asynchronously, so setting up the refresh layout after this call still comes before
		// the response.
		getListData(page);
		mPtrFrameLayout.setLoadingMinTime(1000);
		mPtrFrameLayout.setDurationToClose(500);
		mPtrFrameLayout.setDurationToCloseHeader(1500);
		// For example, a 100px header needs a 120px pull.
		mPtrFrameLayout.setRatioOfHeaderHeightToRefresh(1.2f);//下拉刷新触发位置
		mPtrFrameLayout.setKeepHeaderWhenRefresh(true);
		mPtrFrameLayout.disableWhenHorizontalMove(true);
		mPtrFrameLayout.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// A refresh is allowed only when the list is at its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, passageList, header);
			}
			// newest carries the first entry's id, or 0 when list is null or empty; for example, a
			// list headed by id 57 sends newest=57.
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				//下拉刷新
				OkHttpUtils.get()
						.url(ServerHost.url("/duanzi/updatejson-20.html?appid=YOUR_APP_ID&ver=1.0"))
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
		passageList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Paging starts when scrolling stops with the last visible row within three of the
				// end; with 30 rows, row 27 is enough. The count check stops an empty list, whose
				// last position is -1.
				if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE&&view.getLastVisiblePosition()>=view.getCount()-3&&view.getCount()>0){
					//添加数据
					page++;
					getListData(page);
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				lastPosition=firstVisibleItem;
			}
		});
	}
	/**
	 * Json数据请求
	 */
	public void getListData(int page1){
		// For example, page 2 builds /duanzi/listjson-20-2.html; the reply goes to DataCallback.
		OkHttpUtils.get()
				.url(ServerHost.url("/duanzi/listjson-20-")+page1+".html?appid=YOUR_APP_ID&ver=1.0")
				.addParams("","")
				.id(100)
				.build()
				.execute(new DataCallback());
	}
	/**
	 * 下拉刷新
	 */
	public class UpData extends DataCallBack<PassageJson>{

		@Override
		public void onResponse(PassageJson responseResult, int id) {
			super.onResponse(responseResult, id);
			// The header closes before the result is checked, so a null response also ends the
			// refresh.
			mPtrFrameLayout.refreshComplete();
			if(responseResult!=null){
				Message message = new Message();
				// New entries go in at index 0 ahead of the existing ones; a null list is simply
				// replaced.
				if(list!=null){
					list.addAll(0, responseResult.passagePageList);
					message.what=1;
					handler.sendMessage(message);
				} else {
					list=responseResult.passagePageList;
					message.what=1;
					handler.sendMessage(message);//初始化文章界面
				}
			}
			// Unlike the null check above, these notice messages are posted on every response,
			// including a null one.
			Message message2 = new Message();
			message2.what=3;
			handler.sendMessageDelayed(message2, 1000);//延时显示悬浮框
			Message message3 = new Message();
			message3.what=4;
			handler.sendMessageDelayed(message3, 3000);//3秒后隐藏悬浮框
		}

		@Override
		public void onError(okhttp3.Call call, Exception e, int id) {
			// On failure only the header is closed, and no notice is shown.
			mPtrFrameLayout.refreshComplete();
		}
	}
	/**
	 * 接收数据回调接口
	 */
	public class DataCallback extends DataCallBack<PassageJson>{
		@Override
		public void onResponse(PassageJson responseResult, int id) {
			super.onResponse(responseResult, id);
			if(responseResult!=null){
				Message message = new Message();
				// Page 1 replaces the list; a later page is appended and message 2 keeps the
				// scroll position.
				if(page==1){
					list=responseResult.passagePageList;
					message.what=1;
					handler.sendMessage(message);//初始化文章界面
				} else {
					list.addAll(responseResult.passagePageList);
					message.what=2;
					handler.sendMessage(message);//上拉加载更多
				}
			}
		}
	}
}
