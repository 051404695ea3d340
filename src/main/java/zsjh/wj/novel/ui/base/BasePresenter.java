/*
 * Keeps the view between attachView and detachView, and collects Rx subscriptions so detachView
 * can dispose them together.
 */
package zsjh.wj.novel.ui.base;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Holds the attached view and the presenter's Rx subscriptions.
 */
public abstract class BasePresenter<T> implements BaseContract.Presenter<T> {
    protected T view;
    private CompositeDisposable disposables;

    @Override
    public void attachView(T view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        // After detach, view is null, so results arriving later must check it before use.
        view = null;
        detach();
    }

    public void detach() {
        onDestroy();
    }

    public void onDestroy() {
        if (disposables != null) {
            disposables.dispose();
            // Resetting to null lets a later addDisposable start a new composite; a disposed
            // composite would dispose whatever is added to it.
            disposables = null;
        }
    }

    protected void addDisposable(Disposable disposable) {
        if (disposables == null) {
            disposables = new CompositeDisposable();
        }
        disposables.add(disposable);
    }
}
