// Replaces the in-house com.core.sdk framework: the home screen base with bottom tabs of fragments and a side MenuDrawer.
package com.core.sdk.ui;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.core.sdk.core.BaseActivity;
import com.core.sdk.ui.menu.MenuDrawer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * getContentView() must hold a TabHost (android:id/tabhost, with android:id/tabs and
 * android:id/tabcontent); without one a TabHost is built in code. onCreate puts the screen inside
 * mMenuDrawer. Each addTab adds an indicator (getItemTabLayout(), its first ImageView gets the icon
 * and its first TextView the label; tag = fragment class simple name) and a fragment shown in
 * tabcontent when the tab is selected. The first setTabIndex (or onPostCreate) shows the first
 * fragment; then onTabChanged(String tag) and onTabChanged(int index) run on each change, and
 * onTabSameClick on a click of the current tab.
 */
public abstract class TabAcitivty extends BaseActivity implements TabHost.OnTabChangeListener {

    public enum Fragment_Animation_Type {
        none, alpha, slide
    }

    protected TabHost mTabHost;
    protected TabWidget mTabWidget;
    protected MenuDrawer mMenuDrawer;
    protected List<View> tabViewList = new ArrayList<View>();

    private final List<TabInfo> tabs = new ArrayList<TabInfo>();
    private final List<View> redPoints = new ArrayList<View>();
    private int containerId;
    private TabInfo shownTab;
    private boolean started;

    private static final class TabInfo {
        final String tag;
        final Class<?> fragmentClass;
        final Bundle args;
        Fragment fragment;

        TabInfo(String tag, Class<?> fragmentClass, Bundle args) {
            this.tag = tag;
            this.fragmentClass = fragmentClass;
            this.args = args;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup root = getGlobalView();
        mMenuDrawer = new MenuDrawer(this);
        mMenuDrawer.setContentView(root);
        setContentView(mMenuDrawer);

        mTabHost = (TabHost) root.findViewById(android.R.id.tabhost);
        if (mTabHost == null) {
            mTabHost = buildTabHost();
            root.addView(mTabHost, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        }
        mTabHost.setup();
        mTabWidget = mTabHost.getTabWidget();
        containerId = android.R.id.tabcontent;
        mTabHost.setOnTabChangedListener(this);
    }

    private TabHost buildTabHost() {
        TabHost host = new TabHost(this, null);
        host.setId(android.R.id.tabhost);
        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);
        FrameLayout content = new FrameLayout(this);
        content.setId(android.R.id.tabcontent);
        ll.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        TabWidget tw = new TabWidget(this);
        tw.setId(android.R.id.tabs);
        ll.addView(tw, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        host.addView(ll, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return host;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (!started && !tabs.isEmpty()) {
            setTabIndex(Math.max(0, mTabHost.getCurrentTab()));
        }
    }

    /** Layout of one tab indicator (0: an icon above a label, built in code). */
    protected int getItemTabLayout() {
        return 0;
    }

    protected Fragment_Animation_Type getAnimationType() {
        return Fragment_Animation_Type.none;
    }

    /** True: the fragment of the tab left is removed; false: it is only hidden. */
    protected boolean getNeedDestoryOnTabChanged() {
        return false;
    }

    /** Tags (fragment class simple names) of the tabs that show a red point. */
    protected Map<String, String> buildShowReadPointMap() {
        return null;
    }

    protected void onFragmentShow(Fragment fragment) {
    }

    protected void onFragmentHide(Fragment fragment) {
    }

    /** The current tab was clicked again. */
    protected void onTabSameClick(View view, int index) {
    }

    protected void onTabChanged(int index) {
    }

    public View getmTabWidget() {
        return mTabWidget;
    }

    /**
     * Adds a tab showing a new instance of fragment (given args) with the label, the icon, the
     * text colours and, when bgResId > 0, that background.
     */
    public void addTab(CharSequence label, Drawable icon, int bgResId, Class<?> fragment, Bundle args, ColorStateList textColor) {
        final int index = tabs.size();
        String tag = fragment.getSimpleName();
        for (TabInfo t : tabs) {
            if (t.tag.equals(tag)) {
                tag = tag + "_" + index;
                break;
            }
        }
        TabInfo info = new TabInfo(tag, fragment, args);
        FragmentManager fm = getSupportFragmentManager();
        info.fragment = fm.findFragmentByTag(tag);
        tabs.add(info);

        View item;
        int layout = getItemTabLayout();
        if (layout > 0) {
            item = inflater.inflate(layout, mTabWidget, false);
        } else {
            LinearLayout ll = new LinearLayout(this);
            ll.setOrientation(LinearLayout.VERTICAL);
            ll.setGravity(Gravity.CENTER);
            int pad = (int) (4 * getResources().getDisplayMetrics().density);
            ll.setPadding(pad, pad, pad, pad);
            ll.addView(new ImageView(this));
            ll.addView(new TextView(this));
            item = ll;
        }
        ImageView iv = firstOf(item, ImageView.class);
        if (iv != null && icon != null) {
            iv.setImageDrawable(icon);
        }
        TextView tv = firstOf(item, TextView.class);
        if (tv != null) {
            tv.setText(label);
            if (textColor != null) {
                tv.setTextColor(textColor);
            }
        }
        if (bgResId > 0) {
            item.setBackgroundResource(bgResId);
        }
        FrameLayout indicator = new FrameLayout(this);
        indicator.addView(item, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        View dot = new View(this);
        GradientDrawable red = new GradientDrawable();
        red.setShape(GradientDrawable.OVAL);
        red.setColor(0xffff3b30);
        dot.setBackground(red);
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        FrameLayout.LayoutParams dlp = new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        dlp.leftMargin = size * 2;
        dlp.topMargin = size / 2;
        indicator.addView(dot, dlp);
        Map<String, String> points = buildShowReadPointMap();
        dot.setVisibility(points != null && points.containsKey(tag) ? View.VISIBLE : View.GONE);
        redPoints.add(dot);
        tabViewList.add(indicator);

        TabHost.TabSpec spec = mTabHost.newTabSpec(tag).setIndicator(indicator).setContent(new TabHost.TabContentFactory() {
            @Override
            public View createTabContent(String t) {
                View v = new View(TabAcitivty.this);
                v.setMinimumWidth(0);
                v.setMinimumHeight(0);
                return v;
            }
        });
        mTabHost.addTab(spec);
        if (indicator.getParent() != mTabWidget) {
            // A TabHost that does not put indicators in its TabWidget (as Robolectric's shadow).
            if (indicator.getParent() instanceof ViewGroup) {
                ((ViewGroup) indicator.getParent()).removeView(indicator);
            }
            // the TabWidget's own share of the bar, not the params of the view it came from
            indicator.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
            mTabWidget.addView(indicator);
        }
        indicator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTabHost.getCurrentTab() == index && started) {
                    onTabSameClick(v, index);
                } else {
                    setTabIndex(index);
                }
            }
        });
    }

    private static <T extends View> T firstOf(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                T t = firstOf(g.getChildAt(i), type);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** Selects the tab (ignored when out of range). */
    public void setTabIndex(int index) {
        if (index < 0 || index >= tabs.size()) {
            return;
        }
        boolean first = !started;
        started = true;
        if (mTabHost.getCurrentTab() != index) {
            mTabHost.setCurrentTab(index);
        } else if (first || shownTab == null) {
            onTabChanged(tabs.get(index).tag);
        }
    }

    @Override
    public void onTabChanged(String tabId) {
        if (!started) {
            return;
        }
        TabInfo next = null;
        int index = -1;
        for (int i = 0; i < tabs.size(); i++) {
            if (tabs.get(i).tag.equals(tabId)) {
                next = tabs.get(i);
                index = i;
            }
        }
        if (next == null) {
            return;
        }
        if (next != shownTab) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            Fragment_Animation_Type anim = getAnimationType();
            if (anim == Fragment_Animation_Type.alpha) {
                ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
            } else if (anim == Fragment_Animation_Type.slide) {
                ft.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }
            Fragment old = shownTab == null ? null : shownTab.fragment;
            if (old != null) {
                if (getNeedDestoryOnTabChanged()) {
                    ft.remove(old);
                    shownTab.fragment = null;
                } else {
                    ft.hide(old);
                }
            }
            if (next.fragment == null) {
                next.fragment = Fragment.instantiate(this, next.fragmentClass.getName(), next.args);
                ft.add(containerId, next.fragment, next.tag);
            } else if (next.fragment.isDetached()) {
                ft.attach(next.fragment);
            } else if (!next.fragment.isAdded()) {
                ft.add(containerId, next.fragment, next.tag);
            } else {
                ft.show(next.fragment);
            }
            ft.commitNowAllowingStateLoss();
            shownTab = next;
            if (old != null) {
                onFragmentHide(old);
            }
            onFragmentShow(next.fragment);
        }
        if (index < mTabWidget.getChildCount()) {
            mTabWidget.setCurrentTab(index);
        }
        onTabChanged(index);
    }

    /** Hides the red point of the current tab. */
    protected void hideCurrentRedPoint() {
        int i = mTabHost.getCurrentTab();
        if (i >= 0 && i < redPoints.size()) {
            redPoints.get(i).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("tabIndex", mTabHost.getCurrentTab());
    }
}
