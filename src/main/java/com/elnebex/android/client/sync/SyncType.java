/*
 * The three kinds of content that sync, each with a preference and a waiting count keyed by it.
 */
package com.elnebex.android.client.sync;

public enum SyncType {
	PHOTO, VIDEO, SMS
}
