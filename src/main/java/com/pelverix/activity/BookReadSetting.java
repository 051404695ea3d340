/*
 * Lists the reader style's current values as seven text rows and edits them one at a time. Tapping
 * a row either toggles the volume-key mode in place or starts a choice screen for a result, each
 * with its own request code. onActivityResult maps the returned item id back into the ReaderStyle.
 * Every change goes through applyStyle, which saves the style, sends it to the reading screen as
 * an event and redraws the rows, so list and reader share the one readerStyle object.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.core.ReaderStyle;
import com.pelverix.model.Book;
import com.pelverix.model.ReadFontItem;
import com.pelverix.model.SettingCheckItem;
import com.pelverix.service.SettingService;

import java.util.ArrayList;

/**
 * The reader's "更多设置": page-turn animation, margins, line spacing, screen-off time and volume-key
 * page turning, font, simplified or traditional text. The first four rows and the last open
 * BookReadSettingForChoiceActivity, the font row BookReadChoiceFontActivity; the chosen value goes into the style, which SettingService saves and the reading screen applies (EVENT_TYPE_23).
 */
public class BookReadSetting extends SupperActivity implements AdapterView.OnItemClickListener {

    /**
     * Request codes tell onActivityResult which setting a returned item belongs to. The font code
     * is handled apart because its result is a ReadFontItem rather than a SettingCheckItem.
     */
    private static final int REQUEST_FLIP = 1;
    private static final int REQUEST_SPACE = 2;
    private static final int REQUEST_LINE_SPACE = 3;
    private static final int REQUEST_SCREEN_OFF = 4;
    private static final int REQUEST_FONT = 5;
    private static final int REQUEST_LANGUAGE = 6;

    private ReaderStyle readerStyle;
    private Book book;
    private ListView listView;
    private ArrayAdapter<String> adapter;

    public static Intent createIntent(Context ctx, ReaderStyle readerStyle, Book book) {
        Intent intent = new Intent(ctx, BookReadSetting.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("readerStyle", readerStyle);
        bundle.putSerializable("book", book);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_book_setting;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("更多设置");
    }

    @Override
    protected void initView() {
        super.initView();
        listView = (ListView) findViewById(R.id.act_reader_setting_list);
        // The preview area of the layout stays hidden on this screen.
        findViewById(R.id.act_book_read_choice_pre_view).setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style comes from the intent, else from the reading screen's current style, else a
        // new default style, so readerStyle is not null after this point.
        readerStyle = (ReaderStyle) getIntent().getSerializableExtra("readerStyle");
        if (readerStyle == null) {
            readerStyle = BookReadingActivityNew.getReaderStyle();
        }
        if (readerStyle == null) {
            readerStyle = new ReaderStyle();
        }
        book = (Book) getIntent().getSerializableExtra("book");
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        refreshItems();
    }

    /**
     * The row order here must match the positions handled in onItemClick (0 flip through 6
     * language); adding or moving a row means changing both.
     */
    private void refreshItems() {
        adapter.clear();
        adapter.add("翻页动画：" + flipName(readerStyle.getFlipEffect()));
        adapter.add("页边距：" + readerStyle.getPaddingLeft());
        int step = lineSpaceStep();
        // Example: line space 10.8 gives step 2, shown as "+2"; 10.4 gives -2, shown as "-2"; 10.6
        // shows "默认".
        adapter.add("行间距：" + (step == 0 ? "默认" : (step > 0 ? "+" + step : "" + step)));
        adapter.add("屏幕保护：" + readerStyle.getScreenOffMinutes() + "分钟");
        adapter.add("音量键翻页：" + (readerStyle.getVolumeKeyMode() == 1 ? "开" : "关"));
        adapter.add("字体：" + fontName());
        adapter.add("简繁切换：" + (readerStyle.isSimplified() ? "简体" : "繁体"));
        adapter.notifyDataSetChanged();
    }

    /**
     * Maps the flip effect code to its label; any code not listed shows "默认".
     */
    private static String flipName(int flipEffect) {
        switch (flipEffect) {
            case 2:
                return "3D";
            case 4:
                return "左右平移";
            case 3:
                return "左右滑动";
            case 10:
                return "无动画";
            default:
                return "默认";
        }
    }

    private String fontName() {
        return StringUtil.isEmpty(readerStyle.getFontName()) ? "默认" : readerStyle.getFontName();
    }

    /** The choice screen's step (-5..+5) for the style's line space (10.6 = step 0). */
    private int lineSpaceStep() {
        // This is the inverse of onActivityResult. A returned id of 3 sets 10.6 + 0.3 = 10.9, and
        // here round(0.3 × 10) gives 3 back; Math.round absorbs the float error of the
        // subtraction.
        return Math.round((readerStyle.getLineSpace() - 10.6f) * 10f);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (position) {
            case 0:
                startActivityForResult(BookReadSettingForChoiceActivity.getFlipEffectIntent(this, readerStyle.getFlipEffect()), REQUEST_FLIP);
                break;
            case 1:
                startActivityForResult(BookReadSettingForChoiceActivity.getSpaceIntent(this, readerStyle.getPaddingLeft(), readerStyle), REQUEST_SPACE);
                break;
            case 2:
                startActivityForResult(BookReadSettingForChoiceActivity.getLineSpaceIntent(this, lineSpaceStep(), readerStyle), REQUEST_LINE_SPACE);
                break;
            case 3:
                startActivityForResult(BookReadSettingForChoiceActivity.getScreenProtectIntent(this, readerStyle.getScreenOffMinutes()), REQUEST_SCREEN_OFF);
                break;
            case 4:
                // Volume-key paging switches between 1 and 0 without a choice screen; any value
                // other than 1 becomes 1.
                readerStyle.setVolumeKeyMode(readerStyle.getVolumeKeyMode() == 1 ? 0 : 1);
                applyStyle();
                break;
            case 5:
                // The font screen gets the current font's display name, or "默认" when none is set.
                startActivityForResult(BookReadChoiceFontActivity.newIntent(this, fontName()), REQUEST_FONT);
                break;
            case 6:
                startActivityForResult(BookReadSettingForChoiceActivity.getLanguageIntent(this, readerStyle.isSimplified()), REQUEST_LANGUAGE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled choice, or one with no data, leaves the style unchanged.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_FONT) {
            ReadFontItem font = (ReadFontItem) data.getSerializableExtra("data");
            if (font != null) { // the font file as the font screen saves it ("默认" has none)
                readerStyle.setFontName(font.getNameCN());
                readerStyle.setFontPath(StringUtil.isEmpty(font.getUrl()) ? null : BookReadChoiceFontActivity.getFontSavePath(font.getUrl(), font.getNameCN()));
                applyStyle();
            }
            return;
        }
        SettingCheckItem item = (SettingCheckItem) data.getSerializableExtra("data");
        if (item == null) {
            return;
        }
        if (requestCode == REQUEST_FLIP) {
            readerStyle.setFlipEffect(item.getItemId());
        } else if (requestCode == REQUEST_SPACE) {
            // The chosen id becomes the padding, and the margin row reads it back through
            // getPaddingLeft.
            readerStyle.setPadding(item.getItemId());
        } else if (requestCode == REQUEST_LINE_SPACE) {
            readerStyle.setLineSpace(item.getItemId() / 10f + 10.6f);
        } else if (requestCode == REQUEST_SCREEN_OFF) {
            readerStyle.setScreenOffMinutes(item.getItemId());
        } else if (requestCode == REQUEST_LANGUAGE) {
            // Item id 0 means simplified; any other id selects traditional.
            readerStyle.setSimplified(item.getItemId() == 0);
        } else {
            return;
        }
        applyStyle();
    }

    /** Saves the style and hands it to the reading screen, which lays the pages out again. */
    private void applyStyle() {
        // Saves first, then sends the EVENT_TYPE_23 event to the reading screen's location
        // carrying the same style object. refreshItems runs last so the rows show the new values.
        SettingService.sendReaderStyleEvent(readerStyle, this);
        BaseEvent event = new BaseEvent(findLocation(BookReadingActivityNew.class), SettingService.EVENT_TYPE_23);
        event.setData(readerStyle);
        sendEvent(event);
        refreshItems();
    }
}
