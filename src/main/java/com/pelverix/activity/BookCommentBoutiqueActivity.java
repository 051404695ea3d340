/*
 * Shows a single BookClubCommentFragment in the act_hot container and passes ORDER_HOT through the
 * fragment's arguments, so the list is loaded in that order.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.core.sdk.core.ActionBarMenu;
import com.pelverix.R;
import com.pelverix.adapter.FragmentBookClubSpecialAdapterNew;
import com.pelverix.base.SupperActivity;
import com.pelverix.fragment.BookClubCommentFragment;

/**
 * Boutique book reviews: the book club's reviews, most liked first.
 */
public class BookCommentBoutiqueActivity extends SupperActivity {

    /**
     * Order code stored under FragmentBookClubSpecialAdapterNew.ARG_ORDER, where the fragment
     * reads it from its arguments.
     */
    private static final int ORDER_HOT = 1;

    public static Intent createIntent(Context context) {
        return new Intent(context, BookCommentBoutiqueActivity.class);
    }

    @Override
    protected int getContentView() {
        return R.layout.act_hot;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("精品书评");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a first creation: after a restore the fragment manager re-adds the saved
        // fragment, and adding another would stack a second copy.
        if (savedInstanceState == null) {
            BookClubCommentFragment f = new BookClubCommentFragment();
            Bundle args = new Bundle();
            args.putInt(FragmentBookClubSpecialAdapterNew.ARG_ORDER, ORDER_HOT);
            f.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.act_hot_container, f).commit();
        }
    }
}
