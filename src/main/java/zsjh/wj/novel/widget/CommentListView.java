package zsjh.wj.novel.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.core.sdk.ui.listview.ScrollbarListView;

/**
 * A ListView that is as tall as all its rows, for use inside a ScrollView.
 */
public class CommentListView extends ScrollbarListView {

    public CommentListView(Context context) {
        super(context, null);
    }

    public CommentListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
