/*
 * Tests PageInfoPositionRecordDao against the app's database. A book's notes come newest first
 * with the deleted ones left out. getSampleBooks gives one entry per imported book, bookFrom "0",
 * counting only its live notes. Each test gets a new DAO with its own DatabaseHelperProvider, and
 * the helper is released after the test.
 */
package com.pelverix.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelverix.model.PageInfoPositionRecord;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The reader's notes in the app's SQLite database, as the notes screens and the delete task read them. */
@RunWith(RobolectricTestRunner.class)
public class PageInfoPositionRecordDaoTest {

    private PageInfoPositionRecordDao notes;

    @Before
    public void open() {
        notes = new PageInfoPositionRecordDao();
        // The helper is set directly on the DAO's databaseHelper field.
        notes.databaseHelper = new DatabaseHelperProvider(RuntimeEnvironment.getApplication());
    }

    @After
    public void close() {
        DatabaseHelper.release();
    }

    /** A note as the reader stores it: a library book's notes carry bookFrom "1", an imported book's "0". */
    private String note(String bookId, String bookFrom, String remark) throws Exception {
        PageInfoPositionRecord r = new PageInfoPositionRecord();
        r.setBookId(bookId);
        r.setBookTitle("title " + bookId);
        r.setBookFrom(bookFrom);
        r.setActionType(1);
        r.setRemarksText(remark);
        r.setLastModifyTime(System.currentTimeMillis());
        notes.saveOrUpdate(r);
        // saveOrUpdate fills in the rid, which the tests pass to markRecordDeleted.
        return r.getRid();
    }

    private List<String> remarks(String bookId) throws Exception {
        List<String> list = new ArrayList<>();
        for (PageInfoPositionRecord r : notes.getRecordsByBookId(bookId)) {
            list.add(r.getRemarksText());
        }
        return list;
    }

    @Test
    public void notesOfABookComeNewestFirstWithoutDeletedOnes() throws Exception {
        note("b1", "1", "first");
        String second = note("b1", "1", "second");
        note("b1", "1", "third");
        note("b2", "1", "other book");

        // Deleting the second note leaves "third" then "first". The note of b2 stays until
        // markBookRecordsDeleted runs.
        assertTrue(notes.markRecordDeleted(second));
        assertEquals(Arrays.asList("third", "first"), remarks("b1"));

        assertTrue(notes.markBookRecordsDeleted("b2"));
        assertTrue(remarks("b2").isEmpty());
        // An unknown rid marks nothing and returns false.
        assertFalse(notes.markRecordDeleted("no such note"));
    }

    @Test
    public void notesListHasOneRowPerImportedBookCountingItsLiveNotes() throws Exception {
        note("imported", "0", "a");
        note("imported", "0", "b");
        // Three imported notes, one of them deleted, give a count of 2. The "lib" note has
        // bookFrom "1" and "gone" has no live notes, so the map holds just one entry.
        notes.markRecordDeleted(note("imported", "0", "deleted"));
        note("lib", "1", "c");
        note("gone", "0", "d");
        notes.markBookRecordsDeleted("gone");

        Map<String, PageInfoPositionRecordDao.TempSampleBook> books = notes.getSampleBooks();
        assertEquals(1, books.size());
        assertEquals(2, books.get("imported").getCount());
        assertEquals("title imported", books.get("imported").getBookTitle());
    }
}
