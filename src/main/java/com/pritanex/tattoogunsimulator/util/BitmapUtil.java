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
     * Decodes the image file at the Uri's path scaled to fit maxWidth x maxHeight, keeping its
     * aspect ratio. A smaller image is enlarged only when upscale is set. Options, when given,
     * are the base decode options.
     */
    public static Bitmap decodeScaledBitmap(Context context, int maxWidth, int maxHeight, boolean upscale, Uri uri,
            BitmapFactory.Options options) {
        if (options == null) {
            options = new BitmapFactory.Options();
        }
        String path = uri.getPath();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int width = options.outWidth;
        int height = options.outHeight;
        if (width <= 0 || height <= 0) {
            return null;
        }
        // Decode at the largest power-of-two reduction that still covers the target, then scale.
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (width / (options.inSampleSize * 2) >= maxWidth && height / (options.inSampleSize * 2) >= maxHeight) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        float scale = Math.min((float) maxWidth / width, (float) maxHeight / height);
        if (!upscale && scale >= 1) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, Math.round(width * scale), Math.round(height * scale), true);
    }
}
