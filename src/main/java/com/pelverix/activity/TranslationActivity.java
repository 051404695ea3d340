/*
 * Shows the whole text as the header and splits it into one row per sentence. The copy button
 * copies the whole text, and a row tap copies that row's sentence. The text is read from the
 * intent on each use.
 */
package com.pelverix.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.core.sdk.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The text selected in the reader, for translating: it is shown, one row per sentence, and can be copied
 * for a dictionary or translation app. The app has no translation service of its own.
 */
public class TranslationActivity extends SimpleListActivity implements View.OnClickListener {

    public static Intent newIntent(Context context, String text) {
        Intent intent = new Intent(context, TranslationActivity.class);
        intent.putExtra("text", text);
        return intent;
    }

    private String text() {
        String t = getIntent().getStringExtra("text");
        // A missing extra becomes an empty string, so the header, the split and the copy all work
        // on nothing rather than null.
        return t == null ? "" : t;
    }

    @Override
    protected String getScreenTitle() {
        return "翻译";
    }

    @Override
    protected void onScreenCreated() {
        showHeader(text());
        button.setVisibility(View.VISIBLE);
        button.setText("复制");
        button.setOnClickListener(this);
    }

    @Override
    protected List<Row> loadRows() {
        List<Row> rows = new ArrayList<Row>();
        // The lookbehind split keeps each mark at the end of its sentence. For example, "A. B?"
        // gives "A." and " B?", which is trimmed to "B?". Pieces of only whitespace are dropped.
        for (String s : text().split("(?<=[。！？!?.;；])")) {
            if (s.trim().length() > 0) {
                rows.add(new Row(s.trim(), "", s.trim()));
            }
        }
        return rows;
    }

    private void copy(String s) {
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // Without a clipboard service nothing is copied and no toast is shown.
        if (cm != null) {
            cm.setPrimaryClip(ClipData.newPlainText("text", s));
            ToastUtil.show(this, "已复制");
        }
    }

    @Override
    public void onClick(View v) {
        copy(text());
    }

    @Override
    protected void onRowClick(Row row) {
        copy((String) row.data);
    }
}
