/*
 * Short-lived service. On the check-all action it sets the waiting count to zero for each sync
 * type that is switched off, then schedules an immediate sync check through the application. Any
 * other action, or a null intent, does nothing. In every case the service stops itself for this
 * start id and asks not to be restarted.
 */
package com.elnebex.android.client.sync;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.elnebex.android.client.JottaBackupPreferenceManager;
import com.elnebex.android.client.MyApplicationAbstract;
import com.elnebex.android.client.SyncCounterHolder;

public class SyncQueueNotifierService extends Service {

	public static final String ACTION_CHECK_ALL = "com.elnebex.android.client.sync.CHECK_ALL";

	public static void triggerCheckAll() {
		Context context = MyApplicationAbstract.getAppContext();
		context.startService(new Intent(context, SyncQueueNotifierService.class).setAction(ACTION_CHECK_ALL));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && ACTION_CHECK_ALL.equals(intent.getAction())) {
			// A sync that is off has nothing waiting.
			for (SyncType type : SyncType.values()) {
				if (!JottaBackupPreferenceManager.isSyncEnabled(type)) {
					SyncCounterHolder.setWaitingCount(type, 0);
				}
			}
			MyApplicationAbstract.checkSyncAndNotifyInFuture(0);
		}
		// stopSelf with startId stops the service only when no newer start request has arrived
		// since.
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
