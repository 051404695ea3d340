package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;
import java.io.Serializable;

/**
 * A thin divider of the reader settings list (between rows).
 */
public class SettingLineItemS implements Serializable, AdapterEntity {
}
