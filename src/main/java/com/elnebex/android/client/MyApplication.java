/*
 * Application class used at runtime: it runs the inherited shared init with itself once the base
 * onCreate has finished.
 */
package com.elnebex.android.client;

public class MyApplication extends MyApplicationAbstract {

	@Override
	public void onCreate() {
		super.onCreate();
		init(this);
	}
}
