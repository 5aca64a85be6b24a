/*
 * Kinds of sync action passed to the done notification; backup is the only one.
 */
package com.elnebex.android.client.sync;

public enum SyncAction {
	BACKUP
}
