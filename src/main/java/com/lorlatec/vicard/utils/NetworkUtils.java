/*
 * Reports whether the device's active network is available, asking the system connectivity
 * service; a null context gives false.
 */
package com.lorlatec.vicard.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具类
 */
public class NetworkUtils {

	public static boolean isNetworkAvailable(Context context) {
		if (context != null) {
			ConnectivityManager connectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			// With no active network the info is null, which counts as unavailable.
			return null != info && info.isAvailable();
		}
		return false;
	}
}
