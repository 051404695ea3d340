package com.pelverix.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;

import com.github.houbb.opencc4j.util.ZhConverterUtil;
import com.pelverix.R;
import com.pelverix.StandIn;
import com.pelverix.core.PageInfo;
import com.pelverix.core.wdiget.SimpleReaderView;
import com.pelverix.model.Book;
import com.pelverix.task.ShelfStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

import standin.DataSet;
import standin.StandInServer;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xxhdpi")
@RunWith(RobolectricTestRunner.class)
public class BookReadSettingForChoiceActivityTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static PageInfo page(Activity reader) {
        SimpleReaderView v = (SimpleReaderView) reader.findViewById(R.id.act_book_reading_layout);
        return v == null ? null : v.getCurPageInfo();
    }

    private static BookReadingActivityNew openReader() throws Exception {
        Book book = ShelfStore.fetchBooks(Collections.singletonList(DataSet.bookId(1))).get(0);
        Intent open = BookReadingActivityNew.newIntent(RuntimeEnvironment.application, book).putExtra("book_index", 0);
        BookReadingActivityNew reader = Robolectric.buildActivity(BookReadingActivityNew.class, open).setup().get();
        StandIn.idleUntil(() -> page(reader) != null, 100, 50, 0);
        assertNotNull("the book did not open", page(reader));
        return reader;
    }

    /** Opens a row of the reader's 更多设置, taps an option of its choice screen and hands the choice back. */
    private static void choose(BookReadingActivityNew reader, int row, int option) throws Exception {
        reader.findViewById(R.id.layout_reader_style_more_setting).performClick();
        BookReadSetting settings = Robolectric.buildActivity(BookReadSetting.class,
                shadowOf(reader).getNextStartedActivity()).setup().get();
        ListView rows = (ListView) settings.findViewById(R.id.act_reader_setting_list);
        rows.performItemClick(null, row, row);
        Intent toChoice = shadowOf(settings).getNextStartedActivityForResult().intent;
        BookReadSettingForChoiceActivity choice = Robolectric.buildActivity(BookReadSettingForChoiceActivity.class,
                toChoice).setup().get();
        ListView options = (ListView) choice.findViewById(R.id.act_reader_setting_list);
        options.performItemClick(null, options.getHeaderViewsCount() + option, 0);
        if (!choice.isFinishing()) {
            choice.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        }
        shadowOf(settings).receiveResult(toChoice, Activity.RESULT_OK, shadowOf(choice).getResultIntent());
        StandIn.idle(20, 50);
    }

    @Test
    public void aWiderLineSpacingGivesMorePages() throws Exception {
        BookReadingActivityNew reader = openReader();
        int pages = page(reader).getPageCount();
        choose(reader, 2, 0); // 行间距 "+5"
        assertTrue(pages + " -> " + page(reader).getPageCount(), page(reader).getPageCount() > pages);
    }

    @Test
    public void traditionalShowsTheChapterInTraditionalCharactersAndSimplifiedBringsItBack() throws Exception {
        String text = squash(server.store().books.get(DataSet.bookId(1)).chapters.get(0).text);
        BookReadingActivityNew reader = openReader();
        choose(reader, 6, 3); // 简繁切换 "繁体"
        String shown = squash(page(reader).getText());
        assertTrue(shown, squash(ZhConverterUtil.toTraditional(text)).startsWith(shown));
        assertFalse(shown, text.contains(shown));
        choose(reader, 6, 1); // "简体"
        assertTrue(page(reader).getText(), text.startsWith(squash(page(reader).getText())));
    }

    private static String squash(String s) {
        return s.replaceAll("\\s", "");
    }
}
