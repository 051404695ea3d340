/*
 * Shows each payment platform as a name and a checkbox. A PayType is the row data and a CheckState
 * decides the tick, so the screen marks the chosen platform by changing states and refreshing the
 * list.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.holder.CheckState;
import com.pelverix.model.PayType;

/**
 * Payment platforms of the recharge screen, one checked.
 */
public class PayTypeAdapter extends ListAdapterBase<PayType, CheckState> {

    public PayTypeAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflate(R.layout.item_pay_type_adapter, parent);
        }
        ImageView icon = (ImageView) convertView.findViewById(R.id.item_pay_type_adapter_icon);
        TextView name = (TextView) convertView.findViewById(R.id.item_pay_type_adapter_name);
        CheckBox check = (CheckBox) convertView.findViewById(R.id.item_pay_type_adapter_check);
        PayType type = getItem(position).getData();
        CheckState state = getItem(position).getState();
        // The icon view is hidden in every row; no image is loaded for a platform.
        icon.setVisibility(View.GONE);
        name.setText(type.getName());
        // A null state shows the platform unticked.
        check.setChecked(state != null && state.isChecked());
        return convertView;
    }
}
