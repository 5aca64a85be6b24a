/*
 * Robolectric tests of the shared application start-up: the values init puts in place, the mode
 * switch driven by the storage state, counting of finished media scans, and the default SMS app
 * check.
 */
package com.elnebex.android.client;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;

import com.elnebex.android.client.communicate.Configuration;
import com.elnebex.android.client.setting.ModeOfApplication;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowTelephony;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

	/**
	 * Robolectric has already created this application, so init has run before each test begins.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void initSetsVersionUserAgentPathsAndMode() {
		assertSame(app, MyApplicationAbstract.getAppContext());
		assertEquals("2.1.5", MyApplicationAbstract.APP_VERSION_NAME);
		assertEquals(76, (int) MyApplicationAbstract.APP_VERSION_CODE);
		// The user agent is the platform http.agent followed by a product token built from version
		// name 2.1.5 and version code 76.
		assertEquals(System.getProperty("http.agent") + " JANDROID/2.1.5/76 (Elnebex)", MyApplicationAbstract.USER_AGENT);
		assertEquals("/Elnebex/", Configuration.INITIAL_CLIENT_PATH);
		assertEquals("/Elnebex/temp/", Configuration.TEMP_PATH);
		// Init also created the temp folder and, with it, the client folder above it.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "Elnebex/temp").isDirectory());
		// Before storage is marked mounted, start-up chose BROWSE; after it is mounted, running
		// init again chooses FULL_OPTION, so the mode follows the storage state at init time.
		assertEquals(ModeOfApplication.BROWSE, Configuration.getModeOfApplication());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		((MyApplicationAbstract) app).init(app);
		assertEquals(ModeOfApplication.FULL_OPTION, Configuration.getModeOfApplication());
	}

	// Robolectric's scanner reports no scan; a device's reports each.
	@Implements(MediaScannerConnection.class)
	public static class ScanningShadow {
		/**
		 * Calls the listener once per path with a file Uri, synchronously, so the count is final
		 * by the time scanFile returns.
		 */
		@Implementation
		protected static void scanFile(Context context, String[] paths, String[] mimeTypes, MediaScannerConnection.OnScanCompletedListener callback) {
			for (String path : paths) {
				callback.onScanCompleted(path, Uri.fromFile(new File(path)));
			}
		}
	}

	@Test
	@Config(shadows = ScanningShadow.class)
	public void mediaScanCountsFinishedScans() {
		AtomicInteger counter = new AtomicInteger();
		// Each call scans one path and each finished scan adds one, giving 2 after both calls.
		MyApplicationAbstract.scanExternalMediaUri(app, "/sdcard/a.jpg", counter);
		MyApplicationAbstract.scanExternalMediaUri(app, "/sdcard/b.jpg", counter);
		assertEquals(2, counter.get());
	}

	@Test
	public void defaultSmsAppIsThisApp() {
		// The check compares the default SMS package with this app's application id, so any other
		// package gives false.
		ShadowTelephony.ShadowSms.setDefaultSmsPackage(BuildConfig.APPLICATION_ID);
		assertTrue(MyApplicationAbstract.isDefaultSMSApp());
		ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.example.sms");
		assertFalse(MyApplicationAbstract.isDefaultSMSApp());
	}
}
