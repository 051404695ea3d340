/*
 * Binds each entry's VouchersInfo to its count, source, received date and expiry views, inflating
 * the layout only when no View can be recycled. Every entry's data must be a VouchersInfo, since
 * it is cast unchecked. A null source or date is shown as empty text.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.core.sdk.ui.adapter.AdapterEntity;
import com.pelverix.R;
import com.pelverix.model.VouchersInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The user's vouchers by day: count, source, date received and expiry date.
 */
public class VouchersAdapter extends ListAdapterBase<AdapterEntity, Object> {

    public VouchersAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflate(R.layout.item_vouchers_adapter, parent);
        }
        TextView coupon = (TextView) convertView.findViewById(R.id.item_vouchers_adapter_coupon);
        TextView source = (TextView) convertView.findViewById(R.id.item_vouchers_adapter_source);
        TextView date = (TextView) convertView.findViewById(R.id.item_vouchers_adapter_date);
        TextView endDate = (TextView) convertView.findViewById(R.id.item_vouchers_adapter_end_date);
        VouchersInfo v = (VouchersInfo) getItem(position).getData();
        coupon.setText(String.valueOf(v.getCoupon()));
        source.setText(v.getSource() == null ? "" : v.getSource());
        date.setText(v.getDate() == null ? "" : v.getDate());
        // getEndDate is read as epoch milliseconds, and 0 or less means no expiry. Hiding the view
        // in that case also clears any expiry line a recycled row kept from an earlier voucher.
        if (v.getEndDate() > 0) {
            endDate.setVisibility(View.VISIBLE);
            // The date is formatted in the device's default time zone, so the day shown can differ
            // between zones for the same millisecond value.
            endDate.setText("有效期至 " + new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(v.getEndDate())));
        } else {
            endDate.setVisibility(View.GONE);
        }
        return convertView;
    }
}
