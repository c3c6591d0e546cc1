/*
 * Builds pictures, touches and waits for the editor tests and reads back what views show. Pictures
 * are made in memory, written as PNG to the app's files folder and decoded back. Touches are built
 * as MotionEvents with one pointer per coordinate pair and dispatched straight to a view. Waits
 * run the Robolectric main looper. pickColour joins these: it finds the colour wheel in a dialog,
 * taps it through touch, and idles after OK.
 */
package com.syneno.tattoodesigns;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renvano.tattoo.photo.editor.ads.OfflineSetting;
import com.renvano.tattoo.photo.editor.pickerview.ColorPickerView;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Shared steps of the editor-side tests: setup, pictures, waiting, finding views, touches. */
public final class EditorTestSupport {

    private EditorTestSupport() {
    }

    /** No real server address, storage granted, a fresh image loader on this test's application. */
    public static void prepare() {
        OfflineSetting.apply();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The loader is destroyed first so the following init sets a new configuration on this
        // test's application instead of keeping one from an earlier test.
        ImageLoader.getInstance().destroy();
        ((MyApplication) app).initImageLoader();
    }

    /** A w x h picture, left half one colour and right half another. */
    public static Bitmap halves(int w, int h, int left, int right) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                // Columns below w / 2 take left. For w 60, x 0-29 are left and x 30-59 right; an
                // odd width gives the extra column to the right.
                bitmap.setPixel(x, y, x < w / 2 ? left : right);
            }
        }
        return bitmap;
    }

    public static String savePng(Bitmap bitmap, String name) throws IOException {
        // Written into the application's files folder. PNG is lossless, so colours decode back
        // exactly, and the quality value has no effect on it; the absolute path is returned.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    /** The PNG at path, decoded; fails when it is missing or not a picture. */
    public static Bitmap decoded(String path) {
        if (path == null || !new File(path).isFile()) {
            throw new AssertionError("no file at " + path);
        }
        Bitmap bitmap = null;
        try (FileInputStream in = new FileInputStream(path)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        // decodeStream returns null rather than throwing on data it cannot read, hence this
        // separate check.
        if (bitmap == null) {
            throw new AssertionError("not a picture: " + path);
        }
        return bitmap;
    }

    public static void idle() {
        // Advances the main looper's clock by 20 ms and runs the work due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Idles the main looper (up to 5 s) until done holds, for image-loader threads and posted work. */
    public static void await(String what, BooleanSupplier done) throws InterruptedException {
        ScreenTestSupport.await(what, done, 250);
    }

    public static <T> T find(View root, Class<T> type) {
        // Depth-first in child order, the root itself first. Returns the first match, or null when
        // no view matches.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static Bitmap shown(ImageView view) {
        // Null when the view has no drawable or one that is not a BitmapDrawable.
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }

    public static Bitmap render(View view) {
        // The view needs a non-zero size from layout, since createBitmap rejects a zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** A touch event with one pointer per (x, y) pair, pointer ids 0, 1, ... */
    public static MotionEvent event(int action, float... xy) {
        // One pointer per pair; an odd trailing value is dropped by the integer division.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now. Meta state, button state, device id, edge flags
        // and flags are 0, precision is 1, and the source is the touchscreen.
        return MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    public static boolean touch(View view, int action, float... xy) {
        // Returns whether the view consumed the event, which tests assert for touches that must be
        // ignored.
        return view.dispatchTouchEvent(event(action, xy));
    }

    public static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    /** One finger down at (x0, y0), moved to (x1, y1), lifted there. */
    public static void stroke(View view, float x0, float y0, float x1, float y1) {
        touch(view, MotionEvent.ACTION_DOWN, x0, y0);
        touch(view, MotionEvent.ACTION_MOVE, x1, y1);
        touch(view, MotionEvent.ACTION_UP, x1, y1);
    }

    /** Second finger down at (x1, y1), moved to (x2, y2), both lifted; the first stays at (x0, y0). */
    public static void twoFingers(View view, float x0, float y0, float x1, float y1, float x2, float y2) {
        // Shifting 1 into the pointer-index bits marks pointer index 1 as the one going down or
        // up, so only the second finger moves while the first stays put.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        touch(view, MotionEvent.ACTION_DOWN, x0, y0);
        touch(view, MotionEvent.ACTION_POINTER_DOWN | second, x0, y0, x1, y1);
        touch(view, MotionEvent.ACTION_MOVE, x0, y0, x2, y2);
        touch(view, MotionEvent.ACTION_POINTER_UP | second, x0, y0, x2, y2);
        touch(view, MotionEvent.ACTION_UP, x0, y0);
    }

    /** Taps the colour wheel of the shown picker dialog on its outer ring at the given hue, then OK. */
    public static int pickColour(Dialog dialog, double hueDegrees) {
        ColorPickerView wheel = find(dialog.getWindow().getDecorView(), ColorPickerView.class);
        // half is the radius of the largest square inside the padding. The tap lands 0.85 of that
        // radius from the centre along the hue angle. The sine is subtracted because screen y
        // grows downward: hue 0 lands right of the centre and hue 90 straight above it.
        float half = Math.min(wheel.getWidth() - wheel.getPaddingLeft() - wheel.getPaddingRight(),
                wheel.getHeight() - wheel.getPaddingTop() - wheel.getPaddingBottom()) / 2f;
        float x = wheel.getPaddingLeft() + half + (float) (Math.cos(Math.toRadians(hueDegrees)) * half * 0.85);
        float y = wheel.getPaddingTop() + half - (float) (Math.sin(Math.toRadians(hueDegrees)) * half * 0.85);
        touch(wheel, MotionEvent.ACTION_DOWN, x, y);
        touch(wheel, MotionEvent.ACTION_UP, x, y);
        // The colour is read before OK is pressed; idle then runs the work the click posted to the
        // main looper.
        int colour = wheel.getSelectedColor();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return colour;
    }
}
