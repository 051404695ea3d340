package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;
import java.io.Serializable;

/**
 * A thick divider of the reader settings list (between sections).
 */
public class SettingLineItemB implements Serializable, AdapterEntity {
}
