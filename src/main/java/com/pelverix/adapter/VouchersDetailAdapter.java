/*
 * Binds each entry's VouchersDetailInfo to a source, time and count row, inflating the layout only
 * when the list has no View to recycle. Every entry's data must be a VouchersDetailInfo, because
 * it is cast without a check.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.core.sdk.ui.adapter.AdapterEntity;
import com.pelverix.R;
import com.pelverix.model.VouchersDetailInfo;

/**
 * The vouchers of one day: source, time and count.
 */
public class VouchersDetailAdapter extends ListAdapterBase<AdapterEntity, Object> {

    public VouchersDetailAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflate(R.layout.item_vouchers_detail_adapter, parent);
        }
        TextView source = (TextView) convertView.findViewById(R.id.item_vouchers_detail_adapter_source);
        TextView time = (TextView) convertView.findViewById(R.id.item_vouchers_detail_adapter_time);
        TextView coupon = (TextView) convertView.findViewById(R.id.item_vouchers_detail_adapter_coupon);
        VouchersDetailInfo v = (VouchersDetailInfo) getItem(position).getData();
        source.setText(v.getSource() == null ? "" : v.getSource());
        time.setText(v.getTime() == null ? "" : v.getTime());
        // The count always gets a plus sign in front, so a count of 5 shows as +5.
        coupon.setText("+" + v.getCoupon());
        return convertView;
    }
}
