/*
 * Shows the in-book search hits, each a ReglexUtil.SearchResult giving the chapter, the
 * surrounding text and the keyword. The chapter line is numbered from one, and every occurrence of
 * the keyword in the text is coloured with a ForegroundColorSpan.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.util.ReglexUtil;

/**
 * Hits of the in-book text search: the chapter and the text around the hit, the keyword highlighted.
 */
public class SearchResultAdapter extends ListAdapterBase<ReglexUtil.SearchResult, Object> {

    public SearchResultAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflate(R.layout.item_search_result_adapter, parent);
        }
        TextView chapter = (TextView) convertView.findViewById(R.id.item_search_result_adapter_chapter);
        TextView text = (TextView) convertView.findViewById(R.id.item_search_result_adapter_text);
        ReglexUtil.SearchResult r = getItem(position).getData();
        // Chapter indexes start at 0, so index 0 is shown as 第1章.
        chapter.setText("第" + (r.getChapterIndex() + 1) + "章");
        String t = r.getText() == null ? "" : r.getText();
        SpannableString span = new SpannableString(t);
        String kw = r.getKeyword();
        // A null or empty keyword leaves the text uncoloured; an empty keyword would otherwise
        // match at the same index forever and never advance the loop.
        if (kw != null && kw.length() > 0) {
            // The match is case sensitive, and each search resumes after the previous match, so
            // hits never overlap: in "aaaa" the keyword "aa" is coloured at 0 and 2.
            int i = t.indexOf(kw);
            while (i >= 0) {
                span.setSpan(new ForegroundColorSpan(0xffff5a5a), i, i + kw.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                i = t.indexOf(kw, i + kw.length());
            }
        }
        text.setText(span);
        return convertView;
    }
}
