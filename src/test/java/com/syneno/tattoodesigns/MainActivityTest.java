/*
 * Drives MainActivity through Robolectric with native graphics, starting from a 40x20 photo that
 * the asserts expect to be red on the left and blue on the right. Each test works the editor
 * panels through real clicks and touches: tattoos and stickers, outlines, backgrounds, flip and
 * rotate, the result screens, and save. The results are read back as rendered pixels. For screens
 * started for a result, startedFor pops the started intent and checks its target, and the test
 * then feeds back a result built from a PNG it saved itself. Sticker edit state is found from the
 * pure red delete handle.
 */
package com.syneno.tattoodesigns;

import static com.syneno.tattoodesigns.EditorTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.renvano.tattoo.photo.editor.R;
import com.renvano.tattoo.photo.editor.dialog.OpacityDialog;
import com.renvano.tattoo.photo.editor.sticker.StickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    private static final int RED = Color.RED;
    private static final int BLUE = Color.BLUE;
    private static final int GREEN = Color.GREEN;
    private MainActivity activity;
    /**
     * The path given as image_uri when the editor opens. The sub-screens are later expected to get
     * the newly picked path instead of this one.
     */
    private String photoPath;

    @Before
    public void openEditor() throws Exception {
        prepare();
        photoPath = savePng(halves(40, 20, RED, BLUE), "photo.png");
        Intent intent = new Intent(Intent.ACTION_VIEW).putExtra("image_uri", photoPath);
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The photo loads after setup, so every test waits until the foreground view has a bitmap.
        await("the photo", () -> shown(photo()) != null);
    }

    @Test
    public void photoLoadsAndATattooPassesTheOpacityDialogToASticker() throws Exception {
        Bitmap shown = shown(photo());
        assertEquals(40, shown.getWidth());
        assertEquals(RED, shown.getPixel(5, 10));
        assertEquals(BLUE, shown.getPixel(35, 10));

        tapItem(R.id.lay_main_tatoos, R.id.list_tatoos, 0);
        await("the opacity dialog", () -> ShadowDialog.getLatestDialog() instanceof OpacityDialog);
        OpacityDialog dialog = (OpacityDialog) ShadowDialog.getLatestDialog();
        idle();
        ImageView image = dialog.findViewById(R.id.mainimage);
        View swatches = dialog.findViewById(R.id.picker);
        // Touching 1 px in from the left at mid-height should pick the swatch with the colour
        // below. Its alpha byte 0x80 is 128, so the share is 128/255, about 0.502.
        touch(swatches, MotionEvent.ACTION_UP, 1, swatches.getHeight() / 2f);
        int tint = Color.parseColor("#801b46b1");
        float share = Color.alpha(tint) / 255f;
        int under = asset("tattoos/t1.png").getPixel(32, 32);
        Bitmap tinted = render(dialog.findViewById(R.id.imglayout));
        int shownCentre = tinted.getPixel(tinted.getWidth() / 2, tinted.getHeight() / 2);
        // The expected blue is the tint's blue blended over the tattoo pixel's blue at that share,
        // within 3. A tint applied twice would pull further toward the tint.
        assertEquals("tinted once", Color.blue(tint) * share + Color.blue(under) * (1 - share), Color.blue(shownCentre), 3);
        ((SeekBar) dialog.findViewById(R.id.seekbarbrightness)).setProgress(128);
        // Brightness progress 128 becomes image alpha 128.
        assertEquals(128, image.getImageAlpha());

        dialog.findViewById(R.id.imgtextcolor).performClick();
        idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertNotSame(dialog, picker);
        // The text colour opens a second dialog on top of the opacity dialog. Position 120 is
        // expected to give a green-dominant colour.
        pickColour(picker, 120);

        dialog.findViewById(R.id.llokbutton).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(1, stickers().getChildCount());
        StickerView sticker = (StickerView) stickers().getChildAt(0);
        int centre = render(sticker).getPixel(sticker.getWidth() / 2, sticker.getHeight() / 2);
        // The sticker keeps both settings: its centre is partly transparent and green is its
        // strongest channel.
        assertTrue("half opaque: " + Integer.toHexString(centre), Color.alpha(centre) > 0 && Color.alpha(centre) < 255);
        assertTrue("tinted green: " + Integer.toHexString(centre), Color.green(centre) > Color.red(centre) && Color.green(centre) > Color.blue(centre));
    }

    @Test
    public void stickerOutlineAndBackgroundPanelsApplyTheirItems() throws Exception {
        tapItem(R.id.lay_main_sticker, R.id.list_sticker, 1);
        await("the sticker", () -> stickers().getChildCount() == 1);
        assertTrue(stickers().getChildAt(0) instanceof StickerView);

        tapItem(R.id.lay_main_outline, R.id.list_outline, 0);
        // Picking an outline closes the sticker panel and sets the frame's foreground to the same
        // bitmap as border/b1.png.
        assertEquals(View.GONE, activity.findViewById(R.id.layout_sticker).getVisibility());
        FrameLayout frame = activity.findViewById(R.id.frameMainLayout);
        await("the frame", () -> frame.getForeground() instanceof BitmapDrawable);
        assertTrue(asset("border/b1.png").sameAs(((BitmapDrawable) frame.getForeground()).getBitmap()));

        tapItem(R.id.lay_main_bg_background, R.id.list_background, 1);
        ImageView background = activity.findViewById(R.id.img_main_bg);
        await("the background", () -> shown(background) != null);
        assertTrue(asset("background/bg2.png").sameAs(shown(background)));
        // Changing the background must leave the photo's pixels as they were.
        assertEquals(RED, shown(photo()).getPixel(5, 10));
    }

    @Test
    public void backgroundColourFromThePickerGoesBehindThePhoto() throws Exception {
        activity.findViewById(R.id.lay_main_bg_color).performClick();
        idle();
        int colour = pickColour(ShadowDialog.getLatestDialog(), 120);
        // Checking against this value shows the picker gave a colour different from it.
        assertNotEquals(0x80FFA86F, colour);
        ImageView background = activity.findViewById(R.id.img_main_bg);
        await("the colour background", () -> shown(background) != null);
        Bitmap shown = shown(background);
        // The right-edge pixel at mid-height is compared, so the colour must fill the background
        // across its width.
        assertEquals(colour, shown.getPixel(shown.getWidth() - 1, shown.getHeight() / 2));
        assertEquals(RED, shown(photo()).getPixel(5, 10));
    }

    @Test
    public void textPhotoCropAndEraserResultsComeBackIntoTheEditor() throws Exception {
        ShadowActivity host = shadowOf(activity);
        activity.findViewById(R.id.lay_main_add_text).performClick();
        Intent text = startedFor(TextActivity.class);
        host.receiveResult(text, Activity.RESULT_OK, new Intent().putExtra("text_path", savePng(halves(30, 10, GREEN, GREEN), "text.png")));
        assertEquals(1, stickers().getChildCount());

        activity.findViewById(R.id.lay_main_change_image).performClick();
        Intent pick = host.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        String picked = savePng(halves(30, 30, GREEN, GREEN), "picked.png");
        // The gallery result comes back as a file Uri, and the editor replaces the photo with the
        // 30x30 green image.
        host.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(picked))));
        await("the picked photo", () -> shown(photo()).getWidth() == 30 && shown(photo()).getPixel(15, 15) == GREEN);

        activity.findViewById(R.id.lay_main_crop).performClick();
        Intent crop = startedFor(CropActivity.class);
        // Crop gets the picked photo's path, not the original path from the opening intent.
        assertEquals(picked, crop.getStringExtra("image_uri"));
        host.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("cropp_path", savePng(halves(12, 8, BLUE, BLUE), "crop.png")));
        await("the cropped photo", () -> shown(photo()).getWidth() == 12 && shown(photo()).getPixel(6, 4) == BLUE);

        activity.findViewById(R.id.lay_main_eraser).performClick();
        Intent eraser = startedFor(EraserActivity.class);
        // The eraser is also expected to get the picked path and not the cropped file. Its result
        // replaces the photo, keeping transparency on the left and red on the right.
        assertEquals(picked, eraser.getStringExtra("image_uri"));
        host.receiveResult(eraser, Activity.RESULT_OK, new Intent().putExtra("erase_path", savePng(halves(16, 16, Color.TRANSPARENT, RED), "erased.png")));
        await("the erased photo", () -> shown(photo()).getWidth() == 16);
        assertEquals(0, Color.alpha(shown(photo()).getPixel(2, 8)));
        assertEquals(RED, shown(photo()).getPixel(12, 8));
    }

    @Test
    public void flipRotateDragAndPinchMoveThePhoto() {
        ImageView photo = photo();
        activity.findViewById(R.id.lay_main_flip).performClick();
        assertEquals(BLUE, shown(photo).getPixel(5, 10));
        assertEquals(RED, shown(photo).getPixel(35, 10));

        View frame = activity.findViewById(R.id.frameMainLayout);
        // A drag of (30, 10) moves the photo by the same amounts.
        stroke(frame, 50, 50, 80, 60);
        assertEquals(30, photo.getTranslationX(), 0.5);
        assertEquals(10, photo.getTranslationY(), 0.5);
        // The second finger moves from 20 to 60 px away from the first, so the scale is 60/20 = 3
        // on both axes.
        twoFingers(frame, 50, 50, 70, 50, 110, 50);
        assertEquals(3, photo.getScaleX(), 0.01);
        assertEquals(3, photo.getScaleY(), 0.01);

        activity.findViewById(R.id.lay_main_rotate_image).performClick();
        // Each rotate click adds 90 degrees.
        assertEquals(90, photo.getRotation(), 0.01);
    }

    @Test
    public void stickersTakeTurnsBeingEditedAndDelete() throws Exception {
        tapItem(R.id.lay_main_sticker, R.id.list_sticker, 0);
        await("the first sticker", () -> stickers().getChildCount() == 1);
        tapItem(R.id.lay_main_sticker, R.id.list_sticker, 1);
        await("the second sticker", () -> stickers().getChildCount() == 2);
        idle();
        StickerView first = (StickerView) stickers().getChildAt(0);
        StickerView second = (StickerView) stickers().getChildAt(1);
        assertFalse(inEdit(first));
        assertTrue(inEdit(second));

        View frame = activity.findViewById(R.id.frameMainLayout);
        int w = frame.getWidth();
        int h = frame.getHeight();
        float side = Math.min(w, h) / 2f;
        // The drag moves the newest sticker, which is in edit, right by side = min(w, h)/2. For
        // example, a 320x240 frame gives side 120. A tap side/4 left of centre then lands only on
        // the first sticker, which takes edit from the second.
        stroke(frame, w / 2f, h / 2f, w / 2f + side, h / 2f);
        tap(frame, w / 2f - side / 4, h / 2f);
        assertTrue(inEdit(first));
        assertFalse(inEdit(second));

        // A tap in the corner, away from both stickers, clears edit. The first sticker is then
        // selected again so its red delete handle can be found and tapped.
        tap(frame, 2, 2);
        assertFalse(inEdit(first));
        tap(frame, w / 2f - side / 4, h / 2f);
        float[] handle = redCentre(render(first));
        tap(frame, handle[0], handle[1]);
        assertEquals(1, stickers().getChildCount());
        // Deleting the first sticker leaves the second as the only child.
        assertSame(second, stickers().getChildAt(0));
    }

    @Test
    public void saveButtonAndBackDialogWriteThePngAndOpenShare() throws Exception {
        View frame = activity.findViewById(R.id.frameMainLayout);
        activity.findViewById(R.id.imagesave).performClick();
        Intent share = startedFor(ShareActivity.class);
        Bitmap saved = decoded(share.getStringExtra("image_uri"));
        // Save writes the whole frame at its size, and the photo keeps its halves: red at one
        // quarter across, blue at three quarters.
        assertEquals(frame.getWidth(), saved.getWidth());
        assertEquals(frame.getHeight(), saved.getHeight());
        assertEquals(RED, saved.getPixel(saved.getWidth() / 4, saved.getHeight() / 2));
        assertEquals(BLUE, saved.getPixel(saved.getWidth() * 3 / 4, saved.getHeight() / 2));
        assertTrue(share.getBooleanExtra("from_main", false));

        activity.findViewById(R.id.lay_main_rotate_image).performClick();
        // Deleting the first PNG means the next decode must come from a new write.
        new File(share.getStringExtra("image_uri")).delete();
        answerSaveDialog(DialogInterface.BUTTON_POSITIVE);
        Intent again = startedFor(ShareActivity.class);
        Bitmap rotated = decoded(again.getStringExtra("image_uri"));
        // After one 90-degree rotate, a pixel 10 px above the centre is expected to be red.
        assertEquals(RED, rotated.getPixel(rotated.getWidth() / 2, rotated.getHeight() / 2 - 10));
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.lay_main_rotate_image).performClick();
        answerSaveDialog(DialogInterface.BUTTON_NEGATIVE);
        // The negative button finishes the editor without saving or starting anything.
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());
    }

    private ImageView photo() {
        return activity.findViewById(R.id.img_main_fg);
    }

    private RelativeLayout stickers() {
        return activity.findViewById(R.id.mContentStickerView);
    }

    private void tapItem(int button, int list, int index) throws InterruptedException {
        activity.findViewById(button).performClick();
        RecyclerView items = activity.findViewById(list);
        // The list fills after the panel opens, so the test waits until a child exists at the
        // index before clicking it.
        await("the list items", () -> items.getChildCount() > index);
        items.getChildAt(index).performClick();
    }

    private Intent startedFor(Class<?> screen) throws InterruptedException {
        await("a started screen", () -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        // The intent is popped so the next call finds the screen started after it.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private void answerSaveDialog(int button) {
        activity.onBackPressed();
        idle();
        // Back must show a save dialog, and the chosen button is then clicked and idled.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        idle();
    }

    private Bitmap asset(String name) throws Exception {
        try (InputStream in = activity.getAssets().open(name)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /** The delete handle is drawn pure red only while the sticker is in edit. */
    private static boolean inEdit(StickerView sticker) {
        return redCentre(render(sticker)) != null;
    }

    private static float[] redCentre(Bitmap bitmap) {
        // Sums are kept as longs so large bitmaps cannot overflow them.
        long sumX = 0;
        long sumY = 0;
        int count = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (bitmap.getPixel(x, y) == Color.RED) {
                    sumX += x;
                    sumY += y;
                    count++;
                }
            }
        }
        // Fewer than 20 pure red pixels count as no handle. Otherwise the result is their
        // centroid: for example, a 5x5 block at x 10–14 and y 20–24 gives (12, 22).
        return count < 20 ? null : new float[]{(float) sumX / count, (float) sumY / count};
    }
}
