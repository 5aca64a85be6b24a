/*
 * Posts and cancels status-bar notifications that share a sync icon and use the app name as title.
 * Sync results use one id and sign-in failures another, so a new notification replaces the
 * previous one of the same kind. cancelNotification removes only the sync one.
 */
package com.elnebex.android.client.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.elnebex.android.client.MyApplicationAbstract;
import com.elnebex.android.client.R;
import com.elnebex.android.client.sync.SyncAction;

public class SyncNotificationManager {

	/**
	 * Fixed ids: posting again under the same id updates the existing notification instead of
	 * adding another.
	 */
	public static final int SYNC_NOTIFICATION_ID = 1;
	public static final int AUTH_ERROR_NOTIFICATION_ID = 2;

	private static NotificationManager manager() {
		return (NotificationManager) MyApplicationAbstract.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Uses the application context, so notifications can be posted without an activity.
	 */
	private static void notify(int id, int textId) {
		Context context = MyApplicationAbstract.getAppContext();
		manager().notify(id, new Notification.Builder(context).setSmallIcon(R.drawable.ic_sync)
				.setContentTitle(context.getString(R.string.app_name)).setContentText(context.getString(textId)).build());
	}

	public static void cancelNotification() {
		manager().cancel(SYNC_NOTIFICATION_ID);
	}

	public static void notifySynchingDone(SyncAction action) {
		notify(SYNC_NOTIFICATION_ID, R.string.backup_done);
	}

	public static void notifyAuthError() {
		notify(AUTH_ERROR_NOTIFICATION_ID, R.string.auth_error);
	}
}
