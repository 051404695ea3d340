/*
 * Holds the current skin and the day skin, read lazily from the "skin" preferences on first use
 * and written back on each change. Views are kept through weak references; registering skins a
 * view at once, and setReadMode and changeSkin re-skin every view still alive. Skinning walks a
 * view tree, reads each "skin:name:attribute" tag and resolves the resource for the current skin,
 * while "brightness" tags take the reader's mask alpha instead of a resource.
 */
package com.pelverix.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelverix.base.SupperApplication;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The skin manager. A skin is "night" or one of the day skins ("default", "wb", "grain", "orange").
 * Screens register their root views; a view whose tag reads "skin:&lt;resource name&gt;:&lt;attribute&gt;"
 * (attribute background, textColor, tint or src) takes the resource "&lt;name&gt;_&lt;skin&gt;" of the current
 * skin when the app has one, else "&lt;name&gt;". Changing the skin re-applies it to every registered view.
 */
public class ChannelManager {

    public static final String SKIN_NIGHT = "night";
    public static final String SKIN_DEFAULT = "default";

    private static final String PREFS = "skin";
    private static final String TAG_PREFIX = "skin:";

    private static ChannelManager instance;

    /**
     * Weak references; cleared entries are pruned only by unregisterView, and applyAll skips them.
     */
    private final List<WeakReference<View>> views = new ArrayList<>();

    /**
     * Both stay null until load runs; they are guarded by this instance's lock, while the view
     * list has its own lock.
     */
    private String currentSkin;
    private String daySkin;

    public static synchronized ChannelManager getInstance() {
        if (instance == null) {
            instance = new ChannelManager();
        }
        return instance;
    }

    private ChannelManager() {
    }

    private static Context context() {
        return SupperApplication.getInstance();
    }

    private SharedPreferences prefs() {
        return context().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * On first use the default day skin is "wb" for the "wb" channel and "default" otherwise, and
     * the stored current skin defaults to that day skin, so a fresh install starts in day mode.
     */
    private synchronized void load() {
        if (currentSkin == null) {
            String defaultDay = "wb".equals(getChannel()) ? "wb" : SKIN_DEFAULT;
            daySkin = prefs().getString("day_skin", defaultDay);
            currentSkin = prefs().getString("current_skin", daySkin);
        }
    }

    /**
     * The distribution channel of this build.
     */
    public String getChannel() {
        return IdUtil.getChannel();
    }

    // ---------------------------------------------------------------- current skin

    public synchronized String getCurrentSkin() {
        load();
        return currentSkin;
    }

    public String getCurrentName() {
        return getCurrentSkin();
    }

    public String getThemeName() {
        return getCurrentSkin();
    }

    public String getMode() {
        return getCurrentSkin();
    }

    /**
     * The day skin, also while the night skin is on.
     */
    public synchronized String getDaySkin() {
        load();
        return daySkin;
    }

    public boolean isNight() {
        return SKIN_NIGHT.equals(getCurrentSkin());
    }

    /**
     * "night" or "day".
     */
    public String getReadMode() {
        return isNight() ? SKIN_NIGHT : "day";
    }

    /**
     * Switches between the night skin ("night") and the day skin ("day") and re-skins the registered views.
     */
    public void setReadMode(String mode) {
        synchronized (this) {
            load();
            // Any mode other than "night", null included, restores the saved day skin.
            currentSkin = SKIN_NIGHT.equals(mode) ? SKIN_NIGHT : daySkin;
            prefs().edit().putString("current_skin", currentSkin).apply();
        }
        // applyAll runs outside the lock; each view it skins reads the skin anew through
        // findResource.
        applyAll();
    }

    /**
     * Chooses another day skin (and leaves night mode).
     */
    public void changeSkin(String skin) {
        synchronized (this) {
            load();
            // Null, empty or "night" all fall back to "default", so night never becomes the day
            // skin; e.g. changeSkin("night") leaves night mode and selects "default".
            daySkin = skin == null || skin.length() == 0 || SKIN_NIGHT.equals(skin) ? SKIN_DEFAULT : skin;
            currentSkin = daySkin;
            // Both keys are written together, so a restart comes back in day mode with the new
            // skin.
            prefs().edit().putString("day_skin", daySkin).putString("current_skin", currentSkin).apply();
        }
        applyAll();
    }

    // ---------------------------------------------------------------- registered views

    /**
     * Keeps the view to re-skin it on each change, and skins it now.
     */
    public void registerView(View view) {
        if (view == null) {
            return;
        }
        synchronized (views) {
            // A view registered twice is only skinned again, not added a second time.
            for (WeakReference<View> ref : views) {
                if (ref.get() == view) {
                    applySkin(view);
                    return;
                }
            }
            views.add(new WeakReference<>(view));
        }
        applySkin(view);
    }

    public void unregisterView(View view) {
        synchronized (views) {
            Iterator<WeakReference<View>> it = views.iterator();
            while (it.hasNext()) {
                View v = it.next().get();
                // Also drops entries whose view was collected; a null argument removes only those.
                if (v == null || v == view) {
                    it.remove();
                }
            }
        }
    }

    public void register(View view) {
        registerView(view);
    }

    public void unregister(View view) {
        unregisterView(view);
    }

    public void addSkinView(View view) {
        registerView(view);
    }

    public void removeSkinView(View view) {
        unregisterView(view);
    }

    public void attach(View view) {
        registerView(view);
    }

    public void detach(View view) {
        unregisterView(view);
    }

    /**
     * Forgets all registered views.
     */
    public void release() {
        synchronized (views) {
            views.clear();
        }
    }

    private void applyAll() {
        // Live views are copied out under the list lock and skinned afterwards, so the lock is not
        // held during the tree walks.
        List<View> list = new ArrayList<>();
        synchronized (views) {
            for (WeakReference<View> ref : views) {
                View v = ref.get();
                if (v != null) {
                    list.add(v);
                }
            }
        }
        for (View v : list) {
            applySkin(v);
        }
    }

    // ---------------------------------------------------------------- applying

    /**
     * Skins the view and all views under it.
     */
    public void applySkin(View view) {
        applyAttributes(view, null);
    }

    public void apply(View view) {
        applySkin(view);
    }

    public void applyTo(View view) {
        applySkin(view);
    }

    /**
     * Skins only the backgrounds under the view.
     */
    public void applyBackground(View view) {
        applyAttributes(view, "background");
    }

    /**
     * Gives the brightness masks under the view (tag attribute "brightness") the reader's saved mask alpha.
     */
    public void applyBrightness(View view) {
        applyAttributes(view, "brightness");
    }

    private void applyAttributes(View view, String onlyAttr) {
        if (view == null) {
            return;
        }
        Object tag = view.getTag();
        // Tags that are not strings or lack the prefix are skipped, but children are still
        // visited; e.g. "skin:bg_main:background" gives name bg_main and attribute background, and
        // with onlyAttr "background" a "textColor" tag is passed over.
        if (tag instanceof String && ((String) tag).startsWith(TAG_PREFIX)) {
            String[] parts = ((String) tag).split(":");
            if (parts.length >= 3 && (onlyAttr == null || onlyAttr.equals(parts[2]))) {
                applyOne(view, parts[1], parts[2]);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyAttributes(group.getChildAt(i), onlyAttr);
            }
        }
    }

    private void applyOne(View view, String resName, String attr) {
        // Brightness masks take an alpha rather than a resource, so the name in the tag is
        // ignored.
        if ("brightness".equals(attr)) {
            view.setAlpha(UserUtil.getReaderMaskAlpha());
            return;
        }
        Resources res = view.getResources();
        String pkg = view.getContext().getPackageName();
        // "src" looks only for drawables and changes only ImageViews.
        if ("src".equals(attr)) {
            int id = findResource(res, resName, "drawable", pkg);
            if (id != 0 && view instanceof ImageView) {
                ((ImageView) view).setImageResource(id);
            }
            return;
        }
        // A color resource wins over a drawable of the same name; it sets the background, text
        // color or tint depending on the attribute and view type, and otherwise nothing.
        int colorId = findResource(res, resName, "color", pkg);
        if (colorId != 0) {
            int color = res.getColor(colorId);
            if ("background".equals(attr)) {
                view.setBackgroundColor(color);
            } else if ("textColor".equals(attr) && view instanceof TextView) {
                ((TextView) view).setTextColor(color);
            } else if ("tint".equals(attr) && view instanceof ImageView) {
                ((ImageView) view).setColorFilter(color);
            }
            return;
        }
        // Only backgrounds fall back to a drawable; a textColor or tint name with no color
        // resource changes nothing.
        int drawableId = findResource(res, resName, "drawable", pkg);
        if (drawableId != 0 && "background".equals(attr)) {
            view.setBackgroundResource(drawableId);
        }
    }

    private int findResource(Resources res, String name, String type, String pkg) {
        // Tries the skinned name first; e.g. "bg_main" under skin "night" looks up
        // "bg_main_night", then plain "bg_main", and 0 means neither exists.
        int id = res.getIdentifier(name + "_" + getCurrentSkin(), type, pkg);
        if (id == 0) {
            id = res.getIdentifier(name, type, pkg);
        }
        return id;
    }
}
