// Stand-in for the Intercom customer-messaging SDK, served only in versions that cannot sit beside
// the support library: it only logs that it was set up.
package io.intercom.android.sdk;

import android.app.Application;
import android.util.Log;

public class Intercom {

	public static void initialize(Application application, String apiKey, String appId) {
		Log.i("Intercom", "initialized for app " + appId);
	}
}
