/*
 * Shows a list of choices for one reading setting: flip animation, page margin, line spacing,
 * screen-protect minutes, or simplified versus traditional text. Which setting it shows depends on
 * the intent action that a static factory method sets, and title, rows, taps and the back button
 * all branch on that action. The rows alternate check items with divider rows, and the row
 * matching the current value passed in the intent starts checked. For margin and line spacing, a
 * tap only moves the check mark and updates the preview, and the checked item is returned as
 * "data" on going back. For the other settings, a tap returns the tapped item at once with
 * RESULT_OK.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.pelverix.util.ChannelManager;

import com.core.sdk.core.ActionBarMenu;
import com.pelverix.R;
import com.pelverix.adapter.SettingAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.core.ReaderStyle;
import com.pelverix.model.LineSpacePreView;
import com.pelverix.model.ReadSettingItem;
import com.pelverix.model.SettingCheckItem;
import com.pelverix.model.SettingLineItemB;
import com.pelverix.model.SettingLineItemS;
import com.pelverix.util.AnalyticsUtil;

import java.util.ArrayList;

import com.pelverix.holder.ItemHolder;

public class BookReadSettingForChoiceActivity extends SupperActivity implements
        AdapterView.OnItemClickListener {
    /**
     * Intent action strings: each factory method sets one, and onActionBarCreate,
     * buildChoiceItems, onItemClick and onGoBack all compare against them.
     */
    private static final String ACTION_ANIMATION = "ACTION_ANIMATION";
    private static final String ACTION_SPACE = "ACTION_SPACE";
    private static final String ACTION_LINE_SPACE = "ACTION_LINE_SPACE";
    private static final String ACTION_SCREEN_PROTECT = "ACTION_SCREEN_PROTECT";
    private static final String ACTION_LANGUAGE_SIMPLE = "ACTION_LANGUAGE_SIMPLE";

    ListView listView;
    LinearLayout rootLayout;
    /** 行间距显示部分 */
    LineSpacePreView preView;
    SettingAdapter adapter;
    private LinearLayout leftLayout;
    /**
     * Set only for the margin and line-space actions, read from the "mReaderStyle" extra; the
     * line-space tap handler writes the new spacing into it.
     */
    ReaderStyle readerStyle = null;

    @Override
    protected void initView() {
        super.initView();
        listView = (ListView) findViewById(R.id.act_reader_setting_list);
        rootLayout = (LinearLayout) findViewById(R.id.act_reader_setting_root);
        preView = (LineSpacePreView) findViewById(R.id.act_book_read_choice_pre_view);
    }

    /** 获取翻页特效 */
    public static Intent getFlipEffectIntent(Context ctx,
                                             int choiceFlipEffect) {
        // The current effect id is passed in so the matching row starts checked; the rows use ids
        // 2, 4, 3 and 10.
        Intent intent = new Intent(ctx,
                BookReadSettingForChoiceActivity.class);
        intent.putExtra("choiceFlipEffect", choiceFlipEffect);
        intent.setAction(ACTION_ANIMATION);
        return intent;
    }

    /** 获取页边距 */
    public static Intent getSpaceIntent(Context ctx, int choiceSpace,
                                        ReaderStyle readerStyle) {
        Intent intent = new Intent(ctx,
                BookReadSettingForChoiceActivity.class);
        // The style travels as a Serializable extra so showStylePreview and showMarginChoices can
        // read it back with getExtras().get.
        Bundle mybundle = new Bundle();
        mybundle.putSerializable("mReaderStyle", readerStyle);
        intent.putExtras(mybundle);
        intent.putExtra("choiceSpace", choiceSpace);
        intent.setAction(ACTION_SPACE);
        return intent;
    }

    /** 获取行间距 */
    public static Intent getLineSpaceIntent(Context ctx, int choiceLineSpace,
                                        ReaderStyle readerStyle) {
        Intent intent = new Intent(ctx,
                BookReadSettingForChoiceActivity.class);
        Bundle mybundle = new Bundle();
        mybundle.putSerializable("mReaderStyle", readerStyle);
        intent.putExtras(mybundle);
        intent.putExtra("choiceLineSpace", choiceLineSpace);
        intent.setAction(ACTION_LINE_SPACE);
        return intent;
    }

    /** 获取屏幕保护的时间 */
    public static Intent getScreenProtectIntent(Context ctx,
                                                int choiceMinute) {
        Intent intent = new Intent(ctx,
                BookReadSettingForChoiceActivity.class);
        intent.putExtra("choiceMinute", choiceMinute);
        intent.setAction(ACTION_SCREEN_PROTECT);
        return intent;
    }

    /**
     * true checks the simplified row, false checks the traditional row.
     */
    public static Intent getLanguageIntent(Context ctx,
                                           boolean choiceLanguage) {
        Intent intent = new Intent(ctx,
                BookReadSettingForChoiceActivity.class);
        intent.putExtra("choiceLanguage", choiceLanguage);
        intent.setAction(ACTION_LANGUAGE_SIMPLE);
        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_book_setting;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        String title = "";
        // An action matching none of the five constants leaves the title empty.
        if (ACTION_ANIMATION.equals(getIntent().getAction())) {
            title = "翻页动画设置";
        } else if (ACTION_SPACE.equals(getIntent().getAction())) {
            title = "页边距设置";
        } else if (ACTION_LINE_SPACE.equals(getIntent().getAction())) {
            title = "行间距设置";
        } else if (ACTION_SCREEN_PROTECT.equals(getIntent().getAction())) {
            title = "屏幕保护时间设置";
        } else if (ACTION_LANGUAGE_SIMPLE.equals(getIntent().getAction())) {
            title = "简繁切换";
        }
        return new ActionBarMenu(title);
    }

    // 设置actionbar自定义视图
    @Override
    protected View inflateActionBarView() {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(this)
                .inflate(R.layout.layout_actionbar_night, null);
        ChannelManager.getInstance().applySkin(layout);
        // Kept so onCreate can give the back button a ripple background that matches the skin.
        leftLayout = (LinearLayout) layout.findViewById(R.id.action_bar_left_linear_layout);
        // On Lollipop and later with a translucent status bar, the bar view is padded down by the
        // status bar height so its content is not drawn under the status bar.
        if(AnalyticsUtil.isLollipopOrLater()&&isTranslucentStatusBar()){
            layout.setPadding(0,getStatusBarHeight(),0,0);
        }
        return layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupReaderActionBar();
        ChannelManager.getInstance().applySkin(rootLayout);
        // buildChoiceItems creates the adapter, so it must run before setAdapter on the next line.
        buildChoiceItems();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        if(AnalyticsUtil.isLollipopOrLater()){
            // The night skin also recolours the status bar; any other skin only sets the day
            // ripple on the back button, and older platforms get neither.
            if(ChannelManager.getInstance().getCurrentSkin().equals("night")){
                getWindow().setStatusBarColor(getResources().getColor(R.color.col_101418));
                if(leftLayout!=null){
                    setViewBackgroundRes(leftLayout,R.drawable.back_ripple_xdf_night);
                }
            }else {
                if(leftLayout!=null){
                    setViewBackgroundRes(leftLayout,R.drawable.back_ripple_day_def);
                }
            }
        }
        preView.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    /** 为listview添加列表项 */
    private void buildChoiceItems() {
        // A fresh adapter that the chosen builder fills; an unknown action leaves it empty.
        adapter = new SettingAdapter(this);
        if (ACTION_ANIMATION.equals(getIntent().getAction())) {
            showFlipEffectChoices();
        } else if (ACTION_SPACE.equals(getIntent().getAction())) {
            showMarginChoices();
        } else if (ACTION_LINE_SPACE.equals(getIntent().getAction())) {
            showLineSpaceChoices();
        } else if (ACTION_SCREEN_PROTECT.equals(getIntent().getAction())) {
            // ensureWebView adds the screen-protect minute rows.
            ensureWebView();
        } else if (ACTION_LANGUAGE_SIMPLE.equals(getIntent().getAction())) {
            buildLanguageItems();
        }
        adapter.notifyDataSetChanged();
    }

    private void showLineSpaceChoices() {
        showStylePreview();
        // Defaults to 0, so the "默认" row is checked when the extra is missing.
        int choioceSpace = getIntent().getIntExtra("choiceLineSpace",
                0);
        int[] values = new int[]{5, 4, 3, 2, 1, 0, -1, -2, -3, -4, -5};
        for (int i = 0; i < values.length; i++) {
            String text = null;
            if (values[i] == 0) {
                text = "默认";
            } else {
                // Negative numbers already carry their sign; positive ones get a "+", e.g. 3 gives
                // "+3" and -2 gives "-2".
                text = values[i] < 0 ? values[i] + "" : "+" + values[i];
            }

            boolean isCheck = values[i] == choioceSpace;
            adapter.addItem(new SettingCheckItem(text, values[i], isCheck), null);
            // A divider follows every check row except the last, so the 11 values give 21 rows.
            if (i != values.length - 1) {
                adapter.addItem(ReadSettingItem.getLineSItem(), null);
            }
        }
    }

    private void showStylePreview() {
        // Requires the intent to carry "mReaderStyle", as getLineSpaceIntent puts it there.
        readerStyle = (ReaderStyle) getIntent().getExtras().get("mReaderStyle");
        preView.setVisibility(View.VISIBLE);
        preView.setReaderStyle(readerStyle);
        // Left and right padding come from the style; top and bottom keep the preview's own
        // values.
        preView.setPadding(readerStyle.getPaddingLeft(),preView.getPaddingTop(),readerStyle.getPaddingRight(),preView.getPaddingBottom());
    }

    private void showMarginChoices() {
        // Defaults to -1, which matches none of the values, so no row starts checked.
        int choioceSpace = getIntent().getIntExtra("choiceSpace",
                -1);
        readerStyle = (ReaderStyle) getIntent().getExtras().get("mReaderStyle");
        preView.setVisibility(View.VISIBLE);

        preView.setReaderStyle(readerStyle);
        // Here the chosen margin itself pads both sides, and top and bottom are set to 0.
        preView.setPadding(choioceSpace,0,choioceSpace,0);


        // Values pair with labels by index: 110 is "+5", 60 is "默认", 10 is "-5". Each check row is
        // followed by a divider, including the last one, giving 22 rows.
        int[] values = new int[]{110, 100, 90, 80, 70, 60, 50, 40, 30, 20, 10};
        String[] itemTexts = new String[]{"+5", "+4", "+3", "+2", "+1", "默认",
                "-1", "-2", "-3", "-4", "-5"};
        for (int i = 0; i < itemTexts.length; i++) {
            boolean isCheck = choioceSpace == values[i];
            adapter.addItem(new SettingCheckItem(itemTexts[i], values[i], isCheck), null);
            adapter.addItem(ReadSettingItem.getLineSItem(), null);
        }
    }

    private void showFlipEffectChoices() {
        int choiceFlipEffect = getIntent().getIntExtra("choiceFlipEffect",
                -1);

        // Row order is 3D (id 2), 左右平移 (4), 左右滑动 (3), 无动画 (10); a missing extra (-1) checks none
        // of them.
        adapter.addItem(ReadSettingItem.getLineBItem(), null);
        adapter.addItem(new SettingCheckItem("3D", 2, choiceFlipEffect == 2), null);
        adapter.addItem(ReadSettingItem.getLineSItem(), null);

        adapter.addItem(new SettingCheckItem("左右平移", 4, choiceFlipEffect == 4), null);
        adapter.addItem(ReadSettingItem.getLineSItem(), null);

        adapter.addItem(new SettingCheckItem("左右滑动", 3, choiceFlipEffect == 3), null);
        adapter.addItem(ReadSettingItem.getLineSItem(), null);

        adapter.addItem(new SettingCheckItem("无动画", 10, choiceFlipEffect == 10), null);
    }

    private void ensureWebView() {
        // Offers 2, 5 and 10 minutes; the item id is the minute count.
        int choiceMinute = getIntent().getIntExtra("choiceMinute",
                -1);

        adapter.addItem(ReadSettingItem.getLineBItem(), null);
        adapter.addItem(new SettingCheckItem("2分钟", 2, choiceMinute == 2), null);
        adapter.addItem(ReadSettingItem.getLineSItem(), null);

        adapter.addItem(new SettingCheckItem("5分钟", 5, choiceMinute == 5), null);
        adapter.addItem(ReadSettingItem.getLineSItem(), null);

        adapter.addItem(new SettingCheckItem("10分钟", 10, choiceMinute == 10), null);
    }

    private void buildLanguageItems() {
        // Defaults to true, so exactly one of the two rows is always checked.
        boolean choiceLanguage = getIntent().getBooleanExtra("choiceLanguage", true);

        adapter.addItem(ReadSettingItem.getLineBItem(), null);
        adapter.addItem(new SettingCheckItem("简体", 0, choiceLanguage), null);
        adapter.addItem(ReadSettingItem.getLineSItem(), null);
        adapter.addItem(new SettingCheckItem("繁体", 1, !choiceLanguage), null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Object object = null;

        // Converts the list position to an adapter index by skipping any header views.
        position = position - listView.getHeaderViewsCount();
        object = adapter.getHolder(position).getData();
        // Divider rows ignore taps; every other row is treated as a SettingCheckItem.
        if (object instanceof SettingLineItemB
                || object instanceof SettingLineItemS) {
            return;
        }

        SettingCheckItem item = (SettingCheckItem) adapter.getHolder(position)
                .getData();

        // 选择行间距
        if (getIntent().getAction().equals(ACTION_LINE_SPACE)) {
            // Tapping the row that is already checked changes nothing.
            if (!item.isCheck()) {
                selectCheckItem(item);
                // The id maps to spacing as id/10 + 10.6: id 5 gives 11.1, id 0 gives 10.6, id -5
                // gives 10.1.
                float lineSpace = item.getItemId() / 10f + 10.6f;
                // 设置行间距
                readerStyle.setLineSpace(lineSpace);
                preView.setReaderStyle(readerStyle);
            }
        } else if (getIntent().getAction().equals(ACTION_SPACE)) {//点击选择页边距
            if (!item.isCheck()) {
                selectCheckItem(item);
                int id2 = item.getItemId();
                // The item id becomes the left and right padding, e.g. "+2" gives 80.
                preView.setPadding(id2, preView.getPaddingTop(),id2, preView.getPaddingBottom());

            }
        } else {
            // Animation, screen-protect and language choices return the tapped item straight away
            // and close the screen.
            Intent outIntent = new Intent();
            outIntent.putExtra("data", item);
            setResult(RESULT_OK, outIntent);
            finish();
        }
    }

    /**
     * Unchecks the first checked row it finds and stops there, relying on the builders having
     * checked at most one row, then checks the given item and redraws the list.
     */
    private void selectCheckItem(SettingCheckItem item) {
        for (ItemHolder holder : adapter.getItems()) {
            if (!(holder.getData() instanceof SettingCheckItem)) {
                continue;
            }
            SettingCheckItem checkItem = (SettingCheckItem) holder.getData();
            if (checkItem.isCheck()) {
                checkItem.setCheck(false);
                break;
            }
        }
        item.setCheck(true);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter is always set in onCreate, so no null check is needed here.
        adapter.destroy();
        // Removes rootLayout from ChannelManager, which was given it through applySkin in
        // onCreate.
        ChannelManager.getInstance().unregisterView(rootLayout);
    }

    @Override
    protected void onGoBack() {
        // For margin and line spacing, the checked row is returned even if it did not change. It
        // can be null if nothing was ever checked, e.g. a margin value matching no row. Other
        // actions finish without setting a result.
        if (getIntent().getAction().equals(ACTION_LINE_SPACE)
                || getIntent().getAction().equals(ACTION_SPACE)) {
            ArrayList<ItemHolder> list = adapter
                    .getItems();
            SettingCheckItem item = null;
            for (ItemHolder holder : list) {
                if (holder.getData() instanceof SettingCheckItem) {
                    SettingCheckItem tmp = (SettingCheckItem) holder
                            .getData();
                    if (tmp.isCheck()) {
                        item = tmp;
                    }
                }
            }
            Intent outIntent = new Intent();
            outIntent.putExtra("data", item);
            setResult(RESULT_OK, outIntent);
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press goes through onGoBack so the result is set before finishing; repeat
        // events go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onGoBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
