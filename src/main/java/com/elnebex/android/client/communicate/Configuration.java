/*
 * Static holder for the storage paths and the current application mode, filled by the
 * application's init and read by the download code.
 */
package com.elnebex.android.client.communicate;

import android.content.Context;
import android.os.Environment;

import com.elnebex.android.client.setting.ModeOfApplication;

import java.io.File;

public class Configuration {

	/**
	 * Relative to external storage and joined with file names by plain concatenation, so both
	 * carry a trailing slash.
	 */
	public static String INITIAL_CLIENT_PATH;
	public static String TEMP_PATH;
	/**
	 * Null until it is set; downloads are refused while it is BROWSE.
	 */
	private static ModeOfApplication modeOfApplication;

	// The temp folder lies inside the client folder, so both are made.
	public static void prepareConfiguration(Context context) {
		// mkdirs also creates the missing client folder above it, and it returns false when the
		// folder already exists.
		new File(Environment.getExternalStorageDirectory(), TEMP_PATH).mkdirs();
	}

	public static void setModeOfApplication(ModeOfApplication mode) {
		modeOfApplication = mode;
	}

	public static ModeOfApplication getModeOfApplication() {
		return modeOfApplication;
	}
}
