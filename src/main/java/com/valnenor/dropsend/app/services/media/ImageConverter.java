/*
 * Downscales a bitmap so its longer side fits the pixel bound for the chosen quality: 600, 1000 or
 * 1500.
 */
package com.valnenor.dropsend.app.services.media;

import android.graphics.Bitmap;

import com.valnenor.dropsend.api.model.terms.media.PhotoQuality;

public class ImageConverter {
    private static final int LOW_IMAGE_WIDTH = 600;
    private static final int MEDIUM_IMAGE_WIDTH = 1000;
    private static final int HIGH_IMAGE_WIDTH = 1500;
    public static Bitmap cutImage(Bitmap bitmap, PhotoQuality quality) {


        float editCoef = getScale(bitmap, quality);
        // Each side is divided by the same scale and rounded; filter false skips bilinear
        // filtering. A portrait 1800x2500 at Medium gives 720x1000.
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth()/editCoef),Math.round(bitmap.getHeight()/editCoef), false);

    }

    /**
     * At Medium a 2500x1800 bitmap gives 2.5 and 1.8, scale 2.5, output 1000x720. The floor of 1
     * means images are never enlarged.
     */
    private static float getScale(Bitmap bitmap, PhotoQuality photoQuality) {
        // Both sides use the same bound, and any quality other than Low or Medium uses the High
        // one.
        float forWidth = (float) bitmap.getWidth()/ (photoQuality == PhotoQuality.Low ? LOW_IMAGE_WIDTH : photoQuality == PhotoQuality.Medium ? MEDIUM_IMAGE_WIDTH : HIGH_IMAGE_WIDTH);
        float forHeight = (float) bitmap.getHeight()/ (photoQuality == PhotoQuality.Low ? LOW_IMAGE_WIDTH : photoQuality == PhotoQuality.Medium ? MEDIUM_IMAGE_WIDTH : HIGH_IMAGE_WIDTH);
        return Math.max(Math.max(forWidth, forHeight), 1);
    }
}
