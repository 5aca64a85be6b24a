/*
 * How the app runs: with all features or only browsing. In browse mode downloads are refused.
 */
package com.elnebex.android.client.setting;

public enum ModeOfApplication {
	FULL_OPTION, BROWSE
}
