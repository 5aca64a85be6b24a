/*
 * Looks up a string resource through the application context, for code that has no Context of its
 * own.
 */
package com.elnebex.android.client.utility;

import com.elnebex.android.client.MyApplicationAbstract;

public class StringUtil {

	public static String getString(int resId) {
		return MyApplicationAbstract.getAppContext().getString(resId);
	}
}
