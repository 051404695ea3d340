package zsjh.wj.novel.util;

import zsjh.wj.novel.utils.SpUtils;

/**
 * The online-parameter preferences: the same store as SpUtils.
 */
public class SharedPreUtils extends SpUtils {
    private static SharedPreUtils instance;

    public static synchronized SharedPreUtils getInstance() {
        if (instance == null) {
            instance = new SharedPreUtils();
        }
        return instance;
    }
}
