package com.renvano.tattoo.photo.editor.eraser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

public class BitmapUtils {

    /**
     * Decodes the file at path, sampled down by powers of two while it is larger than the screen.
     */
    public static Bitmap decodeFile(String path, Context context) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int sampleSize = 1;
        // Halves only while both sides would still be at least the screen's, so sampling never
        // goes below the screen size. For example, 4000x3000 on 1080x1920 stays at 1 because 1500
        // < 1920.
        while (options.outWidth / (sampleSize * 2) >= metrics.widthPixels && options.outHeight / (sampleSize * 2) >= metrics.heightPixels) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Scales the bitmap to the largest size that fits inside width x height, keeping its aspect.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        // Non-positive bounds return the input unchanged instead of dividing by them.
        if (width <= 0 || height <= 0) {
            return bitmap;
        }
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        // At least one pixel a side, since createScaledBitmap rejects zero.
        int scaledWidth = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int scaledHeight = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
    }
}
