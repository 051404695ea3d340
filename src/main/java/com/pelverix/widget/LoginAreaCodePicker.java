/*
 * Builds a PopupWindow holding a ListView of the AREAS rows the first time it is shown, then
 * reuses it. A tapped row's name and code go to the listener, and the popup closes itself. Callers
 * get an instance from create(), set the listener, then call show() and dismiss(). After release()
 * every reference is dropped and show() returns at once because the activity is null, so a new
 * picker must be created.
 */
package com.pelverix.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down list of phone area codes below an anchor view on the login screen; picking one tells the listener
 * the region name and its code (without "+").
 */
public class LoginAreaCodePicker {

    public interface AreaSelectListener {
        void onAreaSelected(String name, String areaCode);
    }

    /**
     * Each row is {name, code}, and a list position indexes this table directly, so row order is
     * display order. Codes are not unique: two rows both use "1", so a code alone does not
     * identify the row that was picked.
     */
    static final String[][] AREAS = {
            {"中国大陆", "86"},
            {"中国香港", "852"},
            {"中国澳门", "853"},
            {"中国台湾", "886"},
            {"新加坡", "65"},
            {"马来西亚", "60"},
            {"日本", "81"},
            {"韩国", "82"},
            {"美国", "1"},
            {"加拿大", "1"},
            {"英国", "44"},
            {"澳大利亚", "61"},
    };

    private Activity activity;
    private View anchor;
    private PopupWindow popup;
    private AreaSelectListener listener;

    private LoginAreaCodePicker(Activity activity, View anchor) {
        this.activity = activity;
        this.anchor = anchor;
    }

    public static LoginAreaCodePicker create(Activity activity, View anchor) {
        return new LoginAreaCodePicker(activity, anchor);
    }

    public void setOnAreaSelectListener(AreaSelectListener listener) {
        this.listener = listener;
    }

    public static int getAreaCount() {
        return AREAS.length;
    }

    /**
     * The popup is built only once. Later calls return early, so the labels reflect AREAS as it
     * was at the first show().
     */
    private void ensurePopup() {
        if (popup != null) {
            return;
        }
        List<String> labels = new ArrayList<String>();
        for (String[] a : AREAS) {
            // The label is the name, two spaces, "+" and the code; a row with code 65 shows as
            // "<name>  +65".
            labels.add(a[0] + "  +" + a[1]);
        }
        ListView list = new ListView(activity);
        list.setBackgroundColor(0xffffffff);
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, labels));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener field is read at click time, so a listener set after the popup was
                // built is still called. With no listener the tap only closes the popup.
                if (listener != null) {
                    listener.onAreaSelected(AREAS[position][0], AREAS[position][1]);
                }
                popup.dismiss();
            }
        });
        // The popup height is 300dp in pixels; at density 3 that is 900px.
        float d = activity.getResources().getDisplayMetrics().density;
        popup = new PopupWindow(list, ViewGroup.LayoutParams.MATCH_PARENT, (int) (300 * d), true);
        // A transparent background together with setOutsideTouchable lets a touch outside the list
        // close the popup.
        popup.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popup.setOutsideTouchable(true);
    }

    public void show() {
        // After release() the activity is null, and a finishing activity has no window to show the
        // popup in.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        ensurePopup();
        if (!popup.isShowing()) {
            // A null window token means the anchor is not attached yet, so the popup falls back to
            // the top of the activity's decor view.
            if (anchor != null && anchor.getWindowToken() != null) {
                popup.showAsDropDown(anchor);
            } else {
                View root = activity.getWindow().getDecorView();
                popup.showAtLocation(root, android.view.Gravity.TOP, 0, 0);
            }
        }
    }

    public boolean isShowing() {
        return popup != null && popup.isShowing();
    }

    public void dismiss() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    /**
     * dismiss() runs first, while the popup reference still exists, so an open popup is closed
     * before it is dropped.
     */
    public void release() {
        dismiss();
        popup = null;
        listener = null;
        anchor = null;
        activity = null;
    }
}
