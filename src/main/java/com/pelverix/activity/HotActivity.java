/*
 * Shows the featured book page of one reading preference. The intent carries the hobby id and a
 * display name, and the name becomes the action-bar title. onCreate hands the id to a
 * BookHotFragment placed in the layout's container.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.core.sdk.core.ActionBarMenu;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.fragment.BookHotFragment;

/**
 * The featured page of one reading preference (hobby id and name), as a screen of its own.
 */
public class HotActivity extends SupperActivity {

    public static Intent createIntent(Context context, int hobbyId, String name) {
        Intent intent = new Intent(context, HotActivity.class);
        intent.putExtra("hobby", hobbyId);
        intent.putExtra("name", name);
        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_hot;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        String name = getIntent().getStringExtra("name");
        // A missing, empty or "-" name falls back to the generic featured title.
        return new ActionBarMenu(name == null || name.length() == 0 || "-".equals(name) ? "精选" : name);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the earlier fragment itself, so adding
        // another here would stack two copies.
        if (savedInstanceState == null) {
            BookHotFragment f = new BookHotFragment();
            Bundle args = new Bundle();
            args.putInt(BookHotFragment.ARG_HOBBY, getIntent().getIntExtra("hobby", 0));
            f.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.act_hot_container, f).commit();
        }
    }
}
