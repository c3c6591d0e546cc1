/*
 * Turns an ImageView into a zoomable, draggable picture: the constructor switches it to matrix
 * scaling and takes over its touch and layout events. update builds the base matrix, while drags
 * and the pinch detector change the touch matrix. Every change ends in applyMatrix, which corrects
 * the touch matrix at the view edges and sets base followed by touch on the view. Call update
 * after setting a new drawable; size changes refit by themselves through onLayoutChange.
 */
package com.renvano.tattoo.photo.editor.view;

import android.annotation.SuppressLint;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Pinch-zoom and drag for an ImageView. The image is first fitted to the view by the chosen scale
 * type (the base matrix); the user's zoom and pan (the touch matrix) come on top of it. The image
 * never gets smaller than its fitted size and never leaves a gap it could cover.
 */
public class ScaleImageHelper implements View.OnTouchListener, View.OnLayoutChangeListener {

    private static final float MAX_SCALE = 4.0f;

    private final ImageView imageView;
    private final Matrix baseMatrix = new Matrix();
    /**
     * Zoom and pan in view coordinates, applied after the base; applyMatrix also stores its edge
     * corrections here.
     */
    private final Matrix touchMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
    private float lastX;
    private float lastY;
    /**
     * Set to -1 after a finger lifts, so the next move only records a new start instead of
     * jumping.
     */
    private int lastPointerCount;

    @SuppressLint("ClickableViewAccessibility")
    public ScaleImageHelper(ImageView imageView) {
        this.imageView = imageView;
        // Without the MATRIX scale type the view ignores setImageMatrix.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);
        scaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is relative to the previous scale event, so zoom multiplies it onto
                // the current scale.
                zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
        update();
    }

    /**
     * Fits the current drawable again; call it after a new image is set.
     */
    public void update() {
        Drawable drawable = imageView.getDrawable();
        int viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        int viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        baseMatrix.reset();
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0 && viewWidth > 0 && viewHeight > 0) {
            float width = drawable.getIntrinsicWidth();
            float height = drawable.getIntrinsicHeight();
            // Example: a 200x100 image in a 1000x500 area gives fit 5; CENTER_CROP takes the
            // larger ratio, so one side overflows; CENTER_INSIDE keeps min(1, 5) = 1.
            float fit = Math.min(viewWidth / width, viewHeight / height);
            float scale;
            if (scaleType == ImageView.ScaleType.CENTER) {
                scale = 1.0f;
            } else if (scaleType == ImageView.ScaleType.CENTER_CROP) {
                scale = Math.max(viewWidth / width, viewHeight / height);
            } else if (scaleType == ImageView.ScaleType.CENTER_INSIDE) {
                scale = Math.min(1.0f, fit);
            } else {
                scale = fit;
            }
            baseMatrix.setScale(scale, scale);
            // At scale 1 that image moves by (400, 200), which centres it.
            baseMatrix.postTranslate((viewWidth - width * scale) / 2, (viewHeight - height * scale) / 2);
        }
        // Zoom and pan survive a refit; applyMatrix re-clamps them against the new base.
        applyMatrix();
    }

    public void resetScale() {
        touchMatrix.reset();
        applyMatrix();
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            update();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (imageView.getDrawable() == null) {
            // Left unconsumed, so without an image the touches reach the view's own handling.
            return false;
        }
        scaleDetector.onTouchEvent(event);
        // The drag follows the average of the fingers, restarted whenever their number changes.
        float x = 0;
        float y = 0;
        int count = event.getPointerCount();
        for (int i = 0; i < count; i++) {
            x += event.getX(i);
            y += event.getY(i);
        }
        x /= count;
        y /= count;
        int action = event.getActionMasked();
        // Pans only between events with the same finger count: if both of two fingers move 10 to
        // the right, their average and the image move 10.
        if (action == MotionEvent.ACTION_MOVE && count == lastPointerCount) {
            touchMatrix.postTranslate(x - lastX, y - lastY);
            applyMatrix();
        }
        lastX = x;
        lastY = y;
        // A lifting finger is still counted in its own event, so the next average would jump; -1
        // makes the next move skip the pan.
        lastPointerCount = action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_UP ? -1 : count;
        return true;
    }

    private float currentScale() {
        float[] values = new float[9];
        touchMatrix.getValues(values);
        // The touch scale is uniform, starts at 1 and is kept at least 1 by zoom, so zoom never
        // divides by zero.
        return (float) Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]);
    }

    private void zoom(float factor, float focusX, float focusY) {
        float scale = currentScale();
        // At scale 3.5 a factor of 1.5 asks for 5.25, which is clamped to 4, so the matrix is
        // scaled by 4/3.5 ≈ 1.14 about the fingers' focus.
        float target = Math.max(1.0f, Math.min(MAX_SCALE, scale * factor));
        touchMatrix.postScale(target / scale, target / scale, focusX, focusY);
        applyMatrix();
    }

    // Keeps the image inside the view: centred on an axis where it is smaller, edge to edge otherwise.
    private void applyMatrix() {
        Drawable drawable = imageView.getDrawable();
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawMatrix.set(baseMatrix);
            drawMatrix.postConcat(touchMatrix);
            drawMatrix.mapRect(rect);
            float width = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
            float height = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
            // Stored in touchMatrix so that later drags start from the corrected position.
            touchMatrix.postTranslate(shift(rect.left, rect.right, width), shift(rect.top, rect.bottom, height));
        }
        // Rebuilt because the correction changed touchMatrix.
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(touchMatrix);
        imageView.setImageMatrix(drawMatrix);
    }

    private static float shift(float start, float end, float size) {
        if (end - start <= size) {
            // The image fits on this axis, so it is centred: start 100, end 300 and size 1000 give
            // 300, which moves it to 400..600.
            return (size - end - start) / 2;
        }
        if (start > 0) {
            return -start;
        }
        // The image is larger than the view but leaves a gap at the end: start -500, end 700 and
        // size 800 shift it by 100.
        return end < size ? size - end : 0;
    }
}
