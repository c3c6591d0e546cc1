/*
 * Opens idea details from the dashboard grid, backed by a local server with eight numbered ideas.
 * It checks stepping with next and previous, download and delete, sharing through the app list,
 * setting as wallpaper, and the return to the grid. Media scans go through the HostMediaScanner
 * shadow, and expected content URIs come from scannedUri applied to the path that saved computes.
 * The three failure tests share failedNextThenPrevious: it walks to the last fetched idea, breaks
 * the next reply, presses next and then previous, and expects the idea before it.
 */
package com.renvano.tattoo.photo.editor.dashboard;

import static com.syneno.tattoodesigns.ScreenTestSupport.await;
import static com.syneno.tattoodesigns.ScreenTestSupport.awaitReply;
import static com.syneno.tattoodesigns.ScreenTestSupport.scannedUri;
import static com.syneno.tattoodesigns.ScreenTestSupport.shownIdea;
import static com.syneno.tattoodesigns.ScreenTestSupport.tagId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.objects.ImageData;
import com.renvano.tattoo.photo.editor.R;
import com.renvano.tattoo.photo.editor.adconfig.AppUtils;
import com.renvano.tattoo.photo.editor.ads.ContentServer;
import com.syneno.tattoodesigns.DashboardActivity;
import com.syneno.tattoodesigns.ScreenTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ScreenTestSupport.HostMediaScanner.class)
public class ImageDetailsFragmentTest {

    private File data;
    /**
     * Stopped after each test in tearDown; failedReplyPutsThePositionBack also stops it earlier
     * through breakIt.
     */
    private ContentServer server;
    private DashboardActivity activity;

    @Before
    public void setUp() throws Exception {
        data = ScreenTestSupport.numberedIdeas(8);
        server = ScreenTestSupport.start(data);
        activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        await("grid", () -> "4".equals(tagId(activity.findViewById(R.id.image04))));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * The full-photo view exists only while details are shown. The null check keeps the wait
     * polling, instead of failing, while the grid is still on screen.
     */
    private void awaitShown(String idea) throws InterruptedException {
        await(idea, () -> activity.findViewById(R.id.imgFullPhoto) != null
                && idea.equals(shownIdea(activity.findViewById(R.id.imgFullPhoto))));
    }

    /**
     * Builds an ImageData whose id and name both equal the given id and asks AppUtils for its file
     * path. This is the path whose file the download and share steps are checked against.
     */
    private File saved(String id) {
        ImageData image = new ImageData();
        image.id = id;
        image.name = id;
        return new File(AppUtils.getImageFilePath(activity, image));
    }

    private String downloadLabel() {
        return ((TextView) activity.findViewById(R.id.imgDownload)).getText().toString();
    }

    @Test
    public void detailsStepThroughIdeasToggleTheDownloadAndBackReturnsToTheGrid() throws Exception {
        // Slot two of page 1 holds id 2, so details open on brown_star; next and previous then
        // step one idea each way.
        click(R.id.image02);
        awaitShown("brown_star");
        click(R.id.frm_next);
        awaitShown("green_triangle");
        click(R.id.frm_previous);
        awaitShown("brown_star");

        // The first press saves the file and turns the label into the delete text. The second
        // press is checked without waiting, so the file must be gone and the label reset as soon
        // as performClick returns.
        click(R.id.frmDownload);
        await("download", () -> saved("2").isFile() && downloadLabel().equals(activity.getString(R.string.btn_del)));
        assertEquals(activity.getString(R.string.msg_downloaded_successfully), ShadowToast.getTextOfLatestToast());
        click(R.id.frmDownload);
        assertFalse(saved("2").exists());
        assertEquals(activity.getString(R.string.btn_download), downloadLabel());

        // Back closes the details: the full-photo view is gone and the grid shows page 1 starting
        // at id 1.
        activity.onBackPressed();
        await("grid again", () -> activity.findViewById(R.id.imgFullPhoto) == null
                && "1".equals(tagId(activity.findViewById(R.id.image01))));

        // The last idea (id 8, of 8) is shown when next reaches it, and previous steps back from it.
        click(R.id.frm_next);
        await("page 2", () -> "8".equals(tagId(activity.findViewById(R.id.image04))));
        // Page 2 starts at id 5, so slot three holds id 7.
        click(R.id.image03);
        awaitShown("teal_bar");
        click(R.id.frm_next);
        awaitShown("blue_square");
        click(R.id.frm_previous);
        awaitShown("teal_bar");
    }

    @Test
    public void detailsShareThroughTheAppListAndSetAsWallpaper() throws Exception {
        // Installs a mail app as the one share target for image/jpg and registers an activity for
        // ACTION_CHOOSER. The app list must then hold exactly that one entry.
        ScreenTestSupport.installShareTarget("com.example.mail", "Mail", "image/jpg");
        ScreenTestSupport.addActivity(new Intent(Intent.ACTION_CHOOSER), "android", "Chooser");
        ShadowActivity shadow = shadowOf(activity);
        click(R.id.image03);
        awaitShown("green_triangle");

        // Sharing saves the picture before the list appears, so the file for id 3 already exists
        // when the list is checked.
        click(R.id.frmShare);
        await("app list", () -> ScreenTestSupport.shownAppList() != null);
        RecyclerView list = ScreenTestSupport.shownAppList();
        assertEquals(1, list.getChildCount());
        View mail = list.getChildAt(0);
        assertEquals("Mail", ((TextView) mail.findViewById(R.id.share_app_name)).getText().toString());
        assertTrue(saved("3").isFile());
        // Picking Mail detaches the list. It then starts an ACTION_SEND aimed at that package,
        // with image/jpg type and the scanned URI of the saved file as its stream.
        mail.performClick();
        await("share", () -> shadow.peekNextStartedActivity() != null);
        Intent share = shadow.getNextStartedActivity();
        assertFalse(list.isAttachedToWindow());
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.example.mail", share.getPackage());
        assertEquals("image/jpg", share.getType());
        assertEquals(scannedUri(saved("3").getPath()), share.getParcelableExtra(Intent.EXTRA_STREAM));

        // Wallpaper goes through a chooser. Its inner intent is ACTION_ATTACH_DATA on the same
        // scanned URI and type.
        click(R.id.frmSetAsWallpaper);
        await("wallpaper", () -> shadow.peekNextStartedActivity() != null);
        Intent wallpaper = shadow.getNextStartedActivity();
        Intent attach = wallpaper.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, wallpaper.getAction());
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals(scannedUri(saved("3").getPath()), attach.getData());
        assertEquals("image/jpg", attach.getType());
    }

    /** Detail of id 6 (position 5 of the 6 fetched, of 8); next asks the server for more; after the failed reply previous must show id 5. */
    private void failedNextThenPrevious(Runnable breakIt) throws Exception {
        // Slot four of page 1 is id 4. Two nexts reach id 6, the last of the six fetched, so the
        // third next has to ask the server.
        click(R.id.image04);
        awaitShown("orange_diamond");
        click(R.id.frm_next);
        awaitShown("purple_oval");
        click(R.id.frm_next);
        awaitShown("red_circle");
        breakIt.run();
        // Dialog count taken before the click, as in the dashboard test, for awaitReply to wait
        // on.
        int shown = ShadowDialog.getShownDialogs().size();
        click(R.id.frm_next);
        awaitReply(shown);
        // Previous after the failed reply must land on purple_oval (id 5). This shows the position
        // was put back on id 6, not moved past it.
        click(R.id.frm_previous);
        awaitShown("purple_oval");
    }

    @Test
    public void statuscodeZeroReplyPutsThePositionBack() throws Exception {
        // An unknown category brings the statuscode-zero reply.
        failedNextThenPrevious(() -> AppUtils.putString(activity, "category_id", "unknown_category"));
    }

    @Test
    public void emptyReplyPutsThePositionBack() throws Exception {
        // Deleting 7.jpg and 8.jpg leaves the server nothing to send for the next ids, which must
        // bring the no-images toast.
        failedNextThenPrevious(() -> {
            assertTrue(new File(data, "images/tattoo_ideas/7.jpg").delete());
            assertTrue(new File(data, "images/tattoo_ideas/8.jpg").delete());
        });
        assertEquals(activity.getString(R.string.msg_no_images_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedReplyPutsThePositionBack() throws Exception {
        // Stopping the server makes the request itself fail.
        failedNextThenPrevious(server::stop);
    }
}
