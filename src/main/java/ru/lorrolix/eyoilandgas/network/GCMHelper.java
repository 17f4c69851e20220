/*
 * Fetches the device's push registration token from Google Play services InstanceID, using the
 * sender id held in the app's string resources.
 */
package ru.lorrolix.eyoilandgas.network;

import android.content.Context;

import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

import ru.lorrolix.eyoilandgas.R;
import ru.lorrolix.eyoilandgas.utils.Log;

public class GCMHelper {

    private final static String LOG_TAG = GCMHelper.class.getSimpleName();

    public static String getRegistrationToken(Context context) {
        InstanceID instanceID = InstanceID.getInstance(context);
        String registrationToken = null;
        try {
            // getToken does network I/O and blocks, so callers must not be on the main thread; on
            // an IOException the stack trace is printed and null is returned.
            registrationToken = instanceID.getToken(
                    context.getString(R.string.google_sender_id),
                    "GCM",
                    null);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.i(LOG_TAG, "TOKEN received = " + (registrationToken != null));
        return registrationToken;
    }
}
