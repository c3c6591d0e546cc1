/*
 * Decodes picked pictures at a size the screen can show, through one shared BitmapLoader from
 * getInstance. loadBitmap reads only the picture's bounds first, picks a power-of-two sample size
 * from them, then decodes for real; any exception is logged and gives null.
 */
package com.renvano.tattoo.photo.editor.adconfig;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

public class BitmapLoader {

    private static final String logTag = "BitmapLoader";

    private static BitmapLoader instance;

    /**
     * Synchronized so that two threads calling it for the first time at once still share one
     * instance.
     */
    public static synchronized BitmapLoader getInstance() {
        if (instance == null) {
            instance = new BitmapLoader();
        }
        return instance;
    }

    /**
     * Decodes the picture at path, halved until it fits the screen. A "png" keeps its alpha; other
     * formats decode without it. Null when the file can't be decoded.
     */
    public Bitmap loadBitmap(Context context, String path, String format) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            // A file the decoder can't read leaves the bounds at zero or below, so loading stops
            // here before the size loop.
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                Logger.debug(logTag, "not an image: " + path);
                return null;
            }
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            int sampleSize = 1;
            // Doubles until both sides fit; for example, 4000 x 3000 on a 1080 x 1920 screen tries
            // 1 and 2, then stops at 4 with 1000 x 750.
            while (options.outWidth / sampleSize > metrics.widthPixels || options.outHeight / sampleSize > metrics.heightPixels) {
                sampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            // RGB_565 takes two bytes per pixel instead of four but keeps no alpha.
            options.inPreferredConfig = "png".equalsIgnoreCase(format) ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
            return BitmapFactory.decodeFile(path, options);
        } catch (Exception e) {
            Logger.logException(e);
        }
        return null;
    }
}
