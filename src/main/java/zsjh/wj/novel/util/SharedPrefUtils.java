package zsjh.wj.novel.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelverix.base.SupperApplication;

import java.util.HashMap;

/**
 * SharedPreferences helpers of the feed: votes (key = post id) in the default file, alert texts in
 * named files.
 */
public class SharedPrefUtils {
    private static final String FILE = "zsjh_novel_sp";

    public static int readIntFromSP(Context ctx, String key, int defaultValue) {
        return ctx.getSharedPreferences(FILE, Context.MODE_PRIVATE).getInt(key, defaultValue);
    }

    public static void writeIntToSP(Context ctx, String key, int value) {
        ctx.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }

    /** The stored votes as a map (no vote = absent), for the pages that keep them in MyTabPage's maps. */
    public static HashMap<Integer, Integer> votes() {
        return new HashMap<Integer, Integer>() {
            @Override
            public Integer get(Object id) {
                int vote = readIntFromSP(SupperApplication.getContext(), "" + id, 0);
                return vote == 0 ? null : vote;
            }

            @Override
            public Integer put(Integer id, Integer vote) {
                writeIntToSP(SupperApplication.getContext(), "" + id, vote);
                return null;
            }
        };
    }

    public static void writeStringToSP(Context ctx, String file, String key, String value) {
        SharedPreferences.Editor editor = ctx.getSharedPreferences(file, Context.MODE_PRIVATE).edit();
        editor.putString(key, value).apply();
    }
}
