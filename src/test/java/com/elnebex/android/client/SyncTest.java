/*
 * Robolectric tests of the sync scheduling in the application: when the check-all service starts,
 * the retry limit, the done notification and its cancellation, and an auth error that replaces a
 * pending check. Scheduled work finishes on other threads, so the helpers poll the shadow
 * notification manager and the started-service queue with short sleeps. Before each test every
 * type has zero items waiting.
 */
package com.elnebex.android.client;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.elnebex.android.client.sync.SyncQueueNotifierService;
import com.elnebex.android.client.sync.SyncType;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Shadow of the system notification service, read to see what has been posted or cancelled.
	 */
	private final ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

	@Before
	public void nothingWaits() {
		for (SyncType type : SyncType.values()) {
			SyncCounterHolder.setWaitingCount(type, 0);
		}
	}

	private void syncOn(SyncType type) {
		// commit stores the value before returning, so a check scheduled next sees the sync as on.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(type.name(), true).commit();
	}

	private String notificationText(int id) throws InterruptedException {
		// Polls up to 40 times at 50 ms, about 2 seconds, for the notification to appear.
		for (int i = 0; i < 40 && notifications.getNotification(id) == null; i++) {
			Thread.sleep(50);
		}
		return shadowOf(notifications.getNotification(id)).getContentText().toString();
	}

	private Intent startedService() throws InterruptedException {
		Intent intent = null;
		// Polls up to 20 times at 50 ms, about 1 second; it returns null when no service started,
		// which the negative checks rely on.
		for (int i = 0; i < 20 && (intent = shadowOf(app).getNextStartedService()) == null; i++) {
			Thread.sleep(50);
		}
		return intent;
	}

	@Test
	public void checkAllStartsServiceWhenSyncOnAndItemsWaitWhichClearsSyncsOff() throws Exception {
		// Nothing is on and nothing waits, so no service starts. Then three VIDEO items wait with
		// every sync off: still no service. Only once PHOTO is on does the check start the
		// service.
		MyApplicationAbstract.checkAllSyncTypesInFuture(0);
		assertNull(startedService());
		SyncCounterHolder.setWaitingCount(SyncType.VIDEO, 3);
		MyApplicationAbstract.checkAllSyncTypesInFuture(0);
		assertNull(startedService());
		syncOn(SyncType.PHOTO);
		MyApplicationAbstract.checkAllSyncTypesInFuture(0);
		Intent checkAll = startedService();
		assertEquals(SyncQueueNotifierService.ACTION_CHECK_ALL, checkAll.getAction());
		// Delivering the intent makes the service set VIDEO's count to zero, since VIDEO is off;
		// everything is then in sync and the done text appears under id 1.
		Robolectric.buildService(SyncQueueNotifierService.class, checkAll).create().startCommand(0, 1);
		assertEquals("Backup done", notificationText(1));
	}

	@Test
	public void syncRetryIsLimitedToFive() {
		// Six calls against a limit of five: the log ends with an attempt line numbered 4,
		// followed by the limit message.
		for (int i = 0; i < 6; i++) {
			MyApplicationAbstract.scheduleLimitedSyncRetryInFuture();
		}
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Jotta");
		assertTrue(logs.get(logs.size() - 2).msg.endsWith("attempt nr. >:4"));
		assertEquals("Max number og retry after sync failure reached!", logs.get(logs.size() - 1).msg);
	}

	@Test
	public void syncCheckCancelsWhenOffAndNotifiesDoneWhenInSync() throws Exception {
		syncOn(SyncType.SMS);
		// SMS is on and nothing waits, so the check posts the done notification.
		MyApplicationAbstract.checkSyncAndNotifyInFuture(0);
		assertEquals("Backup done", notificationText(1));
		// Clearing the preferences switches every sync off, so the next check removes the
		// notification; the loop waits up to about 2 seconds for that.
		PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
		MyApplicationAbstract.checkSyncAndNotifyInFuture(0);
		for (int i = 0; i < 40 && notifications.size() > 0; i++) {
			Thread.sleep(50);
		}
		assertEquals(0, notifications.size());
	}

	@Test
	public void authErrorReplacesPendingSyncCheck() throws Exception {
		syncOn(SyncType.PHOTO);
		// The auth error, scheduled right after the check, replaces it before it runs, so
		// notification 2 appears and notification 1 is still absent after 300 ms.
		MyApplicationAbstract.checkSyncAndNotifyInFuture(1);
		MyApplicationAbstract.notifyAuthErrorInFuture(1);
		assertEquals("Signing in failed", notificationText(2));
		Thread.sleep(300);
		assertNull(notifications.getNotification(1));
	}
}
