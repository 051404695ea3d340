package zsjh.wj.novel.ui.base;

/**
 * MVP contract shared by every screen. Presenters call showError/showLoadFailed/complete/showEmpty;
 * screens override whichever of the joined names below they were written against.
 */
public interface BaseContract {

    interface View {
        default void showError() {
            showLoadFailed();
        }

        default void showLoadFailed() {
            stopRefresh();
        }

        default void stopRefresh() {
            showRefreshComplete();
        }

        default void showRefreshComplete() {
            resetRefreshState();
        }

        default void resetRefreshState() {
        }

        default void showLoadingError() {
        }

        default void showEmpty() {
            onLoadEmpty();
        }

        default void onLoadEmpty() {
        }

        default void complete() {
            onLoadComplete();
        }

        default void onLoadStart() {
        }

        default void onLoadComplete() {
        }
    }

    interface Presenter<T> {
        void attachView(T view);

        void detachView();
    }
}
