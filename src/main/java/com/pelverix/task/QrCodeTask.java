/*
 * Encodes a text into a QR bit matrix with ZXing, paints it pixel by pixel in the given colours,
 * and can draw a logo over the centre. It saves the image as a PNG in the cache directory and
 * returns the path. success and qrCodePath are set only at the end, so after a failed run
 * isSuccess is false and getQrCodePath is null.
 */
package com.pelverix.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.pelverix.base.BaseTask;
import com.pelverix.util.PathUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Draws a QR code of a text (with a logo in the middle when given) and saves it as a PNG;
 * isSuccess() and getQrCodePath() tell the outcome.
 */
public class QrCodeTask extends BaseTask {

    private final String text;
    private final int width;
    private final int height;
    private final Bitmap logo;
    private final int foreground;
    private final int background;
    private boolean success;
    private String qrCodePath;

    public QrCodeTask(Context context, String text, int width, int height, Bitmap logo, int foreground, int background) {
        super(context);
        this.text = text;
        this.width = width;
        this.height = height;
        this.logo = logo;
        this.foreground = foreground;
        this.background = background;
    }

    @Override
    protected Object performTask() throws Exception {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // H is ZXing's highest error correction level, which keeps the code readable with part of
        // the centre covered by a logo.
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        // A quiet zone one module wide around the code.
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height, hints);
        // One ARGB int per pixel, row by row, e.g. 300 x 300 gives 90000 entries.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = m.get(x, y) ? foreground : background;
            }
        }
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bmp.setPixels(pixels, 0, width, 0, 0, width, height);
        if (logo != null) {
            // The logo is scaled to a centred square a fifth of the shorter side, e.g. 400 x 300
            // gives size 60, left 170, top 120.
            int size = Math.min(width, height) / 5;
            int left = (width - size) / 2;
            int top = (height - size) / 2;
            new Canvas(bmp).drawBitmap(logo, null, new Rect(left, top, left + size, top + size), null);
        }
        // The file name comes from the text's hashCode, so drawing the same text again overwrites
        // the same file.
        File f = new File(PathUtil.getCacheDir(), "qrcode_" + Integer.toHexString(text.hashCode()) + ".png");
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        try {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        qrCodePath = f.getAbsolutePath();
        // Reached only after the PNG was written; any exception above leaves success false.
        success = true;
        return qrCodePath;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getQrCodePath() {
        return qrCodePath;
    }
}
