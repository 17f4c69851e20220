/*
 * Checks for a usable network connection through the application-wide context, so callers need no
 * Context of their own.
 */
package ru.lorrolix.eyoilandgas.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import ru.lorrolix.eyoilandgas.EYApplication;

public class NetworkUtils {

	public static boolean hasConnection() {

		ConnectivityManager cm = (ConnectivityManager) EYApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

		// A missing active network and a disconnected network both give false.
		if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
			return true;
		}

		return false;

	}
}
