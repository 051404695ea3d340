// Replaces the in-house com.core.sdk framework: the base screen (layout with action bar, bus receiver, message handler, injection).
package com.core.sdk.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.core.sdk.event.NetWorkEvent;
import com.core.sdk.utils.NetworkUtil;

/**
 * onCreate builds the screen before it returns: injects @Inject fields, registers the screen on
 * the bus under getLocation() (its class name), and sets as content view a vertical LinearLayout
 * (mGlobalView) holding the action bar (when onActionBarCreate() gives one, bound to
 * inflateActionBarView()) at index 0 and the getContentView() layout after it; then it calls
 * initViews(). Events for this Location (or Location.any) arrive at executeEvent on the main
 * thread; sendMessage/sendEmptyMessage(Delayed) arrive at executeMessage.
 */
public abstract class BaseActivity extends FragmentActivity implements OwnMessages, roboguice.util.RoboContext {

    /** RoboGuice's per-context scope, which the app's tasks (RoboAsyncTask) need. */
    private final java.util.Map<com.google.inject.Key<?>, Object> scopedObjects = new java.util.HashMap<com.google.inject.Key<?>, Object>();

    @Override
    public java.util.Map<com.google.inject.Key<?>, Object> getScopedObjectMap() {
        return scopedObjects;
    }

    /** Called when a retry/error view is to be added; returns whether it was added. */
    public interface AddRetryViewHandler {
        boolean addRetryView(ViewGroup parent, View retryView, Exception e);
    }

    private static BaseApplication fallbackApplication;

    protected String tag = getClass().getSimpleName();
    protected final String TAG = tag;
    protected ViewGroup mGlobalView;
    protected LayoutInflater inflater;
    protected AlertDialog progressDialog;

    private ActionBarMenu actionBarMenu;
    private volatile boolean selfDestroyed;
    private BroadcastReceiver networkReceiver;
    private Boolean lastNetworkAvailable;

    private final Handler handler = OwnMessages.newHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflater = LayoutInflater.from(this);
        InjectUtil.injectMembers(this, this);
        BaseApplication.addActivity(this);
        BaseApplication.rememberContext(this);
        MessageCenter.register(getLocation(), this);
        setContentView(buildGlobalView());
        initViews();
        registerNetworkReceiver();
    }

    /** Builds mGlobalView: the action bar, then the content layout. */
    protected ViewGroup buildGlobalView() {
        LinearLayout root = new LinearLayout(this);
        mGlobalView = root;
        actionBarMenu = onActionBarCreate();
        fill(root, actionBarMenu == null ? null
                : actionBarMenu.bind(this, inflateActionBarView(), v -> onGoBack(), this::onActionBarClick), inflater, getContentView());
        return root;
    }

    /** Makes root vertical and fills it: the bar (when there is one), then the layout. */
    static void fill(LinearLayout root, View bar, LayoutInflater inflater, int layout) {
        root.setOrientation(LinearLayout.VERTICAL);
        if (bar != null) {
            root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        if (layout > 0) {
            root.addView(inflater.inflate(layout, root, false), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        }
    }

    /** Layout id of the screen's content (0: none). */
    protected int getContentView() {
        return 0;
    }

    /** The screen's action bar; null (the default) means none. */
    protected ActionBarMenu onActionBarCreate() {
        return null;
    }

    /** The view the action bar is built into (null: a plain row). */
    protected View inflateActionBarView() {
        return null;
    }

    /** Hook called in onCreate once the content is set: bind views here. */
    protected void initViews() {
    }

    public ActionBarMenu getActionBarMenu() {
        return actionBarMenu;
    }

    /** A click on a clickable action-bar item (the view given to its ItemView). */
    public void onActionBarClick(View view) {
    }

    /** A click on the back area of the action bar; finishes the screen. */
    protected void onGoBack() {
        finish();
    }

    public ViewGroup getGlobalView() {
        return mGlobalView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T find(int id) {
        return (T) findViewById(id);
    }

    public static Location findLocation(Class<?> cls) {
        return new Location(cls.getName());
    }

    public Location getLocation() {
        return findLocation(getClass());
    }

    public BaseApplication getBaseApplication() {
        if (getApplication() instanceof BaseApplication) {
            return (BaseApplication) getApplication();
        }
        synchronized (BaseActivity.class) {
            if (fallbackApplication == null) {
                fallbackApplication = new BaseApplication();
            }
            return fallbackApplication;
        }
    }

    public boolean isSelfDestoryed() {
        return selfDestroyed;
    }

    /** Throws when called off the main thread. */
    public void checkRunOnUI() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("must run on the UI thread");
        }
    }

    /** Calls back once the view has been laid out with a size. */
    public void calcViewSize(final View view, final OnViewSizeConfirmed callback) {
        if (view == null || callback == null) {
            return;
        }
        if (view.getWidth() > 0 || view.getHeight() > 0) {
            callback.onViewSizeConfirmed(view, view.getWidth(), view.getHeight());
            return;
        }
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (view.getWidth() > 0 || view.getHeight() > 0) {
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    callback.onViewSizeConfirmed(view, view.getWidth(), view.getHeight());
                }
            }
        });
    }

    // ---- events and messages ----

    @Override
    public void executeEvent(BaseEvent event) {
        if (event instanceof NetWorkEvent) {
            onNetworkStateChanged((NetWorkEvent) event);
        }
    }

    @Override
    public Handler messageHandler() {
        return handler;
    }

    /** Called on the main thread when connectivity changes. */
    protected void onNetworkStateChanged(NetWorkEvent event) {
    }

    /** Lets a screen handle an error itself; true means handled. The default handles nothing. */
    public boolean processException(Throwable e) {
        LogUtil.e(tag, "exception", e);
        return false;
    }

    /** Runs the screen's set-up again. */
    protected void reload() {
    }

    private void registerNetworkReceiver() {
        networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean available = NetworkUtil.isAvailable(context);
                if (lastNetworkAvailable != null && lastNetworkAvailable == available) {
                    return;
                }
                boolean first = lastNetworkAvailable == null;
                lastNetworkAvailable = available;
                if (!first) {
                    onNetworkStateChanged(new NetWorkEvent(getLocation(), NetworkUtil.getNetWorkType(context)));
                }
            }
        };
        try {
            registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        } catch (Exception e) {
            networkReceiver = null;
        }
    }

    // ---- dialogs ----

    /** A modal dialog with a spinner and the message. */
    public static AlertDialog showProgressDialog(Activity activity, String message) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        ProgressDialog d = new ProgressDialog(activity);
        d.setMessage(message);
        d.setIndeterminate(true);
        d.setCancelable(false);
        d.setCanceledOnTouchOutside(false);
        d.show();
        return d;
    }

    protected AlertDialog showProgressDialog(String message) {
        closeProgressDialog();
        if (selfDestroyed) {
            return null;
        }
        progressDialog = showProgressDialog(this, message);
        return progressDialog;
    }

    /** Same as showProgressDialog(String), darker for the night theme. */
    protected AlertDialog showProgressDialog(String message, boolean night) {
        AlertDialog d = showProgressDialog(message);
        if (d != null && night && d.getWindow() != null) {
            d.getWindow().setDimAmount(0.8f);
        }
        return d;
    }

    protected void closeProgressDialog() {
        dismiss(progressDialog);
        progressDialog = null;
    }

    static void dismiss(android.app.Dialog d) {
        try {
            if (d != null) {
                d.dismiss();
            }
        } catch (Exception ignored) {
        }
    }

    /** Tells the user the network is off, with a button to the network settings. */
    public AlertDialog showNetWorkDialog(String title, String message) {
        if (isFinishing()) {
            return null;
        }
        return new AlertDialog.Builder(this).setTitle(title).setMessage(message)
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                        } catch (Exception ignored) {
                        }
                    }
                })
                .setNegativeButton("取消", null).show();
    }

    /** Finishes every screen of the app. */
    public static void exit() {
        BaseApplication.finishAllActivities();
    }

    @Override
    protected void onDestroy() {
        selfDestroyed = true;
        closeProgressDialog();
        handler.removeCallbacksAndMessages(null);
        MessageCenter.unregister(this);
        BaseApplication.removeActivity(this);
        if (networkReceiver != null) {
            try {
                unregisterReceiver(networkReceiver);
            } catch (Exception ignored) {
            }
            networkReceiver = null;
        }
        super.onDestroy();
    }
}
