package app.novel.ui.adapter.holder;

/**
 * A selectable string chip of SelectableStringAdapter: the tag chip with setSelectedStyle.
 */
public class SelectableStringHolder extends LikeTagHolder2 {
}
