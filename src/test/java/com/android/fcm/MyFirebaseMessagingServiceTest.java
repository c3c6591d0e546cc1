/*
 * Checks how MyFirebaseMessagingService turns data messages into notifications and picks their tap
 * target from the payload. With no link, or a link to this app's own store page, a tap opens
 * SplashActivity. Any other link opens MyAlertDialogActivity, which for a store link opens the
 * market page and finishes. An icon_url adds the big-picture style. A missing message, or a false
 * "send_push" setting, posts nothing. Each test runs against a fresh local ContentServer that the
 * app is pointed at.
 */
package com.android.fcm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;
import com.renvano.tattoo.photo.editor.adconfig.AppUtils;
import com.renvano.tattoo.photo.editor.ads.ContentServer;
import com.syneno.tattoodesigns.MyAlertDialogActivity;
import com.syneno.tattoodesigns.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    /**
     * Prefix of a store details link; a package name completes it.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=";
    private ContentServer server;
    private MyFirebaseMessagingService service;

    @Before
    public void setUp() throws Exception {
        server = new ContentServer().start();
        // Points the app at this server, which hosts the icon that the picture cases fetch.
        ContentServer.pointAppAt(server);
        // Built through Robolectric so that the service's onCreate runs.
        service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private List<Notification> notifications() {
        // Every notification posted so far, as the shadow manager records them.
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** Delivers a data message and returns the one notification it posts, or null when none comes within a second. */
    private Notification push(String... data) throws InterruptedException {
        Bundle bundle = new Bundle();
        bundle.putString("from", "sender");
        // Arguments come as key, value pairs; an odd count throws on the missing value.
        for (int i = 0; i < data.length; i += 2) {
            bundle.putString(data[i], data[i + 1]);
        }
        List<Notification> before = notifications();
        service.onMessageReceived(new RemoteMessage(bundle));
        // Polls up to 50 times until a notification absent from before shows up, each round idling
        // the main looper 20 ms and sleeping 20 ms, so about one second in all; the sleep gives
        // work off the main looper real time to finish.
        for (int i = 0; i < 50 && before.containsAll(notifications()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        List<Notification> added = new ArrayList<>(notifications());
        added.removeAll(before);
        // One message must never post more than one notification.
        assertTrue(added.size() <= 1);
        return added.isEmpty() ? null : added.get(0);
    }

    private static Intent target(Notification notification) {
        // The intent wrapped in the tap action's PendingIntent.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    private static boolean picture(Notification notification) {
        // The template extra holds the style's class name.
        return Notification.BigPictureStyle.class.getName().equals(notification.extras.getString(Notification.EXTRA_TEMPLATE));
    }

    @Test
    public void aStoreLinkToAnotherAppOpensTheAlertWhichOpensItsStorePage() throws Exception {
        Notification notification = push("title", "T", "message", "M", "app_url", STORE + "com.example.inkstudio");
        assertEquals("T", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertFalse(picture(notification));
        Intent tap = target(notification);
        assertEquals(MyAlertDialogActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(STORE + "com.example.inkstudio", tap.getStringExtra("app_url"));

        MyAlertDialogActivity alert = Robolectric.buildActivity(MyAlertDialogActivity.class, tap).setup().get();
        // The store page opens through the market scheme, and then the alert closes.
        assertEquals(Uri.parse("market://details?id=com.example.inkstudio"), shadowOf(alert).getNextStartedActivity().getData());
        assertTrue(alert.isFinishing());
    }

    @Test
    public void eachWaitingNotificationOpensItsOwnMessage() throws Exception {
        Notification first = push("title", "First", "message", "M", "app_url", "https://example.com/one");
        Notification second = push("title", "Second", "message", "M", "app_url", "https://example.com/two");
        assertEquals("First", target(first).getStringExtra("title"));
        assertEquals("https://example.com/two", target(second).getStringExtra("app_url"));
    }

    @Test
    public void textOrPictureAndAlertOrSplashFollowTheMessage() throws Exception {
        // This app's own store page.
        String own = STORE + RuntimeEnvironment.getApplication().getPackageName();
        String icon = server.address() + "/files/icons/ink_studio.png";

        Notification text = push("title", "T", "message", "M");
        assertFalse(picture(text));
        assertEquals(SplashActivity.class.getName(), target(text).getComponent().getClassName());

        Notification ownLink = push("title", "T", "message", "M", "app_url", own);
        assertFalse(picture(ownLink));
        assertEquals(SplashActivity.class.getName(), target(ownLink).getComponent().getClassName());

        Notification ownWithIcon = push("title", "T", "message", "M", "app_url", own, "icon_url", icon);
        assertTrue(picture(ownWithIcon));
        assertEquals(SplashActivity.class.getName(), target(ownWithIcon).getComponent().getClassName());

        Notification webWithIcon = push("title", "T", "message", "M", "app_url", "https://example.com/page", "icon_url", icon);
        assertTrue(picture(webWithIcon));
        assertEquals(MyAlertDialogActivity.class.getName(), target(webWithIcon).getComponent().getClassName());

        // Without message text there is no notification, even when a link is present.
        assertNull(push("title", "T", "app_url", own));
        // Turning the "send_push" setting off stops all notifications.
        AppUtils.putBoolean(RuntimeEnvironment.getApplication(), "send_push", false);
        assertNull(push("title", "T", "message", "M"));
    }
}
