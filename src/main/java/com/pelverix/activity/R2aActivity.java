package com.pelverix.activity;

import android.view.View;
import android.widget.AdapterView;

import com.pelverix.base.SupperActivity;

public class R2aActivity extends SupperActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    @Override
    public void onClick(View v) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
}
