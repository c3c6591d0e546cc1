/*
 * Runs the dashboard against the stub data under stubs/data, pages through it, then shows the same
 * pages again after the server is stopped. slots reads the idea shown in each of the four grid
 * places, and cachedIds reads the ids kept in the SQLite table. Together they let the test check
 * both what the screen shows and what was stored.
 */
package com.syneno.tattoodesigns;

import static com.syneno.tattoodesigns.ScreenTestSupport.await;
import static com.syneno.tattoodesigns.ScreenTestSupport.shownIdea;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.android.objects.ImageData;
import com.renvano.tattoo.photo.editor.R;
import com.renvano.tattoo.photo.editor.ads.ContentServer;
import com.renvano.tattoo.photo.editor.database.ImageDataDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DashboardActivityTest {

    private ContentServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Joins the four slot names with spaces. An empty slot appends as null, so a page with three
     * ideas ends in null.
     */
    private static String slots(DashboardActivity activity) {
        StringBuilder shown = new StringBuilder();
        for (int id : new int[]{R.id.image01, R.id.image02, R.id.image03, R.id.image04}) {
            shown.append(shownIdea(activity.findViewById(id))).append(' ');
        }
        return shown.toString().trim();
    }

    private static List<String> cachedIds(DashboardActivity activity) {
        List<String> ids = new ArrayList<>();
        for (ImageData data : new ImageDataDatabase(activity).getAllImageData()) {
            ids.add(data.id);
        }
        return ids;
    }

    @Test
    public void pagesThroughTheServersIdeasAndShowsThemFromTheCacheOnTheNextVisit() throws Exception {
        server = ScreenTestSupport.start(new File("stubs/data"));
        ActivityController<DashboardActivity> first = Robolectric.buildActivity(DashboardActivity.class).setup();
        DashboardActivity activity = first.get();
        TextView page = activity.findViewById(R.id.txt_page);
        // Page 1 shows the first four stub ideas.
        await("page 1", () -> slots(activity).equals("blue_square brown_star green_triangle orange_diamond"));
        assertEquals("1", page.getText().toString());

        activity.findViewById(R.id.frm_next).performClick();
        // Page 2 holds the remaining three and an empty fourth slot, so the cache must list ids 1
        // to 7, all seven ideas.
        await("page 2", () -> slots(activity).equals("purple_oval red_circle teal_bar null"));
        assertEquals("2", page.getText().toString());
        await("cache", () -> cachedIds(activity).equals(List.of("1", "2", "3", "4", "5", "6", "7")));
        // The first activity is paused, stopped and destroyed before the server stops, so the
        // second visit is a new activity.
        first.pause().stop().destroy();

        server.stop();
        // Next visit, server gone: the list comes from SQLite, the pictures from the image loader's cache.
        DashboardActivity next = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        await("page 1 offline", () -> slots(next).equals("blue_square brown_star green_triangle orange_diamond"));
        // Paging offline must reach the same page 2.
        next.findViewById(R.id.frm_next).performClick();
        await("page 2 offline", () -> slots(next).equals("purple_oval red_circle teal_bar null"));
    }
}
