/*
 * Runs the dashboard against a local content server holding eight numbered ideas and checks that a
 * failed next-page request leaves the page where it was. Three kinds of failure are covered. Each
 * test hands failedNextThenNext one step that breaks the next reply and one that mends it. The
 * helper clicks next, waits for the reply, mends, clicks next again and expects page 2. setUp
 * makes the data folder, server and activity fresh for each test, and tearDown stops the server.
 */
package com.renvano.tattoo.photo.editor.dashboard;

import static com.syneno.tattoodesigns.ScreenTestSupport.await;
import static com.syneno.tattoodesigns.ScreenTestSupport.awaitReply;
import static com.syneno.tattoodesigns.ScreenTestSupport.tagId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** A next-page request without images puts the page step back, so the next press asks for that page again. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DashboardFragmentTest {

    /**
     * Folder the server serves; the empty-reply test moves files out of and back into
     * images/tattoo_ideas under it.
     */
    private File data;
    /**
     * Reassigned when failedReplyPutsThePageBack starts a new server, so tearDown stops whichever
     * server is current.
     */
    private ContentServer server;
    private DashboardActivity activity;

    @Before
    public void setUp() throws Exception {
        data = ScreenTestSupport.numberedIdeas(8);
        server = ScreenTestSupport.start(data);
        activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // setUp returns only once page 1 is filled, which is when slot four carries id 4.
        await("page 1", () -> "4".equals(tagId(activity.findViewById(R.id.image04))));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Page 1 holds ids 1-4 of the 6 fetched, of 8; next asks the server for ids 7 and 8; after the failed reply, a second next must still reach page 2 (5-8), the last. */
    private void failedNextThenNext(Runnable breakIt, Runnable mendIt) throws Exception {
        breakIt.run();
        // The dialog count is read before the click and handed to awaitReply, which waits for the
        // reply to the next request.
        int shown = ShadowDialog.getShownDialogs().size();
        activity.findViewById(R.id.frm_next).performClick();
        awaitReply(shown);
        mendIt.run();
        activity.findViewById(R.id.frm_next).performClick();
        await("page 2", () -> "5".equals(tagId(activity.findViewById(R.id.image01))));
        assertEquals("8", tagId(activity.findViewById(R.id.image04)));
        assertEquals("2", ((TextView) activity.findViewById(R.id.txt_page)).getText().toString());
        // A third next on the last page changes nothing: slot one still shows id 5 and the counter
        // stays at 2.
        activity.findViewById(R.id.frm_next).performClick();
        assertEquals("5", tagId(activity.findViewById(R.id.image01)));
        assertEquals("2", ((TextView) activity.findViewById(R.id.txt_page)).getText().toString());
    }

    @Test
    public void statuscodeZeroReplyPutsThePageBack() throws Exception {
        // An unknown category brings the statuscode-zero reply. Before restoring tattoo_ideas, the
        // mend step checks that the no-media image is visible.
        failedNextThenNext(() -> AppUtils.putString(activity, "category_id", "unknown_category"), () -> {
            assertEquals(View.VISIBLE, activity.findViewById(R.id.imgNoMedia).getVisibility());
            AppUtils.putString(activity, "category_id", "tattoo_ideas");
        });
    }

    @Test
    public void emptyReplyPutsThePageBack() throws Exception {
        // Moving 7.jpg and 8.jpg out of the category folder leaves the server no images for the
        // next request. The mend step checks the no-images toast and moves both files back.
        File ideas = new File(data, "images/tattoo_ideas");
        failedNextThenNext(() -> {
            assertTrue(new File(ideas, "7.jpg").renameTo(new File(data, "7.jpg")));
            assertTrue(new File(ideas, "8.jpg").renameTo(new File(data, "8.jpg")));
        }, () -> {
            assertEquals(activity.getString(R.string.msg_no_images_found), ShadowToast.getTextOfLatestToast());
            assertTrue(new File(data, "7.jpg").renameTo(new File(ideas, "7.jpg")));
            assertTrue(new File(data, "8.jpg").renameTo(new File(ideas, "8.jpg")));
        });
    }

    @Test
    public void failedReplyPutsThePageBack() throws Exception {
        // Stopping the server makes the request fail outright. The mend step starts a new server
        // on the same folder and points the app at it. Any start failure is wrapped in an
        // AssertionError, because a Runnable cannot throw checked exceptions.
        failedNextThenNext(server::stop, () -> {
            try {
                server = new ContentServer(data).start();
                ContentServer.pointAppAt(server);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }
}
