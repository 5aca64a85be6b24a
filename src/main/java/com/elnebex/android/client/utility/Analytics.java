package com.elnebex.android.client.utility;

import android.content.Context;

/**
 * Keeps the application context for the rest of the app; no analytics service is set up.
 */
public class Analytics {

	private static Context context;

	public static void init(Context context) {
		Analytics.context = context.getApplicationContext();
	}
}
