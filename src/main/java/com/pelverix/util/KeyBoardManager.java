/*
 * One shared instance per process holds the input method service, made lazily on the first
 * getInstance call. Showing focuses a view and then asks for the keyboard; hiding works through a
 * window token, taken from a view when one is given.
 */
package com.pelverix.util;

import android.content.Context;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows and hides the soft keyboard.
 */
public class KeyBoardManager {

    private static KeyBoardManager instance;

    private final InputMethodManager imm;

    private KeyBoardManager(Context context) {
        // Taken from the application context, so the shared instance keeps no reference to the
        // caller's context.
        imm = (InputMethodManager) context.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static synchronized KeyBoardManager getInstance(Context context) {
        if (instance == null) {
            // Only the first call uses its context; later calls return this instance and ignore
            // theirs.
            instance = new KeyBoardManager(context);
        }
        return instance;
    }

    /**
     * Focuses the view and opens the keyboard for it.
     */
    public void showSoftInput(View view) {
        if (view == null || imm == null) {
            return;
        }
        // Focus comes first because the input method shows for the focused view.
        view.requestFocus();
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public void hideSoftInputFromWindow(IBinder windowToken) {
        if (windowToken != null && imm != null) {
            imm.hideSoftInputFromWindow(windowToken, 0);
        }
    }

    public void hideSoftInputFromView(View view) {
        if (view != null) {
            // A view not attached to a window gives a null token, which the method above skips.
            hideSoftInputFromWindow(view.getWindowToken());
        }
    }
}
