/*
 * Builds and holds the home screen's tab descriptors in a static map keyed by the tab index as a
 * decimal string. initTabs is the entry point: initTabInfo clears the map and fills indexes 0 to
 * 2, addTabInfo appends at the next index, and updateTabInfo may then swap an existing entry.
 * getTabInfo reads the result and returns null for an index that was never filled.
 */
package com.soltebex.open;

import com.pelverix.R;
import com.pelverix.fragment.BookHotFragment;
import com.pelverix.fragment.BookLibraryFragment;
import com.pelverix.fragment.BookSearchFragment;
import com.pelverix.fragment.BookShelfFragment;
import com.soltebex.model.TabInfo;

import zsjh.wj.novel.fragment.MyTabPage;
import zsjh.wj.novel.util.OnlineParameterRequest;

import java.util.HashMap;
import java.util.Map;

public class TabUtil {

    /**
     * Every method here shares this map; its keys run from "0" upward without gaps, because
     * entries are only appended at the current size or replaced in place.
     */
    private final static Map<String, TabInfo> tabMap = new HashMap<String, TabInfo>();

    static void addTabInfo(TabInfo item) {
        if (item == null) {
            return;
        }
        // at most five tabs
        if (tabMap.size() >= 5) {
            return;
        }
        // The next key is the current count, so after initTabInfo's three entries the appended tab
        // gets key "3".
        int size = tabMap.size();
        tabMap.put(size + "", item);
    }

    static void updateTabInfo(int index, TabInfo item) {
        if (item == null) {
            return;
        }
        // the fragment of the first three tabs is fixed by position
        if (index == 0) {
            item.setFgCls(BookShelfFragment.class);
        } else if (index == 1) {
            item.setFgCls(BookHotFragment.class);
        } else if (index == 2) {
            item.setFgCls(BookLibraryFragment.class);
        }
        // For index 3 and above, the fragment class the caller set is kept, which is how
        // initTabs's MyTabPage entry survives.
        String key = index + "";
        // only replaces an existing tab
        if (tabMap.containsKey(key)) {
            tabMap.put(key, item);
        }
    }


    public static TabInfo getTabInfo(int index) {
        String key = index + "";
        return tabMap.get(key);
    }

    static void initTabInfo() {
        // Clearing first makes each initTabs call rebuild the tabs instead of appending to those
        // left by an earlier call.
        tabMap.clear();
        TabInfo tab1 = new TabInfo("书架", R.drawable.ic_bookshelf_nor, R.drawable.ic_bookshelf_pressed);
        tab1.setFgCls(BookShelfFragment.class);
        tabMap.put("0", tab1);
        TabInfo tab2 = new TabInfo("精选", R.drawable.ic_hot_nor, R.drawable.ic_hot_pressed);
        tab2.setFgCls(BookHotFragment.class);
        tabMap.put("1", tab2);
        TabInfo tab3 = new TabInfo("书库", R.drawable.ic_recommand_nor, R.drawable.ic_recommand_pressed);
        tab3.setFgCls(BookLibraryFragment.class);
        tabMap.put("2", tab3);
    }

    /**
     * The home screen's tabs: initTabInfo's three, then "发现" (BookSearchFragment, tab index 3),
     * which the online tab switch replaces.
     */
    public static void initTabs() {
        initTabInfo();
        TabInfo found = new TabInfo("发现", R.drawable.ic_found_nor, R.drawable.ic_found_pressed);
        found.setFgCls(BookSearchFragment.class);
        addTabInfo(found);
        // the online switch puts the "辣眼睛" feed (MyTabPage, tab index 3) in its place
        if (new OnlineParameterRequest().isOpenTabSwitch()) {
            TabInfo fun = new TabInfo("辣眼睛", R.drawable.ic_social_normal, R.drawable.ic_social_pressed);
            fun.setFgCls(MyTabPage.class);
            updateTabInfo(3, fun);
        }
    }

}
