/*
 * Tests the choice screens under the reader's 更多设置: line spacing, simplified or traditional text,
 * the default margin, and the page-turn effect. Each change follows the user's route through the
 * settings panel, the more-settings list and a row that starts BookReadSettingForChoiceActivity
 * for a result. The test then taps an option, backs out if the screen is still open, hands the
 * result to the settings screen, and idles the main looper so the reader applies it. Native
 * graphics at xxhdpi give a real page layout, read through BookReadingActivityNewTest's open and
 * page helpers.
 */
package com.pelverix.activity;

import static com.pelverix.activity.BookReadingActivityNewTest.open;
import static com.pelverix.activity.BookReadingActivityNewTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.github.houbb.opencc4j.util.ZhConverterUtil;
import com.pelverix.R;
import com.pelverix.StandIn;
import com.pelverix.holder.ItemHolder;
import com.pelverix.model.SettingCheckItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.DataSet;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xxhdpi")
@RunWith(RobolectricTestRunner.class)
public class BookReadSettingForChoiceActivityTest {
    @Rule
    public final StandIn.Session standIn = new StandIn.Session(null);

    /** Opens 更多设置 from the reader's settings panel (设置 in the menu). */
    private static BookReadSetting moreSettings(BookReadingActivityNew reader) {
        BookReadingActivityNewTest.openSettings(reader);
        StandIn.tap(reader.findViewById(R.id.layout_reader_style_more_setting));
        // The more-settings screen is built from the intent that the reader queued when the button
        // was tapped.
        return Robolectric.buildActivity(BookReadSetting.class, shadowOf(reader).getNextStartedActivity()).setup().get();
    }

    /** Taps a row of the list where it shows; a list clicks its row when the row's pressed state ends. */
    private static void tapRow(ListView list, int position) throws Exception {
        // One idle before the tap lays the rows out, and two after it run the click that the list
        // posts.
        StandIn.idle(1, 0);
        StandIn.tapRow(list, position);
        StandIn.idle(2, 0);
    }

    /** Taps a row of 更多设置 and opens the choice screen that it starts. */
    private static BookReadSettingForChoiceActivity openChoice(BookReadSetting settings, int row) throws Exception {
        ListView rows = (ListView) settings.findViewById(R.id.act_reader_setting_list);
        tapRow(rows, row);
        // Peek, not get, so returnChoice can later take this same intent off the queue.
        Intent toChoice = shadowOf(settings).peekNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(BookReadSettingForChoiceActivity.class, toChoice).setup().get();
    }

    /** Hands the choice screen's result back to 更多设置, and runs the style event it posts to the reader. */
    private static void returnChoice(BookReadSetting settings, BookReadSettingForChoiceActivity choice) {
        Intent toChoice = shadowOf(settings).getNextStartedActivityForResult().intent;
        shadowOf(settings).receiveResult(toChoice, Activity.RESULT_OK, shadowOf(choice).getResultIntent());
        // Idling runs the style event that the settings screen posted, so the reader has applied
        // it when this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListView options(BookReadSettingForChoiceActivity choice) {
        return (ListView) choice.findViewById(R.id.act_reader_setting_list);
    }

    /** Opens a row of 更多设置, taps an option of its choice screen and hands the choice back. */
    private static void choose(BookReadingActivityNew reader, int row, int option) throws Exception {
        BookReadSetting settings = moreSettings(reader);
        BookReadSettingForChoiceActivity choice = openChoice(settings, row);
        // Positions count header views, so with one header, option 0 is position 1.
        tapRow(options(choice), options(choice).getHeaderViewsCount() + option);
        // Some choice screens finish on the tap; the others return their result only when backed
        // out of.
        if (!choice.isFinishing()) {
            choice.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        }
        returnChoice(settings, choice);
    }

    @Test
    public void aWiderLineSpacingGivesMorePages() throws Exception {
        BookReadingActivityNew reader = open().get();
        int pages = page(reader).getPageCount();
        choose(reader, 2, 0); // 行间距 "+5"
        assertTrue(pages + " -> " + page(reader).getPageCount(), page(reader).getPageCount() > pages);
    }

    @Test
    public void traditionalShowsTheChapterInTraditionalCharactersAndSimplifiedBringsItBack() throws Exception {
        // Whitespace is removed because the page's line breaks and indents differ from the stored
        // text.
        String text = squash(standIn.server.store().books.get(DataSet.bookId(1)).chapters.get(0).text);
        BookReadingActivityNew reader = open().get();
        choose(reader, 6, 3); // 简繁切换 "繁体"
        // Once the page no longer appears inside the simplified chapter, the conversion has been
        // applied.
        StandIn.idleUntil(() -> !text.contains(squash(page(reader).getText())));
        String shown = squash(page(reader).getText());
        // The first page must be the start of the converted chapter.
        assertTrue(shown, squash(ZhConverterUtil.toTraditional(text)).startsWith(shown));
        choose(reader, 6, 1); // "简体"
        // Back in simplified characters, the page is again a prefix of the stored text.
        StandIn.idleUntil(() -> text.startsWith(squash(page(reader).getText())));
    }

    private static String squash(String s) {
        return s.replaceAll("\\s", "");
    }

    @Test
    public void aNewUsersMarginIsTheDefaultChoice() throws Exception {
        BookReadSettingForChoiceActivity choice = openChoice(moreSettings(open().get()), 1); // 页边距
        ListView options = options(choice);
        // Ends as the text of the last checked row; it stays null if no row is checked, which
        // fails the comparison.
        String checked = null;
        for (int i = 0; i < options.getCount(); i++) {
            // Rows are wrapped in ItemHolder, and only the SettingCheckItem rows are options.
            Object row = ((ItemHolder) options.getItemAtPosition(i)).getData();
            if (row instanceof SettingCheckItem && ((SettingCheckItem) row).isCheck()) {
                checked = ((SettingCheckItem) row).getText();
            }
        }
        assertEquals("默认", checked);
    }

    @Test
    public void thePageTurnFollowsTheChosenEffect() throws Exception {
        BookReadingActivityNew reader = open().get();
        View view = reader.findViewById(R.id.act_book_reading_layout);
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN);
        reader.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, down); // 左右平移, the default: the page moves in
        // Right after the key press, a positive shift shows the slide animation is running.
        assertTrue("not moving in: " + view.getTranslationX(), view.getTranslationX() > 0);
        // The wait lets the animation end so the next turn starts from an unshifted view.
        StandIn.idleUntil(() -> view.getTranslationX() == 0f);

        BookReadSetting settings = moreSettings(reader);
        BookReadSettingForChoiceActivity choice = openChoice(settings, 0); // 翻页动画
        ListView options = options(choice);
        for (int i = 0; i < options.getCount(); i++) {
            Object row = ((ItemHolder) options.getItemAtPosition(i)).getData();
            // The option is found by its text rather than by a fixed position.
            if (row instanceof SettingCheckItem && "无动画".equals(((SettingCheckItem) row).getText())) {
                tapRow(options, i);
            }
        }
        returnChoice(settings, choice);
        int before = page(reader).getPageIndex();
        reader.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, down); // the next page at once
        // Without animation, the index moves on by one at once and the view is neither shifted nor
        // rotated.
        assertEquals(before + 1, page(reader).getPageIndex());
        assertEquals(0f, view.getTranslationX(), 0f);
        assertEquals(0f, view.getRotationY(), 0f);
    }
}
