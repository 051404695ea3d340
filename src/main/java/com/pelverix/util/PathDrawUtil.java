package com.pelverix.util;

import android.graphics.Path;

/**
 * Adds shapes to a Path.
 */
public class PathDrawUtil {

    private PathDrawUtil() {
    }

    /**
     * Adds a wavy line from (x1, y1) to (x2, y2): waves of this height (amplitude in pixels) and length
     * (pixels a full wave), starting at phase 0 (on the line, going up) or 1 (going down).
     */
    public static void addWavyLine(Path path, float x1, float y1, float x2, float y2, float height, float waveLength, int phase) {
        float dx = x2 - x1;
        float dy = y2 - y1;
        float length = (float) Math.sqrt(dx * dx + dy * dy);
        if (length <= 0 || waveLength <= 0) {
            return;
        }
        float ux = dx / length;
        float uy = dy / length;
        // normal of the line, pointing "up" for a horizontal line
        float nx = uy;
        float ny = -ux;
        float sign = phase == 0 ? 1f : -1f;
        float half = waveLength / 2f;
        path.moveTo(x1, y1);
        float pos = 0;
        while (pos < length) {
            float end = Math.min(pos + half, length);
            float mid = (pos + end) / 2f;
            float cx = x1 + ux * mid + nx * 2f * height * sign;
            float cy = y1 + uy * mid + ny * 2f * height * sign;
            path.quadTo(cx, cy, x1 + ux * end, y1 + uy * end);
            sign = -sign;
            pos = end;
        }
    }
}
