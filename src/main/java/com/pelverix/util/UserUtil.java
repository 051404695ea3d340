/*
 * Keeps the signed-in user, server-sent configs and many local app flags in one private
 * SharedPreferences file, each under its own key. Objects are stored as Gson JSON through readJson
 * and writeJson. Plain flags use typed getters that return a fixed default for an unset key. Only
 * the user is also cached in memory: it is loaded on the first getUser call and replaced by
 * saveUser, so both must go through this class to stay in step. Date-keyed flags compare against
 * today's date string, so they reset when the device's day changes. Every write uses apply(),
 * which returns before the disk write finishes.
 */
package com.pelverix.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.pelverix.base.SupperApplication;
import com.pelverix.db.DatabaseHelperProvider;
import com.pelverix.db.ShelfDao;
import com.pelverix.model.ServerConfigModel;
import com.pelverix.model.ShareInfo;
import com.pelverix.model.UmengAllConfig;
import com.pelverix.model.User;
import com.pelverix.model.VipInfo;
import com.pelverix.widget.MyAppWidgetProviderNew;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The current user, the configs the server sent and the app's local flags, kept in SharedPreferences.
 */
public class UserUtil {

    /**
     * Name of the private preferences file. Every key below lives in it, so renaming it loses all
     * stored values.
     */
    private static final String PREFS = "user_util";

    /**
     * Keys of the JSON-stored objects; each object occupies one string entry.
     */
    private static final String KEY_USER = "current_user";
    private static final String KEY_VIP_INFO = "vip_info";
    private static final String KEY_CONFIG = "umeng_all_config";
    private static final String KEY_SERVER_CONFIG = "server_config";
    private static final String KEY_PUNCH_CONFIG = "punch_config";
    private static final String KEY_SHARE_INFO = "share_info";

    /**
     * One shared Gson instance serves every JSON read and write.
     */
    private static final Gson GSON = new Gson();

    /**
     * In-memory copy of the user, valid only once userLoaded is true. It is volatile, so a thread
     * that sees userLoaded as true also sees the user written before it.
     */
    private static volatile User currentUser;
    private static volatile boolean userLoaded;
    /**
     * Process-only flag that is never persisted, so it is false on each new process.
     */
    private static volatile boolean running;

    private UserUtil() {
    }

    /**
     * Uses the application instance, so preferences can be read without an activity; it must
     * already exist when any method here runs.
     */
    private static Context context() {
        return SupperApplication.getInstance();
    }

    /**
     * Fetches the preferences on each call. Android caches the instance per file name, so repeated
     * calls share one object.
     */
    private static SharedPreferences prefs() {
        return context().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Formats the current moment in the device's default time zone; Locale.CHINA only fixes the
     * digits and symbols. With yyyyMMdd the result is an eight-digit day string, which the daily
     * flags compare for equality.
     */
    private static String today(String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
    }

    /**
     * Returns null for an absent or empty value and also for JSON that Gson cannot parse, so a
     * corrupted entry reads as absent instead of throwing.
     */
    private static <T> T readJson(String key, Class<T> type) {
        String json = prefs().getString(key, null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return GSON.fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A null value stores a null string, which SharedPreferences treats as removing the key, so
     * readJson then returns null.
     */
    private static void writeJson(String key, Object value) {
        prefs().edit().putString(key, value == null ? null : GSON.toJson(value)).apply();
    }

    // ---------------------------------------------------------------- user

    /**
     * The user signed in on this device (a temp user before a real login), or null.
     */
    public static User getUser() {
        // Double-checked load: the unlocked check keeps later calls cheap, and the locked check
        // stops two threads from both reading the preferences.
        if (!userLoaded) {
            synchronized (UserUtil.class) {
                if (!userLoaded) {
                    currentUser = readJson(KEY_USER, User.class);
                    // Set after currentUser, so another thread that reads userLoaded as true finds
                    // the loaded user.
                    userLoaded = true;
                }
            }
        }
        // A null from readJson is cached too, so a missing entry is not read again until saveUser
        // runs.
        return currentUser;
    }

    public static User getCurrentUser() {
        return getUser();
    }

    public static User getLoginUser() {
        return getUser();
    }

    /**
     * Stores the user as current user (null signs out) and keeps its row in the database.
     */
    public static void saveUser(User user) {
        // Memory and preferences are updated under the same lock as the lazy load, so a concurrent
        // first getUser cannot replace the new user with the previously stored one.
        synchronized (UserUtil.class) {
            currentUser = user;
            userLoaded = true;
            writeJson(KEY_USER, user);
        }
        // A null user removes the preferences entry but leaves the database untouched.
        if (user != null) {
            try {
                // Database failures are printed and ignored. The preferences entry is already
                // written, so getUser still returns the new user.
                new ShelfDao(new DatabaseHelperProvider(context())).saveUser(user);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies the gold and coupon balance of a server reply's user (fresh, may be null) into the stored user
     * when that user has this id, and saves it.
     */
    public static void saveBalance(String userId, User fresh) {
        // Works on the cached object itself, so the two setters change what getUser returns even
        // before saveUser writes it.
        User user = getUser();
        // Only a reply for the stored user's id updates the balance. A null reply, a different id
        // or no stored user leave everything unchanged.
        if (fresh != null && user != null && userId.equals(user.getUserID())) {
            user.setAndroidGoldNum(fresh.getAndroidGoldNum());
            user.setCoupon(fresh.getCoupon());
            saveUser(user);
        }
    }

    public static VipInfo getVipInfo() {
        // Never returns null: a missing or unreadable entry yields a default object. Each call
        // parses afresh, so changes to the result persist only through saveVipInfo.
        VipInfo info = readJson(KEY_VIP_INFO, VipInfo.class);
        return info != null ? info : new VipInfo();
    }

    public static void saveVipInfo(VipInfo vipInfo) {
        writeJson(KEY_VIP_INFO, vipInfo);
    }

    // ---------------------------------------------------------------- configs from the server

    /**
     * The switches and values the server sends (A1..A14 and named ones); defaults until one was saved.
     */
    public static UmengAllConfig getUmengAllConfig() {
        // Same fallback as getVipInfo: a fresh default config until one is saved, and a new parsed
        // copy on every call.
        UmengAllConfig config = readJson(KEY_CONFIG, UmengAllConfig.class);
        return config != null ? config : new UmengAllConfig();
    }

    public static void saveUmengAllConfig(UmengAllConfig config) {
        writeJson(KEY_CONFIG, config);
    }

    /**
     * This method and the five below it are other names for getUmengAllConfig and return the same
     * parsed config.
     */
    public static UmengAllConfig getUmengConfig() {
        return getUmengAllConfig();
    }

    public static UmengAllConfig getAppConfig() {
        return getUmengAllConfig();
    }

    public static UmengAllConfig getConfig() {
        return getUmengAllConfig();
    }

    public static UmengAllConfig getSettings() {
        return getUmengAllConfig();
    }

    public static UmengAllConfig getSystemConfig() {
        return getUmengAllConfig();
    }

    public static UmengAllConfig getUserInfo() {
        return getUmengAllConfig();
    }

    public static ServerConfigModel getServerConfig() {
        // A default object stands in when nothing usable is stored.
        ServerConfigModel config = readJson(KEY_SERVER_CONFIG, ServerConfigModel.class);
        return config != null ? config : new ServerConfigModel();
    }

    public static void saveServerConfig(ServerConfigModel config) {
        writeJson(KEY_SERVER_CONFIG, config);
    }

    /**
     * The sign-in (punch) settings: the gold a missed day costs to repair.
     */
    public static class PunchConfig {
        /**
         * Gson builds this class through its no-argument constructor, so a stored entry without
         * repairGold keeps 25, as does a fresh default.
         */
        private int repairGold = 25;

        public int getRepairGold() {
            return repairGold;
        }

        public void setRepairGold(int repairGold) {
            this.repairGold = repairGold;
        }
    }

    public static PunchConfig getPunchConfig() {
        // Falls back to a default object holding the 25 above.
        PunchConfig config = readJson(KEY_PUNCH_CONFIG, PunchConfig.class);
        return config != null ? config : new PunchConfig();
    }

    public static void savePunchConfig(PunchConfig config) {
        writeJson(KEY_PUNCH_CONFIG, config);
    }

    // ---------------------------------------------------------------- daily share task

    /**
     * Today's share task, or null when nothing was shared today.
     */
    public static ShareInfo getShareInfo() {
        // The share entry counts only on the day it was saved. If share_date is an earlier day or
        // was never written, this returns null even though the JSON may still be stored.
        if (!today("yyyyMMdd").equals(prefs().getString("share_date", ""))) {
            return null;
        }
        // May still be null when the date matches but the JSON is missing or unreadable.
        return readJson(KEY_SHARE_INFO, ShareInfo.class);
    }

    public static void saveShareInfo(ShareInfo shareInfo) {
        // Date and JSON go in two separate edits. The date stamps the day of saving, so an entry
        // saved just before midnight reads as absent the next day.
        prefs().edit().putString("share_date", today("yyyyMMdd")).apply();
        writeJson(KEY_SHARE_INFO, shareInfo);
    }

    /**
     * Marks today's share task as done.
     */
    public static void finishShareTask() {
        // Starting from today's entry keeps its other fields; when there is none, a blank entry is
        // marked instead.
        ShareInfo info = getShareInfo();
        if (info == null) {
            info = new ShareInfo();
        }
        // Saving re-stamps today's date, so the finished state holds only until the day changes.
        info.setFinishedByTask(true);
        saveShareInfo(info);
    }

    // ---------------------------------------------------------------- reading preferences

    public static int getHobbyId() {
        // Returns -1 when no preference was ever stored.
        return prefs().getInt("hobby_id", -1);
    }

    public static void setHobbyId(int hobbyId) {
        // Stored as given; isPreferenceChosen counts only positive ids.
        prefs().edit().putInt("hobby_id", hobbyId).apply();
    }

    public static int getHobbyType() {
        return getHobbyId();
    }

    public static int getPreferenceType() {
        return getHobbyId();
    }

    public static int getUserHobby() {
        return getHobbyId();
    }

    /**
     * Only positive ids count as chosen, so both the -1 default and 0 read as not chosen.
     */
    public static boolean isPreferenceChosen() {
        return getHobbyId() > 0;
    }

    public static int getSortType() {
        // Returns 4 when no order was ever stored.
        return prefs().getInt("shelf_sort_type", 4);
    }

    public static void setSortType(int sortType) {
        prefs().edit().putInt("shelf_sort_type", sortType).apply();
    }

    public static int getDefaultGroupId() {
        // Returns 0 when no group was stored.
        return prefs().getInt("default_group_id", 0);
    }

    public static void setDefaultGroupId(int groupId) {
        prefs().edit().putInt("default_group_id", groupId).apply();
    }

    public static String getLastReadBookId() {
        // Returns an empty string, not null, when no book was read; setLastReadBookId stores a
        // null id as empty too.
        return prefs().getString("last_read_book_id", "");
    }

    public static void setLastReadBookId(String bookId) {
        prefs().edit().putString("last_read_book_id", bookId == null ? "" : bookId).apply();
        // Redraws the widgets with the stored widget theme index so they show the new last book.
        MyAppWidgetProviderNew.updateAll(context(), getWidgetThemeIndex());
    }

    /**
     * The storage volume the books are kept on.
     */
    public static String getDownloadDir() {
        // Defaults to the primary external storage root, the same path StorageUtil.getStorageInfos
        // lists first.
        return prefs().getString("download_dir", Environment.getExternalStorageDirectory().getAbsolutePath());
    }

    public static void setDownloadDir(String dir) {
        // Stored as given; the next getDownloadDir returns it instead of the default.
        prefs().edit().putString("download_dir", dir).apply();
    }

    public static String getCustomCategoryData(String userId) {
        // Kept under a key per user id, so each account on the device has its own entry. Returns
        // null when none was saved.
        return prefs().getString("custom_category_" + userId, null);
    }

    public static void saveCustomCategoryData(String userId, String json) {
        prefs().edit().putString("custom_category_" + userId, json).apply();
    }

    // ---------------------------------------------------------------- text reader

    public static float getReaderMaskAlpha() {
        // Returns 0 when never set.
        return prefs().getFloat("reader_mask_alpha", 0f);
    }

    public static void saveMaskAlpha(float alpha) {
        prefs().edit().putFloat("reader_mask_alpha", alpha).apply();
    }

    public static int getSpeakSpeed() {
        // Returns 50 when unset. TTSHelper's constructor reads this value and clamps it to 0..100
        // before giving it to the engine, so a stored value outside that range is clipped.
        return prefs().getInt("tts_speed", 50);
    }

    public static void saveTtsSpeed(int speed) {
        prefs().edit().putInt("tts_speed", speed).apply();
    }

    public static String getDefaultSpeaker() {
        // TTSHelper's constructor applies this as the engine's voice; the literal is used when
        // nothing was stored.
        return prefs().getString("tts_default_speaker", "xiaojing");
    }

    public static void setDefaultSpeaker(String speaker) {
        prefs().edit().putString("tts_default_speaker", speaker).apply();
    }

    /**
     * The speakers used last, newest first (at most three).
     */
    public static List<String> getRecentSpeakers() {
        // Stored as one comma-joined string. The result is a mutable ArrayList copy, which
        // addRecentSpeaker needs in order to remove and insert.
        String s = prefs().getString("tts_recent_speakers", "");
        List<String> list = new ArrayList<>();
        if (!TextUtils.isEmpty(s)) {
            list.addAll(Arrays.asList(s.split(",")));
        }
        return list;
    }

    public static void addRecentSpeaker(String speaker) {
        if (TextUtils.isEmpty(speaker)) {
            return;
        }
        List<String> list = getRecentSpeakers();
        // Moves an existing entry to the front instead of duplicating it. Example: stored b,a,c
        // plus a gives a,b,c; then adding d gives d,a,b,c, which is trimmed to d,a,b.
        list.remove(speaker);
        list.add(0, speaker);
        while (list.size() > 3) {
            list.remove(list.size() - 1);
        }
        prefs().edit().putString("tts_recent_speakers", TextUtils.join(",", list)).apply();
    }

    public static Map<String, String> toSpeakerMap(List<String> speakers) {
        // Each speaker maps to itself. The LinkedHashMap keeps list order, and a repeated name
        // keeps its first position.
        Map<String, String> map = new LinkedHashMap<>();
        if (speakers != null) {
            for (String s : speakers) {
                map.put(s, s);
            }
        }
        return map;
    }

    public static void setOverlayAllowed(boolean allowed) {
        prefs().edit().putBoolean("overlay_allowed", allowed).apply();
    }

    public static boolean isOverlayAllowed() {
        // Returns false until setOverlayAllowed stores true.
        return prefs().getBoolean("overlay_allowed", false);
    }

    // ---------------------------------------------------------------- comic reader

    public static boolean isVerticalRead() {
        // The comic-reader flags below all return false when never set.
        return prefs().getBoolean("cartoon_vertical", false);
    }

    public static void setVerticalRead(boolean vertical) {
        prefs().edit().putBoolean("cartoon_vertical", vertical).apply();
    }

    public static boolean isLandscape() {
        return prefs().getBoolean("cartoon_landscape", false);
    }

    public static void setLandscape(boolean landscape) {
        prefs().edit().putBoolean("cartoon_landscape", landscape).apply();
    }

    public static float getCoverAlpha() {
        return prefs().getFloat("cartoon_cover_alpha", 0f);
    }

    public static void setCoverAlpha(float alpha) {
        // Kept under its own key, apart from the text reader's mask alpha.
        prefs().edit().putFloat("cartoon_cover_alpha", alpha).apply();
    }

    public static boolean isGuideShown() {
        return prefs().getBoolean("cartoon_guide_shown", false);
    }

    /**
     * Writes the comic reader's guide key; the boolean overload further down writes a different
     * key.
     */
    public static void setGuideShown() {
        prefs().edit().putBoolean("cartoon_guide_shown", true).apply();
    }

    public static boolean isStripGuideShown() {
        return prefs().getBoolean("cartoon_strip_guide_shown", false);
    }

    public static void setStripGuideShown() {
        prefs().edit().putBoolean("cartoon_strip_guide_shown", true).apply();
    }

    /**
     * Forgets the per-book flags (auto-buy) kept for this book.
     */
    public static void clearBookFlag(String bookId) {
        // Removes the book's preference entry and also turns auto-buy off in PathUtil, so both
        // records of the book are cleared together.
        prefs().edit().remove("book_flag_" + bookId).apply();
        PathUtil.setAutoBuy(bookId, false);
    }

    // ---------------------------------------------------------------- shelf

    public static boolean hasShownGuide() {
        // Set by setGuideShown(boolean), not by the no-argument setGuideShown, which writes the
        // comic reader's key.
        return prefs().getBoolean("recommend_guide_shown", false);
    }

    public static void setGuideShown(boolean shown) {
        prefs().edit().putBoolean("recommend_guide_shown", shown).apply();
    }

    public static boolean isShelfReady() {
        return prefs().getBoolean("shelf_ready", false);
    }

    public static void setShelfReady(boolean ready) {
        prefs().edit().putBoolean("shelf_ready", ready).apply();
    }

    public static int getShelfVersion() {
        // Returns 0 when no shelf version was stored.
        return prefs().getInt("shelf_version", 0);
    }

    public static void setShelfVersion(int version) {
        // Stored as given, with no check against the previous value.
        prefs().edit().putInt("shelf_version", version).apply();
    }

    /**
     * The shelf banner shows unless it was closed today.
     */
    public static boolean isShelfBannerEnabled() {
        // True on any day except the one closeShelfBanner last stamped, so closing hides the
        // banner only until the date changes.
        return !today("yyyyMMdd").equals(prefs().getString("shelf_banner_closed", ""));
    }

    public static void closeShelfBanner() {
        prefs().edit().putString("shelf_banner_closed", today("yyyyMMdd")).apply();
    }

    public static boolean hasUnreadMessage() {
        return prefs().getBoolean("unread_message", false);
    }

    public static void setHasUnreadMessage(boolean unread) {
        // Only the unread flag; setNewMessageFlag also sets the animation flag.
        prefs().edit().putBoolean("unread_message", unread).apply();
    }

    /**
     * A new message arrived: the shelf plays its hint once.
     */
    public static void setNewMessageFlag(boolean flag) {
        // Both flags take the same value, so clearing the message flag also cancels a pending
        // animation.
        setHasUnreadMessage(flag);
        setNeedMessageAnim(flag);
    }

    public static boolean needMessageAnim() {
        return prefs().getBoolean("message_anim", false);
    }

    public static void setNeedMessageAnim(boolean need) {
        prefs().edit().putBoolean("message_anim", need).apply();
    }

    // ---------------------------------------------------------------- discover tab

    public static boolean isShowVipTip() {
        // Returns true until closeVipTip runs; no method here sets it back to true.
        return prefs().getBoolean("show_vip_tip", true);
    }

    public static void closeVipTip() {
        prefs().edit().putBoolean("show_vip_tip", false).apply();
    }

    /**
     * True until the camera-permission settings page was offered once.
     */
    public static boolean canOpenCamera() {
        // Negated so the false default reads as allowed. After markCameraSettingShown it stays
        // false, since no method here resets the key.
        return !prefs().getBoolean("camera_setting_shown", false);
    }

    public static void markCameraSettingShown() {
        prefs().edit().putBoolean("camera_setting_shown", true).apply();
    }

    public static boolean isMiui() {
        // Compares only the device manufacturer string, ignoring case.
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    // ---------------------------------------------------------------- login screen

    public static boolean isAgreementChecked() {
        return prefs().getBoolean("agreement_checked", false);
    }

    public static void setAgreementChecked(boolean checked) {
        prefs().edit().putBoolean("agreement_checked", checked).apply();
    }

    /**
     * Whether the code for this area (+86 style, with or without "+") is sent by the SMS service.
     */
    public static boolean isSmsSdkArea(String areaCode) {
        if (areaCode == null) {
            return false;
        }
        // Strips one leading plus so that +86 and 86 are treated alike. Example: +86 gives false,
        // +1 becomes 1 and gives true, and null gives false.
        String code = areaCode.startsWith("+") ? areaCode.substring(1) : areaCode;
        return !"86".equals(code);
    }

    /**
     * After login the app returns to the screen it came from instead of the main screen.
     */
    public static boolean shouldSkipMainReturn() {
        return prefs().getBoolean("skip_main_return", false);
    }

    public static void setSkipMainReturn(boolean skip) {
        prefs().edit().putBoolean("skip_main_return", skip).apply();
    }

    /**
     * A web page opened from outside closes without starting the main screen.
     */
    public static boolean shouldSkipMainActivity() {
        return prefs().getBoolean("skip_main_activity", false);
    }

    public static void setSkipMainActivity(boolean skip) {
        prefs().edit().putBoolean("skip_main_activity", skip).apply();
    }

    // ---------------------------------------------------------------- main screen

    public static boolean isHttpsEnabled() {
        // Returns false when never set.
        return prefs().getBoolean("https_enabled", false);
    }

    public static void setHttpsEnabled(boolean enabled) {
        prefs().edit().putBoolean("https_enabled", enabled).apply();
    }

    public static boolean isUpdateIgnored() {
        return prefs().getBoolean("update_ignored", false);
    }

    public static void setUpdateIgnored(boolean ignored) {
        prefs().edit().putBoolean("update_ignored", ignored).apply();
    }

    public static float getLastVersion() {
        // Returns 0 until a version has been stored.
        return prefs().getFloat("last_version", 0f);
    }

    public static void setLastVersion(float version) {
        prefs().edit().putFloat("last_version", version).apply();
    }

    public static long getLastSyncTime() {
        return prefs().getLong("last_sync_time", 0L);
    }

    public static void updateLastSyncTime() {
        // Stores wall-clock milliseconds; getLastSyncTime returns 0 before the first call.
        prefs().edit().putLong("last_sync_time", System.currentTimeMillis()).apply();
    }

    public static long getLastShelfRefreshTime() {
        return prefs().getLong("last_shelf_refresh_time", 0L);
    }

    /**
     * Also records today's date (see {@link #getLastDate()}).
     */
    public static void updateLastShelfRefreshTime() {
        // Time and date are written in one edit, so they are applied together.
        prefs().edit().putLong("last_shelf_refresh_time", System.currentTimeMillis())
                .putString("last_date", today("yyyy-MM-dd")).apply();
    }

    /**
     * The day ("yyyy-MM-dd") the shelf was last refreshed.
     */
    public static String getLastDate() {
        return prefs().getString("last_date", "");
    }

    public static String getRedPointDate(String tabLabel) {
        // One key per tab label, empty until saveRedPointDate runs for that tab. Its yyyyMMdd
        // format differs from getLastDate's yyyy-MM-dd.
        return prefs().getString("red_point_" + tabLabel, "");
    }

    /**
     * The red point of this tab was seen today ("yyyyMMdd").
     */
    public static void saveRedPointDate(String tabLabel) {
        prefs().edit().putString("red_point_" + tabLabel, today("yyyyMMdd")).apply();
    }

    /**
     * Set while the app's main screen runs (in memory, for this process).
     */
    public static boolean isRunning() {
        // Not stored, so it is false again after the process restarts.
        return running;
    }

    public static void setRunning(boolean isRunning) {
        running = isRunning;
    }

    public static boolean isReadTimeExchangeShown() {
        // The key itself carries today's date, so each day starts with a new key that reads false;
        // entries of earlier days stay in the file.
        return prefs().getBoolean("read_time_exchange_" + today("yyyyMMdd"), false);
    }

    public static void setReadTimeExchangeShown(boolean shown) {
        prefs().edit().putBoolean("read_time_exchange_" + today("yyyyMMdd"), shown).apply();
    }

    public static boolean isFromWidget() {
        return prefs().getBoolean("from_widget", false);
    }

    public static void setFromWidget(boolean fromWidget) {
        prefs().edit().putBoolean("from_widget", fromWidget).apply();
    }

    public static int getWidgetThemeIndex() {
        return prefs().getInt("widget_theme_index", 0);
    }

    public static void saveWidgetThemeIndex(int index) {
        prefs().edit().putInt("widget_theme_index", index).apply();
    }

    /**
     * A colour the user set for the action bar, or -1 for none.
     */
    public static int getActionBarColor() {
        // Returns -1 when no colour was stored.
        return prefs().getInt("action_bar_color", -1);
    }

    public static void setActionBarColor(int color) {
        prefs().edit().putInt("action_bar_color", color).apply();
    }

    /**
     * A colour the user set for the title bars of the tabs, or -1 for none.
     */
    public static int getBackgroundColor() {
        // Also returns -1 when unset; the colour stored here is separate from the action-bar
        // colour.
        return prefs().getInt("background_color", -1);
    }

    public static void setBackgroundColor(int color) {
        prefs().edit().putInt("background_color", color).apply();
    }

    // ---------------------------------------------------------------- sign-in

    public static String getSignDate(String userId) {
        // Per-user key, empty when this user has no stored date. The date's format is whatever the
        // caller of saveSignDate passes.
        return prefs().getString("sign_date_" + userId, "");
    }

    public static void saveSignDate(String userId, String date) {
        prefs().edit().putString("sign_date_" + userId, date).apply();
    }

    // ---------------------------------------------------------------- device ids and counters

    public static String getSavedDeviceId() {
        // Returns null, not empty, when no id was saved, so callers can tell unset from stored.
        return prefs().getString("device_id", null);
    }

    public static void saveDeviceId(String deviceId) {
        prefs().edit().putString("device_id", deviceId).apply();
    }

    public static String getSavedClientId() {
        return prefs().getString("client_id", null);
    }

    public static void saveClientId(String clientId) {
        prefs().edit().putString("client_id", clientId).apply();
    }

    public static String getSavedMacAddress() {
        return prefs().getString("mac_address", null);
    }

    public static void saveMacAddress(String mac) {
        prefs().edit().putString("mac_address", mac).apply();
    }

    /**
     * The device id whose report the server accepted, or null.
     */
    public static String getUploadedDeviceId() {
        // Returns null until setUploadedDeviceId has stored an id.
        return prefs().getString("uploaded_device_id", null);
    }

    public static void setUploadedDeviceId(String deviceId) {
        prefs().edit().putString("uploaded_device_id", deviceId).apply();
    }

    /**
     * How many times the app was started.
     */
    public static int getUsageCount() {
        return prefs().getInt("usage_count", 0);
    }

    public static void increaseUsageCount() {
        // Reads the stored count and writes it back plus one; with the 0 default, the first call
        // stores 1.
        prefs().edit().putInt("usage_count", getUsageCount() + 1).apply();
    }

    /**
     * How many books were read on this device (counted as the reader opens a book).
     */
    public static int getRecCount() {
        return prefs().getInt("read_count", 0);
    }

    public static void increaseRecCount() {
        // Same read-then-write increment as increaseUsageCount, on its own key.
        prefs().edit().putInt("read_count", getRecCount() + 1).apply();
    }

    public static boolean isRecharged() {
        // Returns false until setRecharged stores true.
        return prefs().getBoolean("recharged", false);
    }

    public static void setRecharged(boolean recharged) {
        prefs().edit().putBoolean("recharged", recharged).apply();
    }
}
