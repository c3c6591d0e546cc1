/*
 * Checks the saved-images grid. setUp writes two solid-colour PNGs through AppUtils.saveBitmap
 * with different modification times, starts the local content server and opens MyGallaryActivity.
 * It then waits until the grid shows the newer image first. A tap must start ShareActivity for a
 * result with the tapped path, and an OK result must finish the gallery. A confirmed long press
 * must delete only the pressed file and drop it from the adapter.
 */
package com.syneno.tattoodesigns;

import static com.syneno.tattoodesigns.ScreenTestSupport.await;
import static com.syneno.tattoodesigns.ScreenTestSupport.centre;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.AlertDialog;
import android.widget.GridView;
import android.widget.ImageView;

import com.renvano.tattoo.photo.editor.R;
import com.renvano.tattoo.photo.editor.adconfig.AppUtils;
import com.renvano.tattoo.photo.editor.ads.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyGallaryActivityTest {

    private ContentServer server;
    private String older;
    private String newer;
    private MyGallaryActivity activity;
    private GridView grid;

    /**
     * Writes a 30x30 bitmap filled with one colour as a PNG at quality 100 and returns its path.
     * Setting the file time must succeed, because the grid order the tests check depends on it.
     */
    private static String save(String name, int colour, long modified) {
        Bitmap bitmap = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        String path = AppUtils.saveBitmap(RuntimeEnvironment.getApplication(), bitmap, name, 100, "png");
        assertTrue(new File(path).setLastModified(modified));
        return path;
    }

    /**
     * Returns null while the view holds no bitmap drawable, so the wait in setUp keeps polling
     * instead of failing on a cast.
     */
    private static Integer shownColour(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable ? centre(((BitmapDrawable) view.getDrawable()).getBitmap()) : null;
    }

    @Before
    public void setUp() throws Exception {
        server = ScreenTestSupport.start(new File("stubs/data"));
        // The second stamp is the larger, so red is the older file and blue the newer. The grid
        // must list blue at position 0 and red at position 1.
        older = save("older", Color.RED, 1_000_000_000_000L);
        newer = save("newer", Color.BLUE, 1_500_000_000_000L);
        activity = Robolectric.buildActivity(MyGallaryActivity.class).setup().get();
        grid = activity.findViewById(R.id.gridview);
        await("grid", () -> grid.getChildCount() == 2
                && Integer.valueOf(Color.BLUE).equals(shownColour(grid.getChildAt(0).findViewById(R.id.gallery_image)))
                && Integer.valueOf(Color.RED).equals(shownColour(grid.getChildAt(1).findViewById(R.id.gallery_image))));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void tapOpensTheShareScreenAndItsOkClosesTheGallery() {
        // Clicks position 1, id 1, which holds the older red image.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ShareActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(older, started.intent.getStringExtra("image_uri"));

        // Feeding RESULT_OK back for that same intent is what must make the gallery finish.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void longPressDeletesTheImageAfterConfirming() throws Exception {
        assertTrue(grid.getChildAt(0).performLongClick());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polls until the newer file is gone and both the adapter count and the laid-out children
        // have dropped to one. The older path must remain as the only item, with its file still on
        // disk.
        await("grid without it", () -> !new File(newer).exists() && grid.getAdapter().getCount() == 1 && grid.getChildCount() == 1);
        assertEquals(older, grid.getAdapter().getItem(0));
        assertTrue(new File(older).exists());
    }
}
