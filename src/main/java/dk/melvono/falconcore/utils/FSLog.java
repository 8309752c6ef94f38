/*
 * Thin wrapper over android.util.Log that prefixes every tag with FSLOG_TAG. The two-argument
 * methods print only when BaseApp reports debug mode. The three-argument overloads ignore debug
 * mode and print whenever their boolean is true.
 */
package dk.melvono.falconcore.utils;

import android.util.Log;

import dk.melvono.falconcore.base.BaseApp;

public class FSLog {
	public static final String FSLOG_TAG = "FSLog - ";

	/**
	 * For example, tag "Login" is logged as "FSLog - Login".
	 */
	public static void d(String TAG, String msg) {
		if (BaseApp.isDebug()) {
			Log.d(FSLOG_TAG + TAG, msg);
		}
	}

	public static void v(String TAG, String msg) {
		if (BaseApp.isDebug()) {
			Log.v(FSLOG_TAG + TAG, msg);
		}
	}

	public static void e(String TAG, String msg) {
		if (BaseApp.isDebug()) {
			Log.e(FSLOG_TAG + TAG, msg);
		}
	}

	public static void i(String TAG, String msg) {
		if (BaseApp.isDebug()) {
			Log.i(FSLOG_TAG + TAG, msg);
		}
	}

	public static void d(String TAG, String msg, boolean isError) {
		if (isError) {
			Log.d(FSLOG_TAG + TAG, msg);
		}
	}

	public static void v(String TAG, String msg, boolean isError) {
		if (isError) {
			Log.v(FSLOG_TAG + TAG, msg);
		}
	}

	public static void e(String TAG, String msg, boolean isError) {
		if (isError) {
			Log.e(FSLOG_TAG + TAG, msg);
		}
	}

	public static void i(String TAG, String msg, boolean isError) {
		if (isError) {
			Log.i(FSLOG_TAG + TAG, msg);
		}
	}

}
