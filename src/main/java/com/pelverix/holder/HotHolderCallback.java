package com.pelverix.holder;

import android.view.View;

import com.pelverix.model.HotModelByTag;

/**
 * Told when a tag cell of a featured row (HotHolder10) is tapped.
 */
public interface HotHolderCallback {

    void onItemClick(View view, int position, HotModelByTag tag);
}
