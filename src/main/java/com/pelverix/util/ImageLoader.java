package com.pelverix.util;

import android.widget.ImageView;

import com.pelverix.model.User;

/**
 * Shows images of the server in ImageViews (through Universal Image Loader, see {@link ImageLoadUtil}).
 * The key or owner object some callers pass is not needed: the loader itself drops a load whose view
 * was given another URL meanwhile (recycled rows).
 */
public class ImageLoader {

    private ImageLoader() {
    }

    private static void show(String url, ImageView view, int defaultRes) {
        if (view == null) {
            return;
        }
        String full = UrlUtil.buildImageUrl(url);
        if (full == null || full.length() == 0) {
            if (defaultRes != 0) {
                view.setImageResource(defaultRes);
            }
            return;
        }
        ImageLoadUtil.loader().displayImage(full, view, ImageLoadUtil.getOptions(defaultRes));
    }

    public static void display(String url, ImageView view) {
        show(url, view, 0);
    }

    public static void display(String url, Object owner, ImageView view) {
        show(url, view, 0);
    }

    public static void displayImage(String url, ImageView view, int defaultRes) {
        show(url, view, defaultRes);
    }

    public static void displayImage(String url, String key, ImageView view, int defaultRes) {
        show(url, view, defaultRes);
    }

    public static void displayAvatar(String url, ImageView view) {
        show(url, view, 0);
    }

    public static void loadImage(String url, Object owner, ImageView view) {
        show(url, view, 0);
    }

    public static void loadImage(String url, ImageView view, int defaultRes) {
        show(url, view, defaultRes);
    }

    public static void loadImage(String url, String key, ImageView view, int defaultRes) {
        show(url, view, defaultRes);
    }

    public static void loadUserIcon(String url, User user, ImageView view) {
        show(url, view, 0);
    }

    public static void loadBannerImage(String url, Object banner, ImageView view) {
        show(url, view, 0);
    }

    public static void loadCover(String url, ImageView view) {
        show(url, view, 0);
    }
}
