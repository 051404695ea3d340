/*
 * Wraps SharedPreferences reads and writes for string, int, long and boolean values, each in two
 * forms: one bound to a fixed default file and one taking the file name as writeFile or
 * writeFilex. Every write and delete opens the file in MODE_PRIVATE and ends with commit(), which
 * saves synchronously, so these calls block the caller until the data is on disk. Reads return the
 * supplied default, or an empty string for strings, when the key is absent. Two delete methods
 * remove one key or clear a whole named file.
 */
package window.example.dispatch.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

/**
 * SharedPreferences 工具类
 *
 */

public class SharedPrefUtils {
    /**
     * Default file for the overloads without a file parameter and for getSPEditor. Values written
     * here are visible to the named-file overloads only when this same name is passed to them.
     */
    private static final String file = "BiQuGeNovelSP";
    private static final int MODE = Context.MODE_PRIVATE;

    /**
     * @return return an empty string if key does not exist
     */
    public static String readStringFromSP(Context ctx, String key) {
        // getSharedPreferences returns the same cached instance for a given name within a process,
        // so opening the file on every call is cheap.
        SharedPreferences MyPreferences = ctx.getSharedPreferences(file, MODE);
        String value = MyPreferences.getString(key, "");

        return value;
    }

    /**
     * @return return an empty string if key does not exist
     */
    public static String readStringFromSP(Context ctx, String writeFile, String key) {
        SharedPreferences MyPreferences = ctx.getSharedPreferences(writeFile, MODE);
        String value = MyPreferences.getString(key, "");

        return value;
    }

    /**
     * @return return defaultValue if key does not exist
     */
    public static int readIntFromSP(Context ctx, String key, int defaultValue) {
        // If the key holds another type, such as a string, getInt throws ClassCastException
        // instead of returning defaultValue.
        SharedPreferences MyPreferences = ctx.getSharedPreferences(file, MODE);
        int value = MyPreferences.getInt(key, defaultValue);

        return value;
    }

    /**
     * @return return defaultValue if key does not exist
     */
    public static int readIntFromSP(Context ctx, String writeFile, String key, int defaultValue) {
        SharedPreferences MyPreferences = ctx.getSharedPreferences(writeFile, MODE);
        int value = MyPreferences.getInt(key, defaultValue);

        return value;
    }

    /**
     * The long and boolean reads follow the same pattern as the int reads and return defaultValue
     * for a missing key; a value of another type throws ClassCastException.
     */
    public static long readLongFromSP(Context ctx, String key, long defaultValue) {
        SharedPreferences MyPreferences = ctx.getSharedPreferences(file, MODE);
        long value = MyPreferences.getLong(key, defaultValue);

        return value;
    }

    public static long readLongFromSP(Context ctx, String writeFile, String key, long defaultValue) {
        SharedPreferences MyPreferences = ctx.getSharedPreferences(writeFile, MODE);
        long value = MyPreferences.getLong(key, defaultValue);

        return value;
    }

    public static boolean readBooleanFromSP(Context ctx, String key, boolean defaultValue) {
        SharedPreferences MyPreferences = ctx.getSharedPreferences(file, MODE);
        boolean value = MyPreferences.getBoolean(key, defaultValue);

        return value;
    }

    public static boolean readBooleanFromSP(Context ctx, String writeFile, String key, boolean defaultValue) {
        SharedPreferences MyPreferences = ctx.getSharedPreferences(writeFile, MODE);
        boolean value = MyPreferences.getBoolean(key, defaultValue);

        return value;
    }

    public static void writeStringToSP(Context ctx, String key, String value) {
        Editor editor = getSPEditor(ctx);

        editor.putString(key, value);
        // commit() blocks until the write is saved; its boolean result is not passed back to
        // callers.
        editor.commit();
    }

    public static void writeStringToSP(Context ctx, String writeFilex, String key, String value) {
        // Each call opens its own Editor, so several writes in a row are separate commits, each
        // written on its own.
        Editor editor = ctx.getSharedPreferences(writeFilex, MODE).edit();

        editor.putString(key, value);
        editor.commit();
    }

    public static void writeIntToSP(Context ctx, String key, int value) {
        Editor editor = getSPEditor(ctx);

        editor.putInt(key, value);
        editor.commit();
    }

    public static void writeIntToSP(Context ctx, String writeFilex, String key, int value) {
        Editor editor = ctx.getSharedPreferences(writeFilex, MODE).edit();

        editor.putInt(key, value);
        editor.commit();
    }

    public static void writeLongToSP(Context ctx, String key, long value) {
        Editor editor = getSPEditor(ctx);

        editor.putLong(key, value);
        editor.commit();
    }

    public static void writeLongToSP(Context ctx, String writeFilex, String key, long value) {
        Editor editor = ctx.getSharedPreferences(writeFilex, MODE).edit();

        editor.putLong(key, value);
        editor.commit();
    }

    public static void writeBooleanToSP(Context ctx, String key, boolean value) {
        Editor editor = getSPEditor(ctx);

        editor.putBoolean(key, value);
        editor.commit();
    }

    public static void writeBooleanToSP(Context ctx, String writeFilex, String key, boolean value) {
        Editor editor = ctx.getSharedPreferences(writeFilex, MODE).edit();

        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Removes only this key; other keys in writeFilex are kept.
     */
    public static void deleteDataToSP(Context ctx, String writeFilex, String key) {
        Editor editor = ctx.getSharedPreferences(writeFilex, MODE).edit();

        editor.remove(key);
        editor.commit();
    }

    public static void deleteAll(Context ctx, String writeFilex) {
        Editor editor = ctx.getSharedPreferences(writeFilex, MODE).edit();

        // clear() drops every key in the named file; the default file is untouched unless its name
        // is passed.
        editor.clear();
        editor.commit();
    }

    /**
     * Shared by every write overload without a file name, so all of them target the default file.
     */
    private static Editor getSPEditor(Context ctx) {
        return ctx.getSharedPreferences(file, MODE).edit();
    }
}
