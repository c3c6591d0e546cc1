/*
 * Loads the picture named by the "image_uri" extra into a crop view; apply writes the crop as a
 * PNG under the app's files directory and finishes with its path. Without the extra the screen
 * closes at once. Any load or save failure is only logged and leaves the screen open. The OK
 * result is set inside the callback given to processDirectAd, so nothing is returned until that
 * callback runs.
 */
package com.syneno.tattoodesigns;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.edmodo.cropper.CropImageView;
import com.renvano.tattoo.photo.editor.R;
import com.renvano.tattoo.photo.editor.adconfig.AppUtils;
import com.renvano.tattoo.photo.editor.adconfig.BitmapLoader;
import com.renvano.tattoo.photo.editor.adconfig.Logger;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Crops the photo at "image_uri"; apply returns the cropped PNG's path as "cropp_path".
 */
public class CropActivity extends LocalBaseActivity {
    private String logTag = getClass().getSimpleName();
    private CropImageView cropImageView;
    private String imageUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        setActivity(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // Without an "image_uri" extra there is nothing to crop.
        if (getIntent() == null || getIntent().getExtras() == null || !getIntent().getExtras().containsKey("image_uri")) {
            finish();
            return;
        }
        imageUri = getIntent().getExtras().getString("image_uri");
        bindViews();
        if (AppUtils.isOnline(getActivity())) {
            loadBannerAd();
            checkProcessAd();
        }
    }

    private void bindViews() {
        cropImageView = findViewById(R.id.crop_image_view);
        findViewById(R.id.btn_crop_apply).setOnClickListener(v -> applyCrop());
        try {
            Bitmap bitmap = BitmapLoader.getInstance().loadBitmap(getActivity(), imageUri, "png");
            // A null bitmap leaves the crop view empty, but the apply button stays wired.
            if (bitmap != null) {
                cropImageView.setImageBitmap(bitmap);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private void applyCrop() {
        try {
            Bitmap cropped = cropImageView.getCroppedImage();
            // The millisecond timestamp keeps successive crops from overwriting each other's
            // files.
            File croppedFile = new File(getFilesDir(), "cropped_" + System.currentTimeMillis() + ".png");
            // The stream is closed even if compress throws; PNG is lossless, so the quality of 100
            // has no effect.
            try (FileOutputStream out = new FileOutputStream(croppedFile)) {
                cropped.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            String croppPath = croppedFile.getAbsolutePath();
            Logger.debug(logTag, "cropp_path:" + croppPath);
            processDirectAd(() -> finishWithPath(croppPath));
        } catch (Exception e) {
            // On failure no result is set and the screen stays open.
            Logger.logException(e);
        }
    }

    private void finishWithPath(String croppPath) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("cropp_path", croppPath);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // The cancel is set explicitly so the caller can tell a back press from a finished crop.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }
}
