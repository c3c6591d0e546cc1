/*
 * Lets the user erase or restore parts of the image named by the image_uri extra, then saves the
 * result as a PNG and returns its path to the caller. Once mainLayout is laid out, the image is
 * decoded into two stacked EraseView layers: a green-tinted copy underneath, shown only in mode
 * 102, and the editable view on top. Toolbar listeners switch eraseView between mode 0 (pan and
 * zoom of mainLayout), 101 and 102, and the two seek bars set its offset and radius. Undo and redo
 * run through worker threads that post the call back to the UI thread, and EraseView reports back
 * when each is available so the buttons can be enabled. Apply writes eraseView's final bitmap in
 * an AsyncTask and sets the path as the result only when storage permission is held.
 */
package com.syneno.tattoodesigns;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.android.multitouch.MultiTouchListener;
import com.android.progressview.ProgressDialogThread;
import com.renvano.tattoo.photo.editor.R;
import com.renvano.tattoo.photo.editor.adconfig.AppConstants;
import com.renvano.tattoo.photo.editor.adconfig.AppUtils;
import com.renvano.tattoo.photo.editor.adconfig.Logger;
import com.renvano.tattoo.photo.editor.eraser.BitmapUtils;
import com.renvano.tattoo.photo.editor.eraser.EraseView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class EraserActivity extends LocalBaseActivity{
    private RelativeLayout mainLayout;
    private LinearLayout restoreLayout;
    private ImageView closeRestoreButton;
    private SeekBar offsetSeekBar;
    private SeekBar radiusSeekBar;
    private LinearLayout undoLayout;
    private ImageView undoButton;
    private ImageView redoButton;
    private EraseView overlayView;
    private LinearLayout redoLayout;
    private LinearLayout settingLayout;
    private EraseView eraseView;
    /**
     * Path string taken from the image_uri extra; onCreate finishes the activity before any view
     * is bound when that extra is absent.
     */
    private String imageUri;
    /**
     * Target of the save; it is assigned on the AsyncTask's background thread just before
     * saveErasedImage writes to it.
     */
    File erasedFile;
    /**
     * Created by the first showProgress(true) and reused for every later save.
     */
    ProgressDialogThread loader;
    private String logTag = this.getClass().getSimpleName();

    /**
     * Progress maps to an offset by subtracting 300, so progress 0 gives -300 and 500 gives 200;
     * the mode switches write offset + 300 back so the bar matches the view.
     */
    SeekBar.OnSeekBarChangeListener offsetListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            eraseView.setOffsetErase(progress - 300);
            eraseView.invalidate();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };
    /**
     * Radius is progress plus 10, so the bar's lowest position gives a radius of 10 and the
     * progress of 20 set in loadBitmap gives 30.
     */
    SeekBar.OnSeekBarChangeListener radiusListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            eraseView.setRadius(progress + 10);
            eraseView.invalidate();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eraser);
        setActivity(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // Without an image_uri extra there is nothing to edit, so the activity closes at once and
        // no views are bound.
        if (getIntent() == null || getIntent().getExtras() == null || !getIntent().getExtras().containsKey("image_uri")) {
            finish();
            return;
        }
        imageUri=getIntent().getExtras().getString("image_uri");
        bindViews();
        // Ads are requested only when the device is online; editing works either way.
        if (AppUtils.isOnline(getActivity())) {
            loadBannerAd();
            checkProcessAd();
        }
    }

    private void bindViews() {

        mainLayout =findViewById(R.id.main_rel);
        restoreLayout=findViewById(R.id.layout_restore);
        restoreLayout.setVisibility(View.GONE);
        closeRestoreButton=findViewById(R.id.img_close_restore);
        closeRestoreButton.setOnClickListener(closeRestoreClickListener);
        ImageView applyButton = findViewById(R.id.img_applay);
        applyButton.setOnClickListener(applyClickListener);

        findViewById(R.id.lay_main_manual_erase).setOnClickListener(manualEraseClickListener);
        findViewById(R.id.lay_main_restore_eraser).setOnClickListener(restoreClickListener);
        findViewById(R.id.lay_main_zoom_eraser).setOnClickListener(zoomClickListener);
        settingLayout=findViewById(R.id.lay_main_setting_eraser);
        settingLayout.setOnClickListener(settingClickListener);

        undoLayout=findViewById(R.id.lay_main_undo_eraser);
        undoLayout.setOnClickListener(undoClickListener);
        redoLayout=findViewById(R.id.lay_main_redo_eraser);
        redoLayout.setOnClickListener(redoClickListener);
        undoButton=findViewById(R.id.btn_undo_erase);
        redoButton=findViewById(R.id.btn_redo_erase);
        // Both history buttons start disabled; EraseView's UndoRedoListener enables them as steps
        // become available.
        undoLayout.setEnabled(false);
        redoLayout.setEnabled(false);

        offsetSeekBar=findViewById(R.id.seek_bar_offset_restore);
        offsetSeekBar.setOnSeekBarChangeListener(offsetListener);

        radiusSeekBar=findViewById(R.id.seek_bar_radius_restore);
        radiusSeekBar.setOnSeekBarChangeListener(radiusListener);
        // Posting defers loading until mainLayout has been laid out, because loadBitmap scales the
        // image to mainLayout's width and height, which are zero before layout.
        mainLayout.post(()->loadImage());
    }
    private void loadImage(){
        loadBitmap(imageUri);
    }
    /**
     * Shows or hides the shared loader; any exception is logged and swallowed so a dialog problem
     * does not interrupt saving.
     */
    private void showProgress(boolean isLoading) {
        try {
            if (isLoading) {
                if (loader == null) {
                    loader = new ProgressDialogThread(getActivity());
                }
                loader.setBarColor(R.color.loader);
                loader.run();
            } else {
                if (loader != null) {
                    loader.dismiss();
                }
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
    }
    /**
     * onPreExecute shows the loader, the background step writes the PNG, and onPostExecute hides
     * the loader, then sets the result and finishes once processDirectAd calls back. A null or
     * empty path from a failed save leaves the activity open.
     */
    View.OnClickListener applyClickListener = new View.OnClickListener() {
        @SuppressLint("StaticFieldLeak")
        @Override
        public void onClick(View view) {
            if ( eraseView!=null) {
                try {
                    new AsyncTask<String, Void, String>() {
                        @Override protected String doInBackground(String... strings) {
                            return saveInBackground(strings);
                        }
                        @Override protected void onPreExecute() {
                            super.onPreExecute();
                            showProgress(true);
                        }
                        protected String saveInBackground(String[] objects) {
                            String erased_image;
                            try {
                                // The name uses whole seconds since the epoch, so two saves within
                                // the same second use the same file name.
                                erasedFile = new File(getFilesDir(), "erased_" + System.currentTimeMillis() / 1000 + ".png");
                                erased_image = saveErasedImage();
                            } catch (Exception e) {
                                Logger.logError(e);
                                erased_image = null;
                            }
                            return erased_image;
                        }
                        @Override protected void onPostExecute(String result) {
                            onSaved(result);
                        }
                        protected void onSaved(String erased_image) {
                            super.onPostExecute(erased_image);
                            showProgress(false);
                            if (erased_image == null || erased_image.length() == 0) {
                                return;
                            }
                            // The result is delivered only after processDirectAd invokes this
                            // callback.
                            processDirectAd(() -> finishWithPath(erased_image));
                        }

                        private void finishWithPath(String erased_image) {
                            deliverResult(erased_image);
                            finish();
                        }
                    }.execute();
                } catch (Exception e) {
                    Logger.logError(e);
                }
            }
        }
    };
    View.OnClickListener closeRestoreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Reacts only to the panel's own close button and only ever hides the panel.
            if (view == closeRestoreButton) {
                if (restoreLayout.getVisibility() == View.VISIBLE) {
                    restoreLayout.setVisibility(View.GONE);
                }
            }
        }
    };
    /**
     * Runs on the AsyncTask's background thread: compresses eraseView.getFinalBitmap() as a
     * lossless PNG (the quality value is ignored for PNG) into erasedFile, passes the file to
     * AppUtils.scanFile, and returns its absolute path.
     */
    @NonNull
    private String saveErasedImage() {
        Bitmap eraseBitmap = eraseView.getFinalBitmap();
        try (FileOutputStream out = new FileOutputStream(erasedFile)) {
            // A failed write is only printed here, so the path is still returned even when
            // nothing was written.
            eraseBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        AppUtils.scanFile(getActivity(), erasedFile);
        String erase_path = erasedFile.getAbsolutePath();
        Logger.logDebug(logTag,"erase_path:"+erase_path);

        return erase_path;
    }


    @Override
    public void onBackPressed() {
        // Marks the result as cancelled so the caller can tell a back press apart from a saved
        // edit.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }
    /**
     * Builds both EraseView layers from the decoded image; the views are attached and the undo and
     * redo listener is registered even when decoding fails or returns null, in which case they
     * hold no bitmap.
     */
    private void loadBitmap(String path) {
        eraseView = new EraseView(this);
        overlayView = new EraseView(this);
        Bitmap bitmap = null;
        try {
            bitmap = BitmapUtils.decodeFile(path, this);
            if (bitmap != null) {
                // Scaled to mainLayout's current size, which is why this runs from
                // mainLayout.post.
                bitmap = BitmapUtils.scaleBitmap(bitmap, mainLayout.getWidth(), mainLayout.getHeight());
                eraseView.setImageBitmap(bitmap);
                // The overlay holds a tinted copy of the same scaled bitmap, so it lines up with
                // eraseView pixel for pixel.
                overlayView.setImageBitmap(createTintedBitmap(bitmap));
                eraseView.setManualErase(false);
                eraseView.setEraseMode(0);
                eraseView.invalidate();
                // When these values differ from the bars' current ones, the listeners fire and
                // give an offset of 500 - 300 = 200 and a radius of 20 + 10 = 30.
                offsetSeekBar.setProgress(500);
                radiusSeekBar.setProgress(20);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        FrameLayout frameLayout =findViewById(R.id.main_rel_parent);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)frameLayout.getLayoutParams();
        // Clears any earlier layers and resets the zoom, so a reload starts at scale 1.
        mainLayout .removeAllViews();
        mainLayout.setScaleX(1.0f);
        mainLayout.setScaleY(1.0f);
        // Add order sets the stacking: overlayView, added first, sits beneath eraseView.
        mainLayout.addView(overlayView);
        mainLayout.addView(eraseView);
        // The parent's layout parameters are read and set back unchanged, which requests a new
        // layout pass.
        frameLayout.setLayoutParams(params);
        // The overlay is put in mode 101 and stays hidden until the restore button shows it.
        overlayView.setEraseMode(101);
        overlayView.setManualErase(false);
        eraseView.invalidate();
        overlayView.setVisibility(View.GONE);
        // Available maps to the icon_undo or icon_redo drawable with the button enabled,
        // unavailable to the _active drawable with it disabled; updateButton posts each change to
        // the UI thread.
        eraseView.setUndoRedoListener(new EraseView.UndoRedoListener() {
            @Override
            public void onUndoAvailable(boolean isAvailable) {
                if (isAvailable) {
                    updateButton(undoLayout, undoButton, R.drawable.icon_undo, true);
                } else {
                    updateButton(undoLayout, undoButton, R.drawable.icon_undo_active, false);
                }
            }

            @Override
            public void onRedoAvailable(boolean isAvailable) {
                if (isAvailable) {
                    updateButton(redoLayout, redoButton, R.drawable.icon_redo, true);
                } else {
                    updateButton(redoLayout, redoButton, R.drawable.icon_redo_active, false);
                }
            }
        });
    }

    View.OnClickListener undoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if ( eraseView!=null) {
                if (restoreLayout.getVisibility() == View.VISIBLE) {
                    restoreLayout.setVisibility(View.GONE);
                }
                // The non-cancelable dialog blocks further taps while UndoRunnable performs the
                // step, and UndoRunnable dismisses it afterwards.
                ProgressDialog ringProgressDialog = ProgressDialog.show(AppUtils.getAppContext(getActivity()), "", getString(R.string.btn_manual_undo) + "...", true);
                ringProgressDialog.setCancelable(false);
                new Thread(new UndoRunnable(ringProgressDialog)).start();
            }
        }
    };

    View.OnClickListener redoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if ( eraseView!=null) {
                if (restoreLayout.getVisibility() == View.VISIBLE) {
                    restoreLayout.setVisibility(View.GONE);
                }
                ProgressDialog ringProgressDialog = ProgressDialog.show(AppUtils.getAppContext(getActivity()), "", getString(R.string.btn_manual_redo) + "...", true);
                ringProgressDialog.setCancelable(false);
                new Thread(new RedoRunnable(ringProgressDialog)).start();
            }
        }
    };

    /**
     * Wraps the change in ButtonStateUpdater and hands it to runOnUiThread, so callers on any
     * thread can change the views.
     */
    public void updateButton(LinearLayout layout, ImageView imageView, int drawableId, boolean isEnabled) {
        runOnUiThread(new ButtonStateUpdater(layout, imageView, drawableId, isEnabled));
    }
    /**
     * Runs on a worker thread: posts eraseView.redo() to the UI thread, then sleeps one second
     * before dismissing the dialog, so the dialog stays up for about a second however quickly the
     * redo finishes.
     */
    private class RedoRunnable implements Runnable {

        final ProgressDialog ringProgressDialog;

        RedoRunnable(ProgressDialog pd) {
            ringProgressDialog = pd;
        }

        private void redo() {
            eraseView.redo();
        }

        @Override
        public void run() {
            try {
                runOnUiThread(this::redo);
                Thread.sleep(1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            ringProgressDialog.dismiss();
        }
    }
    /**
     * Follows the same pattern as RedoRunnable but calls eraseView.undo(); an interrupted sleep is
     * printed and the dialog is still dismissed.
     */
    private class UndoRunnable implements Runnable {
        final ProgressDialog ringProgressDialog;

        UndoRunnable(ProgressDialog pd) {
            ringProgressDialog = pd;
        }

        private void undo() {
            eraseView.undo();
        }
        @Override
        public void run() {
            try {
                runOnUiThread(this::undo);
                Thread.sleep(1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            ringProgressDialog.dismiss();
        }
    }

    /**
     * Carries one icon and one enabled state so that both are applied together on the UI thread.
     */
    private class ButtonStateUpdater implements Runnable {
        final ImageView imageView;
        final  LinearLayout layout;
        final  int resId;
        final  boolean enabled;

        ButtonStateUpdater(LinearLayout layout, ImageView imageView, int resId, boolean enabled) {
            this.imageView = imageView;
            this.layout = layout;
            this.resId = resId;
            this.enabled = enabled;
        }
        @Override
        public void run() {
            imageView.setImageResource(resId);
            layout.setEnabled(enabled);
        }
    }
    /**
     * Mode 101 hides the overlay and removes the pan and zoom touch listener so touches reach
     * eraseView. It also passes mainLayout's current scale so drawing lines up with the zoomed
     * image.
     */
    View.OnClickListener manualEraseClickListener = new View.OnClickListener() {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public void onClick(View view) {
            if ( eraseView!=null) {
                // Brings the offset bar back in line with the view's stored offset, using the
                // inverse of the listener's mapping.
                offsetSeekBar.setProgress(eraseView.getOffsetErase() + 300);
                overlayView.setVisibility(View.GONE);
                eraseView.setManualErase(true);
                mainLayout.setOnTouchListener(null);
                eraseView.setScale(mainLayout.getScaleX());
                eraseView.setEraseMode(101);
                eraseView.invalidate();
            }
        }
    };
    /**
     * Mode 102 uses the same set-up as manual erase but shows the tinted overlay beneath
     * eraseView, and it closes the settings panel first.
     */
    View.OnClickListener restoreClickListener = new View.OnClickListener() {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public void onClick(View view) {
            if ( eraseView!=null) {
                if (restoreLayout.getVisibility() == View.VISIBLE) {
                    restoreLayout.setVisibility(View.GONE);
                }
                offsetSeekBar.setProgress(eraseView.getOffsetErase() + 300);
                overlayView.setVisibility(View.VISIBLE);
                eraseView.setManualErase(true);
                mainLayout.setOnTouchListener(null);
                eraseView.setScale(mainLayout.getScaleX());
                eraseView.setEraseMode(102);
                eraseView.invalidate();
            }
        }
    };
    /**
     * Zoom mode (0): touches pan and scale mainLayout; the drawing modes pass its scale to
     * eraseView as they start, so drawing lines up.
     */
    View.OnClickListener zoomClickListener = new View.OnClickListener() {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public void onClick(View view) {
            if ( eraseView!=null) {
                if (restoreLayout.getVisibility() == View.VISIBLE) {
                    restoreLayout.setVisibility(View.GONE);
                }
                eraseView.setManualErase(false);
                // Each tap attaches a fresh listener, replacing any earlier one.
                MultiTouchListener onTouchListener = new MultiTouchListener(null);
                mainLayout.setOnTouchListener(onTouchListener);
                overlayView.setVisibility(View.GONE);
                eraseView.setScale(mainLayout.getScaleX());
                eraseView.setEraseMode(0);
                eraseView.invalidate();
            }
        }
    };
    /**
     * Toggles the offset and radius panel; from mode 0 it first switches to mode 101 in the same
     * way as the manual erase button.
     */
    View.OnClickListener settingClickListener = new View.OnClickListener() {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public void onClick(View view) {
            if (settingLayout!=null) {
                if ( eraseView!=null) {
                    if (eraseView.getEraseMode() == 0) {
                        offsetSeekBar.setProgress(eraseView.getOffsetErase() + 300);
                        overlayView.setVisibility(View.GONE);
                        eraseView.setManualErase(true);
                        mainLayout.setOnTouchListener(null);
                        eraseView.setScale(mainLayout.getScaleX());
                        eraseView.setEraseMode(101);
                        eraseView.invalidate();
                    }
                }
                if (restoreLayout.getVisibility() == View.VISIBLE) {
                    restoreLayout.setVisibility(View.GONE);
                } else {
                    restoreLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    };
    /**
     * Returns a new bitmap with the same size and config: the source is drawn in, then the whole
     * canvas is covered with green at alpha 80 of 255, about 31 percent opacity.
     */
    public Bitmap createTintedBitmap(Bitmap bitmap) {
        Bitmap outputBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        Canvas canvas = new Canvas(outputBitmap);
        Paint paint = new Paint();
        paint.setColor(Color.GREEN);
        paint.setAlpha(80);  // Set transparency level
        canvas.drawBitmap(bitmap, 0, 0, null);
        canvas.drawPaint(paint);
        return outputBitmap;
    }
    /**
     * Sets RESULT_OK with the erase_path extra only when storage permission is held; otherwise it
     * requests the permission and sets no result, and finishWithPath calls finish right after in
     * both cases.
     */
    private void deliverResult(String erasePath) {
        if (!hasStoragePermission()) {
            requestStoragePermission(AppConstants.STORAGE_PERMISSION_REQUEST);
        }else {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("erase_path", erasePath);
            setResult(RESULT_OK, resultIntent);
        }
    }
}
