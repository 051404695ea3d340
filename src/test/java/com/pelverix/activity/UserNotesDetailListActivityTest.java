/*
 * Covers the notes flow. A note is made in the reader by long-pressing a line and tapping the note
 * action on the selection bar, then saved through BookNoteAddActivity. The first test finds it on
 * the per-book notes list and opens the detail list by tapping the row. The second test edits the
 * note, shares the notes as a file through a chooser and reads that file, then deletes the note
 * through the row's swipe menu and its confirmation dialog. The reader helpers open and page come
 * from BookReadingActivityNewTest.
 */
package com.pelverix.activity;

import static com.pelverix.activity.BookReadingActivityNewTest.open;
import static com.pelverix.activity.BookReadingActivityNewTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuLayout;
import com.pelverix.R;
import com.pelverix.StandIn;
import com.pelverix.core.PageInfo;
import com.pelverix.core.wdiget.SelectionView;
import com.pelverix.core.wdiget.SimpleReaderView;
import com.pelverix.db.PageInfoPositionRecordDao;
import com.pelverix.model.Book;
import com.pelverix.model.PageInfoPositionRecord;
import com.pelverix.task.ShelfStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.util.Collections;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import standin.DataSet;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xxhdpi")
@RunWith(RobolectricTestRunner.class)
public class UserNotesDetailListActivityTest {
    @Rule
    public final StandIn.Session standIn = new StandIn.Session(null);

    /** Adds a note on the first page's third line, as the reader's selection bar does. */
    private static void addNoteInReader(String remark) throws Exception {
        BookReadingActivityNew reader = open().get();
        // Index 2 is the third line of the first page.
        PageInfo.Line line = page(reader).getLines().get(2);
        // Touches 10 pixels into the line, at the middle of its height.
        float x = line.getX() + 10, y = (line.getTop() + line.getBottom()) / 2;
        SimpleReaderView view = (SimpleReaderView) reader.findViewById(R.id.act_book_reading_layout);
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding for 600 ms is longer than the platform's default long-press timeout of 500 ms,
        // so the up event ends a long press that selects text.
        shadowOf(Looper.getMainLooper()).idleFor(600, TimeUnit.MILLISECONDS);
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        SelectionView bar = (SelectionView) reader.findViewById(R.id.act_read_sel_canvas_sv);
        // Scans the bar on a 4-pixel grid for a point where actionAt reports ACTION_NOTE, and
        // sends a single up event there. Both counters are then set to MAX_VALUE - 8, so the next
        // += 4 ends each loop without overflowing to a negative value that would keep it running.
        for (int bx = 0; bx < bar.getWidth(); bx += 4) {
            for (int by = 0; by < bar.getHeight(); by += 4) {
                if (bar.actionAt(bx, by) == SelectionView.ACTION_NOTE) {
                    bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, bx, by, 0));
                    bx = by = Integer.MAX_VALUE - 8;
                }
            }
        }
        // The reader starts the note screen for a result, and that intent is opened directly.
        Intent toNote = shadowOf(reader).getNextStartedActivityForResult().intent;
        editNote(toNote, remark);
    }

    private static void editNote(Intent toNote, String remark) {
        BookNoteAddActivity note = Robolectric.buildActivity(BookNoteAddActivity.class, toNote).setup().get();
        ((EditText) note.findViewById(R.id.act_book_add_note_mark_tv)).setText(remark);
        StandIn.tap(note.findViewById(R.id.act_book_add_note_complete_tv));
    }

    /** Drags a finger leftwards across the row by dx, through its window. */
    private static void swipeLeft(View row, int dx) {
        int[] at = new int[2];
        row.getLocationInWindow(at);
        // The swipe starts at 80% of the row's width and half its height. It moves half of dx,
        // then 10 pixels past dx, and lifts there, with events 20 ms apart. For example, with dx
        // 200 from x 800 the points are 800, 700, 590 and 590.
        float x = at[0] + row.getWidth() * 0.8f, y = at[1] + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        float[] xs = {x, x - dx / 2f, x - dx - 10, x - dx - 10};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent e = MotionEvent.obtain(down, down + 20 * i, actions[i], xs[i], y, 0);
            row.getRootView().dispatchTouchEvent(e);
            e.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static UserNotesDetailListActivity openNotes() throws Exception {
        // Looks up book 1 for its title, and marks it bookFrom "1", the value the DAO test gives
        // library books.
        Book b = ShelfStore.fetchBooks(Collections.singletonList(DataSet.bookId(1))).get(0);
        PageInfoPositionRecordDao.TempSampleBook book = new PageInfoPositionRecordDao.TempSampleBook();
        book.setBookId(b.getBookID());
        book.setBookTitle(b.getBookTitle());
        book.setBookFrom("1");
        UserNotesDetailListActivity a = Robolectric.buildActivity(UserNotesDetailListActivity.class,
                UserNotesDetailListActivity.createIntent(RuntimeEnvironment.application, book)).setup().get();
        ListView list = (ListView) a.findViewById(R.id.act_user_notes_detail_list);
        StandIn.idleUntil(() -> list.getAdapter().getCount() > 0); // the note is listed
        return a;
    }

    private static PageInfoPositionRecord firstNote(UserNotesDetailListActivity a) {
        ListView list = (ListView) a.findViewById(R.id.act_user_notes_detail_list);
        // Unwraps the SwipeMenuAdapter to reach NotesListAdapter and reads the record of holder 0,
        // so row 0 must already be bound.
        return (PageInfoPositionRecord) ((com.pelverix.adapter.NotesListAdapter) ((com.baoyz.swipemenulistview.SwipeMenuAdapter)
                list.getAdapter()).getWrappedAdapter()).getHolder(0).getData();
    }

    @Test
    public void aNoteSavedInTheReaderIsListedUnderMyNotesWithItsCountAndOpensByTouch() throws Exception {
        addNoteInReader("写得好");
        Book b = ShelfStore.fetchBooks(Collections.singletonList(DataSet.bookId(1))).get(0);
        UserNotesListActivity books = Robolectric.buildActivity(UserNotesListActivity.class, // as the user centre starts it
                UserNotesListActivity.createIntent(RuntimeEnvironment.application)).setup().get();
        StandIn.idleUntil(() -> books.listView.getChildCount() > 0);
        View row = books.listView.getChildAt(0);
        assertEquals(b.getBookTitle(), ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        // The second line is the author, two spaces, then the note count.
        assertEquals(b.getBookAuthor() + "  1 条笔记", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());

        // Clears what was started earlier, so that the next started activity is the one the row
        // tap starts.
        shadowOf(books).clearNextStartedActivities(); // the reader's note screen
        StandIn.tapRow(books.listView, 0);
        StandIn.idleUntil(() -> shadowOf(books).peekNextStartedActivity() != null); // a list clicks after the row's pressed state
        UserNotesDetailListActivity notes = Robolectric.buildActivity(UserNotesDetailListActivity.class,
                shadowOf(books).getNextStartedActivity()).setup().get();
        ListView list = (ListView) notes.findViewById(R.id.act_user_notes_detail_list);
        StandIn.idleUntil(() -> list.getChildCount() > 0);
        assertEquals("写得好", firstNote(notes).getRemarksText());
        assertEquals("1条笔记", ((TextView) notes.findViewById(R.id.layout_reader_share_ban_shi_book_chapter)).getText().toString());
        assertEquals(((View) list.getParent()).getHeight(), list.getHeight()); // the list has the screen, the share card is under it
    }

    @Test
    public void aNoteIsListedEditedExportedAndDeleted() throws Exception {
        addNoteInReader("写得好");
        UserNotesDetailListActivity notes = openNotes();
        assertEquals("写得好", firstNote(notes).getRemarksText());

        // An intent built from the existing record edits that note, and the list is opened again
        // to read the change.
        editNote(BookNoteAddActivity.newIntent(RuntimeEnvironment.application, firstNote(notes)), "改过了");
        notes = openNotes();
        assertEquals("改过了", firstNote(notes).getRemarksText());

        // Registers a single activity for ACTION_SEND with type application/octet-stream, so the
        // package manager resolves the share intent.
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "mail.app";
        mail.activityInfo.name = "mail.app.Send";
        shadowOf(RuntimeEnvironment.application.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("application/octet-stream"), mail);
        StandIn.tap(notes.getActionBarMenu().getItems().get(0).getView()); // send by mail
        // The export runs as a task, so the test waits for it before looking for the chooser.
        StandIn.idleUntilTasksDone(notes);
        Intent chooser = shadowOf(notes).getNextStartedActivity();
        assertNotNull("nothing was offered to send the notes", chooser);
        // The chooser wraps the send intent in EXTRA_INTENT, and that intent's EXTRA_STREAM is the
        // exported file. The file is read from its path for a file Uri and through the content
        // resolver otherwise.
        Uri file = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        InputStream in = "file".equals(file.getScheme()) ? new java.io.FileInputStream(file.getPath())
                : RuntimeEnvironment.application.getContentResolver().openInputStream(file);
        // The "\\A" delimiter makes the whole stream a single token.
        assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("改过了"));

        ListView list = (ListView) notes.findViewById(R.id.act_user_notes_detail_list);
        SwipeMenuLayout row = (SwipeMenuLayout) list.getChildAt(0);
        swipeLeft(row, row.getMenuWidth()); // the row's menu shows
        // Child 1 of the SwipeMenuLayout holds the menu, and its first item leads to the dialog
        // whose OK empties the list.
        StandIn.tap(((ViewGroup) row.getChildAt(1)).getChildAt(0));
        StandIn.tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok));
        StandIn.idleUntil(() -> list.getAdapter().getCount() == 0);
    }
}
