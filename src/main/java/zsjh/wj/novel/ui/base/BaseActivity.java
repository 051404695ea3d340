/*
 * onCreate sets the content view and the ButterKnife binding before any hook, so every hook can
 * use bound fields; onDestroy releases the binding. A subclass may override either name of a step.
 * Overriding the outer name without calling super cuts off the inner one: an initViews override
 * without super means initView never runs.
 */
package zsjh.wj.novel.ui.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Screen template: inflates getLayoutId(), binds the views, then runs the hooks in order.
 * Several hook names stand for the same step (initData()/initData(Bundle), initView()/initViews(),
 * initListener()/bindEvent()/setListeners(), loadData()/loadBookData()); each default hands on
 * to the next name.
 */
public abstract class BaseActivity extends AppCompatActivity {
    private Unbinder binding;

    protected abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // Binding must follow setContentView, because the @BindView ids are searched in the
        // inflated layout.
        binding = ButterKnife.bind(this);
        restoreState(savedInstanceState);
        initData(savedInstanceState);
        // The first Toolbar found in the window, searching depth-first in child order, is the one
        // handed to initToolbar. With no Toolbar, that hook is skipped.
        Toolbar toolbar = findToolbar(getWindow().getDecorView());
        if (toolbar != null) {
            initToolbar(toolbar);
        }
        initViews();
        setListeners();
        bindRefreshEvent();
        // Data loading comes last, after the views and listeners have been set up.
        loadBookData();
    }

    private static Toolbar findToolbar(View view) {
        if (view instanceof Toolbar) {
            return (Toolbar) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                Toolbar found = findToolbar(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected void restoreState(Bundle savedInstanceState) {
    }

    protected void initData(Bundle savedInstanceState) {
        initData();
    }

    protected void initData() {
    }

    protected void initToolbar(Toolbar toolbar) {
    }

    protected void initViews() {
        initView();
    }

    protected void initView() {
    }

    protected void setListeners() {
        bindEvent();
    }

    protected void bindEvent() {
        initListener();
    }

    protected void initListener() {
    }

    protected void bindRefreshEvent() {
    }

    protected void loadBookData() {
        loadData();
    }

    protected void loadData() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinding sets the bound view fields to null, so code running after onDestroy sees null
        // views.
        binding.unbind();
    }
}
