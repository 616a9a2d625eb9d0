/*
 * Converts NV21 preview frames to ARGB pixels and bitmaps, and writes finished pictures as JPEG
 * files under the app's external pictures folder. saveImage also puts a copy into the media store.
 * Callers decode a frame into an int array first, then wrap it with toBitmap.
 */
package com.pritanex.tattoogunsimulator.util;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Turns camera preview frames into bitmaps and saves pictures as JPEG files.
 */
public class PhotoSaver {

    /**
     * The folder under the storage path that pictures are saved in.
     */
    public static final String DIRECTORY = "TattooGun";

    /**
     * Decodes an NV21 frame (the camera's default preview format: a full-size Y plane followed by
     * interleaved V and U samples for each 2x2 block) into one ARGB int per pixel.
     */
    public static void decodeYuv(int[] argb, byte[] nv21, int width, int height) {
        // The chroma rows start right after the frameSize luma bytes. Each chroma row serves two
        // pixel rows, so row j reads chroma row j >> 1.
        int frameSize = width * height;
        for (int j = 0; j < height; j++) {
            int uvIndex = frameSize + (j >> 1) * width;
            for (int i = 0; i < width; i++) {
                int y = (nv21[j * width + i] & 0xff) - 16;
                // i & ~1 gives the even column of each 2x2 block, where V sits with U right after
                // it. For pixel (3, 5), the V byte is at frameSize + 2 * width + 2 and the U byte
                // follows at + 3.
                int v = (nv21[uvIndex + (i & ~1)] & 0xff) - 128;
                int u = (nv21[uvIndex + (i & ~1) + 1] & 0xff) - 128;
                // BT.601 limited range, in fixed point with 10 fractional bits
                int y1192 = 1192 * Math.max(y, 0);
                int r = clamp(y1192 + 1634 * v);
                int g = clamp(y1192 - 833 * v - 400 * u);
                int b = clamp(y1192 + 2066 * u);
                // Each channel has 10 fractional bits, so its 8-bit value sits in bits 10 to 17.
                // Shifting by 6, -2 and -10 moves those bits to the red, green and blue bytes.
                // Example: Y 235 with neutral chroma gives 1192 * 219 = 261048 per channel, which
                // is 254 after the shift.
                argb[j * width + i] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
            }
        }
    }

    private static int clamp(int value) {
        // 262143 is 2^18 - 1, the largest value whose bits 10 to 17 still make one byte. The
        // result is at most 255 and never negative.
        return Math.min(Math.max(value, 0), 262143);
    }

    public static Bitmap toBitmap(int[] pixels, int width, int height) {
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * The folder that holds this app's pictures.
     */
    public static String getStoragePath(Context context) {
        // The same folder every time for a context. ImageProcessTask adds the DIRECTORY subfolder
        // under it.
        return context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath();
    }

    /**
     * Writes the picture as path/directory/title and adds a copy to the media store. The JPEG data is
     * written as it is when there is any, else the bitmap is compressed to JPEG.
     */
    public static File saveImage(ContentResolver resolver, long date, String directory, String title, Bitmap bitmap,
            byte[] jpegData, String path) {
        File folder = new File(path, directory);
        // The result is ignored. If the folder cannot be made, opening the file throws and the
        // method returns null.
        folder.mkdirs();
        File file = new File(folder, title);
        // try-with-resources closes the stream on both success and failure.
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (jpegData != null && jpegData.length > 0) {
                out.write(jpegData);
            } else {
                // Compressed at quality 95 when no ready JPEG bytes were given.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        // This copy is made from the bitmap whichever data was written to the file. Its result is
        // ignored, and the method still returns the file written under path.
        MediaStore.Images.Media.insertImage(resolver, bitmap, title, null);
        return file;
    }
}
