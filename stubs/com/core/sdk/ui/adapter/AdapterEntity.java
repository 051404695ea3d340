// Replaces the in-house com.core.sdk framework: marker of a data object shown by a list adapter.
package com.core.sdk.ui.adapter;

public interface AdapterEntity {
}
