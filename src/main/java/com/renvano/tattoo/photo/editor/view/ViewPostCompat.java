package com.renvano.tattoo.photo.editor.view;

import android.annotation.TargetApi;
import android.view.View;

public class ViewPostCompat {

    /**
     * Runs the runnable on the view's next animation frame (API 16 and above; ViewUtils checks).
     */
    @TargetApi(16)
    public static void postOnAnimation(View view, Runnable runnable) {
        view.postOnAnimation(runnable);
    }
}
