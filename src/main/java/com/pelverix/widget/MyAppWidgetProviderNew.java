/*
 * Rebuilds the widget's RemoteViews whenever the system asks for an update or the theme broadcast
 * arrives. Each build applies the theme's colours and wires four click PendingIntents with request
 * codes 0 to 3. Continue reading goes straight to the reader when a last book is found; otherwise
 * it goes to MainActivity like the other entries. On the receiving side, getWidgetAction reads the
 * tapped entry and handleIntent logs it and then removes it, so the two must be called in that
 * order.
 */
package com.pelverix.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import com.pelverix.R;
import com.pelverix.activity.BookReadingActivityNew;
import com.pelverix.activity.MainActivity;
import com.pelverix.model.Book;
import com.pelverix.task.ShelfStore;
import com.pelverix.util.AnalyticsUtil;
import com.pelverix.util.UserUtil;

/**
 * The home-screen widget: the app name and three entries (continue reading, shelf, sign-in) that open the app
 * with the extras "flag_widget_from" = true and "widget_action"; continue reading shows the last read book and
 * opens it in the reader. The background follows the theme chosen in
 * MyAppWidgetSettingActivity (broadcast {@link #ACTION_THEME_CHANGE} with "choiceIndex" 0 light, 1 dark,
 * 2 transparent). Screens opened from the widget pass their intent to {@link #handleIntent}.
 */
public class MyAppWidgetProviderNew extends AppWidgetProvider {

    public static final String ACTION_THEME_CHANGE = "com.pelverix.WIDGET_THEME_CHANGE";
    /**
     * Extra keys written into every launch intent and read back by handleIntent and
     * getWidgetAction.
     */
    public static final String EXTRA_FROM_WIDGET = "flag_widget_from";
    public static final String EXTRA_WIDGET_ACTION = "widget_action";
    public static final String WIDGET_ACTION_READ = "read";
    public static final String WIDGET_ACTION_SHELF = "shelf";
    public static final String WIDGET_ACTION_SIGN = "sign";

    /**
     * Both colour tables are indexed by the theme (0 light, 1 dark, 2 transparent) and must keep
     * the same length, because buildViews range-checks only BACKGROUNDS.
     */
    private static final int[] BACKGROUNDS = {0xffffffff, 0xff222222, 0x00000000};
    private static final int[] TEXT_COLORS = {0xff333333, 0xffeeeeee, 0xffffffff};

    @Override
    public void onReceive(Context context, Intent intent) {
        // super handles the standard widget broadcasts and calls onUpdate for them. The custom
        // theme action is then handled on top.
        super.onReceive(context, intent);
        if (intent != null && ACTION_THEME_CHANGE.equals(intent.getAction())) {
            // The stored theme is the fallback when the broadcast carries no index. The index
            // received here is only applied, not saved.
            int index = intent.getIntExtra("choiceIndex", UserUtil.getWidgetThemeIndex());
            updateAll(context, index);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // A system-driven update always uses the stored theme.
        int theme = UserUtil.getWidgetThemeIndex();
        for (int id : appWidgetIds) {
            appWidgetManager.updateAppWidget(id, buildViews(context, theme));
        }
    }

    /**
     * Redraws every widget of this provider with a theme.
     */
    public static void updateAll(Context context, int theme) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        if (manager == null) {
            return;
        }
        int[] ids = manager.getAppWidgetIds(new ComponentName(context, MyAppWidgetProviderNew.class));
        if (ids == null) {
            return;
        }
        for (int id : ids) {
            manager.updateAppWidget(id, buildViews(context, theme));
        }
    }

    public static RemoteViews buildViews(Context context, int theme) {
        // An index outside the tables falls back to light: -1 or 5 both become 0.
        int t = theme < 0 || theme >= BACKGROUNDS.length ? 0 : theme;
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.app_widget_provider_new);
        // setInt calls the named method, setBackgroundColor, on the root view inside the widget
        // host.
        views.setInt(R.id.app_widget_provider_new_root, "setBackgroundColor", BACKGROUNDS[t]);
        int[] texts = {R.id.app_widget_provider_new_title, R.id.app_widget_provider_new_read,
                R.id.app_widget_provider_new_shelf, R.id.app_widget_provider_new_sign};
        for (int id : texts) {
            views.setTextColor(id, TEXT_COLORS[t]);
        }
        views.setOnClickPendingIntent(R.id.app_widget_provider_new_title, launch(context, WIDGET_ACTION_SHELF, 0));
        // The lookup runs on every build. When no book is found, the layout's own label stays and
        // the tap opens MainActivity with the read action instead of the reader.
        Book last = lastBook();
        if (last == null) {
            views.setOnClickPendingIntent(R.id.app_widget_provider_new_read, launch(context, WIDGET_ACTION_READ, 1));
        } else {
            views.setTextViewText(R.id.app_widget_provider_new_read, last.getBookTitle());
            Intent read = BookReadingActivityNew.newIntent(context, last);
            read.putExtra(EXTRA_FROM_WIDGET, true);
            read.putExtra(EXTRA_WIDGET_ACTION, WIDGET_ACTION_READ);
            // NEW_TASK is needed because the reader is started from the widget host, not from an
            // activity of this app.
            read.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            views.setOnClickPendingIntent(R.id.app_widget_provider_new_read, pending(context, read, 1));
        }
        // Request codes stay distinct because intent matching ignores extras. With the same code,
        // FLAG_UPDATE_CURRENT would merge these MainActivity intents into one PendingIntent, and
        // every entry would carry the last action written.
        views.setOnClickPendingIntent(R.id.app_widget_provider_new_shelf, launch(context, WIDGET_ACTION_SHELF, 2));
        views.setOnClickPendingIntent(R.id.app_widget_provider_new_sign, launch(context, WIDGET_ACTION_SIGN, 3));
        return views;
    }

    private static PendingIntent launch(Context context, String action, int requestCode) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(EXTRA_FROM_WIDGET, true);
        intent.putExtra(EXTRA_WIDGET_ACTION, action);
        // CLEAR_TOP brings an existing MainActivity to the front and closes the screens above it
        // instead of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return pending(context, intent, requestCode);
    }

    private static PendingIntent pending(Context context, Intent intent, int requestCode) {
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // FLAG_IMMUTABLE exists from API 23 on and stops the sender from filling in or changing
        // the intent.
        if (Build.VERSION.SDK_INT >= 23) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.getActivity(context, requestCode, intent, flags);
    }

    /** The book read last (UserUtil's last read id), or null. */
    private static Book lastBook() {
        // Any failure in the lookup counts as no book, so the widget still renders.
        try {
            return ShelfStore.getBook(UserUtil.getLastReadBookId());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Records a launch from the widget (which entry was tapped); the extra is consumed so it counts once.
     */
    public static void handleIntent(Intent intent) {
        // Intents that did not come from the widget are ignored.
        if (intent == null || !intent.getBooleanExtra(EXTRA_FROM_WIDGET, false)) {
            return;
        }
        String action = intent.getStringExtra(EXTRA_WIDGET_ACTION);
        if (action == null) {
            return;
        }
        AnalyticsUtil.onEvent("Widget_Click", action);
        // Only the action extra is removed; the flag stays. A second call then finds the action
        // null and returns, so each launch is counted once.
        intent.removeExtra(EXTRA_WIDGET_ACTION);
    }

    /**
     * Delegates to handleIntent with identical behaviour.
     */
    public static void handleLaunchIntent(Intent intent) {
        handleIntent(intent);
    }

    /**
     * The entry of the widget that opened the screen, or null.
     */
    public static String getWidgetAction(Intent intent) {
        // Must be read before handleIntent, which removes this extra.
        return intent == null ? null : intent.getStringExtra(EXTRA_WIDGET_ACTION);
    }
}
