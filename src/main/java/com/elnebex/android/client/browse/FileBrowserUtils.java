/*
 * Fetches a browsed file into external storage on a background thread and can open it in a viewer
 * afterwards. In browse mode nothing is fetched. Without the write-storage permission the request
 * is parked with MainActivity as a PermissionsCallback and the system dialog is raised under
 * WRITE_STORAGE_REQUEST_CODE. Bytes stream into the temp folder and reach the client folder only
 * by a rename after the copy has finished. The viewer is then started from the UI thread.
 */
package com.elnebex.android.client.browse;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.elnebex.android.client.MyApplicationAbstract;
import com.elnebex.android.client.R;
import com.elnebex.android.client.communicate.Configuration;
import com.elnebex.android.client.logging.JottaLog;
import com.elnebex.android.client.main.MainActivity;
import com.elnebex.android.client.setting.ModeOfApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class FileBrowserUtils {

	/**
	 * Request code that ties the permission result in MainActivity back to this download request.
	 */
	public static final int WRITE_STORAGE_REQUEST_CODE = 2301;

	/**
	 * Pending download, kept while the permission dialog is open. It is Parcelable so it can be
	 * written into a Parcel and rebuilt, for instance across activity recreation.
	 */
	public static class PermissionsCallback implements Parcelable {

		public final FileItemInfo fileItemInfo;
		public final boolean openAfterDownload;

		public PermissionsCallback(FileItemInfo fileItemInfo, boolean openAfterDownload) {
			this.fileItemInfo = fileItemInfo;
			this.openAfterDownload = openAfterDownload;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// The write order here (name, url, then the flag as 1 or 0) must match the read order
			// in createFromParcel.
			dest.writeString(fileItemInfo.name);
			dest.writeString(fileItemInfo.url);
			dest.writeInt(openAfterDownload ? 1 : 0);
		}

		public static final Creator<PermissionsCallback> CREATOR = new Creator<PermissionsCallback>() {
			@Override
			public PermissionsCallback createFromParcel(Parcel in) {
				// Java evaluates arguments left to right, so name is read before url, as written;
				// any other value than 1 reads back as false.
				return new PermissionsCallback(new FileItemInfo(in.readString(), in.readString()), in.readInt() == 1);
			}

			@Override
			public PermissionsCallback[] newArray(int size) {
				return new PermissionsCallback[size];
			}
		};
	}

	/**
	 * Without the storage permission it asks for it; MainActivity resumes the download on a grant.
	 */
	public static void downloadFile(final MainActivity activity, final FileItemInfo fileItemInfo, final boolean openAfterDownload) {
		// Browse mode has no storage for downloads, so the user sees the no_storage message and
		// nothing is fetched.
		if (Configuration.getModeOfApplication() == ModeOfApplication.BROWSE) {
			Toast.makeText(activity, R.string.no_storage, Toast.LENGTH_SHORT).show();
			return;
		}
		// The callback is registered before the request is made, so the result handler can find it
		// when the grant arrives.
		if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			activity.addNewPermissionsCallbackTask(new PermissionsCallback(fileItemInfo, openAfterDownload));
			ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_STORAGE_REQUEST_CODE);
			return;
		}
		// Network and disk work run off the calling thread, and the captured activity is used
		// afterwards to open the result.
		new Thread(new Runnable() {
			@Override
			public void run() {
				File root = Environment.getExternalStorageDirectory();
				// Paths are joined as strings: the Configuration paths end with a slash, so for
				// "a.txt" the temp file is the temp folder plus a.txt and the final file is the
				// client folder plus a.txt.
				File temp = new File(root, Configuration.TEMP_PATH + fileItemInfo.name);
				final File file = new File(root, Configuration.INITIAL_CLIENT_PATH + fileItemInfo.name);
				try {
					URLConnection connection = new URL(fileItemInfo.url).openConnection();
					// Every request carries the app's user agent.
					connection.setRequestProperty("User-Agent", MyApplicationAbstract.USER_AGENT);
					InputStream in = connection.getInputStream();
					OutputStream out = new FileOutputStream(temp);
					try {
						// Copies in 8 KB chunks until read returns -1 at end of stream, writing
						// only the bytes actually read.
						byte[] buffer = new byte[8192];
						for (int read; (read = in.read(buffer)) != -1; ) {
							out.write(buffer, 0, read);
						}
					} finally {
						// Both streams are closed even when a read or write throws; out is closed
						// first.
						out.close();
						in.close();
					}
					// renameTo reports failure by returning false instead of throwing, so the
					// failure is turned into an IOException to take the same catch path.
					if (!temp.renameTo(file)) {
						throw new IOException("Could not move " + temp + " to " + file);
					}
				} catch (Exception e) {
					// Any failure is logged and ends the thread, with no message to the user and
					// no viewer.
					JottaLog.ex(e);
					return;
				}
				if (openAfterDownload) {
					// startActivity runs on the UI thread.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The MIME type comes from the file extension, so "a.txt" gives
							// text/plain; an unknown extension gives null and leaves the type
							// unset.
							String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(file.getName()));
							activity.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), type));
						}
					});
				}
			}
		}).start();
	}
}
