/*
 * Builds a home screen of five radio-button tabs over a ViewPager of five child pages, and keeps
 * the two in step both ways. A tab's id equals its page index. Checking a tab moves the pager to
 * that index, and swiping to a page checks the matching tab. Either path sets the chosen tab's
 * text to 16 and the other four to 14. The shared counter time is reset by every tab change and
 * raised by onStart and by every tab tap, so a second tap on the tab already shown makes the
 * image, video or passage page auto-refresh.
 */
package zsjh.wj.novel.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.List;

import zsjh.wj.novel.R;
import zsjh.wj.novel.adapter.VideoPageAdapter;
import zsjh.wj.novel.fragment.base.BaseFragment;
import zsjh.wj.novel.fragment.home.CartoonFragmentPage;
import zsjh.wj.novel.fragment.home.ImageFragmentPage;
import zsjh.wj.novel.fragment.home.LiveFragmentPage;
import zsjh.wj.novel.fragment.home.PassageFragmentPage;
import zsjh.wj.novel.fragment.home.VideoFragmentPage;

/**
 * <pre>
 *     desc   : 主页
 * </pre>
 */
public class HomeFragmentPage extends BaseFragment {


    /**
     * Tab strip whose children are the five buttons added in onLayoutView, in order, with ids 0 to
     * 4, so a child's position and its id are the same number.
     */
    private RadioGroup mRadioGroup;
    private ViewPager mViewPager;
    /**
     * Holds only the most recently inflated button; the listeners find buttons by id or by child
     * position instead.
     */
    private RadioButton rb;
    private View view;
    /**
     * Tap counter: set to 0 whenever the checked tab changes, raised in onStart and on each tab
     * click; a value of 2 or more at click time triggers a refresh of the tapped page.
     */
    private int time = 0;

    /**
     * Pages in tab order; an index in this list is both the pager position and the id of the
     * matching button.
     */
    private List<Fragment> mFragmentList = new ArrayList<>();

    /**
     * Tab labels indexed by button id; their order must match the pages added to mFragmentList.
     */
    private String[] radioBtnTextArray = {"图片", "视频", "段子", "直播", "漫画"};


    @Override
    protected View onLayoutView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.home_fragment_page, null);
        mRadioGroup = (RadioGroup) view.findViewById(R.id.rg_top_navigation);
        mViewPager = (ViewPager) view.findViewById(R.id.id_vp_content);

        ImageFragmentPage imageFragment = new ImageFragmentPage();
        VideoFragmentPage videoFragment = new VideoFragmentPage();
        PassageFragmentPage passageFragment = new PassageFragmentPage();
        LiveFragmentPage liveFragment = new LiveFragmentPage();
        CartoonFragmentPage cartoonFragment = new CartoonFragmentPage();

        // Cleared first so that building the view again does not append a second set of five pages
        // to the list this instance keeps.
        mFragmentList.clear();
        mFragmentList.add(imageFragment);//图片界面
        mFragmentList.add(videoFragment);//视频界面
        mFragmentList.add(passageFragment);//段子界面
        mFragmentList.add(liveFragment);//直播界面
        mFragmentList.add(cartoonFragment);//漫画界面

        //初始化ViewPager适配器
        HomeFragmentAdapter myFragmentAdapter = new HomeFragmentAdapter(getActivity().getSupportFragmentManager(), mFragmentList);
        // The adapter receives the activity's support FragmentManager and the page list, so pager
        // positions follow the list order.
        mViewPager.setAdapter(myFragmentAdapter);

        // The count 5 is tied to radioBtnTextArray and mFragmentList, which both hold five
        // entries; the sizing switches below also assume ids 0 to 4.
        for (int i = 0; i < 5; i++) {
            // Each tab is a fifth of getScreenWidth() wide and fills the group's height; on a 1080
            // px wide screen that is 216 px per tab.
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(getScreenWidth() / 5, ViewGroup.LayoutParams.MATCH_PARENT);
            rb = (RadioButton) LayoutInflater.from(getContext()).inflate(R.layout.home_radio_btn, null);
            // The id is the loop index, which the listeners use as a page number and also shift by
            // offsets to reach neighbouring buttons.
            rb.setId(i);
            rb.setText(radioBtnTextArray[i]);
            mRadioGroup.addView(rb, params);
            rb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((RadioButton) getActivity().findViewById(mRadioGroup.getCheckedRadioButtonId())).setTextSize(16);
                    // By the time this listener runs, the click has already checked the tapped
                    // button, so the checked id is the tapped one and was set to 16 above. Each
                    // case sets the other four ids to 14; for id 2 the offsets -2, -1, +1 and +2
                    // reach ids 0, 1, 3 and 4.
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
                    // A tap that changed the tab has just had time reset to 0 by onCheckedChanged,
                    // so it reaches 1 here. A tap on the tab already checked gets no reset and
                    // brings time to 2 or more.
                    time++;
                    if (time >= 2) {
                        switch (id) {
                            case 0:
                                // The refresh is posted 100 ms later on the tapped page's static
                                // pull-to-refresh layout; tabs 3 and 4 fall to default and nothing
                                // is refreshed.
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
                // Any page other than position 1 stops video playback, so swiping away from the
                // video page halts it.
                if (position != 1) {
                    VideoPageAdapter.stopVideo();
                }
                RadioButton rb = (RadioButton) mRadioGroup.getChildAt(position);
                // Checking the button fires onCheckedChanged, which resets time and calls
                // setCurrentItem with the page already showing.
                rb.setChecked(true);
                rb.setTextSize(16);
                // Same sizing as the click handler, but by child position; for position 3 children
                // 2, 1, 0 and 4 are set to 14.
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
        return view;
    }


    @Override
    protected void initView(View container) {

        // Selects the first tab. The checked-change listener is only set in onStart, so a check
        // made before then neither moves the pager nor touches time.
        mRadioGroup.check(0);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Raised on every start, so after the first start time is 1, and one tap on the tab
        // already checked brings it to 2 and refreshes that page.
        time++;
        // Set again on every start; in this class it is the only path by which checking a tab
        // moves the pager.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                time = 0;
                mViewPager.setCurrentItem(checkedId);
            }
        });

    }
}
