/*
 * Full-screen dialog for adjusting a bitmap's opacity and tint before handing it back. A seek bar
 * sets the ImageView's alpha, the line colour picker tints the source bitmap and bakes the tinted
 * layout into a new bitmap, and the OK button renders the whole image layout into a fresh bitmap
 * for OpacityListener.onSave. The cancel button only dismisses, while the imgtextcolor button
 * calls onCancel without dismissing.
 */
package com.renvano.tattoo.photo.editor.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvano.tattoo.photo.editor.R;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

import uz.shift.colorpicker.LineColorPicker;

public class OpacityDialog extends Dialog implements
        View.OnClickListener {

    /**
     * Source bitmap from the caller; every tint restarts from it.
     */
    private Bitmap bitmap;
    private ImageView mainImage;
    private OpacityListener listener;
    private RelativeLayout imageLayout;

    public OpacityDialog(Activity activity, Bitmap bitmap, OpacityListener listener) {
        super(activity);
        this.bitmap = bitmap;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, since Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.dialog_tattoo_opacity);

        try {
            mainImage = findViewById(R.id.mainimage);
            ImageView imgremove = findViewById(R.id.imgremove);
            ImageView imgtextcolor = findViewById(R.id.imgtextcolor);

            imageLayout = findViewById(R.id.imglayout);


            TextView tvsave = findViewById(R.id.llokbutton);
            TextView tvcancel = findViewById(R.id.llcancelbutton);
            tvsave.setOnClickListener(this);
            tvcancel.setOnClickListener(this);
            imgremove.setOnClickListener(this);
            imgtextcolor.setOnClickListener(this);

            mainImage.setImageBitmap(bitmap);
            DiscreteSeekBar seekBar = findViewById(R.id.seekbarbrightness);
            seekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
                @Override
                public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                    // The progress value is passed straight through as image alpha, where 0 is
                    // transparent and 255 opaque.
                    mainImage.setImageAlpha(value);
                }

                @Override
                public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                }
            });

            LineColorPicker picker = findViewById(R.id.picker);
            // Every swatch has alpha 80 in hex, about half opacity, so a tint blends with the
            // image instead of covering it.
            int[] colors = new int[]{
                    Color.parseColor("#801b46b1"),
                    Color.parseColor("#805c3382"),
                    Color.parseColor("#80841958"),
                    Color.parseColor("#80a91edf"),
                    Color.parseColor("#80ff00ff"),
                    Color.parseColor("#80ffa86f"),
                    Color.parseColor("#80efc373"),
                    Color.parseColor("#80e59c17"),
                    Color.parseColor("#80422910"),
                    Color.parseColor("#80ffff7f"),
                    Color.parseColor("#80ff8432"),
                    Color.parseColor("#80ff0000"),
                    Color.parseColor("#80800080"),
                    Color.parseColor("#80d69494"),
                    Color.parseColor("#80831225")};


            picker.setColors(colors);
            picker.setSelectedColor(0);
            picker.setOnColorChangedListener(color -> applyColorFilter(color));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Restoring the source bitmap before setting the filter makes a new colour replace the
     * previous tint instead of stacking on the baked one. Color 0 is fully transparent, so the
     * imgremove button effectively shows the untinted image. The layout must already be measured:
     * with zero width or height createBitmap throws and the exception is only printed.
     */
    public void applyColorFilter(int color){
        try {
            mainImage.setImageBitmap(null);
            mainImage.setImageBitmap(bitmap);
            mainImage.setColorFilter(color);
            // Bake the tinted layout into a new bitmap
            Bitmap tintedBitmap = Bitmap.createBitmap(imageLayout.getWidth(), imageLayout.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(tintedBitmap);
            imageLayout.draw(canvas);
            // The baked result already holds the tint, so the filter is cleared before it is shown.
            mainImage.clearColorFilter();
            mainImage.setImageBitmap(tintedBitmap);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llokbutton:
                try {
                    // The snapshot holds what the layout currently shows, including the chosen
                    // alpha and baked tint. If it fails, onSave is skipped but the dialog still
                    // dismisses.
                    Bitmap savedBitmap = Bitmap.createBitmap(imageLayout.getWidth(), imageLayout.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(savedBitmap);
                    imageLayout.draw(canvas);
                    listener.onSave(savedBitmap);
                }catch (Exception e){
                    e.printStackTrace();
                }

                dismiss();
                break;

            case R.id.llcancelbutton:
                dismiss();
                break;
            case R.id.imgremove:
                applyColorFilter(0);
                break;

            case R.id.imgtextcolor:
                // onCancel is signalled while the dialog stays open.
                listener.onCancel();
                break;
        }
    }
}
