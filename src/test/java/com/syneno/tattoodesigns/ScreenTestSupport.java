package com.syneno.tattoodesigns;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.android.objects.ImageData;

import com.renvano.tattoo.photo.editor.R;
import com.renvano.tattoo.photo.editor.adconfig.AppUtils;
import com.renvano.tattoo.photo.editor.ads.ContentServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Shared steps of the share, gallery and My Ideas tests: the local content server, waiting, installed apps, the scanner. */
public final class ScreenTestSupport {

    /**
     * Served idea images, read by numberedIdeas and shownIdea. A missing folder fails in the sort
     * on a null array, and an empty one fails on the modulo by zero.
     */
    public static final File IDEAS = new File("stubs/data/images/tattoo_ideas");

    private ScreenTestSupport() {
    }

    /** Starts the content server on dataDir, points the app at it, grants storage, fresh image loader. */
    public static ContentServer start(File dataDir) throws IOException {
        EditorTestSupport.prepare();
        ContentServer server = new ContentServer(dataDir).start();
        ContentServer.pointAppAt(server);
        // Matches the folder name under IDEAS, so the screens ask for the category the server
        // holds.
        AppUtils.putString(RuntimeEnvironment.getApplication(), "category_id", "tattoo_ideas");
        return server;
    }

    /** A data folder of its own for the content server, with n idea images copied from the served ones in their order. */
    public static File numberedIdeas(int n) throws IOException {
        // A new temp folder per call keeps copies from clashing with earlier ones. It is not
        // deleted here.
        File dir = Files.createTempDirectory("ideas").toFile();
        File category = new File(dir, "images/tattoo_ideas");
        category.mkdirs();
        File[] stock = IDEAS.listFiles();
        // listFiles gives no set order, so sorting makes the copies repeatable between runs.
        Arrays.sort(stock);
        for (int i = 0; i < n; i++) {
            // Cycles through the stock when n exceeds it. With 3 files and n = 5, 4.jpg and 5.jpg
            // copy the first and second files. Names start at 1.jpg.
            Files.copy(stock[i % stock.length].toPath(), new File(category, (i + 1) + ".jpg").toPath());
        }
        return dir;
    }

    /** Waits until a request that shows the progress view after shownBefore dialogs has had its reply. */
    public static void awaitReply(int shownBefore) throws InterruptedException {
        // The reply counts as in once more than shownBefore dialogs have been shown and the latest
        // of them is no longer showing.
        await("reply", () -> {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            return shown.size() > shownBefore && !shown.get(shown.size() - 1).isShowing();
        });
    }

    /** The showing app-list dialog's list once it shows its entries, or null. */
    public static RecyclerView shownAppList() {
        // Dialogs are checked in the order shown, and the first showing one whose list has rows
        // wins. Rows appear only after layout, so this returns null until then.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            RecyclerView list = dialog.isShowing() ? dialog.findViewById(R.id.list_share_apps) : null;
            if (list != null && list.getChildCount() > 0) {
                return list;
            }
        }
        return null;
    }

    public static String tagId(View view) {
        // A tag that isn't an ImageData fails with a ClassCastException. A null tag gives null.
        return view.getTag() == null ? null : ((ImageData) view.getTag()).id;
    }

    /** Idles the main looper (up to 10 s) until done holds. */
    public static void await(String what, BooleanSupplier done) throws InterruptedException {
        // 500 rounds of 20 ms make 10 s of looper time. Each round also sleeps 20 ms, so wall time
        // is about twice that.
        await(what, done, 500);
    }

    /** Idles the main looper for up to rounds rounds of 20 ms until done holds. */
    public static void await(String what, BooleanSupplier done, int rounds) throws InterruptedException {
        // done is checked before each round, so a condition that already holds costs no idling.
        // The check after the loop lets one that turns true in the last round pass.
        for (int i = 0; i < rounds && !done.getAsBoolean(); i++) {
            settle(1);
        }
        if (!done.getAsBoolean()) {
            throw new AssertionError("timed out waiting for " + what);
        }
    }

    /** Rounds of 20 ms of the main looper, each followed by 20 ms for the background threads. */
    public static void settle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            // The fake clock runs main-thread work due in the next 20 ms. The real sleep gives
            // background threads time to post their results for the next round.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** The name of the served idea whose centre colour the view shows, or null. */
    public static String shownIdea(ImageView view) {
        if (!(view.getDrawable() instanceof BitmapDrawable) || ((BitmapDrawable) view.getDrawable()).getBitmap() == null) {
            return null;
        }
        int shown = centre(((BitmapDrawable) view.getDrawable()).getBitmap());
        for (File file : IDEAS.listFiles()) {
            int c = centre(BitmapFactory.decodeFile(file.getPath()));
            // A summed channel distance under 40 counts as a match, which tolerates small colour
            // shifts from jpg decoding. The first match in listFiles order wins, so served ideas
            // need centre colours further apart than that.
            if (Math.abs(Color.red(c) - Color.red(shown)) + Math.abs(Color.green(c) - Color.green(shown)) + Math.abs(Color.blue(c) - Color.blue(shown)) < 40) {
                return file.getName().replace(".jpg", "");
            }
        }
        return null;
    }

    /**
     * The middle pixel, e.g. (30, 20) for a 60x40 bitmap. The bitmap must not be null.
     */
    public static int centre(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /**
     * Registers the package alone, so installed-app checks see it but it resolves no intents.
     */
    public static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** An installed app whose activity receives ACTION_SEND of the given image type. */
    public static void installShareTarget(String packageName, String label, String type) {
        install(packageName);
        addActivity(new Intent(Intent.ACTION_SEND).setType(type), packageName, label);
    }

    /**
     * Makes the intent resolve to packageName.Target under the given label. The action and type
     * must match what the app queries, or the entry is never found.
     */
    public static void addActivity(Intent intent, String packageName, String label) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Target";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        info.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    public static Uri scannedUri(String path) {
        // Derived from the path's hash, so a test can predict the Uri the scanner reports for a
        // file.
        return Uri.parse("content://media/external/images/media/" + Math.abs(path.hashCode()));
    }

    /** The host's media scanner: reports each scanned file with its content Uri, from another thread. */
    @Implements(MediaScannerConnection.class)
    public static class HostMediaScanner {
        /**
         * Each path is reported on its own new thread, so callbacks arrive off the main thread and
         * in no set order. With a null callback nothing is reported.
         */
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                       MediaScannerConnection.OnScanCompletedListener callback) {
            for (String path : paths) {
                if (callback != null) {
                    new Thread(() -> callback.onScanCompleted(path, scannedUri(path))).start();
                }
            }
        }
    }
}
