/*
 * Drives SplashActivity end to end against a local ContentServer. It covers fetching and caching
 * the server settings, offline fallbacks, the update and rate-us prompts, storage-permission
 * handling, picking a picture for the editor, the menu intents, the more-apps list, double back to
 * exit and the clearing of cached data. serve() runs before each test. The static helpers launch
 * the activity and wait for settings, where a changed token in the preferences marks a finished
 * fetch. They also toggle the network, grant storage, and read the showing AlertDialog and started
 * intents from Robolectric shadows.
 */
package com.syneno.tattoodesigns;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.objects.ImageData;
import com.android.objects.MoreAppData;
import com.google.android.gms.ads.MobileAds;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renvano.tattoo.photo.editor.R;
import com.renvano.tattoo.photo.editor.adconfig.AppConstants;
import com.renvano.tattoo.photo.editor.adconfig.AppUtils;
import com.renvano.tattoo.photo.editor.adconfig.BackPressGuard;
import com.renvano.tattoo.photo.editor.ads.ContentServer;
import com.renvano.tattoo.photo.editor.database.ImageDataDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * The package name that the store-page, share-text and app-details checks expect.
     */
    static final String PKG = "com.renvano.tattoo.photo.editor";
    /**
     * Robolectric records a permission request as a started activity with this action. Tests pop
     * it before checking that nothing else started.
     */
    private static final String ASK = "android.content.pm.action.REQUEST_PERMISSIONS";
    private ContentServer server;

    /** The content server on 127.0.0.1 with the app pointed at it, a fresh image loader, no open exit window, no fill. */
    static ContentServer serve() throws Exception {
        ContentServer server = new ContentServer().start();
        ContentServer.pointAppAt(server);
        // ImageLoader is a process-wide singleton. Destroying it first lets initImageLoader set it
        // up anew for this test.
        ImageLoader.getInstance().destroy();
        ((MyApplication) app()).initImageLoader();
        BackPressGuard.startExitTimer(0);
        MobileAds.setFill(false);
        return server;
    }

    @Before
    public void setUp() throws Exception {
        server = serve();
    }

    @After
    public void tearDown() {
        MobileAds.setFill(false);
        server.stop();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static String pref(String key) {
        return AppUtils.getString(app(), key, "");
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        ScreenTestSupport.await("condition", done);
    }

    static void settle(int rounds) throws InterruptedException {
        ScreenTestSupport.settle(rounds);
    }

    static SplashActivity launch() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /** Launches and waits until the server's settings (each with a fresh token) are cached and applied. */
    static SplashActivity started() throws InterruptedException {
        // The token is read before launch because a finished fetch is detected by its change. A
        // test that calls this twice therefore needs a second new token.
        String before = pref("token");
        SplashActivity activity = launch();
        await(() -> !pref("token").equals(before));
        // Ten more rounds, each 20 ms of looper time plus 20 ms of sleep, give the fetched
        // settings time to reach the views before the caller checks them.
        settle(10);
        return activity;
    }

    static void network(boolean on) {
        // Switching off sets no active network at all, not a disconnected one. Switching on
        // reports a connected Wi-Fi network.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(on
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : null);
    }

    static void grantStorage() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The AlertDialog showing now, or null. */
    static AlertDialog alert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the latest dialog is examined. A dismissed or non-alert dialog yields null, which
        // tests use to assert that no prompt is showing.
        return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // The idle lets work posted by the button handler run before the caller checks its
        // effects.
        idle();
    }

    static Intent opened(Activity activity, Class<?> target, int requestCode) {
        // Pops the next start-for-result and fails unless it targets the given class with the
        // given request code.
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(next);
        assertEquals(target.getName(), next.intent.getComponent().getClassName());
        assertEquals(requestCode, next.requestCode);
        return next.intent;
    }

    static Uri storePage(String pkg) {
        return Uri.parse("market://details?id=" + pkg);
    }

    static byte[] picture() throws Exception {
        return Files.readAllBytes(Paths.get("stubs/data/files/icons/sketch_pad.png"));
    }

    @Test
    public void startCachesAndAppliesTheSettingsAndShowsTheMoreApps() throws Exception {
        SplashActivity activity = started();
        // The whole server response is cached as text under last_responce_data.
        assertTrue(pref("last_responce_data").contains("\"statuscode\":1"));
        assertFalse(pref(AppConstants.FCM_TOKEN).isEmpty());
        assertEquals("tattoo_ideas", pref("category_id"));
        assertTrue(pref("google_banner_id").startsWith("ca-app-pub-0000000000000000/200000000"));
        assertTrue(pref("facebook_interstitial_id").startsWith("000000000000000_200000000"));
        assertEquals(3, AppUtils.getInt(app(), "max_ad_error_count", 0));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.img_more_apps).getVisibility());
        RecyclerView list = activity.findViewById(R.id.list_more_apps);
        // Waits for the three more-apps rows. Names are compared as a set, so row order is not
        // checked.
        await(() -> list.getChildCount() == 3);
        Set<String> names = new HashSet<>();
        for (int i = 0; i < 3; i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.more_app_name)).getText().toString());
        }
        assertEquals(Set.of("Sketch Pad", "Ink Studio", "Colour Book"), names);
        // The icon is not set as soon as the row exists, so the first row's drawable is awaited.
        await(() -> ((ImageView) list.getChildAt(0).findViewById(R.id.more_app_icon)).getDrawable() != null);
        assertNull(alert());
    }

    @Test
    public void aNewerVersionOnTheServerIsOfferedWithItsStorePage() throws Exception {
        // Stops the default server and starts one on a temporary folder holding only these two
        // files. The app is repointed at it before launch.
        server.stop();
        File data = Files.createTempDirectory("data").toFile();
        Files.copy(Paths.get("stubs/data/meta_data.json"), data.toPath().resolve("meta_data.json"));
        // Flips is_update to 1 and raises current_app_version from 1 to 2. Each replace matches
        // only the exact spacing of the stub file; if one misses, the text is left unchanged and
        // the dialog checks below fail.
        Files.writeString(data.toPath().resolve("settings.json"), Files.readString(Paths.get("stubs/data/settings.json"))
                .replace("\"is_update\": 0", "\"is_update\": 1").replace("\"current_app_version\": 1", "\"current_app_version\": 2"));
        server = new ContentServer(data).start();
        ContentServer.pointAppAt(server);
        SplashActivity activity = started();
        AlertDialog update = alert();
        assertEquals(activity.getString(R.string.app_update_msg), message(update));
        click(update, DialogInterface.BUTTON_POSITIVE);
        assertEquals(storePage(PKG), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void offlineTheCachedSettingsAreUsed() throws Exception {
        started();
        // Zeroing banner_add_data leaves a value the cached settings must restore. A stamp of "0"
        // makes the cache as old as it can be.
        AppUtils.putInt(app(), "banner_add_data", 0);
        AppUtils.putString(app(), "last_responce_update_date", "0");
        network(false);
        SplashActivity activity = launch();
        settle(15);
        // 2 comes from the cached response, so when offline even a stale cache is applied and no
        // connection dialog shows.
        assertEquals(2, AppUtils.getInt(app(), "banner_add_data", -1));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.img_more_apps).getVisibility());
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.list_more_apps)).getAdapter().getItemCount());
        assertNull(alert());
    }

    @Test
    public void offlineWithoutCacheTheConnectionDialogLeadsToSettings() throws Exception {
        // Fresh preferences hold no cached response, so going offline must bring up the connection
        // dialog.
        network(false);
        SplashActivity activity = launch();
        settle(10);
        AlertDialog dialog = alert();
        assertEquals(activity.getString(R.string.connection_not_available), message(dialog));
        assertEquals(activity.getString(R.string.btn_settings), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_SETTINGS, settings.intent.getAction());
        network(true);
        // Even a cancelled return from Settings must lead to a retry. With the network back, a new
        // token shows that the fetch happened, and the activity stays open.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        await(() -> !pref("token").isEmpty());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void cameraPickOpensTheEditorWithThePicture() throws Exception {
        grantStorage();
        SplashActivity activity = started();
        activity.findViewById(R.id.img_camera).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera is started for a result with request code 191 and must carry an EXTRA_OUTPUT
        // Uri.
        assertEquals(191, camera.requestCode);
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Stands in for the camera by writing the stub PNG to that Uri through the content
        // resolver before reporting success.
        try (OutputStream out = app().getContentResolver().openOutputStream(output)) {
            out.write(picture());
        }
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // The editor gets a file path whose bytes equal what was written to the camera's Uri.
        String path = opened(activity, MainActivity.class, 9824).getStringExtra("image_uri");
        assertArrayEquals(picture(), Files.readAllBytes(Paths.get(path)));

        activity.findViewById(R.id.img_gallery).performClick();
        Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
        // No provider is registered for this content Uri, so no editor opens and the
        // missing-picture toast shows.
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.example.gone/images/1")));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(activity.getString(R.string.msg_picture_not_exist_in_memory_card), ShadowToast.getTextOfLatestToast());
    }

    /** Gallery pick to the editor, then the rate-us prompt on returns from it: at once the first time, then on every third return, never after rating. */
    @Test
    public void galleryPickOpensTheEditorAndReturnsCountTowardTheRatePrompt() throws Exception {
        grantStorage();
        SplashActivity activity = started();
        activity.findViewById(R.id.img_gallery).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        assertEquals("image/*", gallery.intent.getType());
        File picked = new File(app().getCacheDir(), "picked.png");
        Files.write(picked.toPath(), picture());
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent editor = opened(activity, MainActivity.class, 9824);
        assertEquals(picked.getAbsolutePath(), editor.getStringExtra("image_uri"));

        // Each return from the editor reports OK, then idles 1.1 s of looper time so that a
        // delayed rate prompt has time to show.
        Runnable back = () -> {
            shadowOf(activity).receiveResult(editor, Activity.RESULT_OK, null);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        };
        // On the first return the prompt appears at once, and it is declined.
        back.run();
        AlertDialog rate = alert();
        assertEquals(String.format(activity.getString(R.string.rate_us_desc), activity.getString(R.string.app_name)), message(rate));
        click(rate, DialogInterface.BUTTON_NEGATIVE);
        // Returns two and three show nothing. The fourth shows the prompt again, which is once
        // every third return.
        back.run();
        back.run();
        assertNull(alert());
        back.run();
        // Accepting stores -1 in rateus_count and opens the store page. The fifth return then
        // shows nothing, and the count stays at -1.
        click(alert(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(-1, AppUtils.getInt(app(), "rateus_count", 0));
        assertEquals(storePage(PKG), shadowOf(activity).getNextStartedActivity().getData());
        back.run();
        assertNull(alert());
        assertEquals(-1, AppUtils.getInt(app(), "rateus_count", 0));
    }

    @Test
    public void myIdeasOpensTheDashboard() throws Exception {
        grantStorage();
        SplashActivity activity = started();
        activity.findViewById(R.id.img_my_ideas).performClick();
        opened(activity, DashboardActivity.class, 302);
    }

    @Test
    public void storagePermissionIsRequestedAndMyWorkRetriedOnGrant() throws Exception {
        SplashActivity activity = started();
        activity.findViewById(R.id.img_my_work).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Compared as sets, so the order of the two requested permissions does not matter.
        assertEquals(Set.of(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), Set.of(request.requestedPermissions));
        assertEquals(103, request.requestCode);
        // The request's own start is popped, and the next check proves it was the only start.
        assertEquals(ASK, shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(activity).getNextStartedActivity());
        grantStorage();
        // 0 is PERMISSION_GRANTED for each permission. Granting in the shadow first makes any
        // later permission check agree with this result.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, 0});
        opened(activity, MyGallaryActivity.class, 301);
    }

    @Test
    public void afterADenialTheSettingsDialogOpensTheAppDetails() throws Exception {
        SplashActivity activity = started();
        activity.findViewById(R.id.img_gallery).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(ASK, shadowOf(activity).getNextStartedActivity().getAction());
        shadowOf(app()).denyPermissions(request.requestedPermissions);
        // -1 is PERMISSION_DENIED for both, and after it nothing must start.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1, -1});
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A second tap must show the explanation dialog. Its positive button opens this app's
        // details screen in Settings.
        activity.findViewById(R.id.img_gallery).performClick();
        AlertDialog dialog = alert();
        assertEquals(String.format(activity.getString(R.string.allow_permission_read_write), activity.getString(R.string.app_name)), message(dialog));
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult details = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.intent.getAction());
        assertEquals(Uri.parse("package:" + PKG), details.intent.getData());
    }

    @Test
    public void rateShareFeedbackAndPrivacySendTheirIntents() throws Exception {
        SplashActivity activity = started();
        activity.findViewById(R.id.img_rate).performClick();
        click(alert(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(storePage(PKG), shadowOf(activity).getNextStartedActivity().getData());

        activity.findViewById(R.id.img_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(PKG));

        activity.findViewById(R.id.img_feedback).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{activity.getString(R.string.support_address)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains(activity.getString(R.string.app_name)));

        activity.findViewById(R.id.txt_privacy_policy).performClick();
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals(Uri.parse(activity.getString(R.string.privacy_policy_url)), privacy.getData());
    }

    @Test
    public void moreAppsTapLaunchesAnInstalledAppElseOpensItsStorePage() throws Exception {
        ComponentName ink = new ComponentName("com.example.inkstudio", "com.example.inkstudio.Main");
        // Registers a launcher activity for only one of the three more-apps packages. Tapping it
        // must launch that activity, while the other two open their store pages.
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(ink);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(ink, launcher);
        SplashActivity activity = started();
        RecyclerView list = activity.findViewById(R.id.list_more_apps);
        await(() -> list.getChildCount() == 3);
        for (int i = 0; i < 3; i++) {
            View item = list.getChildAt(i);
            // Each row's tag holds its entry, so the expected intent is chosen per row, whatever
            // the list order.
            String pkg = ((MoreAppData) item.getTag()).package_name;
            item.performClick();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (pkg.equals(ink.getPackageName())) {
                assertEquals(ink, next.getComponent());
            } else {
                assertEquals(storePage(pkg), next.getData());
            }
        }
    }

    /** BackPressGuard's window through the double back: a second press inside it exits, a press after it starts a new one. */
    @Test
    public void backTwiceWithinTheWindowExits() throws Exception {
        SplashActivity first = started();
        // The first press only shows the exit toast. The second, inside the window, finishes the
        // activity.
        first.onBackPressed();
        assertFalse(first.isFinishing());
        assertEquals(first.getString(R.string.exit_msg), ShadowToast.getTextOfLatestToast());
        first.onBackPressed();
        assertTrue(first.isFinishing());

        SplashActivity second = launch();
        // Counts the toasts so far, so that the two warnings below can be told apart from earlier
        // ones.
        int toasts = ShadowToast.shownToastCount();
        second.onBackPressed();
        assertFalse(second.isFinishing());
        // 3.1 s of looper time passes the window, so the next press warns again instead of
        // exiting. The third press then falls inside the new window and exits.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        second.onBackPressed();
        assertFalse(second.isFinishing());
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        second.onBackPressed();
        assertTrue(second.isFinishing());
    }

    /** Cached settings younger than the interval are reused; older ones, or ones stamped in the future, are fetched again. */
    @Test
    public void theCacheAgeDecidesWhetherToFetch() throws Exception {
        started();
        String token = pref("token");
        SplashActivity fresh = launch();
        // Forty rounds, about 1.6 s, give a fetch time to happen. The unchanged token shows that
        // the fresh cache was reused, and the more-apps button still shows.
        settle(40);
        assertEquals(token, pref("token"));
        assertEquals(View.VISIBLE, fresh.findViewById(R.id.img_more_apps).getVisibility());
        long stamp = Long.parseLong(pref("last_responce_update_date"));
        // Backdating by 3,600,001 ms (one hour and one millisecond) means started() returns only
        // once a new token arrives.
        AppUtils.putString(app(), "last_responce_update_date", "" + (stamp - 3_600_001L));
        started();
        stamp = Long.parseLong(pref("last_responce_update_date"));
        // Moves the stamp 60,000 ms past the last fetch, into the future, and again requires a new
        // token.
        AppUtils.putString(app(), "last_responce_update_date", "" + (stamp + 60_000L));
        started();
    }

    /** The first start of a version clears the token and the image cache; later starts clear it once more than clear_data_count days passed. */
    @Test
    public void aNewVersionClearsTheCachesThenTheDayCountDoes() throws Exception {
        ImageDataDatabase db = new ImageDataDatabase(app());
        // A saved row and an old token give the first launch of this version something to clear.
        db.saveImageData(app(), image("1"));
        AppUtils.putString(app(), "fcm_token", "old");
        // No wait follows this launch, so the clearing checked below must be done by the end of
        // the activity's setup.
        launch();
        assertEquals("", pref("fcm_token"));
        assertTrue(db.getAllImageData().isEmpty());
        // After the first launch the per-version flag reads false, and today's date is stored as
        // the last clear.
        assertFalse(AppUtils.getBoolean(app(), "update_check_" + AppUtils.getAppVersion(app()), true));
        assertEquals(daysAgo(0), pref("last_user_update"));

        db.saveImageData(app(), image("2"));
        // Two days since the last clear keeps the new row. Three days clears it and stamps today
        // again.
        AppUtils.putString(app(), "last_user_update", daysAgo(2));
        launch();
        assertEquals(1, db.getAllImageData().size());
        AppUtils.putString(app(), "last_user_update", daysAgo(3));
        launch();
        assertTrue(db.getAllImageData().isEmpty());
        assertEquals(daysAgo(0), pref("last_user_update"));
    }

    private static ImageData image(String id) {
        ImageData image = new ImageData();
        image.id = id;
        image.name = id;
        return image;
    }

    private static String daysAgo(int days) {
        // Subtracts days times 86,400,000 ms from now and formats the result as dd-MM-yyyy. For
        // example, daysAgo(2) subtracts 172,800,000 ms.
        return new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date(new Date().getTime() - days * 86_400_000L));
    }
}
