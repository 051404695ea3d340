/*
 * Creates and attaches the presenter before BaseActivity.onCreate, so every hook, loadData
 * included, can use mPresenter. In onDestroy it disposes the activity's Rx subscriptions and
 * detaches the presenter. A null presenter is allowed and simply skipped.
 */
package zsjh.wj.novel.ui.base;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Screen with a presenter. The presenter comes from createPresenter(), getPresenter() or
 * newPresenter() (one name per caller generation) and is attached before the hooks run.
 */
public abstract class BaseMVPActivity<P extends BaseContract.Presenter> extends BaseActivity {
    protected P mPresenter;
    private CompositeDisposable disposables;

    @SuppressWarnings("unchecked")
    protected P createPresenter() {
        // The cast is unchecked: a presenter of the wrong type passes here and fails only where it
        // is used as P.
        return (P) getPresenter();
    }

    protected BaseContract.Presenter getPresenter() {
        return newPresenter();
    }

    protected P newPresenter() {
        // By default this returns null, so a screen that overrides none of the three methods has
        // no presenter.
        return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mPresenter = createPresenter();
        if (mPresenter != null) {
            mPresenter.attachView(this);
        }
        super.onCreate(savedInstanceState);
    }

    protected void addDisposable(Disposable disposable) {
        if (disposables == null) {
            // Created on first use, so a screen that never subscribes never builds one.
            disposables = new CompositeDisposable();
        }
        disposables.add(disposable);
    }

    protected void setFullScreen(boolean fullScreen) {
        if (fullScreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /** Width in px offered to banner ads: the screen width. */
    protected int getAdWidth() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The activity's own subscriptions end here, and then the presenter is detached from its
        // view.
        if (disposables != null) {
            disposables.dispose();
        }
        if (mPresenter != null) {
            mPresenter.detachView();
        }
    }
}
