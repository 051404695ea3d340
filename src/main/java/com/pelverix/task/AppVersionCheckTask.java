/*
 * Sends the installed app's version name to the server's AppVersion call and returns the parsed
 * answer.
 */
package com.pelverix.task;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.pelverix.api.Api;
import com.pelverix.base.BaseTask;
import com.pelverix.model.AppVersion;

/**
 * Asks the server whether a newer version of the app than this one exists.
 */
public class AppVersionCheckTask extends BaseTask<AppVersion> {

    public AppVersionCheckTask(Context context) {
        super(context);
    }

    @Override
    protected AppVersion performTask() throws Exception {
        // Stays empty when the package info or its version name cannot be read; the check is still
        // sent.
        String ver = "";
        try {
            PackageInfo info = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            ver = info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Api.call(AppVersion.class, "AppVersion", "ver", ver);
    }
}
