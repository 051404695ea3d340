package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;
import java.io.Serializable;

/**
 * The "no discussion yet" row of the chapter discussion list.
 */
public class ChapterDiscussEmptyItem implements Serializable, AdapterEntity {
}
