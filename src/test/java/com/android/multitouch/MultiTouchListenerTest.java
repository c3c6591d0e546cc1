/*
 * Drives MultiTouchListener on a bare View with twoFingers gestures from EditorTestSupport, then
 * checks the limits of the resulting scale and how rotation wraps past ±180 degrees.
 */
package com.android.multitouch;

import static com.syneno.tattoodesigns.EditorTestSupport.twoFingers;
import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MultiTouchListenerTest {

    private View view;

    @Before
    public void attachListener() {
        view = new View(RuntimeEnvironment.getApplication());
        view.setOnTouchListener(new MultiTouchListener(null));
    }

    @Test
    public void pinchScaleStaysWithinItsBounds() {
        // Scale tops out at 10, the shrink then bottoms out at 0.5, and the last pinch lands at
        // 1.5 starting from that 0.5.
        twoFingers(view, 100, 100, 110, 100, 300, 100);
        assertEquals(10f, view.getScaleX(), 0.001);
        assertEquals(10f, view.getScaleY(), 0.001);
        twoFingers(view, 100, 100, 300, 100, 102, 100);
        assertEquals(0.5f, view.getScaleX(), 0.001);
        twoFingers(view, 100, 100, 110, 100, 130, 100);
        assertEquals(1.5f, view.getScaleX(), 0.001);
        assertEquals(1.5f, view.getScaleY(), 0.001);
    }

    @Test
    public void turnAngleWrapsIntoTheHalfCircle() {
        // The moving finger ends 100 from the fixed one, as it started, but 30 degrees around, so
        // the turn is 30 degrees and the scale stays 1.
        float dx = (float) (100 * Math.cos(Math.toRadians(30)));
        view.setRotation(170);
        twoFingers(view, 100, 100, 200, 100, 100 + dx, 150);
        // 170 + 30 = 200 wraps to -160; below, -170 - 30 = -200 wraps to 160.
        assertEquals(-160f, view.getRotation(), 0.01);
        view.setRotation(-170);
        twoFingers(view, 100, 100, 200, 100, 100 + dx, 50);
        assertEquals(160f, view.getRotation(), 0.01);
        assertEquals(1f, view.getScaleX(), 0.001);
    }
}
