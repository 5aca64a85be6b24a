/*
 * Thin wrapper over Android Log that writes every message under one shared tag.
 */
package com.elnebex.android.client.logging;

import android.util.Log;

public class JottaLog {

	private static final String TAG = "Jotta";

	public static void e(String message) {
		Log.e(TAG, message);
	}

	public static void w(String message) {
		Log.w(TAG, message);
	}

	public static void ex(Exception e) {
		// The exception's string form becomes the message, and its stack trace is logged with it.
		Log.e(TAG, String.valueOf(e), e);
	}
}
