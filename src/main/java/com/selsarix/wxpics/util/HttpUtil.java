/*
 * Process-wide singleton that keeps the Context from its first creation and reports whether an
 * active network is connected.
 */
package com.selsarix.wxpics.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class HttpUtil {

	private final static String TAG = HttpUtil.class.getSimpleName();
	private static HttpUtil instance;
	private Context mContext;

	/**
	 * Only the first call's context is stored; later calls return the same instance and ignore
	 * their argument.
	 */
	public static synchronized HttpUtil getInstance(Context context) {
		if (instance == null) {
			instance = new HttpUtil(context);
		}
		return instance;
	}

	private HttpUtil(Context context) {
		mContext = context;
	}

	public boolean isNetWorkAvilable() {

		boolean isAvailable = false;
		ConnectivityManager conManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conManager != null) {
			NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
			// No active network gives null, so the result stays false; a network that exists but
			// is not connected is also false.
			if (networkInfo != null && networkInfo.isConnected()) {
				isAvailable = true; 
			}  
		}
		return isAvailable;
	}

}
