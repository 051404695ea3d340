package zsjh.wj.novel.ui.base;

/**
 * The ListView adapter under the name the chapter-category adapter uses.
 */
public abstract class BaseListAdapter<T> extends BaseListViewAdapter<T> {
}
