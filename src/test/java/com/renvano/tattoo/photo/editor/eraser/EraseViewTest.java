/*
 * Drives EraseView with synthetic touches on a 100 x 100 red picture and reads alpha from the
 * view's working bitmap to see what was erased or restored. The setup shows the picture and keeps
 * the bitmap from getFinalBitmap. It also records the undo and redo flags the listener reports and
 * turns on manual erase with radius 10. The tests cover the erase modes, the brush offset under
 * scale, and undo and redo by whole strokes.
 */
package com.renvano.tattoo.photo.editor.eraser;

import static com.syneno.tattoodesigns.EditorTestSupport.stroke;
import static com.syneno.tattoodesigns.EditorTestSupport.tap;
import static com.syneno.tattoodesigns.EditorTestSupport.touch;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EraseViewTest {

    private EraseView view;
    private Bitmap original;
    /**
     * The bitmap the view edits; all pixel checks read it, while the first test also confirms the
     * original stays red.
     */
    private Bitmap work;
    private boolean undoAvailable;
    private boolean redoAvailable;

    @Before
    public void showPicture() {
        original = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        original.eraseColor(Color.RED);
        view = new EraseView(RuntimeEnvironment.getApplication());
        view.setImageBitmap(original);
        work = view.getFinalBitmap();
        view.setUndoRedoListener(new EraseView.UndoRedoListener() {
            @Override
            public void onUndoAvailable(boolean isAvailable) {
                undoAvailable = isAvailable;
            }

            @Override
            public void onRedoAvailable(boolean isAvailable) {
                redoAvailable = isAvailable;
            }
        });
        view.setManualErase(true);
        view.setRadius(10);
    }

    @Test
    public void eraseClearsUnderTheStrokeAndRestorePaintsTheOriginalBack() {
        // Mode 0 does not take the touch: dispatch returns false and the pixel stays opaque.
        view.setEraseMode(0);
        assertFalse(touch(view, MotionEvent.ACTION_DOWN, 50, 50));
        assertEquals(255, alpha(50, 50));

        // Mode 101 erases: a stroke along y 50 from x 20 to 80 clears its ends and middle. (50,
        // 65), 15 px off the line, lies outside radius 10 and stays opaque.
        view.setEraseMode(101);
        stroke(view, 20, 50, 80, 50);
        assertEquals(0, alpha(20, 50));
        assertEquals(0, alpha(50, 50));
        assertEquals(0, alpha(80, 50));
        assertEquals(255, alpha(50, 65));
        assertEquals(Color.RED, original.getPixel(50, 50));

        // Mode 102 restores from the original: a tap at (50, 50) brings red back there. (25, 50),
        // 25 px away, stays cleared.
        view.setEraseMode(102);
        tap(view, 50, 50);
        assertEquals(Color.RED, work.getPixel(50, 50));
        assertEquals(0, alpha(25, 50));

        // With offset 20 and scale 2, a tap at y 90 erases at y 80, a shift of 20 / 2 = 10 px.
        // (58, 80) lies 8 px from that point and stays opaque, which matches a radius of 10 / 2 =
        // 5.
        view.setEraseMode(101);
        view.setOffsetErase(20);
        view.setScale(2);
        tap(view, 50, 90);
        assertEquals(0, alpha(50, 80));
        assertEquals(255, alpha(50, 90));
        assertEquals(255, alpha(58, 80));
    }

    @Test
    public void undoAndRedoReplayWholeStrokes() {
        view.setEraseMode(101);
        // Neither undo nor redo is available before the first stroke.
        assertFalse(undoAvailable || redoAvailable);
        stroke(view, 20, 30, 40, 30);
        stroke(view, 60, 70, 80, 70);
        assertTrue(undoAvailable);

        // Each undo takes back one whole stroke, newest first. The first undo restores y 70 only;
        // the second restores y 30 and leaves nothing to undo.
        view.undo();
        assertEquals(255, alpha(70, 70));
        assertEquals(0, alpha(30, 30));
        assertTrue(undoAvailable && redoAvailable);
        view.undo();
        assertEquals(255, alpha(30, 30));
        assertFalse(undoAvailable);

        // Redo replays only the first stroke; redo stays available because the second is still
        // undone.
        view.redo();
        assertEquals(0, alpha(30, 30));
        assertEquals(255, alpha(70, 70));
        assertTrue(redoAvailable);

        // A new tap drops the redo history. The later redo therefore changes nothing: y 70 stays
        // opaque and the tap's erase at (50, 50) remains.
        tap(view, 50, 50);
        assertFalse(redoAvailable);
        view.redo();
        assertEquals(255, alpha(70, 70));
        assertEquals(0, alpha(50, 50));
    }

    private int alpha(int x, int y) {
        return Color.alpha(work.getPixel(x, y));
    }
}
