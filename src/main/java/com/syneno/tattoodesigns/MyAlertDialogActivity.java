/*
 * Handles an intent carrying title, message, app_url and icon_url extras by logging them, making
 * sure the default notification channel exists, and opening app_url. onCreate runs
 * setupNotificationChannel before it reads the extras, then passes the URL to openLink, which
 * chooses between the Play Store page, launching an installed app and a plain view intent, and
 * then finishes the activity.
 */
package com.syneno.tattoodesigns;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;

import com.renvano.tattoo.photo.editor.R;
import com.renvano.tattoo.photo.editor.adconfig.AdTestDevices;
import com.renvano.tattoo.photo.editor.adconfig.AppUtils;
import com.renvano.tattoo.photo.editor.adconfig.Logger;

public class MyAlertDialogActivity extends AppCompatActivity {
    private String logTag = this.getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_alert_dialog);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        setupNotificationChannel();
        // Stays empty unless app_url is present; title, message and icon_url are only logged.
        String appUrl = "";
        if (getIntent() != null && getIntent().hasExtra("title")) {
            String title = getIntent().getStringExtra("title");
            Logger.logDebug(logTag,"title: " + title);
        }
        if (getIntent() != null && getIntent().hasExtra("message")) {
            String message = getIntent().getStringExtra("message");
            Logger.logDebug(logTag,"message: " + message);
        }
        if (getIntent() != null && getIntent().hasExtra("app_url")) {
            appUrl = getIntent().getStringExtra("app_url");
            Logger.logDebug(logTag,"app_url: " + appUrl);
        }
        if (getIntent() != null && getIntent().hasExtra("icon_url")) {
            String iconUrl = getIntent().getStringExtra("icon_url");
            Logger.logDebug(logTag,"icon_url: " + iconUrl);
        }
        // getStringExtra can return null for a key that maps to a non-string value, so both null
        // and empty end the activity without opening anything.
        if (appUrl == null || appUrl.length() == 0) {
            finish();
            return;
        }else {
            openLink(appUrl);
        }
    }
    /**
     * On Android O and later, registers the default channel with low importance; repeat calls with
     * the same id do not create a second channel. It also logs every extra key with its value.
     */
    private void setupNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = getString(R.string.default_notification_channel_id);
            String channelName = getString(R.string.default_notification_channel_name);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
                notificationManager.createNotificationChannel(channel);
            }
        }
        if (getIntent().getExtras() != null) {
            for (String key : getIntent().getExtras().keySet()) {
                Object value = getIntent().getExtras().get(key);
                Logger.logInfo(logTag, "Key: " + key + " Value: " + value);
            }
        }
    }
    /**
     * For Play Store links, the id query parameter decides the action: if it is missing or empty
     * the URL opens with ACTION_VIEW, an app that is not installed opens its store page, and an
     * installed app is launched. Any other URL goes to ACTION_VIEW, and failures are logged while
     * the activity still finishes.
     */
    public void openLink(String appUrl) {
        try {
            if (appUrl.contains("play.google.com")) {
                String packageName = Uri.parse(appUrl).getQueryParameter("id");
                try {
                    if (packageName == null || packageName.length() == 0) {
                        startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl)), 108);
                    }else if (!AppUtils.isAppInstalled(getActivity(), packageName)) {
                        AdTestDevices.openInPlayStore(getActivity(),packageName);
                    }else {
                        AdTestDevices.launchApp(getActivity(),packageName);
                    }
                } catch (Exception e) {
                    Logger.logError(e);
                }
            }else {
                try {
                    startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl)), 108);
                } catch (Exception e) {
                    Logger.logError(e);
                }
            }
            finish();
        } catch (Exception e) {
            Logger.logError(e);
        }
    }
    /**
     * Returns this activity for the helper calls that take a FragmentActivity.
     */
    public FragmentActivity getActivity() {
        return this;
    }
}
