/*
 * Drives EraserActivity on a saved two-colour photo with Robolectric's native graphics, so erased
 * pixels can be read back from the bitmap that EraseView edits. The single test goes through the
 * steps in order, and each one builds on the last. Zoom mode must move and scale the view without
 * erasing. The manual eraser, with a known radius and offset, must clear only pixels near the
 * offset point. Undo and redo must toggle that change, and restore must bring back the original
 * colour. Apply must return the edited photo as a PNG path.
 */
package com.syneno.tattoodesigns;

import static com.syneno.tattoodesigns.EditorTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.renvano.tattoo.photo.editor.R;
import com.renvano.tattoo.photo.editor.eraser.EraseView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EraserActivityTest {

    /**
     * Set inside the test and read by click, so click only works after the activity is built.
     */
    private EraserActivity activity;

    @Test
    public void zoomEraseUndoRedoRestoreAndApplyWorkOnThePhoto() throws Exception {
        prepare();
        Intent intent = new Intent(Intent.ACTION_VIEW).putExtra("image_uri", savePng(halves(60, 40, Color.RED, Color.BLUE), "photo.png"));
        activity = Robolectric.buildActivity(EraserActivity.class, intent).setup().get();
        RelativeLayout main = activity.findViewById(R.id.main_rel);
        // The two views are added after loading, so the test waits until both children exist
        // before it reads child 1 as the EraseView.
        await("the eraser views", () -> main.getChildCount() == 2);
        idle();
        EraseView eraser = (EraseView) main.getChildAt(1);
        Bitmap work = eraser.getFinalBitmap();
        // One quarter across and halfway down falls in the left half, which the later asserts
        // expect to be red. The right half, three quarters across, stays blue.
        int x = work.getWidth() / 4;
        int y = work.getHeight() / 2;
        View undo = activity.findViewById(R.id.lay_main_undo_eraser);
        View redo = activity.findViewById(R.id.lay_main_redo_eraser);
        // Before any stroke, neither undo nor redo may be enabled.
        assertFalse(undo.isEnabled() || redo.isEnabled());

        click(R.id.lay_main_zoom_eraser);
        // In zoom mode a 30 px drag moves the layout by 30 px. The pixel under the drag must stay
        // fully opaque, which shows zoom does not erase.
        stroke(main, x, y, x + 30, y);
        assertEquals(30, main.getTranslationX(), 0.5);
        assertEquals(255, alpha(work, x, y));
        // The asserted 2x scale is the ratio of the finger spread at the end (20 px) to the spread
        // at the start (10 px).
        twoFingers(main, x, y, x + 10, y, x + 20, y);
        assertEquals(2, main.getScaleX(), 0.01);

        click(R.id.lay_main_setting_eraser);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_restore).getVisibility());
        // Opening settings shows the restore panel and leaves EraseView in mode 101. The offset
        // bar starts at 500.
        assertEquals(101, eraser.getEraseMode());
        SeekBar offset = activity.findViewById(R.id.seek_bar_offset_restore);
        assertEquals(500, offset.getProgress());
        ((SeekBar) activity.findViewById(R.id.seek_bar_radius_restore)).setProgress(0);
        // Radius 0 and offset 350 are the settings the existing note below converts to photo
        // pixels.
        offset.setProgress(350);
        click(R.id.lay_main_manual_erase);
        // At 2x, the 50 px offset and 10 px radius on screen are 25 and 5 px on the photo.
        tap(main, x, y + 25);
        assertEquals(0, alpha(work, x, y));
        // With a 5 px radius, x+3 falls inside the circle and is cleared. x+7 and the touch point
        // lie outside it and stay opaque.
        assertEquals(0, alpha(work, x + 3, y));
        assertEquals(255, alpha(work, x, y + 25));
        assertEquals(255, alpha(work, x + 7, y));
        assertTrue(undo.isEnabled());
        assertFalse(redo.isEnabled());

        click(R.id.lay_main_undo_eraser);
        // Undo finishes asynchronously, so the test polls the pixel instead of reading it straight
        // after the click. After undo only redo is enabled.
        await("the undo", () -> alpha(work, x, y) == 255);
        assertTrue(redo.isEnabled());
        assertFalse(undo.isEnabled());
        click(R.id.lay_main_redo_eraser);
        await("the redo", () -> alpha(work, x, y) == 0);

        click(R.id.lay_main_restore_eraser);
        // Restore mode makes the layer under the eraser visible. A tap at the same spot then
        // paints the original red back, alpha included.
        assertEquals(View.VISIBLE, main.getChildAt(0).getVisibility());
        tap(main, x, y + 25);
        assertEquals(Color.RED, work.getPixel(x, y));

        click(R.id.lay_main_undo_eraser);
        // Undoing the restore makes (x, y) transparent again, so the applied result must keep the
        // erased pixel.
        await("the undone restore", () -> alpha(work, x, y) == 0);
        click(R.id.img_applay);
        // Apply finishes the activity with RESULT_OK. It passes the saved file path in the
        // erase_path extra, at the working bitmap's width.
        await("the result", () -> activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Bitmap saved = decoded(shadowOf(activity).getResultIntent().getStringExtra("erase_path"));
        assertEquals(work.getWidth(), saved.getWidth());
        assertEquals(0, alpha(saved, x, y));
        assertEquals(Color.BLUE, saved.getPixel(work.getWidth() * 3 / 4, y));
        // The undo/redo progress dialog must be closed before the test ends.
        await("the undo/redo progress closed", () -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    private void click(int id) {
        // idle runs the work the click posts, so the state asserted after each click is already up
        // to date.
        activity.findViewById(id).performClick();
        idle();
    }

    private static int alpha(Bitmap bitmap, int x, int y) {
        // Only the alpha byte is compared, because erasing clears transparency without needing a
        // particular colour.
        return Color.alpha(bitmap.getPixel(x, y));
    }
}
