/*
 * Converts a Bitmap to Base64 text off the calling thread and hands the result to a listener.
 */
package ru.lorrolix.eyoilandgas.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

import ru.lorrolix.eyoilandgas.utils.interfaces.EncodingListener;

/**
 * Parameters Utils for request
 */
public class ParametersUtils {

    /**
     * Starts a new thread on each call, so encodingFinished runs on that thread, not the main one;
     * PNG is lossless, so the quality value of 100 is ignored, and Base64.DEFAULT wraps the text
     * with line breaks.
     */
    public static void bitmapToBase64(final Context context, final Bitmap imageBitmap, final EncodingListener encodingListener) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                imageBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                byte[] byteArray = baos.toByteArray();

                String photo = Base64.encodeToString(byteArray, Base64.DEFAULT);
                encodingListener.encodingFinished(context, photo);
            }
        });
        thread.start();
    }
}
