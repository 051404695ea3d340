package com.pelverix.core.old;

import com.pelverix.model.PageInfoPositionRecord;

/**
 * What the reader view tells its screen about selected text: the action chosen in the selection menu.
 * The record holds the selection's place in the chapter (and, for onDeleteRecord, the note or line to delete).
 */
public interface LegacyReaderCallback {

    void onTextCopied(String selectedText);

    void onAddNote(String selectedText, PageInfoPositionRecord record);

    void onHighlight(String selectedText, PageInfoPositionRecord record);

    void onTranslate(String selectedText);

    void onShareClick(String selectedText);

    void onDeleteRecord(PageInfoPositionRecord record);
}
