/*
 * Lets the user build a styled text preview and return it as an image. Typing, font, color,
 * texture and style changes all modify the single demoTextView. Fonts come from the asset "Fonts"
 * folder. Textures come from the bundled texture.json plus, when online, the "meta_data"
 * preference, and are fetched through ImageLoader and painted as a shader. Apply renders
 * textViewLayout to a PNG in the files directory and returns its absolute path as the "text_path"
 * result extra. Two bottom panels (font list, texture list) and at most one tracked AlertDialog
 * are shown at a time.
 */
package com.syneno.tattoodesigns;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.objects.MetaDataCategory;
import com.android.progressview.ProgressDialogThread;
import com.renvano.tattoo.photo.editor.R;
import com.renvano.tattoo.photo.editor.adconfig.AppConstants;
import com.renvano.tattoo.photo.editor.adconfig.AppUtils;
import com.renvano.tattoo.photo.editor.adconfig.Logger;
import com.renvano.tattoo.photo.editor.adapter.FontListAdapter;
import com.renvano.tattoo.photo.editor.adapter.ItemAdapter;
import com.renvano.tattoo.photo.editor.colorpicker.ColorPickerBuilder;
import com.renvano.tattoo.photo.editor.pickerview.ColorPickerView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Methods such as setActivity, getActivity, handler, permissionHelper, hasStoragePermission,
 * loadBannerAd and checkProcessAd are not declared here and are inherited.
 */
public class TextActivity extends LocalBaseActivity {
    ImageLoader imageLoader;
    /**
     * Created on the first showProgress(true) and reused by later calls; stays null until then.
     */
    ProgressDialogThread progressView;
    private ImageView applyButton;

    private TextView demoTextView;
    private FrameLayout textViewLayout;
    private LinearLayout addEditTextButton, fontFaceButton, fontColorButton, fontTextureButton, fontStyleButton;
    private LinearLayout fontFaceLayout, textureLayout;
    private ImageView closeFontFaceButton, closeTextureButton;
    /**
     * Holds whichever of the font-style or text-input dialogs was opened last, so
     * dismissCurrentDialog can close it before a new one is built.
     */
    private AlertDialog dialog;
    private ItemAdapter textureAdapter;
    /**
     * Assigned in the apply branch of clickListener right before saveTextImage, which writes to
     * it; it is null before the first apply.
     */
    File textFile;
    private String tag = this.getClass().getSimpleName();

    /**
     * File names found in the asset "Fonts" folder; onFontSelected prefixes each with "Fonts/" to
     * load it.
     */
    private ArrayList<String> fontNames=new ArrayList<String>();
    /**
     * Bundled texture entries first, then any from the cached metadata, in that order; duplicates
     * are kept.
     */
    private ArrayList<String> textureNames=new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
        setActivity(this);
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();


        // Must run before the texture adapter is built, because ItemAdapter receives imageLoader
        // in its constructor.
        initImageLoader();

        applyButton = findViewById(R.id.img_applay);
        applyButton.setOnClickListener(clickListener);

        textViewLayout = findViewById(R.id.frm_txt_view_layout);
        demoTextView = findViewById(R.id.txt_demo_view);

        addEditTextButton = findViewById(R.id.lay_main_add_edit_text);
        fontFaceButton = findViewById(R.id.lay_main_font_face);
        fontColorButton = findViewById(R.id.lay_main_font_color);
        fontTextureButton = findViewById(R.id.lay_main_font_texture);
        fontStyleButton = findViewById(R.id.lay_main_font_style);

        addEditTextButton.setOnClickListener(clickListener);
        fontFaceButton.setOnClickListener(clickListener);
        fontColorButton.setOnClickListener(clickListener);
        fontTextureButton.setOnClickListener(clickListener);
        fontStyleButton.setOnClickListener(clickListener);

        // If listing the folder throws, fontNames stays empty and the font panel shows no items.
        try {
            fontNames.clear();
            String fontAssetsFolderPath = "Fonts";
            String[] fileNames = getAssets().list(fontAssetsFolderPath);
            if (fileNames != null)
                Collections.addAll(fontNames, fileNames);
        } catch (IOException e) {
            e.printStackTrace();
        }
        closeFontFaceButton = findViewById(R.id.img_close_fontface);
        closeFontFaceButton.setOnClickListener(clickListener);
        fontFaceLayout = findViewById(R.id.layout_fontface);
        fontFaceLayout.setVisibility(View.GONE);

        RecyclerView fontListRecyclerView = findViewById(R.id.list_font_face);
        fontListRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        FontListAdapter fontListAdapter = new FontListAdapter(getActivity());
        fontListRecyclerView.setAdapter(fontListAdapter);
        // The font file name is read from the clicked view's tag, not from the position i.
        fontListAdapter.setOnItemClickListener((i, view) -> {
            onFontSelected(i, view);
        });
        fontListAdapter.setItems(fontNames);

        closeTextureButton = findViewById(R.id.img_close_texture);
        closeTextureButton.setOnClickListener(clickListener);
        textureLayout = findViewById(R.id.layout_texture);
        textureLayout.setVisibility(View.GONE);
        RecyclerView textureListRecyclerView = findViewById(R.id.list_texture);
        textureListRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        // imageLoader is set earlier in initImageLoader. If getInstance failed there, it is null
        // here and later in loadTexture.
        textureAdapter = new ItemAdapter(imageLoader);
        textureListRecyclerView.setAdapter(textureAdapter);
        textureAdapter.setOnItemClickListener((i, view) -> {
            onTextureSelected(i, view);
        });
        // Must come after textureAdapter is created, since loadTextures ends by calling
        // textureAdapter.setItems.
        loadTextures();

        // The online features load once here, and again in onlineSetupRunnable after request 222.
        if ((AppUtils.isOnline(getActivity()))) {
            loadBannerAd();
            checkProcessAd();
        }
    }

    /**
     * A null or empty tag is ignored. If the asset cannot be turned into a Typeface, the exception
     * is printed and the previous typeface stays on the preview.
     */
    private void onFontSelected(int i, View view) {
        String fileName = (String) view.getTag();
        if (fileName != null && fileName.length() != 0) {
            try {
                Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "Fonts/" + fileName);
                demoTextView.setTypeface(tf);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The view tag holds the texture URI or path handed straight to ImageLoader; an empty tag
     * starts no load.
     */
    private void onTextureSelected(int i, View view) {
        String fileName = (String) view.getTag();
        if (fileName != null && fileName.length() != 0) {
            loadTexture(fileName);
        }
    }

    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Passing false before any true call does nothing because progressView is still null. Failures
     * in either branch are logged and not rethrown.
     */
    private void showProgress(boolean show) {
        if (show) {
            try {
                if (progressView == null)
                    progressView = new ProgressDialogThread(getActivity());
                progressView.setBarColor(R.color.loader);
                progressView.run();
            } catch (Exception e) {
                try {
                    Logger.logException(e);
                } catch (Exception ex) {
                    Logger.logException(ex);
                }
            }
        } else {
            try {
                if (progressView != null) {
                    progressView.dismiss();
                }
            } catch (Exception e) {
                try {
                    Logger.logException(e);
                } catch (Exception ex) {
                    Logger.logException(ex);
                }

            }


        }
    }


    /**
     * Reads the whole asset into memory and decodes it with the charset named by
     * R.string.lbl_utf8. Returns null if the asset cannot be opened or read, which loadTextures
     * treats as "no bundled textures".
     */
    public String readAssetText(String path) {
        String text = null;
        try {
            // open the asset for reading
            InputStream is = getActivity().getAssets().open(path);
            // byte buffer into a string
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
            text = new String(buffer,getString(R.string.lbl_utf8));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return text;

    }
    /**
     * Builds textureNames from two sources and hands the combined list to the adapter once. A
     * device that is offline, or has no stored metadata, gets only the bundled entries.
     */
    private void loadTextures() {
        String response_texture = readAssetText("texture.json");
        if (response_texture != null && response_texture.length() > 0) {
            Logger.log(tag, "loadtexture response:" + response_texture);
            Type listType = new TypeToken<ArrayList<String>>() {
            }.getType();

            // texture.json is expected to be a JSON array of strings; a null or empty result adds
            // nothing.
            ArrayList<String> bundledTextures = new Gson().fromJson(response_texture, listType);
            if (bundledTextures != null && !bundledTextures.isEmpty()) {
                Logger.log(tag, "textureArrayList:" + bundledTextures.size());
                textureNames.addAll(bundledTextures);
            }
        }

        if (AppUtils.isOnline(getActivity())) {
            // The preference is read twice, once for the emptiness check and again for parsing.
            if ((AppUtils.getPreference(getActivity(), "meta_data", "").length()) != 0) {
                String response_meta_data = AppUtils.getPreference(getActivity(), "meta_data", "");
                Logger.log(tag, "meta_data:" + response_meta_data);
                try {
                    JSONObject jsonObject = new JSONObject(response_meta_data);
                    // The raw JSON is first checked for a non-null "texture" key, and only then is
                    // the full string mapped by Gson onto MetaDataCategory, whose textureDatas
                    // list is appended.
                    if (!jsonObject.isNull("texture")) {
                        Type metaDataType = new TypeToken<MetaDataCategory>() {
                        }.getType();

                        MetaDataCategory metaDataCategory = new Gson().fromJson(response_meta_data, metaDataType);

                        if (metaDataCategory != null && metaDataCategory.textureDatas != null && !metaDataCategory.textureDatas.isEmpty()) {
                            Logger.log(tag, "textureArrayList:" + metaDataCategory.textureDatas.size());
                            textureNames.addAll(metaDataCategory.textureDatas);
                        }
                    }
                } catch (JSONException e) {

                    e.printStackTrace();
                }


            }

        }

        // Called even when both sources were empty, so the adapter then receives an empty list.
        textureAdapter.setItems(textureNames);
    }

    /**
     * Loads asynchronously. The result arrives in the listener below, and only a successful load
     * changes the preview.
     */
    private void loadTexture(String file_path) {
        Logger.log(tag, "file_path:" + file_path);
        // Both cache entries for this URI are dropped first, so the image is fetched again instead
        // of being served from an earlier cached copy.
        DiskCacheUtils.removeFromCache(file_path, imageLoader.getDiskCache());
        MemoryCacheUtils.removeFromCache(file_path, imageLoader.getMemoryCache());
        imageLoader.loadImage(file_path, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                Logger.log(tag, "onLoadingStarted");
                // This call shows or hides the progress dialog. It is shown at
                // start and hidden on every terminal callback: failed, complete and cancelled.
                showProgress(true);

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                Logger.log(tag, "onLoadingFailed");
                showProgress(false);

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                Logger.log(tag, "Image Loaded");
                showProgress(false);
                applyBitmapShader(loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

                Logger.log(tag, "onLoadingCancelled");
                showProgress(false);

            }
        });
    }

    /**
     * The bitmap is tiled with REPEAT on both axes across the text glyphs. The paint holds one
     * shader, so this replaces any color set by applyTextGradient, and the last of texture or
     * color wins. A null bitmap leaves the paint unchanged.
     */
    private void applyBitmapShader(Bitmap loadedImage) {
        if (loadedImage != null) {
            try {
                BitmapShader shader;
                shader = new BitmapShader(loadedImage, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

                demoTextView.getPaint().setShader(shader);
                demoTextView.invalidate();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Both gradient stops use the same color, so the text is filled with that single color. The
     * shader form is used so it replaces a texture shader on the same paint.
     */
    public void applyTextGradient(int color1) {
        TextPaint paint;

        try {
            paint = demoTextView.getPaint();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // startY = 42 × 1.5 = 63 and endY = 42 × 2 = 84. With CLAMP and identical stops, text
        // above 63 or below 84 gets the same color as inside the band.
        float startY = 42 * 1.5f;
        float endY = 42 * 2;

        try {
            Shader textShader = new LinearGradient(0, startY, 0, endY,
                    new int[]{color1, color1}, new float[]{0, 1}, Shader.TileMode.CLAMP);
            paint.setShader(textShader);
            // A stroke width affects drawing only if the paint's style includes stroking.
            demoTextView.getPaint().setStrokeWidth(5);
            demoTextView.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every returning activity closes the progress view and the permission helper's dialog first,
     * whatever the request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        try {
            showProgress(false);
            permissionHelper.dismissDialog();
        } catch (Exception e) {
            Logger.logException(e);
        }


        // Removing before posting collapses several results within one second into a single
        // delayed run of onlineSetupRunnable.
        if (requestCode == 222) {
            handler.removeCallbacks(onlineSetupRunnable);
            handler.postDelayed(onlineSetupRunnable, 1000);
        }

    }

    /**
     * Repeats the online setup from onCreate after request code 222 returns, but only if the
     * device is online at that moment.
     */
    Runnable onlineSetupRunnable = new Runnable() {
        @Override
        public void run() {
            // Clears any other pending copy of itself, so a queued duplicate does not run the ad
            // setup twice.
            handler.removeCallbacks(onlineSetupRunnable);
            if ((AppUtils.isOnline(getActivity()))) {
                loadBannerAd();
                checkProcessAd();
            }
        }
    };

    @Override
    public void onDestroy() {
        // Stops a pending online setup from running after the activity is destroyed.
        handler.removeCallbacks(onlineSetupRunnable);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back closes the font panel first, then the texture panel. Only when neither is visible
        // does it finish with RESULT_CANCELED.
        if (fontFaceLayout.getVisibility() == View.VISIBLE) {
            fontFaceLayout.setVisibility(View.GONE);
        } else if (textureLayout.getVisibility() == View.VISIBLE) {
            textureLayout.setVisibility(View.GONE);
        } else {
            setResult(RESULT_CANCELED);
            super.onBackPressed();
        }
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean show_dialog = false;
            // Without storage permission the click only requests it and is dropped, so the user
            // must tap again after granting.
            if (!hasStoragePermission()) {
                show_dialog = true;
                requestStoragePermission(AppConstants.STORAGE_PERMISSION);
            }
            if (show_dialog)
                return;
            if (v == applyButton) {
                try {
                    // The same file name is used on each apply, so a later apply overwrites the
                    // earlier image.
                    textFile = new File(getFilesDir(), "Text_1.png");
                    Intent intent = new Intent();
                    // saveTextImage runs before setResult and finish. If it throws, the catch
                    // below keeps the activity open with no result set.
                    intent.putExtra("text_path", saveTextImage());
                    setResult(RESULT_OK, intent);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (v == addEditTextButton) {
                // null closes both panels before the dialog opens; passing a panel instead keeps
                // that one and closes the other.
                hideAllViews(null);
                showTextInputDialog(demoTextView.getText().toString());
            } else if (v == fontFaceButton) {
                hideAllViews(fontFaceLayout);
                fontFaceLayout.setVisibility(View.VISIBLE);
            } else if (v == closeFontFaceButton) {
                if (fontFaceLayout.getVisibility() == View.VISIBLE) {
                    fontFaceLayout.setVisibility(View.GONE);
                }
            } else if (v == fontColorButton) {
                hideAllViews(null);
                showColorPicker();
            } else if (v == fontTextureButton) {
                hideAllViews(textureLayout);
                textureLayout.setVisibility(View.VISIBLE);
            } else if (v == closeTextureButton) {
                if (textureLayout.getVisibility() == View.VISIBLE) {
                    textureLayout.setVisibility(View.GONE);
                }
            } else if (v == fontStyleButton) {
                hideAllViews(null);
                showFontStyleDialog();
            }
        }
    };

    /**
     * The color the picker opens with; onColorPicked replaces it, so the next picker starts from
     * the last confirmed color.
     */
    private int textColor = 0x80FFA86F;

    /**
     * Only the positive button changes the text, through onColorPicked; the negative button just
     * closes the picker.
     */
    private void showColorPicker() {
        try {
            ColorPickerBuilder
                    .with(getActivity())
                    .setTitle(R.string.title_choose_color)
                    .initialColor(textColor)
                    .wheelType(ColorPickerView.PickerStyle.FLOWER)
                    .density(12)
                    .setOnColorSelectedListener(color -> {
                        doNothing(color);
                    })
                    .setPositiveButton(R.string.btn_ok, (dialogInterface, color1, allColors) -> {
                        onColorPicked(dialogInterface, color1, allColors);
                    })
                    .setNegativeButton(R.string.btn_cancel, (dialogInterface, i) -> {
                        dismissDialog(dialogInterface, i);
                    })
                    .build()
                    .show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // live color changes are ignored; only the confirmed color is applied
    private static void doNothing(int color) {
    }

    /**
     * Dismisses the picker, stores the color for the next opening and applies it as a solid
     * shader, replacing any texture.
     */
    private void onColorPicked(DialogInterface dialogInterface, int color, Integer[] integers) {
        dialogInterface.dismiss();
        textColor = color;
        Logger.log("check", "in textcolor text" + textColor);
        try {
            applyTextGradient(textColor);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private static void dismissDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    /**
     * Safe to call when no dialog exists; after it runs, the field is null until the next dialog
     * is created.
     */
    private void dismissCurrentDialog() {
        try {
            if (dialog != null) {
                if (dialog.isShowing())
                    dialog.dismiss();
                dialog.cancel();
                dialog = null;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Picking an item calls applyFontStyle with the list index and closes the list dialog; the
     * dialog can also be cancelled with back or an outside tap.
     */
    private void showFontStyleDialog() {
        try {
            dismissCurrentDialog();
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(AppUtils.getThemeContext(getActivity()));
            dialogBuilder.setTitle(R.string.title_font_style);
            dialogBuilder.setCancelable(true);
            dialogBuilder.setItems(R.array.FontStyle, (dialogInterface, i) -> {
                applyFontStyle(dialogInterface, i);
            });
            dialog = dialogBuilder.create();
            dialog.show();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Index 1 → bold, 2 → italic, 3 → bold italic; 0 and any other index reset to normal. Styles
     * are applied on top of the current typeface, so a font chosen earlier is kept.
     */
    private void applyFontStyle(DialogInterface dialogInterface, int i) {
        if (i == 3) {
            demoTextView.setTypeface(demoTextView.getTypeface(), Typeface.BOLD_ITALIC);
            demoTextView.invalidate();
        } else if (i == 2) {
            demoTextView.setTypeface(demoTextView.getTypeface(), Typeface.ITALIC);
            demoTextView.invalidate();
        } else if (i == 1) {
            demoTextView.setTypeface(demoTextView.getTypeface(), Typeface.BOLD);
            demoTextView.invalidate();
        } else {
            // The current typeface may itself be bold or italic, so its normal face is taken.
            demoTextView.setTypeface(Typeface.create(demoTextView.getTypeface(), Typeface.NORMAL), Typeface.NORMAL);
            demoTextView.invalidate();
        }
    }

    /**
     * Enables the drawing cache, lays the frame out at its measured size from the origin, and
     * compresses the cached bitmap as PNG into textFile.
     */
    private String saveTextImage() {
        textViewLayout.setDrawingCacheEnabled(true);
        // Uses the sizes from the last measure pass, so the saved image matches what was measured
        // on screen.
        textViewLayout.layout(0, 0, textViewLayout.getMeasuredWidth(), textViewLayout.getMeasuredHeight());
        Bitmap bitmap = textViewLayout.getDrawingCache(true);
        try (FileOutputStream out = new FileOutputStream(textFile)) {
            // The PNG is written with quality 100. An IOException is only logged, and the path is
            // still returned, so the caller can receive a path to a file that was not written.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Logger.logException(e);
        }
        AppUtils.scanFile(getActivity(), textFile);
        Logger.log(tag, "text_path:" + textFile.getAbsolutePath());
        return textFile.getAbsolutePath();

    }

    /**
     * With a panel passed in, every other panel is hidden and that one is left as is. For example,
     * hideAllViews(fontFaceLayout) closes only the texture panel. With null, both are hidden.
     */
    public void hideAllViews(View exceptLayout) {
        if (exceptLayout != null) {
            // hide fontlist
            if (exceptLayout != fontFaceLayout) {
                if (fontFaceLayout.getVisibility() == View.VISIBLE) {
                    fontFaceLayout.setVisibility(View.GONE);
                }
            }
            // hide tetxure
            if (exceptLayout != textureLayout) {
                if (textureLayout.getVisibility() == View.VISIBLE) {
                    textureLayout.setVisibility(View.GONE);
                }
            }
        } else {
            // hide fontface list
            if (fontFaceLayout.getVisibility() == View.VISIBLE) {
                fontFaceLayout.setVisibility(View.GONE);
            }
            // hide tetxure
            if (textureLayout.getVisibility() == View.VISIBLE) {
                textureLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The edit field is prefilled with the current preview text through append, which leaves the
     * cursor at the end.
     */
    private void showTextInputDialog(String text) {
        try {
            dismissCurrentDialog();
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(AppUtils.getThemeContext(getActivity()));
            dialogBuilder.setTitle(R.string.title_enter_text);
            // Not cancelable, so back and outside taps do nothing, and the dialog closes only
            // through its OK or Cancel button.
            dialogBuilder.setCancelable(false);
            View view = getLayoutInflater().inflate(R.layout.dialog_edit_comment, null);
            dialogBuilder.setView(view);
            EditText editText = view.findViewById(R.id.edt_comment);
            editText.append(text);
            dialogBuilder.setPositiveButton(R.string.btn_ok, (dialogInterface1, i) -> {
                onTextConfirmed(editText, dialogInterface1, i);
            });
            dialogBuilder.setNegativeButton(R.string.btn_cancel, (dialogInterface, i) -> {
                onTextCancelled(dialogInterface, i);
            });

            dialog = dialogBuilder.create();
            dialog.show();
            // getButton returns the buttons only once the dialog has been shown, so the colors are
            // set after show().
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.bg_theme_system));
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.txt_light_gray));
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Reads the field when OK is pressed; empty text is accepted and clears the preview.
     */
    private void onTextConfirmed(EditText editText, DialogInterface dialogInterface, int i) {
        try {
            if (dialogInterface != null)
                dialogInterface.dismiss();
            String text = editText.getText().toString();
            try {
                demoTextView.setText(text);
            } catch (Exception e) {
                Logger.logException(e);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Closes the dialog and leaves the preview text unchanged.
     */
    private static void onTextCancelled(DialogInterface dialogInterface, int i) {
        if (dialogInterface != null)
            try {
                dialogInterface.dismiss();
            } catch (Exception e) {
                Logger.logException(e);
            }
    }
}
