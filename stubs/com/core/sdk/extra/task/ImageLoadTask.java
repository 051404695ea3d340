// Replaces the in-house com.core.sdk framework: loads an image from a file cache or the network into a Bitmap.
package com.core.sdk.extra.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.core.sdk.task.AsyncTask;
import com.core.sdk.utils.ImageUtil;

import java.io.File;

/**
 * If cachePath names a non-empty file it is decoded; otherwise the URL is downloaded into
 * cachePath first. onSuccess(Bitmap) gets the result on the main thread (by default it shows it
 * in the ImageView given to setIv).
 */
public class ImageLoadTask extends AsyncTask<Bitmap> {

    private final String url;
    private final String cachePath;
    private int imageWidth;
    private ImageView iv;

    public ImageLoadTask(Context context, String url, String cachePath) {
        super(context);
        this.url = url;
        this.cachePath = cachePath;
    }

    public String getUrl() {
        return url;
    }

    /** The bitmap is subsampled to about this width (0: full size). */
    public ImageLoadTask setImageWidth(int width) {
        this.imageWidth = width;
        return this;
    }

    public ImageLoadTask setIv(ImageView iv) {
        this.iv = iv;
        return this;
    }

    @Override
    protected Bitmap doInBackground() throws Exception {
        File f = new File(cachePath);
        if (!f.isFile() || f.length() == 0) {
            DownloadFileTask.download(url, cachePath, null);
        }
        Bitmap bm = ImageUtil.decodeFile(cachePath, imageWidth);
        if (bm == null) {
            f.delete();
            throw new Exception("cannot decode image " + url);
        }
        return bm;
    }

    @Override
    protected void onSuccess(Bitmap bitmap) throws Exception {
        if (iv != null && bitmap != null) {
            iv.setImageBitmap(bitmap);
        }
    }
}
