/*
 * Opens CropActivity on a 60 x 40 PNG, red on the left half and blue on the right, passed as the
 * image_uri extra. It checks three ways out: apply returns RESULT_OK with a PNG path under
 * cropp_path, back returns RESULT_CANCELED, and an intent without a photo finishes at once.
 */
package com.syneno.tattoodesigns;

import static com.syneno.tattoodesigns.EditorTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.renvano.tattoo.photo.editor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropActivityTest {

    private Intent intent;

    @Before
    public void writePhoto() throws Exception {
        // prepare sets an unreachable server address, grants storage and resets the image loader
        // before the photo is written and the activity built.
        prepare();
        intent = new Intent(Intent.ACTION_VIEW).putExtra("image_uri", savePng(halves(60, 40, Color.RED, Color.BLUE), "photo.png"));
    }

    @Test
    public void applyReturnsTheCroppedPhotoAsAPng() {
        CropActivity activity = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
        // Runs posted work for a short slice of looper time before apply is pressed.
        idle();
        activity.findViewById(R.id.btn_crop_apply).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Bitmap cropped = decoded(shadowOf(activity).getResultIntent().getStringExtra("cropp_path"));
        // The crop may shrink the picture but not grow it. Red at the left edge and blue at the
        // right show that both halves survive.
        assertTrue(cropped.getWidth() > 10 && cropped.getWidth() <= 60);
        assertTrue(cropped.getHeight() > 10 && cropped.getHeight() <= 40);
        assertEquals(Color.RED, cropped.getPixel(1, cropped.getHeight() / 2));
        assertEquals(Color.BLUE, cropped.getPixel(cropped.getWidth() - 2, cropped.getHeight() / 2));
    }

    @Test
    public void backCancelsAndNoPhotoFinishesAtOnce() {
        CropActivity activity = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());

        CropActivity empty = Robolectric.buildActivity(CropActivity.class).setup().get();
        assertTrue(empty.isFinishing());
    }
}
