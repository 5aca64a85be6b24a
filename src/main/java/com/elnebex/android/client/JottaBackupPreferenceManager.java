package com.elnebex.android.client;

import android.preference.PreferenceManager;

import com.elnebex.android.client.sync.SyncType;

/**
 * Whether each sync is on: a boolean per SyncType, keyed by its name, in the default preferences.
 */
public class JottaBackupPreferenceManager {

	public static boolean isSyncEnabled(SyncType type) {
		return PreferenceManager.getDefaultSharedPreferences(MyApplicationAbstract.getAppContext()).getBoolean(type.name(), false);
	}

	public static boolean hasAnySyncEnabled() {
		for (SyncType type : SyncType.values()) {
			if (isSyncEnabled(type)) {
				return true;
			}
		}
		return false;
	}
}
