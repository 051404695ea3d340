// Stands in for familiarrecyclerview's OnLoadMoreListener: called when the list reaches its end.
package cn.iwgang.familiarrecyclerview.refresh;

public interface OnLoadMoreListener {
    void onLoadMore();
}
