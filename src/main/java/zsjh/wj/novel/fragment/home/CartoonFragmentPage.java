/*
 * Shows a server-chosen web page inside this fragment. initView sets up the WebView and then asks
 * the server for the category list. GetData loads the source URL of each category whose sort value
 * is 5. The WebView stays blank until that callback runs; if several entries match, each loadUrl
 * call replaces the one before it.
 */
package zsjh.wj.novel.fragment.home;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zhy.http.okhttp.OkHttpUtils;
import com.pelverix.net.ServerHost;

import java.util.List;

import zsjh.wj.novel.R;
import zsjh.wj.novel.fragment.base.BaseFragment;
import zsjh.wj.novel.net.CategoryJson;
import zsjh.wj.novel.net.base.DataCallBack;
import zsjh.wj.novel.net.bean.GeneralModule;

/**
 * 功    能：首页漫画
 */
public class CartoonFragmentPage extends BaseFragment {
    /**
     * Category list from the latest response; it is replaced on each callback and read only inside
     * it.
     */
    private List<GeneralModule> list;
    private WebView browser;
    @Override
    protected View onLayoutView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout attributes are not resolved against
        // the container.
        View view = inflater.inflate(R.layout.cartoon_fragment_page,null);
        return view;
    }
    @Override
    protected void initView(View view) {
        browser=(WebView) view.findViewById(R.id.cartoon_web_view);
        browser.getSettings().setSupportZoom(true);//支持缩放
        browser.getSettings().setBuiltInZoomControls(true);//设置是否显示缩放倍数
        //启动JavaScript支持
        browser.getSettings().setJavaScriptEnabled(true);
        //启动H5的离线缓存功能
        browser.getSettings().setDomStorageEnabled(true);
        browser.getSettings().setAllowFileAccess(false);
        browser.getSettings().setAppCacheEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//5.0新加入
            browser.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Links clicked in the page load in this same WebView; returning true marks each URL as
        // handled here.
        browser.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
            @Override
            public void onPageFinished(WebView view, String url) {
            }
        });
        // The request runs asynchronously, so browser must be fully configured before GetData can
        // call loadUrl on it.
        OkHttpUtils.get()
                .url(ServerHost.url("/duanzi/getcategorylist?appid=YOUR_APP_ID&ver=1.0"))
                .addParams("","")
                .id(100)
                .build()
                .execute(new GetData());
    }
    private class GetData extends DataCallBack<CategoryJson> {
        @Override
        public void onResponse(CategoryJson responseResult, int id) {
            super.onResponse(responseResult, id);
            // A null result leaves both list and the WebView unchanged.
            if (responseResult!=null){
                list = responseResult.categoryList;
                // Every entry is checked; for example, sorts 3, 5, 5 give two loadUrl calls in
                // turn, and the second one is the page left showing.
                for(int i=0;i<list.size();i++){
                 if(list.get(i).getSort()==5){
                     browser.loadUrl(list.get(i).getSourceURL());
                 }
                }
            }
        }
    }
}
