/*
 * Base fragment that ties each view lifecycle to ChannelManager registration and to action bar
 * styling. It also offers reusable overlays: a retry view and an empty-data view. Each overlay is
 * inflated once per fragment, cached in a field and attached to a caller's ViewGroup in a way that
 * depends on the container type. Tapping retry detaches the error view before calling onRetry, so
 * a subclass can show it again from there. A top-bar-changed event repaints the action bar
 * background on the UI thread. Permission, account and book-shelf-event helpers round out the
 * class.
 */
package com.pelverix.base;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelverix.util.ChannelManager;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.BaseFragment;
import com.core.sdk.core.UITask;
import com.core.sdk.dialog.ProxyOnClickListener;
import com.core.sdk.utils.NetworkUtil;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.account.AccountUtils;
import com.pelverix.fragment.BookShelfFragment;
import com.pelverix.service.SettingService;
import com.pelverix.util.ThemeUtil;
import com.pelverix.util.UserUtil;

/**
 * 基础Fragment
 */
public abstract class SuperFragment extends BaseFragment {

    /**
     * Inflated once by createRetryView and reused; whether it currently has a parent tells if it
     * is on screen (see isRetryViewDetached).
     */
    private volatile View errorView;
    /**
     * Set together with errorView, so it stays null until createRetryView runs; until then
     * setErrorMessage has no effect.
     */
    private volatile TextView errorMessageView;
    private volatile View retryButton;

    /**
     * True from onDestroyView until the next onViewCreated, so a fragment whose view is rebuilt
     * from the back stack is live again.
     */
    protected boolean destroyed = false;

    /**
     * Always the opposite of destroyed; both flags are set in onViewCreated and onDestroyView.
     */
    protected volatile boolean viewActive = false;

    /**
     * Null until initInflater is called; subclasses must call that first.
     */
    protected LayoutInflater inflater = null;

    /**
     * Cleared by dismissPopupWindow whether or not the window was showing.
     */
    protected PopupWindow popupWindow = null;

    /**
     * Lazily inflated by createEmptyView and then reused by every empty-view method.
     */
    private View emptyView = null;

    /**
     * Static, so it is shared by all fragments: the 10 dip conversion is computed once, from the
     * first activity that needs it, and 0 means not yet computed.
     */
    private static int paddingDp = 0;

    public SuperFragment() {
        super();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Runs after super so the base class has built the view; the flags are reset first, then the
     * global view is registered and the action bar is styled.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        destroyed = false;
        viewActive = true;
        ChannelManager.getInstance().registerView(this.getGlobalView());
        setupActionBarMenu(getActionBarMenu());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters the same global view that onViewCreated registered; the two calls must stay
        // paired.
        ChannelManager.getInstance().unregisterView(this.getGlobalView());
        destroyed = true;
        viewActive = false;
    }

    @Override
    protected View inflateActionBarView() {
        // Inflated with a null parent, so layout params on the XML root apply only once the base
        // class attaches the view.
        return LayoutInflater.from(getActivity()).inflate(
                R.layout.layout_actionbar_new, null);
    }

    /**
     * execute check permission
     *
     * @param requestCode
     * @param message
     * @param permission
     */
    protected void requestPermissionWithRationale(int requestCode,
                                                  String message, final String[] permission) {
        // Runtime permissions only exist from Android M, so below it this does nothing and no
        // result callback follows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Copied into a final local so the anonymous dialog callback can capture it.
            final int req = requestCode;
            // Only the first permission decides whether the rationale dialog is shown; an empty
            // array throws here.
            if (shouldShowRequestPermissionRationale(permission[0])) {
                SupperActivity.showConfirmDialog(getActivity(), "提示", message,
                        null, new ProxyOnClickListener.DialogCallBack() {
                            @Override
                            public void onOK(Bundle args) {
                                // The permission is requested only after the user confirms;
                                // cancelling leaves it unrequested and no result arrives.
                                requestPermissions(permission, req);
                            }

                            @Override
                            public void onCancel(Bundle args) {
                            }
                        }, "取消", "去授权");
            } else {
                requestPermissions(permission, req);
            }
        }
    }

    protected boolean hasPermission(String permission) {
        // Goes through ContextCompat, so it can be called on any API level; it needs an attached
        // activity.
        return ContextCompat.checkSelfPermission(getActivity(), permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * A custom top view takes priority and receives only the background colour; otherwise the
     * default menu is fully styled.
     */
    private void setupActionBarMenu(ActionBarMenu actionBarMenu) {

        if (getCustomTopView() != null) {
            setActionBarBackground(getCustomTopView());
        } else if (actionBarMenu != null) {

            // An icon of 0 or less hides the icon view; INVISIBLE keeps its space so the title
            // does not shift. Any positive icon is replaced by the fixed white back arrow.
            if (actionBarMenu.getIcon() <= 0) {
                actionBarMenu.getIconView().setVisibility(View.INVISIBLE);
            } else {
                ImageView leftIconView = actionBarMenu.getIconView();
                if (leftIconView != null) {
                    leftIconView.setVisibility(View.VISIBLE);
                    leftIconView.setImageResource(R.drawable.back_arrow_ffffff);
                    if (paddingDp == 0) {
                        paddingDp = ScreenUtil.dip2px(getActivity(), 10);
                    }
                    leftIconView.setPadding(0, paddingDp, 0, paddingDp);
                    leftIconView.setColorFilter(ThemeUtil.getIconTint());
                }
            }

            // 标题字体颜色
            actionBarMenu.getTitleView().setTextColor(
                    getResources().getColor(R.color.col_565656));
            // 标题字体大小
            actionBarMenu.getTitleView().setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                    18);
            // 返回按钮背景
            actionBarMenu.getLeftLayout().setBackgroundResource(
                    R.drawable.sl_back_bg);
            // The background is applied only when the menu exposes its view group.
            ViewGroup viewGroup = actionBarMenu.getViewGroup();
            if (viewGroup != null) {
                setActionBarBackground(viewGroup);
            }
        }
    }

    protected void initInflater() {
        // Created once and reused; this needs getActivity() to be non-null when first called.
        if (inflater == null) {
            inflater = (LayoutInflater) getActivity().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
        }
    }

    protected void dismissPopupWindow() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        // The reference is dropped even when the window was not showing, so the next popup starts
        // fresh.
        popupWindow = null;
    }


    /**
     * Returns true only when AccountUtils yields at least one account; any exception, including a
     * null activity after detach, is printed and gives false.
     */
    protected boolean hasAccount() {
        boolean has = false;
        try {
            AccountManager am = AccountManager.get(getActivity().getApplicationContext());
            Account[] accounts = AccountUtils.getAccounts(am);
            Account account = (accounts == null || accounts.length <= 0) ? null : accounts[0];
            return account != null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return has;
    }


    protected final void sendBookShelfEvent() {
        // The event is addressed to wherever findLocation places BookShelfFragment, with
        // SettingService.EVENT_BOOK_SHELF as its type.
        BaseEvent baseEvent = new BaseEvent(
                findLocation(BookShelfFragment.class),
                SettingService.EVENT_BOOK_SHELF);
        this.sendEvent(baseEvent);
    }

    /**
     * 添加错误页面
     *
     * @param parentView
     * @param childView
     * @param exception  错误信息
     * @param handler    错误处理
     * @return
     */
    public final boolean addRetryView(ViewGroup parentView, View childView,
                                      Exception exception, AddRetryViewHandler handler) {
        // Result is false when either view is null, or whatever the handler returns; without a
        // handler, adding always counts as success.
        boolean result = true;
        if (childView != null && parentView != null) {
            if (handler != null) {
                result = handler.addRetryView(parentView, childView, exception);
            } else if (parentView instanceof LinearLayout) {
                // A LinearLayout gets the child at index 0 so it sits above existing children;
                // other containers append it.
                parentView.addView(childView, 0, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            } else {
                parentView.addView(childView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }

            // The parent is forced visible even when the handler reported failure.
            if (parentView.getVisibility() != View.VISIBLE) {
                parentView.setVisibility(View.VISIBLE);
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * 显示或添加重试View
     *
     * @param
     */
    public final void showRetryView(Exception e) {
        // Uses mGlobalView, so the root must be a LinearLayout, RelativeLayout or FrameLayout, or
        // the call throws.
        showRetryView(mGlobalView, e);
    }

    /**
     * 显示或添加重试View
     *
     * @param viewGroup
     */
    public final boolean showRetryView(ViewGroup viewGroup, Exception e) {

        // Index 0 puts the error view first when the container is a LinearLayout.
        return this.showRetryView(viewGroup, e, 0);
    }


    public final boolean showRetryView(ViewGroup viewGroup, Exception e,
                                       int index) {
        // A view can have only one parent, so the cached error view is detached first; re-adding
        // an attached view would throw. Detaching also hides the old parent.
        if (errorView != null
                && (ViewGroup) errorView.getParent() != null) {
            removeRetryView();
        }
        if (errorView == null) {
            createRetryView();
        }
        updateErrorMessage(e);
        // The index matters only for LinearLayout; RelativeLayout and FrameLayout append the error
        // view on top of their children.
        if (viewGroup instanceof LinearLayout) {
            viewGroup.addView(errorView, index, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        } else if (viewGroup instanceof RelativeLayout) {
            viewGroup.addView(errorView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        } else if (viewGroup instanceof FrameLayout) {
            viewGroup.addView(errorView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            // Any other container type, such as a ScrollView, is rejected.
            throw new RuntimeException("not support "
                    + viewGroup.getClass().getSimpleName());
        }

        // Needed because removeRetryView sets the parent to GONE, which would otherwise hide a
        // reused container.
        if (viewGroup.getVisibility() != View.VISIBLE) {
            viewGroup.setVisibility(View.VISIBLE);
        }
        return true;
    }

    public final void removeRetryView() {
        if (errorView != null) {
            ViewGroup viewGroup = (ViewGroup) errorView.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(errorView);
                // The whole container is hidden, not just the error view, so the error view should
                // live in its own container.
                viewGroup.setVisibility(View.GONE);
            }
        }
    }

    public final boolean isRetryViewDetached() {
        // True both when the view was never created and when it exists but is not attached.
        return errorView == null || errorView.getParent() == null;
    }

    private void hideRetryButton() {
        if (retryButton != null) {
            retryButton.setVisibility(View.GONE);
        }
    }

    private void showRetryButton() {
        if (retryButton != null) {
            retryButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Inflates and wires the error view only on the first call; later calls just make it visible
     * again.
     */
    protected View createRetryView() {
        if (errorView == null) {
            errorView = LayoutInflater.from(getActivity()).inflate(
                    R.layout.layout_error_on_retry_view, null);
            retryButton = errorView
                    .findViewById(R.id.layout_error_on_retry_view_btn_ok);
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The view is removed before onRetry so a reload that fails can call
                    // showRetryView again. Exceptions from onRetry are printed, so a tap cannot
                    // crash the screen.
                    try {
                        removeRetryView();
                        onRetry();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            errorMessageView = (TextView) errorView
                    .findViewById(R.id.layout_error_on_retry_view_err_msg);
        }
        if (errorView.getVisibility() != View.VISIBLE) {
            errorView.setVisibility(View.VISIBLE);
        }
        return errorView;
    }

    public final View getRetryView() {
        if (errorView == null) {
            createRetryView();
        }
        return errorView;
    }

    /**
     * No-op hook; subclasses override it to reload after the retry button is tapped.
     */
    protected void onRetry() {
    }

    public final void setErrorMessage(String errorMessage) {
        if (errorMessageView != null) {
            errorMessageView.setText(errorMessage);
        }
    }

    private void updateErrorMessage(Exception e) {
        if (errorMessageView != null) {
            // The message depends on current connectivity: offline shows the no-network text,
            // online shows the generic try-later text.
            boolean ava = NetworkUtil.isAvailable(SupperApplication
                    .getInstance());
            if (!ava) {
                setErrorMessage("网络无法连接");
            } else {
                setErrorMessage("加载失败，请稍后再试！");
            }
        }
    }

    public final void showEmptyView() {
        // Goes through addEmptyView, so a root that is neither a LinearLayout nor a RelativeLayout
        // is silently left without the view.
        addEmptyView(mGlobalView);
    }

    /**
     * Returns true only when this call attached the view. It returns false when the view is
     * already attached or the container is any other type, FrameLayout included.
     */
    public final boolean addEmptyView(ViewGroup vg) {
        Boolean result = false;
        if (emptyView == null
                || (ViewGroup) emptyView.getParent() == null) {
            if (emptyView == null) {
                createEmptyView();
            }
            if (vg instanceof LinearLayout) {
                vg.addView(emptyView, 0, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                result = true;
            } else if (vg instanceof RelativeLayout) {
                vg.addView(emptyView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                result = true;
            }
        }
        return result;
    }

    /**
     * Unlike removeRetryView, this leaves the parent's visibility alone.
     */
    public final void removeEmptyView() {
        if (emptyView != null) {
            ViewGroup vg = (ViewGroup) emptyView.getParent();
            if (vg != null) {
                vg.removeView(emptyView);
            }
        }
    }


    /**
     * Only fills the two text views and does not attach anything; the caller must add the returned
     * view or call addEmptyView.
     */
    protected View showEmptyMessage(String title, String desc) {
        if (emptyView == null) {
            createEmptyView();
        }
        TextView tv_without_data_msg = (TextView) emptyView.findViewById(R.id.tv_without_data_msg);
        TextView tv_with_out_data_desc = (TextView) emptyView.findViewById(R.id.tv_with_out_data_desc);
        tv_without_data_msg.setText(title);
        tv_with_out_data_desc.setText(desc);
        return emptyView;
    }


    protected View showEmptyView(int iconRes, String title, String desc, boolean isHighLight) {
        if (emptyView == null) {
            createEmptyView();
        }

        LinearLayout layout_root = (LinearLayout) emptyView.findViewById(R.id.tv_without_root_layout);
        ImageView tv_without_data_img = (ImageView) emptyView.findViewById(R.id.tv_without_data_img);
        TextView tv_without_data_msg = (TextView) emptyView.findViewById(R.id.tv_without_data_msg);
        TextView tv_with_out_data_desc = (TextView) emptyView.findViewById(R.id.tv_with_out_data_desc);

        tv_without_data_img.setImageResource(iconRes);
        // A null or empty title or description hides its text view, so passing just one string
        // shows only that line.
        if (StringUtil.isEmpty(title)) {
            tv_without_data_msg.setVisibility(View.GONE);
        } else {
            tv_without_data_msg.setVisibility(View.VISIBLE);
            tv_without_data_msg.setText(title);
        }
        if (StringUtil.isEmpty(desc)) {
            tv_with_out_data_desc.setVisibility(View.GONE);
        } else {
            tv_with_out_data_desc.setVisibility(View.VISIBLE);
            tv_with_out_data_desc.setText(desc);
        }

        // Night mode holds when ChannelManager reports exactly the string "night".
        boolean isNightMode = ChannelManager.getInstance().getMode()
                .equals("night");

        // Dark colours apply only when highlighting is requested and night mode is on; every other
        // case gets a white background and light-blue text.
        if (isHighLight && isNightMode) {

            layout_root.setBackgroundColor(
                    getResources().
                            getColor(R.color.col_101418));
            int tipColor = getResources().getColor(R.color.col_1c232c);


            tv_without_data_msg.setTextColor(tipColor);
            tv_with_out_data_desc.setTextColor(tipColor);
        } else {
            layout_root.setBackgroundColor(
                    getResources().
                            getColor(R.color.white));
            int tipColor = getResources().getColor(R.color.col_a8cdff);
            tv_without_data_msg.setTextColor(tipColor);
            tv_with_out_data_desc.setTextColor(tipColor);
        }
        return emptyView;
    }

    protected View createEmptyView() {
        // Idempotent, so every caller shares one cached instance per fragment.
        if (emptyView != null) {
            return emptyView;
        }
        emptyView = LayoutInflater.from(getActivity()).inflate(
                R.layout.layout_with_out_data, null);
        return emptyView;
    }

    @Override
    public void executeEvent(BaseEvent e) {
        super.executeEvent(e);
        int event = e.getWhat();
        if (event == SettingService.EVENT_TOP_BAR_CHANGED) {
            // Posted through postRunOnUi so the action bar view is changed on the UI thread,
            // whichever thread delivered the event.
            this.postRunOnUi(new UITask() {
                @Override
                public void run() {
                    ActionBarMenu actionBarMenu = getActionBarMenu();
                    if (actionBarMenu != null) {
                        ViewGroup viewGroup = actionBarMenu.getViewGroup();
                        setActionBarBackground(viewGroup);
                    }
                }
            });
        }

    }

    /**
     * Subclasses return their own top bar here; only its background is then set, and the default
     * menu styling is skipped.
     */
    protected View getCustomTopView() {
        return null;
    }

    /**
     * Static so activities and other classes can reuse it. A null view, or -1 from UserUtil,
     * leaves the background unchanged.
     */
    public static void setActionBarBackground(View vg) {
        if (vg != null) {
            int color = UserUtil.getBackgroundColor();
            if (color != -1) {
                vg.setBackgroundColor(color);
            }
        }
    }

}
