/*
 * Bottom sheet of reader settings built in code: a brightness slider with a follow-system box,
 * A-/A+ text size buttons, a horizontal row of theme swatches and a volume-key page-turn box. Each
 * control starts from the ReadSetting singleton. Brightness and the two boxes write back to it,
 * while text size and theme go to PageLoader. Brightness is applied to the activity's window
 * through BrightnessUtils. Once the content is set, the window is made transparent, full width,
 * content height and anchored to the bottom.
 */
package zsjh.wj.novel.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.novel.ui.adapter.PageModeAdapter;
import zsjh.wj.novel.model.local.ReadSetting;
import zsjh.wj.novel.utils.BrightnessUtils;
import zsjh.wj.novel.widget.page.PageLoader;
import zsjh.wj.novel.widget.page.PageTheme;

/**
 * Reader settings at the bottom of the screen: brightness (or following the system), text size,
 * page theme and page turning with the volume keys. Every change is saved in ReadSetting and
 * applied to the page at once.
 */
public class ReadSettingDialog extends Dialog {
    /**
     * Inclusive bounds for changeTextSize; a step past either end is clamped, not rejected.
     */
    private static final int MIN_TEXT = 12;
    private static final int MAX_TEXT = 30;
    private final Activity activity;
    private final PageLoader pageLoader;
    private final ReadSetting setting = ReadSetting.getInstance();
    private CheckBox followSystem;
    private TextView textSizeView;

    public ReadSettingDialog(Activity activity, PageLoader pageLoader) {
        super(activity);
        this.activity = activity;
        this.pageLoader = pageLoader;
        // The no-title feature has to be requested before setContentView, which is why it comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(buildView());
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Converts dp to px for this screen and truncates the fraction: at density 1.5, dp(16) is 24
     * px and dp(3) is 4.5, cut to 4.
     */
    private int dp(int v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, activity.getResources().getDisplayMetrics());
    }

    private View buildView() {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xEE222222);
        root.setPadding(dp(16), dp(12), dp(16), dp(12));

        LinearLayout brightRow = row(root);
        SeekBar brightness = new SeekBar(activity);
        // 0..255 matches the range BrightnessUtils.setBrightness accepts; a slider value of 0 is
        // raised to 1 there.
        brightness.setMax(255);
        brightness.setProgress(setting.getBrightness());
        brightRow.addView(brightness, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        followSystem = new CheckBox(activity);
        followSystem.setText("跟随系统");
        followSystem.setTextColor(Color.WHITE);
        followSystem.setChecked(setting.isAutoBrightness());
        brightRow.addView(followSystem);
        brightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user act, so programmatic setProgress calls neither save nor
                // apply anything.
                if (fromUser) {
                    // Order matters here. If the box was checked, unchecking fires its listener,
                    // which reapplies the old stored brightness. The next two lines then save and
                    // apply the new value, so the new value wins. If the box was already
                    // unchecked, setChecked(false) fires nothing.
                    followSystem.setChecked(false);
                    setting.setBrightness(progress);
                    BrightnessUtils.setBrightness(activity, progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Attached after the initial setChecked, so opening the dialog does not reapply
        // brightness. Checking hands the window back to the system, and unchecking restores the
        // last saved slider value.
        followSystem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setting.setAutoBrightness(isChecked);
                if (isChecked) {
                    BrightnessUtils.setAutoBrightness(activity);
                } else {
                    BrightnessUtils.setBrightness(activity, setting.getBrightness());
                }
            }
        });

        LinearLayout sizeRow = row(root);
        Button smaller = new Button(activity);
        smaller.setText("A-");
        textSizeView = new TextView(activity);
        textSizeView.setTextColor(Color.WHITE);
        textSizeView.setGravity(Gravity.CENTER);
        textSizeView.setText(String.valueOf(setting.getTextSize()));
        Button larger = new Button(activity);
        larger.setText("A+");
        sizeRow.addView(smaller);
        sizeRow.addView(textSizeView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        sizeRow.addView(larger);
        smaller.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeTextSize(-1);
            }
        });
        larger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeTextSize(1);
            }
        });

        RecyclerView themes = new RecyclerView(activity);
        themes.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        final PageModeAdapter adapter = new PageModeAdapter();
        List<Drawable> swatches = new ArrayList<>();
        // Swatches are built in PageTheme.values() order, so a clicked position indexes straight
        // back into that same array. Reordering either side breaks the mapping.
        for (PageTheme theme : PageTheme.values()) {
            swatches.add(new ColorDrawable(ContextCompat.getColor(activity, theme.getBgColor())));
        }
        adapter.refreshItems(swatches);
        adapter.setPageMode(setting.getPageTheme());
        adapter.setOnItemClickListener(new PageModeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                pageLoader.setPageTheme(PageTheme.values()[position]);
            }
        });
        themes.setAdapter(adapter);
        root.addView(themes, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        CheckBox volumeKeys = new CheckBox(activity);
        volumeKeys.setText("音量键翻页");
        volumeKeys.setTextColor(Color.WHITE);
        volumeKeys.setChecked(setting.isVolumeKeyPageTurn());
        volumeKeys.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setting.setVolumeKeyPageTurn(isChecked);
            }
        });
        root.addView(volumeKeys);
        return root;
    }

    /**
     * Adds a full-width, vertically centred horizontal row to the parent and returns it for
     * filling; rows appear in the order they are created.
     */
    private LinearLayout row(LinearLayout parent) {
        LinearLayout row = new LinearLayout(activity);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(0, dp(4), 0, dp(4));
        parent.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return row;
    }

    private void changeTextSize(int delta) {
        // Steps from the size read from ReadSetting, then clamps it to 12..30. At 30, A+ gives
        // max(12, min(30, 31)) = 30; at 12, A- gives max(12, 11) = 12.
        int size = Math.max(MIN_TEXT, Math.min(MAX_TEXT, setting.getTextSize() + delta));
        textSizeView.setText(String.valueOf(size));
        pageLoader.setTextSize(size);
    }

    /** Whether the page brightness follows the system's. */
    public boolean isBrightFollowSystem() {
        // Reads the box, not ReadSetting; the two agree because the box's listener saves each
        // change.
        return followSystem != null && followSystem.isChecked();
    }
}
