/*
 * Turns each entry's purchase record into a row of four texts. Null strings become empty ones so
 * recycled rows never keep old text. The cost line is built from the gold amount plus an optional
 * voucher amount.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.core.sdk.ui.adapter.AdapterEntity;
import com.pelverix.R;
import com.pelverix.model.BuyRecord;

/**
 * Purchase records: book, chapter, time, and the gold and vouchers spent.
 */
public class BuyRecordAdapter extends ListAdapterBase<AdapterEntity, Object> {

    public BuyRecordAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflate(R.layout.item_buy_record_adapter, parent);
        }
        TextView bookTitle = (TextView) convertView.findViewById(R.id.item_buy_record_adapter_book_title);
        TextView chapterName = (TextView) convertView.findViewById(R.id.item_buy_record_adapter_chapter_name);
        TextView time = (TextView) convertView.findViewById(R.id.item_buy_record_adapter_time);
        TextView cost = (TextView) convertView.findViewById(R.id.item_buy_record_adapter_cost);
        BuyRecord r = (BuyRecord) getItem(position).getData();
        // Each null field becomes "" rather than being skipped, because setText on a reused row
        // must overwrite whatever the previous record left there.
        bookTitle.setText(r.getBookTitle() == null ? "" : r.getBookTitle());
        chapterName.setText(r.getChapterName() == null ? "" : r.getChapterName());
        time.setText(r.getTime() == null ? "" : r.getTime());
        // Gold is always printed, even when it is zero. Vouchers are added only when positive:
        // gold 30 with coupon 5 gives "30金币 + 5书券", while coupon 0 gives "30金币".
        StringBuilder sb = new StringBuilder();
        sb.append(r.getGold()).append("金币");
        if (r.getCoupon() > 0) {
            sb.append(" + ").append(r.getCoupon()).append("书券");
        }
        cost.setText(sb.toString());
        return convertView;
    }
}
