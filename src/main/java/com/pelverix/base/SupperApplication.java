package com.pelverix.base;

import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.core.sdk.core.BaseApplication;
import com.core.sdk.core.LogUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.soloader.SoLoader;
import com.pelverix.activity.MainActivity;
import com.pelverix.model.User;
import com.pelverix.service.SettingService;
import com.pelverix.util.ImageLoadUtil;
import com.pelverix.util.UserUtil;

import java.lang.ref.WeakReference;

import roboguice.RoboGuice;

/**
 * The program's Application: keeps the static context, screen size and channel, and on start sets up
 * RoboGuice (no annotation databases), Fresco, the image loader, the bottom tabs and SettingService.
 */
public class SupperApplication extends BaseApplication {

    private static final String CHANNEL_META = "UMENG_CHANNEL";
    private static final String DEFAULT_CHANNEL = "official";

    private static SupperApplication instance;
    private static String channel;
    private static WeakReference<MainActivity> mainActivity;
    private static volatile boolean ready;

    static {
        // Before any injector is made: the app ships no generated annotation databases.
        RoboGuice.setUseAnnotationDatabases(false);
    }

    @Override
    public void onCreate() {
        instance = this;
        super.onCreate();
        try {
            SoLoader.setInTestMode();
        } catch (Throwable e) {
            LogUtil.e("SupperApplication", "SoLoader: " + e);
        }
        try {
            // the build carries none of Fresco's native libraries: Java buffers and the Java transcoder
            Fresco.initialize(this, ImagePipelineConfig.newBuilder(this).setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                    .experiment().setNativeCodeDisabled(true).build());
        } catch (Throwable e) {
            LogUtil.e("SupperApplication", "Fresco: " + e);
        }
        ImageLoadUtil.loader();
        // the online parameters (the 辣眼睛 tab switch read by TabUtil.initTabs) are fetched once per start
        new zsjh.wj.novel.util.OnlineParameterRequest().initRequest();
        try {
            startService(new Intent(this, SettingService.class));
        } catch (Exception e) {
            LogUtil.e("SupperApplication", "SettingService: " + e);
        }
    }

    public static SupperApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    /** The distribution channel: the UMENG_CHANNEL meta-data of the manifest, else "official". */
    public static String getChannel() {
        if (channel == null) {
            String c = null;
            if (instance != null) {
                try {
                    ApplicationInfo ai = instance.getPackageManager()
                            .getApplicationInfo(instance.getPackageName(), PackageManager.GET_META_DATA);
                    Bundle meta = ai.metaData;
                    if (meta != null && meta.get(CHANNEL_META) != null) {
                        c = String.valueOf(meta.get(CHANNEL_META));
                    }
                } catch (Exception e) {
                    LogUtil.e("SupperApplication", "channel: " + e);
                }
            }
            channel = c == null || c.length() == 0 ? DEFAULT_CHANNEL : c;
        }
        return channel;
    }

    /** The name of the process this code runs in (the package name for the main process). */
    public static String getCurrentProcessName(Context context) {
        if (Build.VERSION.SDK_INT >= 28 && Application.getProcessName() != null) {
            return Application.getProcessName();
        }
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo p : am.getRunningAppProcesses()) {
                if (p.pid == pid) {
                    return p.processName;
                }
            }
        }
        return context.getPackageName();
    }

    public static String getChannelId() {
        return getChannel();
    }

    public static String getCurrentUserId() {
        User user = UserUtil.getUser();
        return user == null || user.getUserID() == null ? "" : user.getUserID();
    }

    public static AccountManager getAccountManager() {
        return AccountManager.get(instance);
    }

    private static DisplayMetrics metrics() {
        return instance == null ? null : instance.getResources().getDisplayMetrics();
    }

    public static int getScreenWidth() {
        DisplayMetrics dm = metrics();
        return dm == null ? 0 : dm.widthPixels;
    }

    public static int getScreenHeight() {
        DisplayMetrics dm = metrics();
        return dm == null ? 0 : dm.heightPixels;
    }

    /** Translucent status bars exist from KitKat on. */
    public static boolean isTranslucentSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /** Version, channel and device, shown as the debug row of the user centre. */
    public static String getBuildInfo() {
        return "版本 " + SettingService.getVersionName() + "(" + SettingService.getVersionCode() + ")"
                + " 渠道 " + getChannel() + " Android " + Build.VERSION.RELEASE + " " + Build.MODEL;
    }

    /** The SMS sign-in stand-in needs no keys; kept as the one place where it would be set up. */
    public static void initSmsSdk(Context context) {
    }

    public static void setMainActivity(MainActivity activity) {
        mainActivity = activity == null ? null : new WeakReference<MainActivity>(activity);
    }

    public static MainActivity getMainActivity() {
        return mainActivity == null ? null : mainActivity.get();
    }

    public static boolean isMainActivityAlive() {
        MainActivity a = getMainActivity();
        return a != null && !a.isFinishing() && !a.isSelfDestoryed();
    }

    /** Set once the user has chosen a reading preference (first-start flow done). */
    public static void setReady(boolean r) {
        ready = r;
    }

    public static boolean isReady() {
        return ready;
    }
}
