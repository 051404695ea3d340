package zsjh.wj.novel.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;

/**
 * Screen template of the feed: setLayout(), initView() and setListener() run in that order from
 * onCreate.
 */
public abstract class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout();
        initView();
        setListener();
    }

    public abstract void setLayout();

    public abstract void initView();

    public abstract void setListener();

    /** Display width in px. */
    public int getScreenWidth() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    /** Display height in px. */
    public int getScreenHight() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        return dm.heightPixels;
    }
}
