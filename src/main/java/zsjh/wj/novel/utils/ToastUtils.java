package zsjh.wj.novel.utils;

import android.widget.Toast;

import com.pelverix.base.SupperApplication;

/**
 * Short toasts with the application context.
 */
public class ToastUtils {

    public static void show(String msg) {
        Toast.makeText(SupperApplication.getContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
