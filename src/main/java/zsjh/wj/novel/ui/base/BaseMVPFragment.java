/*
 * Makes a fresh presenter each time a view is created and attaches it before BaseFragment's hooks
 * run, so initView and initData can use mPresenter.
 */
package zsjh.wj.novel.ui.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

/**
 * Fragment with a presenter, attached before the view hooks run and detached with the view.
 */
public abstract class BaseMVPFragment<P extends BaseContract.Presenter> extends BaseFragment {
    protected P mPresenter;

    protected abstract P createPresenter();

    @SuppressWarnings("unchecked")
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        mPresenter = createPresenter();
        // attachView is called without a null check, so createPresenter must not return null.
        mPresenter.attachView(this);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mPresenter != null) {
            mPresenter.detachView();
        }
    }
}
