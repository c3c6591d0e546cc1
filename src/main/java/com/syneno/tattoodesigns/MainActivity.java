/*
 * Runs the photo editing screen. The "image_uri" photo is copied to a private PNG and shown as the
 * foreground. Four horizontal lists, filled from bundled JSON assets plus an optional "meta_data"
 * preference, supply tattoos, stickers, outlines and backgrounds. Tattoos pass through an opacity
 * dialog before joining stickers in the sticker container, outlines become the frame's foreground
 * drawable, and backgrounds fill the back image view. Crop, eraser, text, gallery and share
 * screens report back through onActivityResult by request code. Edits set hasEdits, which decides
 * whether back offers to save, and saving renders the main frame to a PNG on an AsyncTask.
 */
package com.syneno.tattoodesigns;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.multitouch.MultiTouchListener;
import com.android.multitouch.TouchEventListener;
import com.android.objects.MetaDataCategory;
import com.android.progressview.ProgressDialogThread;
import com.renvano.tattoo.photo.editor.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.renvano.tattoo.photo.editor.colorpicker.ColorPickerBuilder;
import com.renvano.tattoo.photo.editor.dialog.DialogHelper;
import com.renvano.tattoo.photo.editor.dialog.OpacityDialog;
import com.renvano.tattoo.photo.editor.dialog.OpacityListener;
import com.renvano.tattoo.photo.editor.adconfig.AppConstants;
import com.renvano.tattoo.photo.editor.adconfig.Logger;
import com.renvano.tattoo.photo.editor.adconfig.BitmapLoader;
import com.renvano.tattoo.photo.editor.adconfig.FilePathResolver;
import com.renvano.tattoo.photo.editor.adconfig.AppUtils;
import com.renvano.tattoo.photo.editor.adapter.ItemAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.renvano.tattoo.photo.editor.pickerview.ColorPickerView;
import com.renvano.tattoo.photo.editor.sticker.StickerView;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on LocalBaseActivity for getActivity, handler, hasStoragePermission,
 * requestStoragePermission, loadBannerAd, checkProcessAd and processDirectAd. setActivity(this) is
 * called in onCreate before any of them is used.
 */
public class MainActivity extends LocalBaseActivity {

    /**
     * Tag for Logger calls. It is taken from the runtime class name, so a subclass would log under
     * its own name.
     */
    private String logTag = this.getClass().getSimpleName();

    private ImageView saveButton;
    private FrameLayout mainFrame;
    private ImageView foregroundImage;
    private ImageView backgroundImage;
    private RelativeLayout stickerContainer;

    private LinearLayout tattoosButton;
    private LinearLayout outlineButton;
    private LinearLayout stickerButton;
    private LinearLayout backgroundButton;
    private LinearLayout bgColorButton;

    private LinearLayout addTextButton;
    private LinearLayout changeImageButton;
    private LinearLayout cropButton;
    private LinearLayout eraserButton;
    private LinearLayout flipButton;
    private LinearLayout rotateButton;

    private LinearLayout tattoosLayout;
    private ImageView closeTattoosButton;
    private LinearLayout outlineLayout;
    private ImageView closeOutlineButton;
    private LinearLayout stickerLayout;
    private ImageView closeStickerButton;
    private LinearLayout backgroundLayout;
    private ImageView closeBackgroundButton;

    private ItemAdapter tattooAdapter;
    private ItemAdapter outlineAdapter;
    private ItemAdapter stickerAdapter;
    private ItemAdapter backgroundAdapter;

    /**
     * Base name for the rendered image, fixed when the activity object is built. The constructor
     * appends whole seconds since the epoch, so a clock reading of 12,345,678 ms gives "Tattoo
     * Photo Editor_12345". Every save made by this instance passes the same name.
     */
    private String outputFileName;
    /**
     * Sticker currently in edit mode. setActiveSticker switches it, while deselectActiveSticker
     * turns edit mode off without clearing the reference, so the field stays non-null once any
     * sticker has been added.
     */
    private StickerView activeSticker;
    /**
     * Save prompt kept in a field so that showSaveDialog can close a previous prompt before
     * building another.
     */
    private AlertDialog alertDialog;

    /**
     * Starting colour for both the circle and the flower picker. Confirming either picker
     * overwrites it, so the next picker opens on the last chosen colour.
     */
    private int textColor = 0x80FFA86F;

    /**
     * Used only for the toast shown when a picked picture file does not exist.
     */
    private DialogHelper messageHelper = new DialogHelper();
    /**
     * Item paths for the four lists. The load methods fill each one from its asset file first and
     * then from the meta data, and then hand it to the matching adapter.
     */
    private ArrayList<String> borders = new ArrayList<>();
    private ArrayList<String> backgrounds = new ArrayList<>();
    private ArrayList<String> tattoos = new ArrayList<>();
    private ArrayList<String> stickers = new ArrayList<>();

    /**
     * Shared image loader singleton. It must be set before bindViews, which passes it to every
     * adapter, and it is used for every image load in this screen.
     */
    ImageLoader imageLoader;
    /**
     * Set by flip, rotate, text, stickers, outlines, backgrounds, photo loads and touches on the
     * photo. It is cleared after a save and decides whether the back button shows the save prompt.
     */
    boolean hasEdits = false;
    /**
     * Source path of the photo: the "image_uri" extra at start, replaced only by onImagePicked.
     * Crop and eraser are handed this path, not the flipped, rotated or erased result on screen.
     */
    private String imagePath;
    /**
     * Created on first use by showProgress and reused for every later show and hide.
     */
    ProgressDialogThread progressView;
    /**
     * File resolved from the gallery result. onImagePicked reads it, and it keeps its previous
     * value when a result carries no usable path.
     */
    File selectedFile;


    public MainActivity() {
        outputFileName = "Tattoo Photo Editor_" + (System.currentTimeMillis() / 1000);
    }

    /**
     * called when activity is created
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // setActivity must run before bindViews and the loaders, because they call getActivity.
        setActivity(this);
        if (getSupportActionBar() != null) getSupportActionBar().hide();

        // Without an "image_uri" extra nothing is bound, and the activity finishes at once.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("image_uri")) {
            //get file path from extras
            imagePath = getIntent().getExtras().getString("image_uri");
            // Order matters below: the image loader must exist before bindViews builds the
            // adapters with it, and the adapters must exist before the load methods call setItems
            // on them.
            Logger.debug(logTag, "file_path::" + imagePath);
            //initialize image loader
            initImageLoader();
            //bind UI Views
            bindViews();
            //load Tatto data
            loadTattoos();
            // load border data
            loadBorders();
            //load sticker data
            loadStickers();
            //load Background data
            loadBackgrounds();
            //check for ad
            if (AppUtils.isNetworkAvailable(getActivity())) {
                // Without a network at start, these two calls are made again only from
                // onlineSetupRunnable, which is posted after a result for request 222.
                loadBannerAd();
                checkProcessAd();
            }
        } else {
            finish();
        }

    }

    /**
     * gets the image loader instance
     */
    private void initImageLoader() {
        // Any failure is logged and leaves imageLoader null. The adapters and the load methods
        // then receive that null.
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.error(e);
        }

    }

    /**
     * bind views to java
     */
    private void bindViews() {


        // buttons
        saveButton = findViewById(R.id.imagesave);
        saveButton.setOnClickListener(saveClickListener);
        addTextButton = findViewById(R.id.lay_main_add_text);
        addTextButton.setOnClickListener(addTextClickListener);

        tattoosButton = findViewById(R.id.lay_main_tatoos);
        tattoosButton.setOnClickListener(tattoosClickListener);
        closeTattoosButton = findViewById(R.id.img_close_tatoos);
        // The panel button and its close icon share one listener, which tells them apart by
        // comparing the clicked view.
        closeTattoosButton.setOnClickListener(tattoosClickListener);
        changeImageButton = findViewById(R.id.lay_main_change_image);
        changeImageButton.setOnClickListener(changeImageClickListener);
        cropButton = findViewById(R.id.lay_main_crop);
        cropButton.setOnClickListener(cropClickListener);
        eraserButton = findViewById(R.id.lay_main_eraser);
        eraserButton.setOnClickListener(eraserClickListener);
        flipButton = findViewById(R.id.lay_main_flip);
        flipButton.setOnClickListener(flipClickListener);
        rotateButton = findViewById(R.id.lay_main_rotate_image);
        rotateButton.setOnClickListener(rotateClickListener);
        //tatoos
        tattoosLayout = findViewById(R.id.layout_tatoos);
        // Panels start hidden. hideAllViews and the toggle listeners then keep no more than one of
        // the four visible.
        tattoosLayout.setVisibility(View.GONE);
        RecyclerView tattoosRecycler = findViewById(R.id.list_tatoos);
        // Each list scrolls horizontally and gets its own ItemAdapter, all sharing the one image
        // loader.
        RecyclerView.LayoutManager tattoosLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        tattoosRecycler.setLayoutManager(tattoosLayoutManager);
        tattooAdapter = new ItemAdapter(imageLoader);
        tattoosRecycler.setAdapter(tattooAdapter);
        // Clicks are forwarded with the item view, and the handlers read that view's tag as the
        // item's path.
        tattooAdapter.setOnItemClickListener((position, view) -> onTattooItemSelected(position, view));

        //stickers
        stickerButton = findViewById(R.id.lay_main_sticker);
        stickerButton.setOnClickListener(stickerClickListener);
        closeStickerButton = findViewById(R.id.img_close_sticker);
        closeStickerButton.setOnClickListener(stickerClickListener);
        stickerLayout = findViewById(R.id.layout_sticker);
        stickerLayout.setVisibility(View.GONE);
        RecyclerView stickerRecycler = findViewById(R.id.list_sticker);
        RecyclerView.LayoutManager stickerLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        stickerRecycler.setLayoutManager(stickerLayoutManager);
        stickerAdapter = new ItemAdapter(imageLoader);
        stickerRecycler.setAdapter(stickerAdapter);
        stickerAdapter.setOnItemClickListener((position, view) -> onStickerItemSelected(position, view));

        //outline
        outlineButton = findViewById(R.id.lay_main_outline);
        outlineButton.setOnClickListener(outlineClickListener);
        closeOutlineButton = findViewById(R.id.img_close_outline);
        closeOutlineButton.setOnClickListener(outlineClickListener);
        outlineLayout = findViewById(R.id.layout_outline);
        outlineLayout.setVisibility(View.GONE);
        RecyclerView outlineRecycler = findViewById(R.id.list_outline);
        RecyclerView.LayoutManager outlineLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        outlineRecycler.setLayoutManager(outlineLayoutManager);
        outlineAdapter = new ItemAdapter(imageLoader);
        outlineRecycler.setAdapter(outlineAdapter);
        outlineAdapter.setOnItemClickListener((position, view) -> onOutlineItemSelected(position, view));

        //backgrounds
        backgroundButton = findViewById(R.id.lay_main_bg_background);
        backgroundButton.setOnClickListener(backgroundClickListener);
        bgColorButton = findViewById(R.id.lay_main_bg_color);
        bgColorButton.setOnClickListener(bgColorClickListener);
        backgroundLayout = findViewById(R.id.layout_background);
        backgroundLayout.setVisibility(View.GONE);
        closeBackgroundButton = findViewById(R.id.img_close_background);
        closeBackgroundButton.setOnClickListener(backgroundClickListener);

        RecyclerView backgroundRecycler = findViewById(R.id.list_background);
        RecyclerView.LayoutManager bgLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        backgroundRecycler.setLayoutManager(bgLayoutManager);
        backgroundAdapter = new ItemAdapter(imageLoader);
        backgroundRecycler.setAdapter(backgroundAdapter);
        backgroundAdapter.setOnItemClickListener((position, view) -> onBackgroundItemSelected(position, view));

        //containers
        stickerContainer = findViewById(R.id.mContentStickerView);
        // Removes any child views the layout placed in the sticker container, so it holds only
        // stickers added at runtime.
        stickerContainer.removeAllViews();

        mainFrame = findViewById(R.id.frameMainLayout);
        foregroundImage = findViewById(R.id.img_main_fg);
        backgroundImage = findViewById(R.id.img_main_bg);

        //load selected image
        try {
            // The photo is loaded, written into the app files directory under foregroundFileName
            // after the old copy is deleted, and then reloaded through the image loader from that
            // file. The crop, eraser and gallery results repeat these same steps.
            deleteFileNamed(foregroundFileName);
            Bitmap bitmap = BitmapLoader.getInstance().loadBitmap(getActivity(), imagePath, "png");
            if (bitmap != null)
                loadPhotoImage("file:///" + saveBitmapToFile(bitmap, foregroundFileName));
        } catch (Exception e) {
            // A failure only prints a trace and leaves the foreground empty.
            e.printStackTrace();
        }

    }


    //callbacks for tatoo selection
    private void onTattooItemSelected(int position, View view) {
        // The path comes from the clicked view's tag, and an empty or missing tag is ignored.
        // Tattoos pass false, so the loaded image goes to the opacity dialog rather than straight
        // onto the canvas.
        String selectePath = (String) view.getTag();
        if (selectePath != null && selectePath.length() != 0) {
            loadStickerImage(selectePath, false);
        }
    }

    //callbacks for sticker selection
    private void onStickerItemSelected(int position, View view) {
        String selectePath = (String) view.getTag();
        if (selectePath != null && selectePath.length() != 0) {
            // Stickers pass true and are added to the canvas as soon as they load.
            loadStickerImage(selectePath, true);
        }
    }

    //callbacks for outline selection
    private void onOutlineItemSelected(int position, View view) {
        String selectePath = (String) view.getTag();
        if (selectePath != null && selectePath.length() != 0) {
            // Outlines replace the main frame's foreground drawable, which is drawn over the
            // photo.
            loadForegroundImage(selectePath);
        }
    }

    //callbacks for bacground selection
    private void onBackgroundItemSelected(int position, View view) {
        String selectePath = (String) view.getTag();
        if (selectePath != null && selectePath.length() != 0) {
            // Backgrounds fill the image view behind the photo.
            loadBackgroundImage(selectePath);
        }
    }


    /**
     * Shows or hides the one shared progress view. Showing sets the bar colour and calls run()
     * each time, and hiding is skipped if no view was ever created. Exceptions are logged, so a
     * progress failure does not reach the caller.
     */
    private void showProgress(boolean show) {
        try {
            if (show) {
                if (progressView == null) {
                    progressView = new ProgressDialogThread(getActivity());
                }
                progressView.setBarColor(R.color.loader);
                progressView.run();
            } else if (progressView != null) {
                progressView.dismiss();
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * reads a text file from the assets
     */
    public String readAsset(String fileName) {
        // Reads the whole asset into one buffer sized by available() and decodes it with the
        // charset named by the lbl_utf8 string resource. An IOException returns null, and the load
        // methods treat that like an empty file.
        try {
            InputStream stream = getActivity().getAssets().open(fileName);
            byte[] buffer = new byte[stream.available()];
            stream.read(buffer);
            stream.close();
            return new String(buffer, getString(R.string.lbl_utf8));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    //--Private AsyncTask Class for saving the image
    @SuppressLint("StaticFieldLeak")
    private class SaveImageTask extends AsyncTask<FrameLayout, Void, String> {

        @Override
        protected String doInBackground(FrameLayout... views) {
            // Only the first view passed is rendered, and both callers pass mainFrame.
            return renderLayouts(views);
        }

        @Override
        protected void onPostExecute(String result) {
            onImageSaved(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(true);
        }

        /**
         * renders the first layout into a bitmap and saves it as png
         */
        protected String renderLayouts(FrameLayout... params) {
            // Returns the saved path, or null if the view yields no bitmap or saving throws. It
            // passes outputFileName, 100 and "png" to AppUtils.saveBitmap.
            String imagePath = null;
            try {
                Bitmap bitmap = AppUtils.getBitmapFromView(params[0]);

                if (bitmap != null)
                    imagePath = AppUtils.saveBitmap(getActivity(), bitmap, outputFileName, 100, "png");
            } catch (Exception exception) {
                Logger.error(exception);
            }
            return imagePath;
        }

        /**
         * opens the share screen once the image is saved
         */
        protected void onImageSaved(String result) {
            // hasEdits is cleared here whatever the result. A null or empty path ends without any
            // message; the toast appears only if this block throws.
            super.onPostExecute(result);

            try {
                showProgress(false);

                hasEdits = false;
                if (result != null && result.length() != 0) {
                    // The share screen is handed to processDirectAd as a callback rather than
                    // opened directly.
                    processDirectAd(() -> launchShare(result));
                }
            } catch (Exception exception) {
                Toast.makeText(getActivity(), R.string.msg_failed_to_save_image, Toast.LENGTH_SHORT).show();
                Logger.error(exception);
            }
        }

        private void launchShare(String result) {
            Intent shareIntent = new Intent(getActivity(), ShareActivity.class);
            shareIntent.putExtra("image_uri", result);
            shareIntent.putExtra("from_main", true);
            // Request 666: when the share screen returns RESULT_OK, onActivityResult finishes this
            // activity as well.
            startActivityForResult(shareIntent, 666);
        }

    }


    /**
     * Toggle for the outline panel. The panel button takes any sticker out of edit mode, closes
     * the other panels and flips this panel's visibility, while the close icon only hides it. The
     * background, tattoo and sticker listeners follow the same pattern.
     */
    View.OnClickListener outlineClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (view == outlineButton) {
                deselectActiveSticker();
                hideAllViews(outlineLayout);
                if (outlineLayout.getVisibility() == View.VISIBLE) {
                    outlineLayout.setVisibility(View.GONE);

                } else {
                    outlineLayout.setVisibility(View.VISIBLE);
                }
            } else if (view == closeOutlineButton) {
                if (outlineLayout.getVisibility() == View.VISIBLE) {
                    outlineLayout.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * Same toggle as the outline listener, for the background panel. The background colour button
     * has a separate listener.
     */
    View.OnClickListener backgroundClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (view == backgroundButton) {
                deselectActiveSticker();
                hideAllViews(backgroundLayout);
                if (backgroundLayout.getVisibility() == View.VISIBLE) {
                    backgroundLayout.setVisibility(View.GONE);
                } else {
                    backgroundLayout.setVisibility(View.VISIBLE);
                }
            } else if (view == closeBackgroundButton) {
                if (backgroundLayout.getVisibility() == View.VISIBLE) {
                    backgroundLayout.setVisibility(View.GONE);
                }
            }
        }
    };


    OnClickListener addTextClickListener = new OnClickListener() {

        @Override
        public void onClick(View AddTxt) {
            try {
                if (AddTxt == addTextButton) {
                    // hasEdits is set as soon as the editor is requested, even if the text screen
                    // then returns nothing.
                    hasEdits = true;
                    deselectActiveSticker();
                    hideAllViews(null);
                    processDirectAd(() -> openTextEditor());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void openTextEditor() {
            Intent textIntent = new Intent(getActivity(), TextActivity.class);
            // Request 444: its result decodes the "text_path" image and adds it as a sticker.
            startActivityForResult(textIntent, 444);
        }
    };

    OnClickListener bgColorClickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            if (view == bgColorButton) {
                deselectActiveSticker();
                hideAllViews(null);
                // Opens the circle picker. Only the OK button changes anything, through
                // onCircleColorConfirmed.
                openCircleColorPicker();
            }
        }
    };
    OnClickListener changeImageClickListener = new OnClickListener() {

        @Override
        public void onClick(View btnChange) {
            if (btnChange == changeImageButton) {
                try {
                    deselectActiveSticker();
                    hideAllViews(null);
                    // Goes through the storage permission check. The picker itself opens either
                    // from requestImagePick or later from onRequestPermissionsResult.
                    requestImagePick();
                } catch (Exception ex) {
                    Logger.error(ex);
                }
            }
        }
    };

    OnClickListener cropClickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            if (view == cropButton) {
                try {
                    deselectActiveSticker();
                    hideAllViews(null);
                    processDirectAd(() -> openCropper());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        private void openCropper() {
            Intent cropIntent = new Intent(getActivity(), CropActivity.class);
            // Crop receives imagePath, the source photo rather than the on-screen foreground. Its
            // answer arrives as request 393 carrying a "cropp_path" extra.
            cropIntent.putExtra("image_uri", imagePath);
            startActivityForResult(cropIntent, 393);
        }
    };

    OnClickListener eraserClickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            if (view == eraserButton) {
                try {
                    deselectActiveSticker();
                    hideAllViews(null);
                    processDirectAd(() -> openEraser());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        private void openEraser() {
            Intent eraserIntent = new Intent(getActivity(), EraserActivity.class);
            // Same flow as crop, but with request 888 and an "erase_path" extra in the result.
            eraserIntent.putExtra("image_uri", imagePath);
            startActivityForResult(eraserIntent, 888);
        }
    };

    OnClickListener flipClickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            if (view == flipButton) {
                try {
                    deselectActiveSticker();
                    hideAllViews(null);
                    hasEdits = true;
                    //mirror the photo horizontally
                    Bitmap bitmap = ((BitmapDrawable) foregroundImage.getDrawable()).getBitmap();
                    // Each tap replaces the bitmap with a mirrored copy, so two taps restore the
                    // original orientation. If the view holds no BitmapDrawable, the cast or call
                    // throws and the catch prints it.
                    foregroundImage.setImageBitmap(flipBitmap(bitmap, 2));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    OnClickListener rotateClickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            if (view == rotateButton) {
                try {
                    deselectActiveSticker();
                    hideAllViews(null);
                    hasEdits = true;
                    // Rotation accumulates on the view without wrapping: 0, 90, 180, 270, then 360
                    // and 450, which draw the same as 0 and 90. Only the view is rotated; the
                    // bitmap itself is untouched.
                    foregroundImage.setRotation(foregroundImage.getRotation() + 90.0F);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };


    /**
     * Returns a new bitmap drawn through a mirror matrix. Type 1 scales y by -1 (top to bottom)
     * and type 2 scales x by -1 (left to right); any other type returns null. A 400x300 source
     * gives a 400x300 copy. Only type 2 is used in this class.
     */
    public Bitmap flipBitmap(Bitmap src, int type) {
        Matrix matrix = new Matrix();

        if (type == 1) {
            matrix.preScale(1, -1);
        } else if (type == 2) {
            matrix.preScale(-1, 1);
        } else {
            return null;
        }
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(),
                src.getHeight(), matrix, true);

    }

    /**
     * Hides every panel except v, and null hides all four. Callers pass the panel they are about
     * to toggle. Tapping the tattoo button while the sticker panel is open hides stickers and then
     * shows tattoos, and a second tap hides tattoos.
     */
    public void hideAllViews(View v) {

        if (v != null) {
            if (v != outlineLayout) {
                if (outlineLayout.getVisibility() == View.VISIBLE) {
                    outlineLayout.setVisibility(View.GONE);
                }
            }
            if (v != stickerLayout) {
                if (stickerLayout.getVisibility() == View.VISIBLE) {
                    stickerLayout.setVisibility(View.GONE);
                }
            }
            if (v != tattoosLayout) {
                if (tattoosLayout.getVisibility() == View.VISIBLE) {
                    tattoosLayout.setVisibility(View.GONE);
                }
            }
            if (v != backgroundLayout) {
                if (backgroundLayout.getVisibility() == View.VISIBLE) {
                    backgroundLayout.setVisibility(View.GONE);
                }
            }
        } else {
            if (outlineLayout.getVisibility() == View.VISIBLE) {
                outlineLayout.setVisibility(View.GONE);
            }
            if (stickerLayout.getVisibility() == View.VISIBLE) {
                stickerLayout.setVisibility(View.GONE);
            }
            if (tattoosLayout.getVisibility() == View.VISIBLE) {
                tattoosLayout.setVisibility(View.GONE);
            }
            if (backgroundLayout.getVisibility() == View.VISIBLE) {
                backgroundLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * start image picker
     */
    private void requestImagePick() {
        // With permission the gallery opens now. Otherwise the request uses
        // AppConstants.REQ_STORAGE_PERMISSION, and onRequestPermissionsResult finishes the job.
        if (hasStoragePermission()) {
            openImagePicker();
        } else {
            requestStoragePermission(AppConstants.REQ_STORAGE_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Checks hasStoragePermission again instead of reading grantResults. A refusal does
        // nothing further.
        if (requestCode == AppConstants.REQ_STORAGE_PERMISSION) {
            if (hasStoragePermission()) {
                openImagePicker();
            }
        }
    }

    /**
     * displays image saving dialog
     */
    public void showSaveDialog() {
        try {
            //clear if already
            dismissAlertDialog();

            // Built on the context from AppUtils.getDialogContext. The positive button saves
            // through SaveImageTask, and the negative one finishes without saving.
            AlertDialog.Builder saveDialog = new AlertDialog.Builder(AppUtils.getDialogContext(getActivity()));
            saveDialog.setTitle(R.string.save_changes);
            saveDialog.setMessage(R.string.save_changes_msg);
            saveDialog.setCancelable(true);

            saveDialog.setPositiveButton(R.string.save,
                    (dialog, which) -> onSaveConfirmed(dialog, which));
            saveDialog.setNegativeButton(R.string.discard,
                    (dialog, which) -> onDiscardConfirmed(dialog, which));

            alertDialog = saveDialog.create();
            alertDialog.show();
            // Button colours are set only after show(), because AlertDialog buttons exist only
            // once the dialog is created, and getButton returns null before that.
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.bg_theme_system));
            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.txt_light_gray));
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    private void onSaveConfirmed(DialogInterface dialog, int which) {
        try {
            if (dialog != null) dialog.dismiss();
            
            // Saving runs asynchronously, so this activity stays open. It closes later only if the
            // share screen returns RESULT_OK.
            new SaveImageTask().execute(mainFrame);
        } catch (Exception e) {
            Logger.error(e);
        }

    }

    private void onDiscardConfirmed(DialogInterface dialog, int which) {

        try {
            if (dialog != null) dialog.dismiss();
            // Discard finishes the activity directly, bypassing onBackPressed and its
            // setResult(RESULT_CANCELED).
            getActivity().finish();
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    @Override
    public void onBackPressed() {

        // Each press closes at most one panel, checked in the order outline, sticker, tattoo,
        // background. Only when no panel is open does it show the save prompt (if hasEdits) or
        // leave with RESULT_CANCELED.
        if (outlineLayout.getVisibility() == View.VISIBLE) {
            outlineLayout.setVisibility(View.GONE);
        } else if (stickerLayout.getVisibility() == View.VISIBLE) {
            stickerLayout.setVisibility(View.GONE);
        } else if (tattoosLayout.getVisibility() == View.VISIBLE) {
            tattoosLayout.setVisibility(View.GONE);
        } else if (backgroundLayout.getVisibility() == View.VISIBLE) {
            backgroundLayout.setVisibility(View.GONE);
        } else if (hasEdits) {
            //ask to save image
            deselectActiveSticker();
            showSaveDialog();
        } else {
            setResult(Activity.RESULT_CANCELED);
            super.onBackPressed();
        }
    }


    View.OnClickListener tattoosClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (view == tattoosButton) {
                deselectActiveSticker();
                hideAllViews(tattoosLayout);
                if (tattoosLayout.getVisibility() == View.VISIBLE) {
                    tattoosLayout.setVisibility(View.GONE);

                } else {
                    tattoosLayout.setVisibility(View.VISIBLE);
                }
            } else if (view == closeTattoosButton) {
                if (tattoosLayout.getVisibility() == View.VISIBLE) {
                    tattoosLayout.setVisibility(View.GONE);
                }
            }
        }
    };

    View.OnClickListener stickerClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (view == stickerButton) {
                deselectActiveSticker();
                hideAllViews(stickerLayout);
                if (stickerLayout.getVisibility() == View.VISIBLE) {
                    stickerLayout.setVisibility(View.GONE);
                } else {
                    stickerLayout.setVisibility(View.VISIBLE);
                }
            } else if (view == closeStickerButton) {
                if (stickerLayout.getVisibility() == View.VISIBLE) {
                    stickerLayout.setVisibility(View.GONE);
                }
            }
        }
    };

    //Save Button Click Listener
    OnClickListener saveClickListener = new OnClickListener() {

        @Override
        public void onClick(View btnSave) {
            if (btnSave == saveButton) {
                try {
                    // The button saves at once, without the confirmation prompt. The active
                    // sticker is taken out of edit mode first, so it is not in that state when the
                    // frame is rendered.
                    deselectActiveSticker();
                    hideAllViews(null);
                    new SaveImageTask().execute(mainFrame);
                } catch (Exception ex) {
                    Logger.error(ex);
                }
            }
        }
    };

    /**
     * Builds the tattoo list from the tattoos.json asset, a JSON array of path strings. It then
     * appends the "meta_data" preference's tattoosDatas if a network is available, the preference
     * is non-empty and its "tattoos" key is present and not null. Three asset entries and two meta
     * entries give the adapter five items, with the asset entries first.
     */
    private void loadTattoos() {
        String response = readAsset("tattoos.json");

        if (response != null && response.length() > 0) {
            Logger.debug(logTag, "loadTattoos response:" + response);

            Type tattooType = new TypeToken<ArrayList<String>>() {
            }.getType();
            ArrayList<String> tattooArrayList = new Gson().fromJson(response, tattooType);
            if (tattooArrayList != null && !tattooArrayList.isEmpty()) {
                Logger.debug(logTag, "tattoosArrayList:" + tattooArrayList.size());
                tattoos.addAll(tattooArrayList);
            }
        }

        // The JSONObject parse only checks that the key exists; Gson then parses the full document
        // again into MetaDataCategory. Malformed meta data throws a JSONException, which is
        // printed and leaves only the asset entries.
        if (AppUtils.isNetworkAvailable(getActivity()) && AppUtils.getPreference(getActivity(), "meta_data", "").length() != 0) {
            String metaData = AppUtils.getPreference(getActivity(), "meta_data", "");
            Logger.debug(logTag, "meta_data:" + metaData);
            try {

                JSONObject metaObject = new JSONObject(metaData);
                if (!metaObject.isNull("tattoos")) {
                    Type collType = new TypeToken<MetaDataCategory>() {
                    }.getType();
                    MetaDataCategory mDataObject = new Gson().fromJson(metaData, collType);
                    if (mDataObject != null && mDataObject.tattoosDatas != null && !mDataObject.tattoosDatas.isEmpty()) {
                        Logger.debug(logTag, "tattoosArrayList:" + mDataObject.tattoosDatas.size());
                        tattoos.addAll(mDataObject.tattoosDatas);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        tattooAdapter.setItems(tattoos);
    }

    /**
     * Same two-source build as loadTattoos, reading stickers.json and then the "stickers" key
     * through stickersDatas.
     */
    private void loadStickers() {
        String response = readAsset("stickers.json");

        if (response != null && response.length() > 0) {
            Logger.debug(logTag, "loadstickers response:" + response);

            Type stickerType = new TypeToken<ArrayList<String>>() {
            }.getType();
            ArrayList<String> stickerArrayList = new Gson().fromJson(response, stickerType);
            if (stickerArrayList != null && !stickerArrayList.isEmpty()) {
                Logger.debug(logTag, "stickersArrayList:" + stickerArrayList.size());
                stickers.addAll(stickerArrayList);
            }
        }

        if (AppUtils.isNetworkAvailable(getActivity()) && AppUtils.getPreference(getActivity(), "meta_data", "").length() != 0) {
            String metaData = AppUtils.getPreference(getActivity(), "meta_data", "");
            Logger.debug(logTag, "meta_data:" + metaData);
            try {

                JSONObject metaObject = new JSONObject(metaData);
                if (!metaObject.isNull("stickers")) {
                    Type collType = new TypeToken<MetaDataCategory>() {
                    }.getType();
                    MetaDataCategory mDataObject = new Gson().fromJson(metaData, collType);
                    if (mDataObject != null && mDataObject.stickersDatas != null && !mDataObject.stickersDatas.isEmpty()) {
                        Logger.debug(logTag, "stickersArrayList:" + mDataObject.stickersDatas.size());
                        stickers.addAll(mDataObject.stickersDatas);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        stickerAdapter.setItems(stickers);
    }

    /**
     * Same scheme for outlines: border.json first, then the "border" key, whose entries come from
     * bordersDatas.
     */
    private void loadBorders() {
        String response = readAsset("border.json");

        if (response != null && response.length() > 0) {
            Logger.debug(logTag, "loadBorder response:" + response);

            Type borderType = new TypeToken<ArrayList<String>>() {
            }.getType();
            ArrayList<String> borderArrayList = new Gson().fromJson(response, borderType);
            if (borderArrayList != null && !borderArrayList.isEmpty()) {
                Logger.debug(logTag, "borderArrayList:" + borderArrayList.size());
                borders.addAll(borderArrayList);
            }
        }

        if (AppUtils.isNetworkAvailable(getActivity()) && AppUtils.getPreference(getActivity(), "meta_data", "").length() != 0) {
            String metaData = AppUtils.getPreference(getActivity(), "meta_data", "");
            Logger.debug(logTag, "meta_data:" + metaData);
            try {

                JSONObject metaObject = new JSONObject(metaData);
                if (!metaObject.isNull("border")) {
                    Type collType = new TypeToken<MetaDataCategory>() {
                    }.getType();
                    MetaDataCategory mDataObject = new Gson().fromJson(metaData, collType);
                    if (mDataObject != null && mDataObject.bordersDatas != null && !mDataObject.bordersDatas.isEmpty()) {
                        Logger.debug(logTag, "borderArrayList:" + mDataObject.bordersDatas.size());
                        borders.addAll(mDataObject.bordersDatas);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        outlineAdapter.setItems(borders);
    }

    /**
     * Same scheme with background.json and the "background" key. Here the list is cleared first,
     * so calling the method again rebuilds the list instead of appending to it.
     */
    private void loadBackgrounds() {
        backgrounds.clear();
        String response = readAsset("background.json");

        if (response != null && response.length() > 0) {
            Logger.debug(logTag, "loadBackgrounds response:" + response);

            Type backgroundType = new TypeToken<ArrayList<String>>() {
            }.getType();
            ArrayList<String> backgroundArrayList = new Gson().fromJson(response, backgroundType);
            if (backgroundArrayList != null && !backgroundArrayList.isEmpty()) {
                Logger.debug(logTag, "backgroundArrayList:" + backgroundArrayList.size());
                backgrounds.addAll(backgroundArrayList);
            }
        }

        if (AppUtils.isNetworkAvailable(getActivity()) && AppUtils.getPreference(getActivity(), "meta_data", "").length() != 0) {
            String metaData = AppUtils.getPreference(getActivity(), "meta_data", "");
            Logger.debug(logTag, "meta_data:" + metaData);
            try {

                JSONObject metaObject = new JSONObject(metaData);
                if (!metaObject.isNull("background")) {
                    Type collType = new TypeToken<MetaDataCategory>() {
                    }.getType();
                    MetaDataCategory mDataObject = new Gson().fromJson(metaData, collType);
                    if (mDataObject != null && mDataObject.backgroundsDatas != null && !mDataObject.backgroundsDatas.isEmpty()) {
                        Logger.debug(logTag, "backgroundArrayList:" + mDataObject.backgroundsDatas.size());
                        backgrounds.addAll(mDataObject.backgroundsDatas);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        backgroundAdapter.setItems(backgrounds);
    }

    /**
     * Evicts the path from the memory and disk caches before loading, so the image is fetched
     * afresh rather than served from cache. Each callback hides progress, and the frame changes
     * only when a load completes.
     */
    private void loadForegroundImage(String selectePath) {
        Logger.debug(logTag, "file_path:" + selectePath);
        MemoryCacheUtils.removeFromCache(selectePath, imageLoader.getMemoryCache());
        DiskCacheUtils.removeFromCache(selectePath, imageLoader.getDiskCache());

        //load selected outline
        imageLoader.loadImage(selectePath, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                Logger.debug(logTag, "onLoadingStarted");
                showProgress(true);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                Logger.debug(logTag, "onLoadingFailed");
                showProgress(false);

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                Logger.debug(logTag, "Image Loaded");
                showProgress(false);
                applyForeground(loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                Logger.debug(logTag, "onLoadingCancelled");
                showProgress(false);
            }

        });
    }

    /**
     * Wraps the bitmap in a drawable and sets it as the FrameLayout's foreground, which
     * FrameLayout draws over all its children. A null bitmap is ignored and leaves hasEdits
     * unchanged.
     */
    private void applyForeground(Bitmap selectedBitmap) {
        if (selectedBitmap != null) {
            try {
                hasEdits = true;
                BitmapDrawable drawable = new BitmapDrawable(getResources(), selectedBitmap);
                mainFrame.setForeground(drawable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * open color pick dialog
     */
    private void openCircleColorPicker() {

        // Circle wheel at density 6, starting from textColor. Live selections are discarded, and a
        // colour is applied only through the OK button.
        try {
            ColorPickerBuilder.with(getActivity())
                    .setTitle(R.string.title_choose_color)
                    .initialColor(textColor)
                    .wheelType(ColorPickerView.PickerStyle.CIRCLE)
                    .density(6)
                    .setOnColorSelectedListener(selectedColor -> ignoreCircleSelection(selectedColor))
                    .setPositiveButton(R.string.btn_ok, (dialog, selectedColor, allColors) -> onCircleColorConfirmed(dialog, selectedColor, allColors))
                    .setNegativeButton(R.string.btn_cancel, (dialog, selectedColor) -> onCircleColorCancelled(dialog, selectedColor))
                    .build()
                    .show();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Does nothing, so moving the wheel has no effect until OK is pressed.
     */
    private static void ignoreCircleSelection(int selectedColor) {

    }

    /**
     * The confirmed colour becomes the starting colour of later pickers. It is rendered as an
     * image and loaded as the background behind the photo, which also sets hasEdits.
     */
    private void onCircleColorConfirmed(DialogInterface dialog, int selectedColor, Integer[] allColors) {
        dialog.dismiss();
        textColor = selectedColor;
        Logger.debug("check", "in textcolor text" + textColor);

        try {
            // The string returned by AppUtils.createColorImage is used as the image URI and goes
            // through the same cache eviction and load as a background picked from the list.
            loadBackgroundImage(AppUtils.createColorImage(textColor));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancel only closes the picker; textColor keeps its last value.
     */
    private static void onCircleColorCancelled(DialogInterface dialog, int selectedColor) {

        dialog.dismiss();
    }

    /**
     * Same cache-evicting load as loadForegroundImage, except that it ends in applyBackground.
     */
    private void loadBackgroundImage(String selectePath) {
        Logger.debug(logTag, "file_path:" + selectePath);
        MemoryCacheUtils.removeFromCache(selectePath, imageLoader.getMemoryCache());
        DiskCacheUtils.removeFromCache(selectePath, imageLoader.getDiskCache());

        //load selected background
        imageLoader.loadImage(selectePath, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                Logger.debug(logTag, "onLoadingStarted");
                showProgress(true);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                Logger.debug(logTag, "onLoadingFailed");
                showProgress(false);

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                Logger.debug(logTag, "Image Loaded");
                showProgress(false);
                applyBackground(loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                Logger.debug(logTag, "onLoadingCancelled");
                showProgress(false);
            }

        });
    }

    /**
     * Sets the bitmap on the back image view. A null bitmap is ignored, and a thrown exception
     * shows the load-failure toast.
     */
    private void applyBackground(Bitmap selectedBitmap) {
        if (selectedBitmap != null) {
            try {
                hasEdits = true;
                backgroundImage.setImageBitmap(selectedBitmap);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), R.string.msg_fail_to_load_image, Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * safely closes dialog
     */
    private void dismissAlertDialog() {
        // Dismisses a dialog that is showing, cancels it and drops the reference, so the next
        // showSaveDialog starts fresh. Exceptions are logged.
        try {
            if (alertDialog != null) {
                if (alertDialog.isShowing()) alertDialog.dismiss();
                alertDialog.cancel();
                alertDialog = null;
            }
        } catch (Exception ex) {
            Logger.error(ex);
        }
    }

    /**
     * Name of the private copy of the photo in getFilesDir(). Each photo load deletes and rewrites
     * this same file, which is why loadPhotoImage evicts its URI from the caches.
     */
    public String foregroundFileName = "forground.png";
    /**
     * Most recent opacity dialog, kept in a field so that the flower picker can apply its colour
     * to it.
     */
    OpacityDialog colorDialog;
    /**
     * Connects the opacity dialog back to this activity: onSave adds the returned bitmap as a
     * sticker, and onCancel opens the flower colour picker.
     */
    OpacityListener dialogCallback = new OpacityListener() {
        @Override
        public void onSave(Bitmap bit) {
            addStickerView(bit);
        }

        @Override
        public void onCancel() {
            openFlowerColorPicker();
        }
    };

    /**
     * Adds the bitmap as a new StickerView in the sticker container and makes it the active one; a
     * null bitmap is ignored. Each sticker's listener removes that exact view on delete, and on
     * edit it moves edit mode from the previous active sticker to the edited one.
     */
    public void addStickerView(Bitmap bitmap) {

        if (bitmap != null) {
            try {
                hasEdits = true;
                //create view
                final StickerView sticker = new StickerView(this);
                sticker.setBitmap(bitmap);
                sticker.setOperationListener(new StickerView.StickerOperationListener() {
                    @Override
                    public void onDeleteClick() {
                        stickerContainer.removeView(sticker);
                    }

                    @Override
                    public void onEdit(StickerView editedSticker) {
                        activeSticker.setInEdit(false);
                        activeSticker = editedSticker;
                        hasEdits = true;
                        activeSticker.setInEdit(true);
                    }

                });
                // MATCH_PARENT in both directions and centred, so each sticker view covers the
                // whole container.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

                stickerContainer.addView(sticker, layoutParams);
                setActiveSticker(sticker);
            } catch (Exception ex) {
                Logger.error(ex);
            }
        }
    }

    /**
     * set the currently active sticker
     */
    private void setActiveSticker(StickerView sticker) {
        // Turns edit mode off on the previous sticker before turning it on for the new one, so the
        // two are never in edit mode together.
        try {
            if (activeSticker != null) {
                activeSticker.setInEdit(false);
            }
            activeSticker = sticker;
            sticker.setInEdit(true);

        } catch (Exception ex) {
            Logger.error(ex);
        }
    }

    /**
     * deselects activeSticker
     */
    public void deselectActiveSticker() {
        // Leaves activeSticker set; later calls simply repeat setInEdit(false) on the same
        // sticker.
        if (activeSticker != null) {
            activeSticker.setInEdit(false);
        }
    }

    /**
     * Loads without evicting the caches, unlike the foreground, background and photo loads. With
     * isSticker true the bitmap goes straight onto the canvas, and with false the opacity dialog
     * opens first. A failed or cancelled load only hides progress.
     */
    public void loadStickerImage(String selectePath, boolean isSticker) {
        Logger.debug(logTag, "sticker_path:" + selectePath);

        //Load Image and add it as sticker or open it in the opacity dialog
        imageLoader.loadImage(selectePath, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                showProgress(true);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                showProgress(false);
            }

            @Override
            public void onLoadingComplete(String imagePath, View view, Bitmap photoImg) {
                showProgress(false);
                if (photoImg != null) {
                    Logger.debug(logTag, " photoImg.getHeight():" + photoImg.getHeight());
                    Logger.debug(logTag, "photoImg.getWidth():" + photoImg.getWidth());
                    if (isSticker)
                        addStickerView(photoImg);
                    else
                        showBitmapDialog(photoImg);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                showProgress(false);
            }

        });
    }

    /**
     * open color pick dialog
     */
    private void openFlowerColorPicker() {

        // Flower wheel at density 12, starting from textColor. It opens when the opacity dialog
        // reports onCancel, and live selections are discarded.
        try {
            ColorPickerBuilder.with(getActivity())
                    .setTitle(R.string.title_choose_color)
                    .initialColor(textColor)
                    .wheelType(ColorPickerView.PickerStyle.FLOWER)
                    .density(12)
                    .setOnColorSelectedListener(selectedColor -> ignoreSelection(selectedColor))
                    .setPositiveButton(R.string.btn_ok, (dialog, selectedColor, allColors) -> onFlowerColorConfirmed(dialog, selectedColor, allColors))
                    .setNegativeButton(R.string.btn_cancel, (dialog, selectedColor) -> onFlowerColorCancelled(dialog, selectedColor))
                    .build()
                    .show();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private static void ignoreSelection(int selectedColor) {

    }

    /**
     * Stores the colour for later pickers and tints the current opacity dialog with it. If no
     * dialog has been created yet, only textColor changes.
     */
    private void onFlowerColorConfirmed(DialogInterface dialog, int selectedColor, Integer[] allColors) {
        dialog.dismiss();
        textColor = selectedColor;
        if (colorDialog != null) {
            colorDialog.applyColorFilter(selectedColor);
        }
    }

    private static void onFlowerColorCancelled(DialogInterface dialog, int selectedColor) {

        dialog.dismiss();
    }

    /**
     * The tattoo opens in the opacity dialog. On apply it comes back through
     * dialogCallback.onSave and is added as a sticker, and onCancel opens the flower picker.
     */
    public void showBitmapDialog(Bitmap bmpPicture) {
        try {
            colorDialog = new OpacityDialog(MainActivity.this, bmpPicture, dialogCallback);

            // Not cancelable, so back presses and outside touches do not close it; it ends through
            // its own controls, which report back through dialogCallback.
            colorDialog.setCancelable(false);
            colorDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the private foreground copy. Its cache entries are evicted first because the same file
     * name is rewritten for every new photo, crop or erase, and a cached entry for that URI would
     * otherwise show the old picture.
     */
    private void loadPhotoImage(String selectePath) {
        Logger.debug(logTag, "file_path:" + selectePath);
        MemoryCacheUtils.removeFromCache(selectePath, imageLoader.getMemoryCache());
        DiskCacheUtils.removeFromCache(selectePath, imageLoader.getDiskCache());

        //load photo img
        imageLoader.loadImage(selectePath, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                Logger.debug(logTag, "onLoadingStarted");
                showProgress(true);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                Logger.debug(logTag, "onLoadingFailed");
                showProgress(false);

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                Logger.debug(logTag, "Image Loaded");
                showProgress(false);
                applyPhoto(loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                Logger.debug(logTag, "onLoadingCancelled");
                showProgress(false);

            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void applyPhoto(Bitmap selectedBitmap) {
        if (selectedBitmap != null) {
            hasEdits = true;
            foregroundImage.setImageBitmap(selectedBitmap);
            foregroundImage.setOnTouchListener(new MultiTouchListener(touchListener));
        }
    }

    TouchEventListener touchListener = (view, event) -> onCanvasTouch(view, event);

    /**
     * A finger landing on the photo marks the image as edited and takes the active sticker out of
     * edit mode. Other touch actions are ignored here.
     */
    private void onCanvasTouch(View v, MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            hasEdits = true;
            deselectActiveSticker();
        }
    }

    /**
     * called when activity result gets
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Progress is hidden for every result, which also covers the progress that openImagePicker
        // shows before leaving for the gallery.
        showProgress(false);
        // Request 444 (text editor): the "text_path" file is decoded and added as a sticker.
        if (requestCode == 444) {
            if (resultCode == RESULT_OK) {
                if (data != null && data.getExtras() != null && data.getExtras().containsKey("text_path")) {
                    String textImgPath = data.getStringExtra("text_path");

                    if (textImgPath != null && textImgPath.length() != 0) {

                        try {
                            //load bitmap from file
                            Bitmap textBitmap = BitmapFactory.decodeFile(textImgPath);
                            if (textBitmap != null) {
                                Logger.debug(logTag, "decodeFile getHeight is " + textBitmap.getHeight());
                                Logger.debug(logTag, "decodeFile getHeight is " + textBitmap.getWidth());
                                hasEdits = true;

                                //apply text to view
                                addStickerView(textBitmap);
                            }

                        } catch (Exception e) {
                            Logger.error(e);
                        }
                    }
                }
            }

        } else if (requestCode == 292) {
            // Request 292 (gallery): FilePathResolver turns the returned URI into a file path.
            // onImagePicked runs on any RESULT_OK and works with whatever selectedFile holds at
            // that point.
            if (resultCode == RESULT_OK) {
                if (data != null && data.getData() != null) {
                    Uri fileUri = data.getData();
                    Logger.debug(logTag, "tmp_fileUri : " + fileUri.getPath());
                    String selectedImagePath = FilePathResolver.getPath(getActivity(), fileUri);
                    if (selectedImagePath != null && selectedImagePath.length() != 0) {
                        Logger.debug(logTag, "selectedImagePath : " + selectedImagePath);
                        selectedFile = new File(selectedImagePath);
                        Logger.debug(logTag, "fileUri : " + selectedFile.getAbsolutePath());

                    }
                }
                onImagePicked();
            }
        } else if (requestCode == 393) {
            // Request 393 (crop): the "cropp_path" image replaces the foreground through the same
            // delete, save and reload steps used at start-up.
            if (resultCode == RESULT_OK) {
                if (data != null && data.getExtras() != null && data.getExtras().containsKey("cropp_path")) {
                    String croppPath = data.getStringExtra("cropp_path");

                    if (croppPath != null && croppPath.length() != 0) {
                        Logger.debug(logTag, "cropp_path::" + croppPath);

                        try {
                            deleteFileNamed(foregroundFileName);
                            Bitmap bitmap = BitmapLoader.getInstance().loadBitmap(getActivity(), croppPath, "png");
                            if (bitmap != null)
                                loadPhotoImage("file:///" + saveBitmapToFile(bitmap, foregroundFileName));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } else if (requestCode == 888) {
            // Request 888 (eraser): same steps with the "erase_path" image. imagePath is not
            // updated, so a later crop or erase is handed the source photo path again.
            if (resultCode == RESULT_OK) {
                if (data != null && data.getExtras() != null && data.getExtras().containsKey("erase_path")) {
                    String erasePath = data.getStringExtra("erase_path");

                    if (erasePath != null && erasePath.length() != 0) {
                        Logger.debug(logTag, "erase_path::" + erasePath);

                        try {
                            deleteFileNamed(foregroundFileName);
                            Bitmap bitmap = BitmapLoader.getInstance().loadBitmap(getActivity(), erasePath, "png");
                            if (bitmap != null)
                                loadPhotoImage("file:///" + saveBitmapToFile(bitmap, foregroundFileName));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } else if (requestCode == 666) {
            // Request 666 (share): RESULT_OK closes this screen as well, and any other result code
            // returns to the editor.
            if (resultCode == RESULT_OK) {
                finish();
            }
        } else if (requestCode == 222) {
            // Request 222: any pending set-up is cancelled and a fresh one is posted one second
            // later, so several quick results lead to a single run.
            handler.removeCallbacks(onlineSetupRunnable);
            handler.postDelayed(onlineSetupRunnable, 1000L);
        }
    }

    Runnable onlineSetupRunnable = new Runnable() {

        @Override
        public void run() {
            // Removes its own pending copies, then repeats the banner and process ad set-up if a
            // network is now available.
            handler.removeCallbacks(onlineSetupRunnable);
            if (AppUtils.isNetworkAvailable(getActivity())) {
                loadBannerAd();
                checkProcessAd();
            }
        }
    };


    @Override
    public void onDestroy() {
        //clear handler
        handler.removeCallbacks(onlineSetupRunnable);
        // The pending set-up is removed before destruction so it does not run on a destroyed
        // activity.
        super.onDestroy();
    }


    /**
     * call media gallery to pick image
     */
    public void openImagePicker() {
        try {
            showProgress(true);
            Intent photoPickerIntent = new Intent();
            photoPickerIntent.setType("image/*");
            photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
            photoPickerIntent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivityForResult(photoPickerIntent, 292);
        } catch (Exception exception) {
            Logger.error(exception);
        }
    }


    public void onImagePicked() {
        // A missing or non-existent file only shows a toast. Otherwise imagePath switches to the
        // picked file, which crop and eraser then receive, and the photo goes through the delete,
        // save and reload steps.
        if (selectedFile != null && selectedFile.exists()) {
            imagePath = selectedFile.getAbsolutePath();
            Logger.debug(logTag, "file_path::" + imagePath);
            //load selected image
            try {
                deleteFileNamed(foregroundFileName);
                Bitmap bitmap = BitmapLoader.getInstance().loadBitmap(getActivity(), imagePath, "png");
                if (bitmap != null)
                    loadPhotoImage("file:///" + saveBitmapToFile(bitmap, foregroundFileName));
            } catch (Exception e) {
                e.printStackTrace();
            }


        } else {
            messageHelper.showToast(getActivity(), getString(R.string.msg_picture_not_exist_in_memory_card));
        }
    }

    /**
     * Deletes the named file in getFilesDir() if it is present and logs whether the delete
     * succeeded. Neither a missing file nor an error is reported to the caller.
     */
    private void deleteFileNamed(String fileName) {
        try {
            File file = new File(getFilesDir(), fileName);
            if (file.exists()) {
                boolean deleted = file.delete();
                Logger.debug(logTag, "delete_path:" + deleted + ">>" + file.getAbsolutePath());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the bitmap as PNG into getFilesDir() under fileName, overwriting any file already
     * there; PNG is lossless, so the quality value 100 has no effect. The stream is closed by
     * try-with-resources. An IOException is printed, but the path is still returned and passed to
     * AppUtils.scanFile.
     */
    private String saveBitmapToFile(Bitmap bitmap, String fileName) {
        File file = new File(getFilesDir(), fileName);
        try (FileOutputStream foutStream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, foutStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        AppUtils.scanFile(getActivity(), file);
        Logger.debug(logTag, "save_path:" + file.getAbsolutePath());
        return file.getAbsolutePath();
    }

}
