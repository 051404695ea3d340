package zsjh.wj.novel.ui.adapter.holder;

import app.novel.ui.adapter.holder.BookshelfListHolder;

/**
 * The shelf row of CollBookAdapter2: the bookshelf list row.
 */
public class CollBookHolder extends BookshelfListHolder {
}
