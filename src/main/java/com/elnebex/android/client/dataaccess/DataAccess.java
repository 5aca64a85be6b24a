/*
 * Singleton that reports whether external storage is currently mounted with read-write access.
 */
package com.elnebex.android.client.dataaccess;

import android.os.Environment;

public class DataAccess {

	private static final DataAccess instance = new DataAccess();

	public static DataAccess getInstance() {
		return instance;
	}

	public boolean checkSDCardIsMounted() {
		// The constant is compared first, so a null state gives false rather than an exception.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
