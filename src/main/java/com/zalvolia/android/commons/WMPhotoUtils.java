/*
 * Decodes an image in two passes: first only its size, then at a power-of-two sample size. It
 * finally scales the decoded bitmap down so it fits the bounds exactly.
 */
package com.zalvolia.android.commons;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Loads a picture file as a bitmap no larger than the given bounds, keeping its aspect ratio.
 */
public class WMPhotoUtils {

    /**
     * Returns null if the file cannot be decoded.
     */
    public static Bitmap generateThumbnailFromFile(String path, int maxWidth, int maxHeight) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // With inJustDecodeBounds no pixels are allocated. Only outWidth and outHeight are filled,
        // and they stay non-positive when the file cannot be read.
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }

        // The largest power of two that still leaves the image at least as big as the bounds.
        int sample = 1;
        // For example, fitting 4000x3000 into 500x500 gives sample 4, because 8 would make the
        // height 375. That decodes about 1000x750, and the scale below of 0.5 then yields 500x375.
        while (bounds.outWidth / (sample * 2) >= maxWidth && bounds.outHeight / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        Bitmap bmp = BitmapFactory.decodeFile(path, opts);
        if (bmp == null) {
            return null;
        }

        float scale = Math.min((float) maxWidth / bmp.getWidth(), (float) maxHeight / bmp.getHeight());
        if (scale >= 1) {
            return bmp;
        }
        int w = Math.max(1, Math.round(bmp.getWidth() * scale));
        int h = Math.max(1, Math.round(bmp.getHeight() * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(bmp, w, h, true);
        // createScaledBitmap can return its input, and recycling it in that case would free the
        // result.
        if (scaled != bmp) {
            bmp.recycle();
        }
        return scaled;
    }
}
