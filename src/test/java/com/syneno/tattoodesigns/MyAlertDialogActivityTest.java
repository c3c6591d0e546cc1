/*
 * Checks where MyAlertDialogActivity sends the app_url link it gets in its intent. Each case opens
 * the alert through one helper, which checks that the alert finishes and returns the next intent
 * it started.
 */
package com.syneno.tattoodesigns;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyAlertDialogActivityTest {

    private static final String STORE = "https://play.google.com/store/apps/details?id=";

    /** Opens the alert with the link and returns what it started; the alert always closes. */
    private static Intent open(String appUrl) {
        // The title extra is always set, and app_url is added only when a link is given, so null
        // covers the case with no link.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyAlertDialogActivity.class).putExtra("title", "T");
        if (appUrl != null) {
            intent.putExtra("app_url", appUrl);
        }
        MyAlertDialogActivity activity = Robolectric.buildActivity(MyAlertDialogActivity.class, intent).setup().get();
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void theLinkOpensTheStorePageTheInstalledAppThisAppsSplashOrThePage() throws Exception {
        // A store page link becomes a market details Uri with the same id.
        assertEquals(Uri.parse("market://details?id=com.example.sketchpad"), open(STORE + "com.example.sketchpad").getData());

        ComponentName ink = new ComponentName("com.example.inkstudio", "com.example.inkstudio.Main");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(ink);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(ink, launcher);
        // If the id belongs to an installed app with a launcher activity, that component is
        // started instead.
        assertEquals(ink, open(STORE + "com.example.inkstudio").getComponent());

        // A link to this app's own id starts SplashActivity.
        assertEquals(SplashActivity.class.getName(), open(STORE + RuntimeEnvironment.getApplication().getPackageName()).getComponent().getClassName());

        // Any other link is opened as a view of the link itself.
        Intent page = open("https://example.com/page");
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(Uri.parse("https://example.com/page"), page.getData());
        // A store prefix with no id is opened as the prefix itself, and with no link nothing is
        // started.
        assertEquals(Uri.parse(STORE), open(STORE).getData());
        assertNull(open(null));
    }
}
