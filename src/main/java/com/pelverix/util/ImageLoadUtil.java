package com.pelverix.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pelverix.base.SupperApplication;
import com.pelverix.model.User;

import java.io.File;

/**
 * Set-up of the image loader (Universal Image Loader): its cache under {@link PathUtil#getImageCacheDir()},
 * display options, and image URIs.
 */
public class ImageLoadUtil {

    private ImageLoadUtil() {
    }

    /**
     * Initialises the loader once.
     */
    public static synchronized com.nostra13.universalimageloader.core.ImageLoader loader() {
        com.nostra13.universalimageloader.core.ImageLoader loader =
                com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        if (!loader.isInited()) {
            Context context = SupperApplication.getInstance();
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                    .diskCache(new UnlimitedDiskCache(new File(PathUtil.getImageCacheDir())))
                    .defaultDisplayImageOptions(getOptions(0))
                    .build();
            loader.init(config);
        }
        return loader;
    }

    /**
     * Options of type 0: cached in memory and on disk, no placeholder; another type is a drawable
     * resource shown while loading and on failure.
     */
    public static DisplayImageOptions getOptions(int defaultRes) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565);
        if (defaultRes != 0) {
            builder.showImageOnLoading(defaultRes).showImageForEmptyUri(defaultRes).showImageOnFail(defaultRes);
        }
        return builder.build();
    }

    /**
     * The URI to load an image of the server under a name of its own (the name becomes the URI's
     * fragment, which keeps the cache entries apart and is not sent to the server).
     */
    public static String buildUri(String url, String key, String value) {
        loader();
        String full = UrlUtil.buildImageUrl(url);
        if (full == null || key == null || value == null) {
            return full;
        }
        return full + "#" + key + "=" + value;
    }

    /**
     * Shows the user's avatar; name is the file name of the avatar URL (the avatar's cache name).
     */
    public static void loadUserIcon(String name, User user, ImageView view) {
        if (user == null || view == null) {
            return;
        }
        String url = user.getUserIconURL();
        if (url == null || url.length() == 0) {
            return;
        }
        loader().displayImage(buildUri(url, "avatar", name), view, getOptions(0));
    }
}
