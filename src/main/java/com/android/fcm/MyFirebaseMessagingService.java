/*
 * Turns push messages into system notifications, unless the "send_push" flag read through AppUtils
 * (with true passed as its default) comes back false. onMessageReceived reads the title, message,
 * app_url and icon_url keys of the data payload and chooses either a plain text notification
 * (showNotification) or sendNotification. For almost every app_url, sendNotification hands the
 * work to ImageNotificationTask. That task downloads icon_url in the background and then posts a
 * notification that shows the image when it decodes. Tapping it opens the splash screen for a Play
 * Store link naming this app's own package, or the alert dialog activity otherwise.
 */
package com.android.fcm;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.renvano.tattoo.photo.editor.R;
import com.renvano.tattoo.photo.editor.adconfig.Logger;
import com.renvano.tattoo.photo.editor.adconfig.AppUtils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.syneno.tattoodesigns.MyAlertDialogActivity;
import com.syneno.tattoodesigns.SplashActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MyFirebaseMessagingService extends FirebaseMessagingService {


    @Override
    public void onMessageReceived(final RemoteMessage remoteMessage) {
        // When this comes back false the whole message is dropped, including the logging below.
        boolean is_push = AppUtils.getBoolean(getApplicationContext(), "send_push", true);
        if (is_push) {
            Logger.debug("MyFirebaseMsgService", "From: " + remoteMessage.getFrom());
            // Check if message contains a data payload.
            if (remoteMessage.getData().size() > 0) {
                Logger.debug("MyFirebaseMsgService", "Message data payload: " + remoteMessage.getData());
            }
            // Check if message contains a notification payload.
            if (remoteMessage.getNotification() != null) {
                Logger.debug("MyFirebaseMsgService", "Message Notification Body: " + remoteMessage.getNotification().getBody());
            }
            // Only the data payload drives a notification; a message carrying just a notification
            // block is logged above and nothing more.
            if (remoteMessage.getData() != null && remoteMessage.getData().size() > 0) {
                // Each field starts empty so an absent key fails the length checks below, while
                // the null checks cover a key that is present with a null value.
                String title = "";
                String message = "";
                String app_url = "";
                // In the checks below, non-empty title, message and app_url go to sendNotification
                // whether or not icon_url is set, since the first two branches make the same call.
                // Title and message alone go to showNotification, and without both of them nothing
                // is shown; for example, a payload with title and message but no app_url ends in
                // showNotification.
                String icon_url = "";

                /*
                 * Parameters which we can get here from server
                 * title = notification title
                 * message = notification message text
                 * app_url = app url of android market
                 * icon_url = icon url if provided (optional)
                 */

                if (remoteMessage.getData().containsKey("title")) {
                    title = remoteMessage.getData().get("title");
                    Logger.debug("MyFirebaseMsgService", "title: " + title);
                }

                if (remoteMessage.getData().containsKey("message")) {
                    message = remoteMessage.getData().get("message");
                    Logger.debug("MyFirebaseMsgService", "message: " + message);
                }

                if (remoteMessage.getData().containsKey("app_url")) {
                    app_url = remoteMessage.getData().get("app_url");
                    Logger.debug("MyFirebaseMsgService", "app_url: " + app_url);
                }

                if (remoteMessage.getData().containsKey("icon_url")) {
                    icon_url = remoteMessage.getData().get("icon_url");
                    Logger.debug("MyFirebaseMsgService", "icon_url: " + icon_url);
                }


                /*
                 * Check cases here according to given parameters
                 */

                if (title != null && title.length() != 0 &&
                        message != null && message.length() != 0 &&
                        app_url != null && app_url.length() != 0 &&
                        icon_url != null && icon_url.length() != 0) {

                    //Show notification with custom image
                    sendNotification(title, message, app_url, icon_url);

                } else if (title != null && title.length() != 0 &&
                        message != null && message.length() != 0 &&
                        app_url != null && app_url.length() != 0) {

                    //Show notification
                    sendNotification(title, message, app_url, icon_url);

                } else if (title != null && title.length() != 0 &&
                        message != null && message.length() != 0) {

                    //Show notification
                    showNotification(title, message);
                }
            }
        }
    }

    /**
     * Posts a text-only notification whose tap opens SplashActivity carrying the "notify_open"
     * extra; no image is fetched on this path.
     */
    private void showNotification(String title, String message) {

        Intent intent = new Intent(this, SplashActivity.class);
        intent.putExtra("notify_open", "notify_open");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this PendingIntent be sent only once, and every call here uses
        // request code 0.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);
        // The same channel id resource is given to the builder and to the channel created below,
        // so on Android O and later the notification is posted to that channel.
        String channel_id = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channel_id)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(),
                        R.drawable.ic_play_store))
                .setSmallIcon(R.drawable.ic_stat_ic_notification)
                .setContentTitle(title)
                .setContentText(message)
                .setTicker(title)
                .setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle(title).bigText(message))
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // for Oreo
        // NotificationChannel Notifications
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O a notification needs a registered channel, and creating it again with
            // an id that already exists does not add a second channel, so doing it on every post
            // is harmless.
            CharSequence name = "Channel human readable title";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(channel_id, name, importance);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(mChannel);
            }
        }

        if (notificationManager != null) {
            // Posting with an id that is already showing replaces that notification, so the random
            // id from AppUtils.randomInt(0, 999) decides whether an earlier one is overwritten.
            notificationManager.notify(AppUtils.randomInt(0, 999), notificationBuilder.build());
        }

    }

    /**
     * Routes a notification that has an app_url. Only one case posts directly through
     * showNotification: a Play Store link whose "id" query parameter equals this app's package
     * name (ignoring case), with an empty icon_url. A link without an id, a link to another
     * package, or an app_url that is not a Play Store link all go through ImageNotificationTask.
     * For example, an app_url containing play.google.com with id set to another package takes the
     * task path.
     */
    public void sendNotification(String title, String message, String app_url, String icon_url) {
        try {
            // Check whether the play store link points to this app itself.
            if (app_url != null && app_url.contains("play.google.com")) {

                Uri uri = Uri.parse(app_url);
                // getQueryParameter gives null when the link has no "id" parameter, which sends it
                // to the else branch below.
                String got_package_name = uri.getQueryParameter("id");
                if (got_package_name != null && got_package_name.length() != 0) {

                    if (got_package_name.equalsIgnoreCase(getApplicationContext().getPackageName())) {

                        // it means same app so we don't need to show any alert dialog, we need to open splash activity
                        if (icon_url != null && icon_url.length() != 0) {
                            new ImageNotificationTask(getApplicationContext(), title, message, app_url, icon_url).execute();
                        } else {
                            //Show notification
                            showNotification(title, message);
                        }
                    } else {
                        // Link to another app, so the notification opens the alert dialog.
                        new ImageNotificationTask(getApplicationContext(), title, message, app_url, icon_url).execute();
                    }
                } else {
                    new ImageNotificationTask(getApplicationContext(), title, message, app_url, icon_url).execute();
                }

            } else {
                // App url is not from play store, so load the image first and then show the notification.
                new ImageNotificationTask(getApplicationContext(), title, message, app_url, icon_url).execute();
            }
        } catch (Exception e) {
            // Any exception here, for example while parsing the link, is logged and no
            // notification is posted.
            Logger.error(e);
        }
    }

    /**
     * Carries one notification's values from the constructor to both callbacks. AsyncTask runs
     * doInBackground on a worker thread and then onPostExecute on the main thread, so the bitmap
     * written by the first is ready before the second reads it. execute() is called with no
     * arguments, so params is never used.
     */
    @SuppressLint("StaticFieldLeak")
    private class ImageNotificationTask extends AsyncTask<String, Void, Void> {

        Context context;
        String app_url;
        String title;
        String message;
        String icon_url;
        /**
         * Stays null when icon_url is empty, when there is no network, or when the download or
         * decode fails; the notification then keeps its text style.
         */
        Bitmap bitmap = null;

        /**
         * *
         * Constructor with given parameters
         */
        ImageNotificationTask(Context context, String title, String message, String app_url, String icon_url) {
            this.context = context;
            this.title = title;
            this.message = message;
            this.app_url = app_url;
            this.icon_url = icon_url;
        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                // The download is skipped when there is no icon URL or AppUtils reports no
                // network.
                if (icon_url != null && icon_url.length() != 0 && AppUtils.isNetworkAvailable(context)) {
				/*
                 ********************************************
				 * Now we going to Decode image from the url.
				 * -> Throws IOException if an error occurs in network interactions.
				 * -> Throws MalformedURLException if no protocol is specified, or an unknown protocol is found, or spec is null.
				 */
                    try {
                        HttpURLConnection conn = (HttpURLConnection) new URL(icon_url).openConnection();
                        conn.setDoInput(true);
                        conn.connect();
                        try (InputStream input = conn.getInputStream()) {
                            // decodeStream returns null when the bytes are not an image it can
                            // read, which also leaves the notification without a picture.
                            bitmap = BitmapFactory.decodeStream(input);
                        } finally {
                            // try-with-resources closes the stream before this finally block runs,
                            // so the stream is closed before the connection is dropped.
                            conn.disconnect();
                        }
                    } catch (Exception ex) {
                        // Failures are printed and swallowed, so onPostExecute still runs and
                        // posts a text notification.
                        ex.printStackTrace();
                    }
                }
            } catch (Exception e) {
                Logger.error(e);
            }
            return null;
        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // After doInBackground
            // In this part we need to show the Notification by the help of NotificationManager.

            NotificationCompat.Builder builder = null;

            // If building the base notification throws, builder stays null and the later builder
            // checks skip posting altogether.
            try {
                String channel_id = getString(R.string.default_notification_channel_id);
                builder = new NotificationCompat.Builder(context, channel_id);

                builder.setSmallIcon(R.drawable.ic_stat_ic_notification);
                builder.setContentTitle(title);
                builder.setContentText(message);
                builder.setTicker(title);
                builder.setLargeIcon(BitmapFactory.decodeResource(getResources(),
                        R.drawable.ic_play_store));
                builder.setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle(title).bigText(message));
            } catch (Exception e) {
                Logger.error(e);
            }

            // A downloaded image replaces the BigTextStyle set above with BigPictureStyle, and the
            // message moves to the summary line.
            if (bitmap != null) {
                Logger.debug("MyFirebaseMsgService", "bitmap != null");
                try {
                    // Show the downloaded image with NotificationCompat.BigPictureStyle.
                    NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle().bigPicture(bitmap);
                    bigPictureStyle.setSummaryText(message);
                    if (builder != null) {
                        builder.setStyle(bigPictureStyle);
                    }
                } catch (Exception e) {
                    Logger.error(e);
                }
            } else {
                Logger.debug("MyFirebaseMsgService", "bitmap == null");
            }

            // Pass the payload to the activity opened from the notification.

            try {
                // The dialog activity is the default target, and the branches below apply the same
                // package test as sendNotification: only a Play Store link naming this app's own
                // package opens SplashActivity.
                Intent alertIntent = new Intent(context, MyAlertDialogActivity.class);
                try {

                    if (app_url != null && app_url.contains("play.google.com")) {

                        Uri uri = Uri.parse(app_url);
                        String got_package_name = uri.getQueryParameter("id");
                        if (got_package_name != null && got_package_name.length() != 0) {

                            if (got_package_name.equalsIgnoreCase(getApplicationContext().getPackageName())) {
                                alertIntent = new Intent(context, SplashActivity.class);
                            } else {
                                alertIntent = new Intent(context, MyAlertDialogActivity.class);
                            }

                        } else {
                            alertIntent = new Intent(context, MyAlertDialogActivity.class);
                        }

                    } else {
                        alertIntent = new Intent(context, MyAlertDialogActivity.class);
                    }

                } catch (Exception e) {
                    Logger.error(e);
                }

                // All four payload values travel as extras so the opened activity can show them,
                // and "notify_open" is the same marker that showNotification sets.
                alertIntent.putExtra("notify_open", "notify_open");
                alertIntent.putExtra("title", title);
                alertIntent.putExtra("message", message);
                alertIntent.putExtra("app_url", app_url);
                alertIntent.putExtra("icon_url", icon_url);
                alertIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // A request code of its own keeps this notification's extras apart from earlier
                // ones still waiting.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis() /* Request code */, alertIntent, PendingIntent.FLAG_ONE_SHOT);
                // The tap action and auto-cancel are attached only when the base builder was
                // created.
                if (builder != null) {
                    builder.setContentIntent(pendingIntent);
                    builder.setAutoCancel(true);
                    // for Oreo
                    // NotificationChannel Notifications
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        String channel_id = getString(R.string.default_notification_channel_id);
                        CharSequence name = "Channel human readable title";
                        int importance = NotificationManager.IMPORTANCE_DEFAULT;
                        NotificationChannel mChannel = new NotificationChannel(channel_id, name, importance);
                        if (notificationManager != null) {
                            notificationManager.createNotificationChannel(mChannel);
                        }
                    }
                    // The defaults, flags and priority are applied to the built Notification,
                    // adding default sound and vibration, auto-cancel and maximum priority; on
                    // Android O and later the channel importance set above governs instead of the
                    // priority field.
                    Notification notification = builder.build();
                    notification.defaults |= Notification.DEFAULT_SOUND;
                    notification.defaults |= Notification.DEFAULT_VIBRATE;
                    notification.flags |= Notification.FLAG_AUTO_CANCEL;
                    notification.priority = Notification.PRIORITY_MAX;
                    if (notificationManager != null) {
                        // As in showNotification, a random id from 0 to 999 decides whether an
                        // earlier notification is replaced.
                        notificationManager.notify(AppUtils.randomInt(0, 999), notification);
                    }
                }
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }
}
