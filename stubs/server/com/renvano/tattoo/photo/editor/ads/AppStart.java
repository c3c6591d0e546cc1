// Stands in for the device that starts the app: it starts the content server stand-in, points the app at it,
// launches MyApplication and SplashActivity under Robolectric, waits for the settings, prints what the splash
// screen shows and saves its screenshot as target/splash.png.
package com.renvano.tattoo.photo.editor.ads;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.objects.MoreAppData;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renvano.tattoo.photo.editor.adconfig.AppUtils;
import com.syneno.tattoodesigns.SplashActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs itself from main as a one-test JUnit suite, telling Robolectric to skip preinstrumented
 * jars and to put temporary files under target, and exits with 1 on any failure. The test points
 * the app at the server before building the activity. It then advances the main looper in 100 ms
 * steps, up to 200 times: first until the stored settings are non-empty, then until no tagged app
 * row's first image has a pending ImageLoader load. The server is stopped in finally.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    public static void main(String[] args) {
        File target = new File("target").getAbsoluteFile();
        target.mkdirs();
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        System.setProperty("java.io.tmpdir", target.getPath());
        Result result = JUnitCore.runClasses(AppStart.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        ContentServer server = new ContentServer().start();
        try {
            ContentServer.pointAppAt(server);
            SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
            View screen = activity.getWindow().getDecorView();
            if (!idleUntil(() -> AppUtils.getString(activity, "last_responce_data", "").length() > 0)) {
                throw new AssertionError("no settings from the content server");
            }
            idleUntil(() -> iconsShown(screen));
            StringBuilder shown = new StringBuilder();
            describe(screen, shown);
            System.out.print(shown);
            Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(shot));
            File file = new File("target/splash.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: " + file.getPath());
        } finally {
            server.stop();
        }
    }

    private static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        return done.getAsBoolean();
    }

    private static boolean iconsShown(View screen) {
        List<View> apps = new ArrayList<>();
        collectApps(screen, apps);
        return !apps.isEmpty() && apps.stream().allMatch(app -> ImageLoader.getInstance().getLoadingUriForView(firstImage(app)) == null);
    }

    private static void collectApps(View view, List<View> apps) {
        if (view.getTag() instanceof MoreAppData) {
            apps.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collectApps(((ViewGroup) view).getChildAt(i), apps);
        }
    }

    private static ImageView firstImage(View view) {
        if (view instanceof ImageView) {
            return (ImageView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ImageView image = firstImage(((ViewGroup) view).getChildAt(i));
            if (image != null) {
                return image;
            }
        }
        return null;
    }

    private static void describe(View view, StringBuilder shown) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.getTag() instanceof MoreAppData) {
            MoreAppData app = (MoreAppData) view.getTag();
            shown.append("more app: ").append(app.app_name).append(" (").append(app.package_name).append(")\n");
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            shown.append(view instanceof Button ? "button: " : "text: ").append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ImageView && view.hasOnClickListeners() && view.getId() != View.NO_ID) {
            shown.append("button: ").append(view.getResources().getResourceEntryName(view.getId())).append('\n');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            describe(((ViewGroup) view).getChildAt(i), shown);
        }
    }
}
