package com.pelverix.task;

import android.content.Context;

import com.pelverix.base.BaseTask;
import com.pelverix.model.PageInfoPositionRecord;
import com.pelverix.util.PathUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Writes notes into a text file to send; the result is the file's path, getFileContent() the text.
 */
public class ExportNotesTask extends BaseTask<String> {

    private final ArrayList<PageInfoPositionRecord> records;
    private String fileContent;

    public ExportNotesTask(Context context, ArrayList<PageInfoPositionRecord> records) {
        super(context);
        this.records = records;
    }

    @Override
    protected String performTask() throws Exception {
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        StringBuilder sb = new StringBuilder();
        String title = null;
        if (records != null) {
            for (PageInfoPositionRecord r : records) {
                if (title == null) {
                    title = r.getBookTitle();
                    sb.append("《").append(title == null ? "" : title).append("》");
                    if (r.getBookAuthor() != null) {
                        sb.append(" ").append(r.getBookAuthor());
                    }
                    sb.append("\n\n");
                }
                sb.append(fmt.format(new Date(r.getCreateTime()))).append("\n");
                if (r.getOriginalText() != null) {
                    sb.append("原文：").append(r.getOriginalText()).append("\n");
                }
                if (r.getRemarksText() != null && r.getRemarksText().length() > 0) {
                    sb.append("笔记：").append(r.getRemarksText()).append("\n");
                }
                sb.append("\n");
            }
        }
        fileContent = sb.toString();
        File f = new File(PathUtil.getCacheDir(), "notes_" + (title == null ? "book" : title.replaceAll("[\\\\/:*?\"<>|]", "_")) + ".txt");
        f.getParentFile().mkdirs();
        Writer w = new OutputStreamWriter(new FileOutputStream(f), "UTF-8");
        try {
            w.write(fileContent);
        } finally {
            w.close();
        }
        return f.getAbsolutePath();
    }

    public String getFileContent() {
        return fileContent;
    }
}
