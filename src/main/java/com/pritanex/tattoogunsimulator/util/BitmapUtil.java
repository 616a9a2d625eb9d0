/*
 * Decodes an image file scaled down, or optionally up, to fit a box, keeping its aspect ratio.
 */
package com.pritanex.tattoogunsimulator.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

/**
 * Decodes images scaled to fit a size.
 */
public class BitmapUtil {

    /**
     * Decodes the image file at the Uri's path (with the given options, which may be null) scaled
     * to fit maxWidth x maxHeight, keeping its aspect ratio. A smaller image is enlarged only when
     * upscale is set.
     */
    public static Bitmap decodeScaledBitmap(Context context, int maxWidth, int maxHeight, boolean upscale, Uri uri,
            BitmapFactory.Options options) {
        // Only the Uri's path is read, so it must name a readable file. The method returns null
        // when decoding fails.
        Bitmap bitmap = BitmapFactory.decodeFile(uri.getPath(), options);
        if (bitmap == null) {
            return null;
        }
        // The smaller ratio makes both sides fit. A 4000x3000 image in a 1000x1000 box gets
        // min(0.25, 0.333) = 0.25, so it becomes 1000x750.
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        // A 500x400 image in that box has scale 2. Without upscale it comes back unscaled. A scale
        // of exactly 1 with upscale set still makes a same-size copy.
        if (!upscale && scale >= 1) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true);
    }
}
