// Replaces the in-house com.core.sdk framework: RoboGuice member injection of @Inject fields.
package com.core.sdk.core;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * Injects @Inject members through RoboGuice ({@code RoboGuice.getInjector(ctx).injectMembers(obj)}).
 * Called reflectively so that the framework compiles whether or not Guice is on the class path; a
 * failure is logged and leaves the fields null.
 */
public final class InjectUtil {

    private static boolean configured;
    private static boolean warned;

    public static void injectMembers(Context context, Object target) {
        if (context == null || target == null) {
            return;
        }
        try {
            Class<?> rg = Class.forName("roboguice.RoboGuice");
            synchronized (InjectUtil.class) {
                if (!configured) {
                    configured = true;
                    try {
                        // The app ships no generated annotation database.
                        rg.getMethod("setUseAnnotationDatabases", boolean.class).invoke(null, false);
                    } catch (Throwable ignored) {
                    }
                }
            }
            // RoboGuice scopes by RoboContext; any other context is injected through the application.
            Context scope = context;
            if (!Class.forName("roboguice.util.RoboContext").isInstance(context) && context.getApplicationContext() != null) {
                scope = context.getApplicationContext();
            }
            Object injector = rg.getMethod("getInjector", Context.class).invoke(null, scope);
            Method m = injector.getClass().getMethod("injectMembers", Object.class);
            m.setAccessible(true);
            m.invoke(injector, target);
        } catch (Throwable e) {
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            if (!warned) {
                warned = true;
                LogUtil.e("InjectUtil", "injection failed for " + target.getClass().getName() + ": " + cause, cause);
            } else {
                LogUtil.w("InjectUtil", "injection failed for " + target.getClass().getName() + ": " + cause);
            }
        }
    }
}
