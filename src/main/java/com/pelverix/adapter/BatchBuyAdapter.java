/*
 * Binds each batch-purchase row from its item. The label comes from the row data, and the check
 * box and VIP discount mark come from the CheckState; both are off when the state is null.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.holder.CheckState;
import com.pelverix.model.BatchBuyItem;

/**
 * Chapter counts offered for a batch purchase ("后10章", "后40章", custom), one checked; a row may show the VIP discount mark.
 */
public class BatchBuyAdapter extends ListAdapterBase<BatchBuyItem, CheckState> {

    public BatchBuyAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows skip inflation, so the label, check box and mark are all set below on
        // every call and no earlier row's values remain.
        if (convertView == null) {
            convertView = inflate(R.layout.item_batch_buy_adapter, parent);
        }
        TextView label = (TextView) convertView.findViewById(R.id.item_batch_buy_adapter_label);
        TextView vipOff = (TextView) convertView.findViewById(R.id.item_batch_buy_adapter_vip_off);
        CheckBox check = (CheckBox) convertView.findViewById(R.id.item_batch_buy_adapter_check);
        label.setText(getItem(position).getData().getLabel());
        CheckState state = getItem(position).getState();
        check.setChecked(state != null && state.isChecked());
        vipOff.setVisibility(state != null && state.isShowVipOff() ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
