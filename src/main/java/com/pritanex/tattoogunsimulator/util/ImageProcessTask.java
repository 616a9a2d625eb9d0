/*
 * Runs PhotoSaver.saveImage on a background thread, with the bitmap as its only image data.
 * onPostExecute then hands the written file to the listener on the main thread. If the save fails,
 * the listener is never called.
 */
package com.pritanex.tattoogunsimulator.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.File;

/**
 * Saves the composed picture as a JPEG file off the main thread and hands the file to the listener
 * on the main thread.
 */
public class ImageProcessTask extends AsyncTask<Void, Void, File> {

    public interface ProcessListener {
        void onImageProcessed(File imageFile);
    }

    private final Context context;
    private final Bitmap bitmap;
    private final ProcessListener listener;

    public ImageProcessTask(Context context, Bitmap bitmap, ProcessListener listener) {
        // Keeps the application context, so the task holds no reference to the context it was
        // given while it runs.
        this.context = context.getApplicationContext();
        this.bitmap = bitmap;
        this.listener = listener;
    }

    @Override
    protected File doInBackground(Void... params) {
        // One clock reading names the file and is passed as the save time. A reading of N gives
        // the file N.jpg, so two saves in the same millisecond would share a name.
        long date = System.currentTimeMillis();
        return PhotoSaver.saveImage(context.getContentResolver(), date, PhotoSaver.DIRECTORY, date + ".jpg", bitmap,
                null, PhotoSaver.getStoragePath(context));
    }

    @Override
    protected void onPostExecute(File imageFile) {
        if (imageFile != null) {
            listener.onImageProcessed(imageFile);
        }
    }
}
