/*
 * Drives TextActivity's text editor the way a user would and checks the image it hands back. The
 * test types text in a dialog, then picks the first font, a colour, the first texture and two
 * styles in turn. It checks the preview TextView after each step, then taps apply. The activity
 * must then finish with RESULT_OK, and its "text_path" extra must decode to a bitmap the size of
 * the text frame. count() scans a bitmap for exact colour matches.
 */
package com.syneno.tattoodesigns;

import static com.syneno.tattoodesigns.EditorTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.LinearGradient;
import android.graphics.Typeface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renvano.tattoo.photo.editor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * NATIVE graphics mode makes bitmaps hold real drawn pixels, which the colour counts below depend
 * on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextActivityTest {

    /**
     * This is the exact ARGB value the saved image must contain in more than 20 pixels once the
     * first texture is applied.
     */
    private static final int TEXTURE_COLOUR = 0xFFFFB300;

    @Test
    public void typedTextWithFontColourTextureAndStyleComesBackAsAPng() throws Exception {
        prepare();
        TextActivity activity = Robolectric.buildActivity(TextActivity.class).setup().get();
        TextView demo = activity.findViewById(R.id.txt_demo_view);
        View frame = activity.findViewById(R.id.frm_txt_view_layout);

        activity.findViewById(R.id.lay_main_add_edit_text).performClick();
        idle();
        AlertDialog input = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.edt_comment)).setText("INK");
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("INK", demo.getText().toString());

        activity.findViewById(R.id.lay_main_font_face).performClick();
        RecyclerView fonts = activity.findViewById(R.id.list_font_face);
        // The font list fills after the click, so the test waits for a first child before clicking
        // it.
        await("the font list", () -> fonts.getChildCount() > 0);
        View font = fonts.getChildAt(0);
        font.performClick();
        // assertSame checks identity, so the preview must hold the very Typeface instance that
        // createFromAsset returns for the clicked item's tag under Fonts/.
        assertSame(Typeface.createFromAsset(activity.getAssets(), "Fonts/" + font.getTag()), demo.getTypeface());

        activity.findViewById(R.id.lay_main_font_color).performClick();
        idle();
        int colour = pickColour(ShadowDialog.getLatestDialog(), 240);
        // Picking a colour shows up as a LinearGradient shader on the preview's paint, not as a
        // plain text colour.
        assertTrue(demo.getPaint().getShader() instanceof LinearGradient);
        idle();
        // Only pixels exactly equal to the picked colour count, so the threshold of 20 needs real
        // drawn text, not a few stray pixels.
        assertTrue("text drawn in the picked colour", count(render(frame), colour) > 20);

        activity.findViewById(R.id.lay_main_font_texture).performClick();
        RecyclerView textures = activity.findViewById(R.id.list_texture);
        await("the texture list", () -> textures.getChildCount() > 0);
        textures.getChildAt(0).performClick();
        // The texture replaces the gradient with a BitmapShader; it is awaited because it is
        // applied after the click returns.
        await("the texture", () -> demo.getPaint().getShader() instanceof BitmapShader);

        activity.findViewById(R.id.lay_main_font_style).performClick();
        idle();
        AlertDialog styles = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 3 of the style list gives BOLD_ITALIC, as the next assert checks; item 0 below
        // gives NORMAL.
        styles.getListView().performItemClick(null, 3, 3);
        idle();
        assertEquals(Typeface.BOLD_ITALIC, demo.getTypeface().getStyle());
        activity.findViewById(R.id.lay_main_font_style).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        idle();
        assertEquals(Typeface.NORMAL, demo.getTypeface().getStyle());

        activity.findViewById(R.id.img_applay).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Bitmap saved = decoded(shadowOf(activity).getResultIntent().getStringExtra("text_path"));
        // The result bitmap must have the same size as the text frame.
        assertEquals(frame.getWidth(), saved.getWidth());
        assertEquals(frame.getHeight(), saved.getHeight());
        assertTrue("text drawn with the texture", count(saved, TEXTURE_COLOUR) > 20);
    }

    /**
     * Compares every pixel's full ARGB value with ==, with no tolerance, so blended edge pixels
     * never count.
     */
    private static int count(Bitmap bitmap, int colour) {
        int count = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                count += bitmap.getPixel(x, y) == colour ? 1 : 0;
            }
        }
        return count;
    }
}
