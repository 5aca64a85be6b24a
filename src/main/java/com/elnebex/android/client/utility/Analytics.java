package com.elnebex.android.client.utility;

import android.content.Context;

/**
 * No analytics service is set up, so init has nothing to do.
 */
public class Analytics {

	public static void init(Context context) {
	}
}
