/*
 * Static helpers that scale a bitmap to 190 by 190 and draw a second bitmap over it at a 20-pixel
 * offset.
 */
package zsjh.wj.novel.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

/**
 * 图片处理
 */
public class ImageHelper {

    //合并两张bitmap为一张
    public static Bitmap mergeBitmap(Bitmap firstBitmap, Bitmap secondBitmap) {
        // With no first bitmap (not decoded yet), the second one stands alone.
        if (firstBitmap == null) {
            return secondBitmap;
        }
        // The first bitmap is scaled to exactly 190 by 190 so it fills the new canvas.
        firstBitmap = shrinkBitmap(firstBitmap);//缩放
        // Output is fixed at 190 by 190 with the first bitmap's config; since the second bitmap
        // starts at 20, any of it beyond 170 pixels wide or high is clipped.
        Bitmap bitmap = Bitmap.createBitmap(190, 190, firstBitmap.getConfig());
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(firstBitmap, new Matrix(), null);
        canvas.drawBitmap(secondBitmap, 20, 20, null);
        return bitmap;
    }

    // 缩放Bitmap图片的大小
    public static Bitmap shrinkBitmap(Bitmap bmp) {
        int bmpWidth = bmp.getWidth();
        int bmpHeight = bmp.getHeight();
        int newWidth = 190;
        int newHeight = 190;
        // Width and height scale separately, so aspect ratio is not kept: a 380 by 190 input gets
        // factors 0.5 and 1.0.
        float scaleWidth = (float) newWidth / bmpWidth;
        float scaleHeight = (float) newHeight / bmpHeight;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // The final true enables filtering while scaling.
        Bitmap newbm = Bitmap.createBitmap(bmp, 0, 0, bmpWidth, bmpHeight,
                matrix, true);
        return newbm;
    }
}
