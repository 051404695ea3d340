/*
 * Adapts Universal Image Loader's listener interface: each of the four library callbacks forwards
 * its arguments unchanged to a matching abstract method, so a subclass implements only the short
 * names and the library reaches them through this class.
 */
package com.pelverix.util;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * The app's listener of an image load (Universal Image Loader), with shorter method names.
 */
public abstract class ImageLoadListener implements ImageLoadingListener {

    public abstract void onLoadStarted(String uri, View view);

    public abstract void onLoadFailed(String uri, View view, FailReason failReason);

    public abstract void onLoadComplete(String uri, View view, Bitmap bitmap);

    public abstract void onLoadCancelled(String uri, View view);

    /**
     * The four library callbacks are final, so a subclass cannot override them and skip the
     * forwarding; all it may change is the abstract short-named methods.
     */
    @Override
    public final void onLoadingStarted(String uri, View view) {
        onLoadStarted(uri, view);
    }

    @Override
    public final void onLoadingFailed(String uri, View view, FailReason failReason) {
        onLoadFailed(uri, view, failReason);
    }

    @Override
    public final void onLoadingComplete(String uri, View view, Bitmap bitmap) {
        onLoadComplete(uri, view, bitmap);
    }

    @Override
    public final void onLoadingCancelled(String uri, View view) {
        onLoadCancelled(uri, view);
    }
}
