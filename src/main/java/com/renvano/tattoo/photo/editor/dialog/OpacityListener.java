/*
 * Receives OpacityDialog's rendered bitmap on save, plus an onCancel notification.
 */
package com.renvano.tattoo.photo.editor.dialog;

import android.graphics.Bitmap;

public interface OpacityListener {
    void onSave(Bitmap bitmap);

    void onCancel();
}
