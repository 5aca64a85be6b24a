/*
 * Shows a screen whose buttons open the sister app's Play Store page and a "read more" web page
 * chosen by brand resource and device language. A pending download request is kept in
 * permissionTask. It is saved and restored across activity recreation and replayed once
 * write-storage permission is granted. Back presses go first to the fragment tagged
 * "CURRENT_FRAGMENT" if it implements BackPressedHandler.
 */
package com.elnebex.android.client.main;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.elnebex.android.client.R;
import com.elnebex.android.client.browse.FileBrowserUtils;

import java.util.Locale;

public class MainActivity extends AppCompatActivity {
    public static final String TAG = "MainActivity";
    private static final String PERMISSIONS_TASK_KEY = "permissions_task_key";
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.playStoreButton)
    Button playStoreButton;
    @BindView(R.id.readMoreButton)
    TextView readMoreButton;
    /**
     * Holds the download to resume after the permission prompt. It is null until
     * addNewPermissionsCallbackTask is called or a saved state restores it.
     */
    private FileBrowserUtils.PermissionsCallback permissionTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate: ");
        if (savedInstanceState != null) {
            // Restored before the views are bound, so a permission result that arrives after
            // recreation still finds the task.
            permissionTask = savedInstanceState.getParcelable(PERMISSIONS_TASK_KEY);
        }
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);

        playStoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String appPackageName = getString(R.string.sister_package);
                try {
                    // The market scheme opens the Play Store app. If nothing handles it,
                    // ActivityNotFoundException makes the code open the same page in a browser
                    // over https.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        });
        readMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // readMore throws for an unknown brand. That exception, or a failure to start
                    // the viewer, is sent to Crashlytics and nothing opens.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(readMore())));
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
            }
        });
        setSupportActionBar(toolbar);
        setTitle(R.string.app_name);
    }

    /**
     * Builds the URL from the brand resource and the default locale's language code. Each brand
     * has its own host and its own set of supported languages. Any other language uses the "en"
     * page, so language "de" gets ".../en/new_app/...". The first brand accepts only "nb" and
     * "sv", and its English URL has no trailing slash. In the second brand, "da" uses a separate
     * host, while "sv", "nb" and "fi" share another. The remaining three brands accept "nb", "sv",
     * "da" and "fi".
     */
    private String readMore() throws Exception {
        String language = Locale.getDefault().getLanguage();
        String brand = getString(R.string.brand);
        String tmpUrl = "";
        if (brand.equals("CUST")) {
            if (language.equals("nb") || language.equals("sv")) {
                tmpUrl = "https://vendor.example/"+language+"/new_app/";
            } else {
                tmpUrl = "https://vendor.example/en/new_app";
            }
        } else if (brand.equals("ELGIGANTEN")) {
            if (language.equals("da")) {
                tmpUrl = "https://cloud.partner-a-dk.example/partner/da/new_app/partner-a.html";
            } else if (language.equals("sv") || language.equals("nb") || language.equals("fi")) {
                tmpUrl = "https://cloud.partner-a-se.example/partner/"+language+"/new_app/partner-a.html";
            } else {
                tmpUrl = "https://cloud.partner-a-se.example/partner/en/new_app/partner-a.html";
            }
        } else if (brand.equals("ELKJOP")) {
            if (language.equals("nb") || language.equals("sv") || language.equals("da") || language.equals("fi")) {
                tmpUrl = "https://cloud.partner-b.example/partner/"+ language +"/new_app/partner-b.html";
            } else {
                tmpUrl = "https://cloud.partner-b.example/partner/en/new_app/partner-b.html";
            }
        } else if (brand.equals("GIGANTTI")) {
            if (language.equals("nb") || language.equals("sv") || language.equals("da") || language.equals("fi")) {
                tmpUrl = "https://cloud.partner-c.example/partner/"+ language +"/new_app/partner-c.html";
            } else {
                tmpUrl = "https://cloud.partner-c.example/partner/en/new_app/partner-c.html";
            }
        } else if (brand.equals("ELKO")) {
            if (language.equals("nb") || language.equals("sv") || language.equals("da") || language.equals("fi")) {
                tmpUrl = "https://cloud.partner-d.example/partner/"+ language + "/new_app/partner-d.html";
            } else {
                tmpUrl = "https://cloud.partner-d.example/partner/en/new_app/partner-d.html";
            }
        } else {
            // An unrecognised brand is an error and no URL is returned.
            throw new Exception("invalid brand " + brand);
        }
        return tmpUrl;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The pending task is stored even when it is null, so the restored field matches the state
        // before recreation.
        outState.putParcelable(PERMISSIONS_TASK_KEY, this.permissionTask);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public void onBackPressed() {
        Fragment currentFragment = getSupportFragmentManager().findFragmentByTag("CURRENT_FRAGMENT");

        boolean backPressConsumed = false;
        // A missing fragment fails the instanceof test, so the default back behaviour runs.
        if (currentFragment instanceof BackPressedHandler) {
            BackPressedHandler backPressedHandler = (BackPressedHandler) currentFragment;
            backPressConsumed = backPressedHandler.onBackPressed();
        }
        if (!backPressConsumed) {
            // The activity's default back handling runs only when the fragment did not return
            // true.
            super.onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case FileBrowserUtils.WRITE_STORAGE_REQUEST_CODE:
                // Called when downloading a file where the WRITE_EXTERNAL_STORAGE permission has
                // not been granted.
                for (int i = 0; i < permissions.length; i++) {
                    if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        if (permissionTask != null) {
                            FileBrowserUtils.downloadFile(this, permissionTask.fileItemInfo, permissionTask.openAfterDownload);
                        }
                    }
                }
                break;
        }
    }


    /**
     * Only one task is held, so a new call replaces any earlier pending one.
     */
    public void addNewPermissionsCallbackTask(FileBrowserUtils.PermissionsCallback task) {
        this.permissionTask = task;
    }

    /**
     * Fragments implement this to handle back presses themselves. Returning true stops the
     * activity's default back behaviour.
     */
    public interface BackPressedHandler {
        /**
         * @return true if handled
         */
        boolean onBackPressed();
    }

}
