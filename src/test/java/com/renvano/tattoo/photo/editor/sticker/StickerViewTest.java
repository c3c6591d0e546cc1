/*
 * Checks StickerView's touch handling for a yellow 100 px bitmap laid out in a 400 px view,
 * counting onDeleteClick calls and collecting the views passed to onEdit. In edit mode, delete
 * fires only when a touch both starts and ends on the delete handle, and no edit is requested. Out
 * of edit mode, a touch away from the picture is not consumed, and a touch on it hands edit to the
 * sticker itself.
 */
package com.renvano.tattoo.photo.editor.sticker;

import static com.syneno.tattoodesigns.EditorTestSupport.tap;
import static com.syneno.tattoodesigns.EditorTestSupport.touch;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** A 100 px bitmap in a 400 px view is placed at (100, 100)..(300, 300); its delete handle sits on (100, 100). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerViewTest {

    private StickerView sticker;
    /**
     * Number of onDeleteClick calls; edits collects each view onEdit receives, in order.
     */
    private int deletes;
    private final List<StickerView> edits = new ArrayList<>();

    @Before
    public void placeSticker() {
        sticker = new StickerView(RuntimeEnvironment.getApplication());
        sticker.setOperationListener(new StickerView.StickerOperationListener() {
            @Override
            public void onDeleteClick() {
                deletes++;
            }

            @Override
            public void onEdit(StickerView stickerView) {
                edits.add(stickerView);
            }
        });
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.YELLOW);
        sticker.setBitmap(bitmap);
        // An exact 400 x 400 measure and layout give the view the size the coordinates in these
        // tests assume.
        int size = View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY);
        sticker.measure(size, size);
        sticker.layout(0, 0, 400, 400);
    }

    @Test
    public void deleteHandleCallsOnDeleteClickWhenReleasedOnIt() {
        sticker.setInEdit(true);
        // Pressing the handle and releasing at the centre must not delete.
        touch(sticker, MotionEvent.ACTION_DOWN, 100, 100);
        touch(sticker, MotionEvent.ACTION_UP, 200, 200);
        assertEquals(0, deletes);
        tap(sticker, 100, 100);
        assertEquals(1, deletes);
        assertTrue(edits.isEmpty());
    }

    @Test
    public void touchOnAStickerNotInEditHandsEditToIt() {
        sticker.setInEdit(true);
        tap(sticker, 200, 200);
        assertTrue(edits.isEmpty());

        sticker.setInEdit(false);
        // Out of edit mode, (20, 20) lies outside the picture: the touch is not consumed and no
        // edit is requested.
        assertFalse(touch(sticker, MotionEvent.ACTION_DOWN, 20, 20));
        assertTrue(edits.isEmpty());
        // (100, 100) is the picture's corner and counts as on the sticker. onEdit receives this
        // very view, and delete does not fire there.
        tap(sticker, 100, 100);
        assertEquals(List.of(sticker), edits);
        assertEquals(0, deletes);
    }
}
