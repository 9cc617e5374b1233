/*
 * Reports whether the device has a mobile or Wi-Fi connection, checking the active network if the
 * per-type lookup throws.
 */
package com.calrovex.bookganga.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkManager {

	String TAG = "ConnectionManagerClass";
	Context context;

	ConnectivityManager connec;

	NetworkInfo mobile;
	NetworkInfo wifi;

	public NetworkManager(Context _context) {
		context = _context;
	}

	/**
	 * Returns true if either the mobile or Wi-Fi network reports connected. If either lookup
	 * returns null, the exception is caught and the active network's connected-or-connecting state
	 * decides instead.
	 */
	public boolean isConnectedToInternet() {
		boolean state = false;

		connec = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// check if mobile data or wifi is connected
		mobile = connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		wifi = connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		NetworkInfo activeNetwork = connec.getActiveNetworkInfo();

		try {
			if (mobile.isConnected() || wifi.isConnected()) {
				state = true;
			} else {
				state = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// fall back to the active network
			if (activeNetwork != null) {
				if (activeNetwork.isConnectedOrConnecting()) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		}
		return state;

	}

}
