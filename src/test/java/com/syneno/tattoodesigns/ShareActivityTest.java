/*
 * Checks the share screen opened on a saved 60x40 magenta PNG: the preview and its done button,
 * the direct share buttons for installed and missing apps, and the app-list dialog for any other
 * ACTION_SEND target. The HostMediaScanner shadow completes each scan on a new thread with
 * scannedUri(path). Because of that, every expected share carries that Uri as EXTRA_STREAM, and
 * starts are awaited rather than read at once.
 */
package com.syneno.tattoodesigns;

import static com.syneno.tattoodesigns.ScreenTestSupport.await;
import static com.syneno.tattoodesigns.ScreenTestSupport.centre;
import static com.syneno.tattoodesigns.ScreenTestSupport.scannedUri;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ScreenTestSupport.HostMediaScanner.class)
public class ShareActivityTest {

    private ContentServer server;
    private String image;
    private ShareActivity activity;

    @Before
    public void setUp() throws Exception {
        server = ScreenTestSupport.start(new File("stubs/data"));
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.MAGENTA);
        image = AppUtils.saveBitmap(RuntimeEnvironment.getApplication(), bitmap, "my_tattoo", 100, "png");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds ShareActivity through its full lifecycle with the image path as the image_uri extra.
     * It keeps the activity in the field and returns its shadow for reading started intents and
     * results.
     */
    private ShadowActivity open() {
        activity = Robolectric.buildActivity(ShareActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class).putExtra("image_uri", image)).setup().get();
        return shadowOf(activity);
    }

    /**
     * Polls until an intent is recorded, then pops it. Each call consumes exactly one start, so
     * the next call waits for a new one.
     */
    private Intent awaitStarted(ShadowActivity shadow) throws InterruptedException {
        await("started activity", () -> shadow.peekNextStartedActivity() != null);
        return shadow.getNextStartedActivity();
    }

    private void assertShared(Intent share, String packageName) {
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(packageName, share.getPackage());
        assertEquals("image/png", share.getType());
        // scannedUri is built from the absolute value of the path's hash code. It therefore
        // matches only when the shared Uri came from the shadow scanner for this same path.
        assertEquals(scannedUri(image), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void previewsTheImageAndDoneFinishesWithOk() throws Exception {
        ShadowActivity shadow = open();
        ImageView preview = activity.findViewById(R.id.shareImageView);
        await("preview", () -> preview.getDrawable() instanceof BitmapDrawable);
        Bitmap shown = ((BitmapDrawable) preview.getDrawable()).getBitmap();
        // A width of 60 shows that the preview bitmap was decoded at full size, and the centre
        // pixel checks its content.
        assertEquals(60, shown.getWidth());
        assertEquals(Color.MAGENTA, centre(shown));

        activity.findViewById(R.id.img_applay).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
    }

    @Test
    public void sharesToInstalledAppsAndAsksToInstallAMissingOne() throws Exception {
        ScreenTestSupport.install("com.facebook.katana");
        ScreenTestSupport.install("com.whatsapp");
        ShadowActivity shadow = open();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);

        // For the first installed target, the share goes to its package and nothing is put on the
        // clipboard.
        activity.findViewById(R.id.lay_share_whatup).performClick();
        Intent whatsapp = awaitStarted(shadow);
        assertShared(whatsapp, "com.whatsapp");
        assertFalse(clipboard.hasPrimaryClip());

        // The second installed target also gets a caption: its EXTRA_TEXT must equal the
        // clipboard's first item, and a toast must say it was copied.
        activity.findViewById(R.id.lay_share_facebook).performClick();
        Intent facebook = awaitStarted(shadow);
        assertShared(facebook, "com.facebook.katana");
        assertEquals(facebook.getStringExtra(Intent.EXTRA_TEXT), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.msg_caption_copied), ShadowToast.getTextOfLatestToast());

        // This button's package was never installed, so only a toast appears and no start is
        // recorded.
        activity.findViewById(R.id.lay_share_instagram).performClick();
        assertEquals(activity.getString(R.string.msg_install_application_first), ShadowToast.getTextOfLatestToast());
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void sharesToAnotherAppThroughTheAppList() throws Exception {
        // Registers an app whose activity resolves ACTION_SEND for image/png, labelled Mail. It
        // must be the only entry in the list.
        ScreenTestSupport.installShareTarget("com.example.mail", "Mail", "image/png");
        ShadowActivity shadow = open();
        activity.findViewById(R.id.lay_share_other).performClick();
        // shownAppList returns non-null only once a showing dialog's list has laid out at least
        // one row.
        await("app list", () -> ScreenTestSupport.shownAppList() != null);
        RecyclerView list = ScreenTestSupport.shownAppList();
        assertEquals(1, list.getChildCount());
        View mail = list.getChildAt(0);
        assertEquals("Mail", ((TextView) mail.findViewById(R.id.share_app_name)).getText().toString());

        mail.performClick();
        assertShared(awaitStarted(shadow), "com.example.mail");
        // After the tap the list is detached, showing that the dialog closed.
        assertFalse(list.isAttachedToWindow());
    }
}
