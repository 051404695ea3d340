/*
 * Builds a home screen of five radio-button tabs over a ViewPager of five child pages, wired in
 * onViewCreated and guarded by a connectivity check. A tab's id is its page index, so tab changes
 * move the pager and swipes check the matching tab, and both resize the tab texts. When no network
 * is found, the content area is hidden and a retry button is wired. With a network, that button
 * requests a list from the server, and the callback stores its image list on ImageFragmentPage and
 * messages a handler that shows the content again. Tab changes reset the shared counter time,
 * while onStart and taps raise it, so tapping the shown tab again auto-refreshes the image, video
 * or passage page.
 */
package zsjh.wj.novel.fragment;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.pelverix.base.OpenFragment;
import com.zhy.http.okhttp.OkHttpUtils;
import com.pelverix.net.ServerHost;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import zsjh.wj.novel.R;
import zsjh.wj.novel.adapter.VideoPageAdapter;
import zsjh.wj.novel.fragment.home.CartoonFragmentPage;
import zsjh.wj.novel.fragment.home.ImageFragmentPage;
import zsjh.wj.novel.fragment.home.LiveFragmentPage;
import zsjh.wj.novel.fragment.home.PassageFragmentPage;
import zsjh.wj.novel.fragment.home.VideoFragmentPage;
import zsjh.wj.novel.net.ImageJson;
import zsjh.wj.novel.net.base.DataCallBack;
import zsjh.wj.novel.util.SharedPrefUtils;

/**
 * <pre>
 *     desc   : 主页
 * </pre>
 */
public class MyTabPage extends OpenFragment {


    /**
     * Wrapper around the tabs and pager: hidden when onViewCreated finds no network, and shown
     * again once a retry request returns a non-null result.
     */
    private LinearLayout contentLL;

    private RadioGroup mRadioGroup;
    private ViewPager mViewPager;
    private RadioButton rb;
    /**
     * Tap counter: reset to 0 on every tab change, raised by onStart and by each tab click; 2 or
     * more at click time refreshes the tapped page.
     */
    private int time = 0;

    /**
     * Looked up and given a listener only when the check in onViewCreated finds no network.
     */
    private Button retryBtn;

    /**
     * Public static maps filled once when the class loads; the first two each come from their own
     * call to SharedPrefUtils.votes() and the third starts empty. Every instance, and any other
     * class, sees the same three maps.
     */
    public static HashMap<Integer, Integer> ImgPressType = SharedPrefUtils.votes();
    public static HashMap<Integer, Integer> videoPressType = SharedPrefUtils.votes();
    public static HashMap<Integer, Integer> passagePressType = new HashMap<>();

    private List<Fragment> mFragmentList = new ArrayList<>();

    /**
     * Tab labels indexed by button id; their order must match mFragmentList.
     */
    private String[] radioBtnTextArray = {"图片", "视频", "段子", "直播", "漫画"};


    @Override
    protected int getContentView() {
        // Layout for this fragment; onViewCreated looks up ll_content, rg_top_navigation,
        // id_vp_content and btn_retry in it.
        return R.layout.home_fragment_page;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        contentLL = (LinearLayout) view.findViewById(R.id.ll_content);

        mRadioGroup = (RadioGroup) view.findViewById(R.id.rg_top_navigation);
        mViewPager = (ViewPager) view.findViewById(R.id.id_vp_content);

        ImageFragmentPage imageFragment = new ImageFragmentPage();
        VideoFragmentPage videoFragment = new VideoFragmentPage();
        PassageFragmentPage passageFragment = new PassageFragmentPage();
        LiveFragmentPage liveFragment = new LiveFragmentPage();
        CartoonFragmentPage cartoonFragment = new CartoonFragmentPage();

        // Cleared first so that recreating the view does not append a second set of five pages.
        mFragmentList.clear();
        mFragmentList.add(imageFragment);//图片界面
        mFragmentList.add(videoFragment);//视频界面
        mFragmentList.add(passageFragment);//段子界面
        mFragmentList.add(liveFragment);//直播界面
        mFragmentList.add(cartoonFragment);//漫画界面

        //初始化ViewPager适配器
        HomeFragmentAdapter myFragmentAdapter = new HomeFragmentAdapter(getActivity().getSupportFragmentManager(), mFragmentList);
        // Pager positions follow the list order, which matches the button ids 0 to 4.
        mViewPager.setAdapter(myFragmentAdapter);

        for (int i = 0; i < 5; i++) {
            // Each tab is a fifth of the width from getScreenWidth below; for 720 px that is 144
            // px per tab.
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(getScreenWidth() / 5, RadioGroup.LayoutParams.MATCH_PARENT);
            rb = (RadioButton) LayoutInflater.from(getContext()).inflate(R.layout.home_radio_btn, null);
            // The id is the loop index, used as the page number and shifted by offsets to reach
            // neighbouring buttons.
            rb.setId(i);
            rb.setText(radioBtnTextArray[i]);
            mRadioGroup.addView(rb, params);
            rb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((RadioButton) getActivity().findViewById(mRadioGroup.getCheckedRadioButtonId())).setTextSize(16);
                    // The click has already checked the tapped button, so the checked id is the
                    // tapped one. Each case sets the other four to 14; for id 4 the offsets -1 to
                    // -4 reach ids 3, 2, 1 and 0.
                    int id = v.getId();
                    switch (id) {
                        case 0:
                            for (int i = 1; i <= 4; i++) {
                                ((RadioButton) getActivity().findViewById(mRadioGroup.getCheckedRadioButtonId() + i)).setTextSize(14);
                            }
                            break;
                        case 1:
                            ((RadioButton) getActivity().findViewById(mRadioGroup.getCheckedRadioButtonId() - 1)).setTextSize(14);
                            for (int i = 1; i <= 3; i++) {
                                ((RadioButton) getActivity().findViewById(mRadioGroup.getCheckedRadioButtonId() + i)).setTextSize(14);
                            }
                            break;
                        case 2:
                            ((RadioButton) getActivity().findViewById(mRadioGroup.getCheckedRadioButtonId() - 2)).setTextSize(14);
                            ((RadioButton) getActivity().findViewById(mRadioGroup.getCheckedRadioButtonId() - 1)).setTextSize(14);
                            for (int i = 1; i <= 2; i++) {
                                ((RadioButton) getActivity().findViewById(mRadioGroup.getCheckedRadioButtonId() + i)).setTextSize(14);
                            }
                            break;
                        case 3:
                            for (int i = 1; i <= 3; i++) {
                                ((RadioButton) getActivity().findViewById(mRadioGroup.getCheckedRadioButtonId() - i)).setTextSize(14);
                            }
                            ((RadioButton) getActivity().findViewById(mRadioGroup.getCheckedRadioButtonId() + 1)).setTextSize(14);
                            break;
                        case 4:
                            for (int i = 1; i <= 4; i++) {
                                ((RadioButton) getActivity().findViewById(mRadioGroup.getCheckedRadioButtonId() - i)).setTextSize(14);
                            }
                            break;
                        default:
                            break;
                    }
                    // After a tab change onCheckedChanged has just set time to 0, so it becomes 1
                    // and nothing refreshes. A repeat tap on the checked tab reaches 2 or more.
                    time++;
                    if (time >= 2) {
                        switch (id) {
                            case 0:
                                // The auto-refresh is posted 100 ms later on the page's static
                                // pull-to-refresh layout; tabs 3 and 4 reach default and refresh
                                // nothing.
                                ImageFragmentPage.mPtrFrameLayout.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ImageFragmentPage.mPtrFrameLayout.autoRefresh();
                                    }
                                }, 100);
                                break;
                            case 1:
                                VideoFragmentPage.mPtrFrameLayout.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        VideoFragmentPage.mPtrFrameLayout.autoRefresh();
                                    }
                                }, 100);
                                break;
                            case 2:
                                PassageFragmentPage.mPtrFrameLayout.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        PassageFragmentPage.mPtrFrameLayout.autoRefresh();
                                    }
                                }, 100);
                                break;
                            default:
                                break;
                        }
                    }
                }
            });
        }
        //为ViewPager添加选页时的监听
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Leaving for any page other than position 1 stops video playback.
                if (position != 1) {
                    VideoPageAdapter.stopVideo();
                }
                RadioButton rb = (RadioButton) mRadioGroup.getChildAt(position);
                // Checking fires onCheckedChanged, which resets time and calls setCurrentItem with
                // the position already shown.
                rb.setChecked(true);
                rb.setTextSize(16);
                // Same sizing by child position; for position 1 children 0, 2, 3 and 4 are set to
                // 14.
                switch (position) {
                    case 0:
                        for (int i = 1; i <= 4; i++) {
                            RadioButton radioButton = (RadioButton) mRadioGroup.getChildAt(position + i);
                            radioButton.setTextSize(14);
                        }
                        break;
                    case 1:
                        RadioButton radioButton = (RadioButton) mRadioGroup.getChildAt(position - 1);
                        radioButton.setTextSize(14);
                        for (int i = 1; i <= 3; i++) {
                            radioButton = (RadioButton) mRadioGroup.getChildAt(position + i);
                            radioButton.setTextSize(14);
                        }
                        break;
                    case 2:
                        radioButton = (RadioButton) mRadioGroup.getChildAt(position - 1);
                        radioButton.setTextSize(14);
                        radioButton = (RadioButton) mRadioGroup.getChildAt(position - 2);
                        radioButton.setTextSize(14);
                        for (int i = 1; i <= 2; i++) {
                            radioButton = (RadioButton) mRadioGroup.getChildAt(position + i);
                            radioButton.setTextSize(14);
                        }
                        break;
                    case 3:
                        for (int i = 1; i <= 3; i++) {
                            radioButton = (RadioButton) mRadioGroup.getChildAt(position - i);
                            radioButton.setTextSize(14);
                        }
                        radioButton = (RadioButton) mRadioGroup.getChildAt(position + 1);
                        radioButton.setTextSize(14);
                        break;
                    case 4:
                        for (int i = 1; i <= 4; i++) {
                            radioButton = (RadioButton) mRadioGroup.getChildAt(position - i);
                            radioButton.setTextSize(14);
                        }
                        break;
                    default:
                        break;
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Checked before the listener below is attached, so this first selection neither resets
        // time nor calls setCurrentItem; the pager already starts on page 0.
        mRadioGroup.check(0);
        // From here on, every tab change resets the tap counter and moves the pager to the page
        // whose index equals the checked id.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                time = 0;
                mViewPager.setCurrentItem(checkedId);
            }
        });

        // Checked once per view creation. With a network the content is shown and the retry button
        // is never wired.
        if (isNetworkAvailable(getContext())) {
            contentLL.setVisibility(View.VISIBLE);
        } else {
            contentLL.setVisibility(View.GONE);
            retryBtn = (Button) view.findViewById(R.id.btn_retry);
            // Each tap checks the network again, so a connection that came back after the view was
            // built is picked up.
            retryBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isNetworkAvailable(getContext())) {
                        // The request is tagged with id 100; the callback receives a request id as
                        // its int argument.
                        OkHttpUtils
                                .get()
                                .url(ServerHost.url("/duanzi/listjson-21-1.html?appid=YOUR_APP_ID&ver=1.0"))
                                .addParams("", "")
                                .id(100)
                                .build()
                                .execute(new DataCallback());
                    } else {
                        // Without a network the tap only shows a short toast and the content stays
                        // hidden.
                        Toast.makeText(getContext(), "网络没有连接，请检查！", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

    }

    /**
     * Handles the retry response. A non-null result replaces the static ImageFragmentPage.list
     * with its imagePageList and then asks the handler to reveal the content. A null result
     * changes nothing and leaves the content hidden.
     */
    public class DataCallback extends DataCallBack<ImageJson> {

        @Override
        public void onResponse(ImageJson result, int i) {
            super.onResponse(result, i);
            if (result != null) {
                ImageFragmentPage.list = result.imagePageList;
                // The visibility change is sent as message 1 rather than made here; the handler
                // acts only on what equal to 1.
                Message msg = new Message();
                msg.what = 1;
                handler.sendMessage(msg);
            }
        }

    }

    //在主线程中刷新用户界面
    private Handler handler = new Handler() {
        // Created with no Looper argument, so it runs messages on the thread that built this
        // fragment. Only what equal to 1 does anything, and that makes the content visible.
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                contentLL.setVisibility(View.VISIBLE);
            }
        }
    };


    public int getScreenWidth() {
        // Reads the default display's metrics through the activity's window manager; widthPixels
        // is the full width in pixels that the tab row divides into fifths.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        return screenWidth;
    }


    @Override
    public void onStart() {
        super.onStart();
        // Raised on each start, so after the first start time is 1, and one tap on the already
        // checked tab reaches 2 and refreshes that page.
        time++;
    }

    //判断网络是否可用
    public static boolean isNetworkAvailable(Context context) {
        // Returns true only when a ConnectivityManager exists, there is an active network, it
        // reports isConnected, and its state is CONNECTED; if any of these is missing the result
        // is false.
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                if (info.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

}
