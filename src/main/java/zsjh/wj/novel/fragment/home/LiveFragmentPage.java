/*
 * Loads a server-chosen web page into a WebView and lets the back key step back through that
 * page's history. initView sets up the WebView, requests the category list and attaches the key
 * listener. GetData loads the source URL of each category whose sort value is 4. Back presses are
 * taken by the WebView only while it has focus and history to return to.
 */
package zsjh.wj.novel.fragment.home;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.zhy.http.okhttp.OkHttpUtils;
import com.pelverix.net.ServerHost;

import java.util.List;

import zsjh.wj.novel.R;
import zsjh.wj.novel.fragment.base.BaseFragment;
import zsjh.wj.novel.net.CategoryJson;
import zsjh.wj.novel.net.base.DataCallBack;
import zsjh.wj.novel.net.bean.GeneralModule;

/**
 * 功    能：首页热点
 */
public class LiveFragmentPage extends BaseFragment {
    /**
     * Category list from the latest response; it is replaced on each callback.
     */
    private List<GeneralModule> list;
    private WebView browser;
    private LinearLayout linearLayout;
    @Override
    protected View onLayoutView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.live_fragment_page,null);
        return view;
    }
    @Override
    protected void initView(View view) {
        browser=(WebView) view.findViewById(R.id.live_web_view);
        browser.getSettings().setSupportZoom(true);//支持缩放
        browser.getSettings().setBuiltInZoomControls(true);//设置是否显示缩放倍数
        //启动JavaScript支持
        browser.getSettings().setJavaScriptEnabled(true);
        //启动H5的离线缓存功能
        browser.getSettings().setDomStorageEnabled(true);
        // Links clicked in the page load in this same WebView; returning true marks each URL as
        // handled here.
        browser.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        // The request runs asynchronously; the page URL arrives later in GetData.
        OkHttpUtils.get()
                .url(ServerHost.url("/duanzi/getcategorylist?appid=YOUR_APP_ID&ver=1.0"))
                .addParams("","")
                .id(100)
                .build()
                .execute(new GetData());
        // A view's OnKeyListener receives key events only while that view holds focus, so
        // backListener depends on these two calls.
        browser.setFocusable(true);//获取焦点
        browser.setFocusableInTouchMode(true);//获取触摸事件
        browser.setOnKeyListener(backListener);
    }
    private class GetData extends DataCallBack<CategoryJson> {
        @Override
        public void onResponse(CategoryJson responseResult, int id) {
            super.onResponse(responseResult, id);
            // A null result leaves list and the WebView unchanged.
            if (responseResult!=null){
                list = responseResult.categoryList;
                // Each entry with sort 4 starts a load, and a later match replaces an earlier one.
                for(int i=0;i<list.size();i++){
                    if(list.get(i).getSort()==4){
                        browser.loadUrl(list.get(i).getSourceURL());
                    }
                }
            }
        }
    }
    /**
     * Only the ACTION_DOWN of back is consumed, and only when there is history. The matching
     * ACTION_UP returns false. With no history the key passes on, so the host can handle it.
     */
    private View.OnKeyListener backListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
            boolean flag = false;
            int action = keyEvent.getAction();
            if ((keyCode == KeyEvent.KEYCODE_BACK) && action == KeyEvent.ACTION_DOWN && browser.canGoBack()) {
                browser.goBack();
                flag = true;
            }
            return flag;
        }
    };
}
