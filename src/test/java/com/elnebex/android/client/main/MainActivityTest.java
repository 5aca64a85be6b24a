/*
 * Robolectric tests of MainActivity: toolbar and button texts, the store and read-more links and
 * what happens when nothing can open them, back handling by the current fragment, and a download
 * that waits for the storage permission across activity recreation. tap clicks a view and returns
 * the next started activity intent, or null when none started.
 */
package com.elnebex.android.client.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.elnebex.android.client.MyApplicationAbstract;
import com.elnebex.android.client.R;
import com.elnebex.android.client.browse.FileBrowserUtils;
import com.elnebex.android.client.browse.FileItemInfo;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * JUnit creates a new test instance for each test, so every test gets a freshly set-up
	 * activity.
	 */
	private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
	private final MainActivity activity = controller.get();

	private Intent tap(int id) {
		activity.findViewById(id).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void screenOpensWithToolbarControlsAndMenu() {
		assertEquals("Elnebex", activity.getSupportActionBar().getTitle());
		assertEquals("Get the new app", ((TextView) activity.findViewById(R.id.playStoreButton)).getText().toString());
		assertEquals("Read more", ((TextView) activity.findViewById(R.id.readMoreButton)).getText().toString());
		// Returning true means the options menu is to be shown.
		assertTrue(activity.onCreateOptionsMenu(activity.toolbar.getMenu()));
	}

	@Test
	public void storeLinkFallsBackToWebPageWithoutStoreApp() {
		String id = activity.getString(R.string.sister_package);
		// Activity checks are off at first, so Robolectric records the market intent as started
		// without resolving it.
		assertEquals(Uri.parse("market://details?id=" + id), tap(R.id.playStoreButton).getData());

		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + id));
		// The ResolveInfo borrows this activity's own activityInfo, so the web intent resolves to
		// a real activity.
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = activity.getPackageManager().resolveActivity(activity.getIntent(), 0).activityInfo;
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
		// With checks on, an intent nothing can handle fails to start, so the market link fails
		// and the activity falls back to the web intent registered above.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		assertEquals(web.getData(), tap(R.id.playStoreButton).getData());
	}

	@Test
	public void readMoreOpensPageOfBrandAndLanguage() {
		// The Finnish locale gets a Finnish page, while German falls back to the English page.
		Locale.setDefault(new Locale("fi"));
		assertEquals("https://cloud.partner-c.example/partner/fi/new_app/partner-c.html", tap(R.id.readMoreButton).getDataString());
		Locale.setDefault(Locale.GERMAN);
		assertEquals("https://cloud.partner-c.example/partner/en/new_app/partner-c.html", tap(R.id.readMoreButton).getDataString());

		// With checks on and no handler for the page, nothing starts and the activity does not
		// finish, so the failure is handled inside the click.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		assertNull(tap(R.id.readMoreButton));
		assertFalse(activity.isFinishing());
	}

	/**
	 * The back handler whose answer each test sets through consume.
	 */
	public static class BackFragment extends Fragment implements MainActivity.BackPressedHandler {
		boolean consume;

		@Override
		public boolean onBackPressed() {
			return consume;
		}
	}

	@Test
	public void backGoesToCurrentFragmentFirst() {
		BackFragment fragment = new BackFragment();
		fragment.consume = true;
		// Added under the tag MainActivity looks up when back is pressed.
		activity.getSupportFragmentManager().beginTransaction().add(fragment, "CURRENT_FRAGMENT").commitNow();
		// A true answer consumes back and the activity stays; false lets the default back action
		// finish it.
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		fragment.consume = false;
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void downloadWaitsForStoragePermissionAcrossRecreation() throws Exception {
		byte[] served = "file body".getBytes("UTF-8");
		// Port 0 picks a free port; the loopback server answers every path with the fixed body.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, served.length);
			exchange.getResponseBody().write(served);
			exchange.close();
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		// Storage is marked mounted and init is run again, so the mode is FULL_OPTION and the
		// folders exist; otherwise the download would stop at the browse-mode message.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		((MyApplicationAbstract) activity.getApplication()).init(activity.getApplication());
		File clientFolder = new File(Environment.getExternalStorageDirectory(), "Elnebex");
		String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

		// Permission is not yet granted, so the download is parked and request code 2301 is sent.
		FileBrowserUtils.downloadFile(activity, new FileItemInfo("a.txt", url), true);
		assertEquals(2301, shadowOf(activity).getLastRequestedPermission().requestCode);
		// Recreation replaces the activity, so the parked download has to reach the new instance
		// for the grant to resume it.
		MainActivity recreated = controller.recreate().get();
		shadowOf(recreated.getApplication()).grantPermissions(permissions);
		// Clears earlier intents so the loop below picks up only the viewer.
		shadowOf(recreated).clearNextStartedActivities();
		recreated.onRequestPermissionsResult(2301, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
		Intent viewer = null;
		// Polls up to 100 times at 50 ms, about 5 seconds; idling the main looper runs the
		// runnable that the download thread posted to open the viewer.
		for (int i = 0; i < 100 && viewer == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			viewer = shadowOf(recreated).getNextStartedActivity();
		}
		File file = new File(clientFolder, "a.txt");
		// The viewer opens the file in the client folder, and its bytes equal the served body.
		assertEquals(Uri.fromFile(file), viewer.getData());
		assertArrayEquals(served, Files.readAllBytes(file.toPath()));

		// After a denial no download starts, so after 200 ms the file still does not exist.
		shadowOf(recreated.getApplication()).denyPermissions(permissions);
		FileBrowserUtils.downloadFile(recreated, new FileItemInfo("denied.txt", url), false);
		recreated.onRequestPermissionsResult(2301, permissions, new int[]{PackageManager.PERMISSION_DENIED});
		Thread.sleep(200);
		server.stop(0);
		assertFalse(new File(clientFolder, "denied.txt").exists());
	}
}
