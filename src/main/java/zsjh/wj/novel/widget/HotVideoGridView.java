package zsjh.wj.novel.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.core.sdk.ui.gridview.ScrollbarGridView;

/**
 * A GridView that is as tall as all its rows, for use inside a ScrollView.
 */
public class HotVideoGridView extends ScrollbarGridView {

    public HotVideoGridView(Context context) {
        super(context);
    }

    public HotVideoGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
