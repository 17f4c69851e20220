/*
 * Reports whether the device has an active network and pushes connectivity broadcasts to
 * registered callbacks. onReceive checks the connection again through isConnectionActive and
 * passes the result to every listener in a static list that all receiver instances share.
 */
package ru.lorrolix.eyoilandgas.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.LinkedList;
import java.util.List;

public class InternetConnectionReciever extends BroadcastReceiver {

	public static final boolean isConnectionActive(Context context) {
		ConnectivityManager connectManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// A null active network means no connection at all, so the method returns false before
		// calling into the network info.
		NetworkInfo active = connectManager.getActiveNetworkInfo();
		if (active == null) {
			return false;
		}
		return active.isConnectedOrConnecting();
	}

	public interface OnConnectionStatusChanged {
		void onConnectionStatusChanged(boolean isConnectionActive);
	}

	/**
	 * The list is static, so each registered listener stays referenced until
	 * removeOnConnectionStatusChanged is called with the same object.
	 */
	private static List<OnConnectionStatusChanged> listeners = new LinkedList<InternetConnectionReciever.OnConnectionStatusChanged>();

	public static void addOnConnectionStatusChanged(
			OnConnectionStatusChanged listener) {
		listeners.add(listener);
	}

	public static void removeOnConnectionStatusChanged(
			OnConnectionStatusChanged listener) {
		listeners.remove(listener);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		boolean active = isConnectionActive(context);
		Log.i("", "Internet connections is now "
				+ (active ? "available" : "not available"));
		// Every listener gets the same freshly computed value, in the order they were added.
		for (OnConnectionStatusChanged l : listeners) {
			l.onConnectionStatusChanged(active);
		}
	}

}
