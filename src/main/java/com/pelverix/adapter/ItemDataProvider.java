package com.pelverix.adapter;

import com.core.sdk.ui.adapter.AdapterEntity;

/**
 * An entity of a mixed list that tells which kind of row shows it.
 */
public interface ItemDataProvider extends AdapterEntity {

    ItemDataType getItemDataType();
}
