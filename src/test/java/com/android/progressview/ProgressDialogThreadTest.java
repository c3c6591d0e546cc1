/*
 * Checks that a dismiss arriving before the dialog's posted show keeps ProgressDialogThread's
 * dialog hidden, and that running the thread's body again still shows it.
 */
package com.android.progressview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProgressDialogThreadTest {

    @Test
    public void aDismissBeforeThePostedShowKeepsTheDialogHiddenAndALaterRunShowsIt() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ProgressDialogThread progress = new ProgressDialogThread(activity);
        progress.start();
        // After join the thread's body is done, but whatever it posted waits until the main looper
        // idles.
        progress.join();
        progress.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertFalse(dialog != null && dialog.isShowing());

        // Runs the body directly on the test thread.
        progress.run();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
