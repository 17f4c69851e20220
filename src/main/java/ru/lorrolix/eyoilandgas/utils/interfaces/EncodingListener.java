package ru.lorrolix.eyoilandgas.utils.interfaces;

import android.content.Context;

/**
 * Receives a picture encoded as Base64 (ParametersUtils.bitmapToBase64). Called on the encoding
 * thread, not the main one.
 */
public interface EncodingListener {
    void encodingFinished(Context context, String image);
}
