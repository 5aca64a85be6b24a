/*
 * Sets up app-wide state when the application starts and offers static helpers for delayed sync
 * checks and notifications. init must run first: it stores the context that getAppContext and
 * isDefaultSMSApp read, fills in the version and user-agent fields, sets the storage paths, picks
 * the application mode and starts analytics and, if configured, Intercom. Sync checks run on one
 * single-thread scheduler. The sync-done and auth-error notifications share a second one. The
 * retry helper allows five retries for the whole process before it only logs.
 */
package com.elnebex.android.client;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.provider.Telephony;

import com.elnebex.android.client.communicate.Configuration;
import com.elnebex.android.client.dataaccess.DataAccess;
import com.elnebex.android.client.logging.JottaLog;
import com.elnebex.android.client.notification.SyncNotificationManager;
import com.elnebex.android.client.setting.ModeOfApplication;
import com.elnebex.android.client.sync.SyncAction;
import com.elnebex.android.client.sync.SyncQueueNotifierService;
import com.elnebex.android.client.sync.SyncType;
import com.elnebex.android.client.utility.Analytics;
import com.elnebex.android.client.utility.SizedLIFOScheduledExecutorService;
import com.elnebex.android.client.utility.StringUtil;

import io.intercom.android.sdk.Intercom;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class MyApplicationAbstract extends Application {


	public static String APP_VERSION_NAME = "666";
	public static Integer APP_VERSION_CODE = 666;
	public static String APP_USER_AGENT_BASE_NAME = "JANDROID";
	public static String USER_AGENT = "NO-SET";
	public static boolean DEVELOPER_MODE = false;
	public static boolean EXCEPTION_LOG_MODE = false;

	public static List<SyncType> filteredRestoreSyncTypes = new ArrayList<SyncType>();

	private static final int MAX_NUMBER_OF_FAILED_RETRY_ATEMPTS = 5;
	/**
	 * Counts every retry request, including those past the limit, because getAndIncrement runs
	 * before the limit check.
	 */
	private static AtomicInteger __scheduledRetryOnFailedFinishCounter = new AtomicInteger(0);

	/**
	 * Attempts 0 through 4 each schedule a check-all 10 seconds ahead. From the sixth call on, the
	 * counter returns 5 or more and the method only logs.
	 */
	public static void scheduleLimitedSyncRetryInFuture(){
		int attempt = __scheduledRetryOnFailedFinishCounter.getAndIncrement();
		if(attempt < MAX_NUMBER_OF_FAILED_RETRY_ATEMPTS){
			JottaLog.e("Schedule a sync retry in future! This is attempt nr. >:" + attempt);
			MyApplicationAbstract.checkAllSyncTypesInFuture(10);
		}else{
			JottaLog.e("Max number og retry after sync failure reached!");
		}
	}

	/**
	 * Holds the context given to init. It stays null until init has run.
	 */
	private static Context context;

	public void init(Context context){
		MyApplicationAbstract.context = context;

		// Class.forName loads and statically initializes these classes on the thread that calls
		// init. A failure is only logged and init goes on.
		try {
			Class.forName("android.os.AsyncTask");
			Class.forName("com.elnebex.android.client.tasks.JottaAsyncTask");
			Class.forName("com.elnebex.android.client.tasks.JottaLinkedBlockingDeque");
		} catch(Exception e) {
			JottaLog.ex(e);
		}

		System.setProperty("java.protocol.handler.pkgs", "com.sun.net.ssl.internal.www.protocol");

		try {
			// If the package lookup throws, the version fields keep their 666 defaults and
			// USER_AGENT stays "NO-SET".
			APP_VERSION_NAME = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			APP_VERSION_CODE = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;

			// With versionName 2.1.5, versionCode 76 and app name X, this gives "<http.agent>
			// JANDROID/2.1.5/76 (X)".
			USER_AGENT = System.getProperty("http.agent") + " " + APP_USER_AGENT_BASE_NAME + "/" + APP_VERSION_NAME +
					"/" + APP_VERSION_CODE + " (" + StringUtil.getString(R.string.app_name) + ")";

		} catch (Exception e) {
			JottaLog.ex(e);
		}
		
		// For app name X, the client path is "/X/" and the temp path "/X/temp/". Both are set
		// before prepareConfiguration is called.
		Configuration.INITIAL_CLIENT_PATH = "/" + StringUtil.getString(R.string.app_name) + "/";
		Configuration.TEMP_PATH = Configuration.INITIAL_CLIENT_PATH + "temp/";
		
		
		Configuration.prepareConfiguration(this);

		// Full mode needs mounted external storage. Without it the app falls back to browse-only
		// mode.
		if(DataAccess.getInstance().checkSDCardIsMounted()) {
			Configuration.setModeOfApplication(ModeOfApplication.FULL_OPTION);
			
		}else{
			Configuration.setModeOfApplication(ModeOfApplication.BROWSE);
		}
		
		Analytics.init(this);

		String intercomApiKey = this.getString(R.string.intercom_api_key);
		// Intercom is started only when the API key resource is non-empty.
		if (intercomApiKey != null && !intercomApiKey.isEmpty()) {
			Intercom.initialize(this, this.getString(R.string.intercom_api_key), this.getString(R.string.intercom_app_id));
		}
	}
	
	public static Context getAppContext() {
	    return MyApplicationAbstract.context;
	}
	
	/**
	 * Asks the media scanner to index one file. The callback runs asynchronously. It logs only
	 * when both path and URI are present, and it increments the counter whether or not the scan
	 * found a URI, so a caller can count finished scans. A null counter is allowed.
	 */
	public static void scanExternalMediaUri(final Context context, final String filePath, final AtomicInteger scanCompleteCounter) {
	    MediaScannerConnection.scanFile(context, 
	    			new String[]{ filePath }, 
	    			null, 
	    			new MediaScannerConnection.OnScanCompletedListener() {
	    				@Override
	    				public void onScanCompleted(String path, Uri uri) {
	    					if((uri != null) && (path != null)){
			    				JottaLog.w(String.format("******************************** Scanned path %s -> URI = %s", path, uri.toString()));
			                }
	                        // Count completed scans for the caller
	                        if(scanCompleteCounter != null){
	                            scanCompleteCounter.incrementAndGet();
	                        }
	    				}
	    			}
	    		);
	}


	/**
	 * Single-thread scheduler used only for the delayed check-all task.
	 */
	private static final ScheduledExecutorService __scheduledOneShotPool = new SizedLIFOScheduledExecutorService(new ScheduledThreadPoolExecutor(1), 1);
	private static final Runnable __checkAllSyncTypesInFutureTask = new Runnable() {
		@Override
		public void run() {
			// A check is triggered only when at least one sync is enabled and not everything is in
			// sync. Otherwise the task does nothing.
			if (JottaBackupPreferenceManager.hasAnySyncEnabled() && !SyncCounterHolder.isAllInSync()) {
				SyncQueueNotifierService.triggerCheckAll();
			}
		}
	};
	
	/**
	 * Call via calls like checkAllSyncTypesInFuture(5); i.e. 5 seconds in future
	 * @param delayInSeconds delay before the check runs
	 */
	public static void checkAllSyncTypesInFuture(int delayInSeconds) {
		__scheduledOneShotPool.schedule(__checkAllSyncTypesInFutureTask, delayInSeconds, TimeUnit.SECONDS);
	}


	/**
	 * Single-thread scheduler shared by the sync-done and auth-error notification tasks.
	 */
	private static final ScheduledExecutorService __scheduledNotification = new SizedLIFOScheduledExecutorService(new ScheduledThreadPoolExecutor(1), 1);
	private static final Runnable __checkIfShouldNotify = new Runnable() {
		@Override
		public void run() {
			// If no sync is enabled, the notification is removed. If all syncs are in sync, the
			// backup-done notification is shown. In any other case the current notification is
			// left alone.
			if (!JottaBackupPreferenceManager.hasAnySyncEnabled()) {
				//Sync is disabled, so we hide the notification
				SyncNotificationManager.cancelNotification();
			} else if (SyncCounterHolder.isAllInSync()) {
				SyncNotificationManager.notifySynchingDone(SyncAction.BACKUP);
			}
		}
	};

	/**
	 * Call via calls like checkSyncAndNotifyInFuture(5); i.e. 5 seconds in future
	 * @param delayInSeconds delay before the check runs
	 */
	public static void checkSyncAndNotifyInFuture(int delayInSeconds) {
		__scheduledNotification.schedule(__checkIfShouldNotify, delayInSeconds, TimeUnit.SECONDS);
	}

	private static final Runnable __authErrorNotify = new Runnable() {
		@Override
		public void run() {
			SyncNotificationManager.notifyAuthError();
		}
	};

	/**
	 * Call via calls like notifyAuthErrorInFuture(5); i.e. 5 seconds in future
	 * @param delayInSeconds delay before the notification is shown
	 */
	public static void notifyAuthErrorInFuture(int delayInSeconds) {
		__scheduledNotification.schedule(__authErrorNotify, delayInSeconds, TimeUnit.SECONDS);
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static boolean isDefaultSMSApp() {
		// Before KitKat the platform has no default SMS app setting, so the method returns true.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			return true;
		}
		String defaultSMSPackage = Telephony.Sms.getDefaultSmsPackage(getAppContext());
		// The package names are compared case-insensitively. The result is false if the default
		// package or the stored context is null.
		return context != null && defaultSMSPackage != null && (defaultSMSPackage.equalsIgnoreCase(getAppContext().getPackageName()));
	}

}
