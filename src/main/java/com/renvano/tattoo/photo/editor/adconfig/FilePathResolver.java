/*
 * Turns a picked Uri into a file path for code that loads from files. getPath returns the Uri's
 * own path for any non-content Uri. For content it asks the content resolver for the media store's
 * file path, and only when that is missing or empty does it copy the bytes into the cache folder.
 * Each helper logs its own failure and returns null.
 */
package com.renvano.tattoo.photo.editor.adconfig;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FilePathResolver {

    private static final String logTag = "FilePathResolver";

    /**
     * A file path for a picked or captured picture: a file:// Uri's own path; for content:// the
     * media store's file path, or else a copy of the content in the cache folder. Null when
     * neither works.
     */
    public static String getPath(Context context, Uri uri) {
        // Every scheme other than content, not only file, comes back as the Uri's path.
        if (!ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        String path = queryDataColumn(context, uri);
        if (path == null || path.length() == 0) {
            path = copyToCache(context, uri);
        }
        return path;
    }

    private static String queryDataColumn(Context context, Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        // Try-with-resources closes the cursor on every path; a null cursor skips the block and
        // ends in null.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                // getColumnIndex gives -1 when the provider has no such column.
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return null;
    }

    private static String copyToCache(Context context, Uri uri) {
        // The millisecond timestamp keeps copies apart; the .jpg suffix is fixed, whatever the
        // content is.
        File file = new File(context.getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            Logger.debug(logTag, "copied " + uri + " to " + file.getAbsolutePath());
            return file.getAbsolutePath();
        } catch (Exception e) {
            Logger.logException(e);
            // A failed copy removes the partial file, so no half-written picture stays in the
            // cache.
            file.delete();
        }
        return null;
    }
}
