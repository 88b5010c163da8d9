/*
 * Prefixes the message with the method name and a colon, so d("T", "load", "ok") logs load: ok
 * under tag T.
 */
package com.selsarix.wxpics.util;

import android.util.Log;

/**
 * Log lines tagged with the calling method.
 */
public class LogTrace {

	public static void d(String tag, String method, String msg) {
		Log.d(tag, method + ": " + msg);
	}

	public static void e(String tag, String method, String msg) {
		Log.e(tag, method + ": " + msg);
	}
}
