/*
 * Posts a runnable to a view, tied to the next animation step on newer platforms.
 */
package com.renvano.tattoo.photo.editor.view;

import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.view.View;

public class ViewUtils {

    public static void postRunnable(View v, Runnable runnable) {
        if (Build.VERSION.SDK_INT >= 16) {
            ViewCompat.postOnAnimation(v, runnable);
        } else {
            // Below API 16 it falls back to a plain 16 ms delay.
            v.postDelayed(runnable, 16);
        }
    }

}
