// Replaces the in-house com.core.sdk framework: the base fragment (layout with action bar, bus receiver, message handler, injection).
package com.core.sdk.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * onCreate injects @Inject fields and registers the fragment on the bus under its class Location
 * (until onDestroy). onCreateView returns mGlobalView, a vertical LinearLayout with the action bar
 * (when onActionBarCreate() gives one, bound to inflateActionBarView()) and the getContentView()
 * layout; initViews() runs at the end of onCreateView, so onViewCreated sees every view.
 */
public abstract class BaseFragment extends Fragment implements OwnMessages {

    /** Called when a retry/error view is to be added; returns whether it was added. */
    public interface AddRetryViewHandler extends BaseActivity.AddRetryViewHandler {
    }

    protected String tag = getClass().getSimpleName();
    protected ViewGroup mGlobalView;
    protected ProgressDialog progressDialog;
    protected boolean viewReady;

    private ActionBarMenu actionBarMenu;
    private volatile boolean selfDestroyed;

    private final Handler handler = OwnMessages.newHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context ctx = getActivity() != null ? getActivity() : getContext();
        InjectUtil.injectMembers(ctx, this);
        MessageCenter.register(getLocation(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mGlobalView = root;
        actionBarMenu = onActionBarCreate();
        BaseActivity.fill(root, actionBarMenu == null ? null
                : actionBarMenu.bind(getActivity(), inflateActionBarView(), v -> onGoBack(), this::onActionBarClick), inflater, getContentView());
        initViews();
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewReady = true;
    }

    @Override
    public void onDestroyView() {
        viewReady = false;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        selfDestroyed = true;
        closeProgressDialog();
        handler.removeCallbacksAndMessages(null);
        MessageCenter.unregister(this);
        super.onDestroy();
    }

    /** Layout id of the fragment's content (0: none). */
    protected abstract int getContentView();

    /** Hook called at the end of onCreateView. */
    protected void initViews() {
    }

    /** The fragment's action bar; null (the default) means none. */
    protected ActionBarMenu onActionBarCreate() {
        return null;
    }

    /** The view the action bar is built into (null: a plain row). */
    protected View inflateActionBarView() {
        return null;
    }

    public ActionBarMenu getActionBarMenu() {
        return actionBarMenu;
    }

    public void onActionBarClick(View view) {
    }

    protected void onGoBack() {
        Activity a = getActivity();
        if (a != null) {
            a.onBackPressed();
        }
    }

    public ViewGroup getGlobalView() {
        return mGlobalView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T find(int id) {
        return mGlobalView == null ? null : (T) mGlobalView.findViewById(id);
    }

    public static Location findLocation(Class<?> cls) {
        return new Location(cls.getName());
    }

    public Location getLocation() {
        return findLocation(getClass());
    }

    public boolean isSelfDestoryed() {
        return selfDestroyed;
    }

    /** True while the fragment is resumed, shown and visible to the user. */
    public boolean isPageVisible() {
        return isResumed() && !isHidden() && getUserVisibleHint() && viewReady;
    }

    @Override
    public Handler messageHandler() {
        return handler;
    }

    public AlertDialog showProgressDialog(String message) {
        closeProgressDialog();
        Activity a = getActivity();
        if (a == null || selfDestroyed) {
            return null;
        }
        progressDialog = (ProgressDialog) BaseActivity.showProgressDialog(a, message);
        return progressDialog;
    }

    public void closeProgressDialog() {
        BaseActivity.dismiss(progressDialog);
        progressDialog = null;
    }
}
