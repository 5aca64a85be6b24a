/*
 * Immutable pair made of a browsed file's display name and its download URL.
 */
package com.elnebex.android.client.browse;

public class FileItemInfo {

	public final String name;
	public final String url;

	public FileItemInfo(String name, String url) {
		this.name = name;
		this.url = url;
	}
}
