/*
 * Keeps all placement in one matrix from bitmap to view coordinates. placeBitmap sets it once, a
 * drag adds translations, and the bottom-right handle adds scale and rotation about the mapped
 * centre. Hit tests run both ways: corners are mapped forward for the handles, and the touch is
 * mapped back through the inverse for the body. A touch down picks one mode, which steers the
 * later moves until up or cancel; the listener's onEdit decides whether edit begins.
 */
package com.renvano.tattoo.photo.editor.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * One sticker on the editor's canvas. The view fills its container and draws its bitmap through
 * a matrix. In edit it shows a frame, a delete handle (top left) and a scale/rotate handle
 * (bottom right). Touches outside the bitmap and its handles are not taken, so the view below
 * gets them.
 */
public class StickerView extends View {

    public interface StickerOperationListener {
        void onDeleteClick();

        void onEdit(StickerView stickerView);
    }

    /**
     * The gesture the current touch began; NONE also means the view did not take the touch.
     */
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int SCALE_ROTATE = 2;
    private static final int DELETE = 3;

    private Bitmap bitmap;
    private final Matrix matrix = new Matrix();
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 12 dp in pixels; the frame and handle strokes are sized from it.
     */
    private final float handleRadius;
    private boolean inEdit;
    /**
     * Stays true after the first fit, so later size changes leave the user's moves alone;
     * setBitmap clears it.
     */
    private boolean placed;
    private int mode = NONE;
    private float lastX;
    private float lastY;
    private StickerOperationListener operationListener;

    public StickerView(Context context) {
        super(context);
        handleRadius = 12 * context.getResources().getDisplayMetrics().density;
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(handleRadius / 6);
        handlePaint.setStrokeWidth(handleRadius / 5);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        placed = false;
        placeBitmap();
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(StickerOperationListener operationListener) {
        this.operationListener = operationListener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        placeBitmap();
    }

    /**
     * The first placement fits the bitmap into half of the view and centres it.
     */
    private void placeBitmap() {
        // Until the view has a size, the fit waits for onSizeChanged.
        if (placed || bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // For a 1000 x 800 view and a 400 x 200 bitmap, scale is min(1.25, 2) = 1.25, giving 500 x
        // 250 moved to (250, 275).
        float scale = Math.min(getWidth() / 2f / bitmap.getWidth(), getHeight() / 2f / bitmap.getHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2, (getHeight() - bitmap.getHeight() * scale) / 2);
        placed = true;
    }

    // Corners in view coordinates: top left, top right, bottom right, bottom left.
    private float[] corners() {
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        float[] points = {0, 0, w, 0, w, h, 0, h};
        // Mapping through the matrix includes rotation, so the frame and handles follow the
        // sticker's turn.
        matrix.mapPoints(points);
        return points;
    }

    private float[] centre() {
        float[] point = {bitmap.getWidth() / 2f, bitmap.getHeight() / 2f};
        matrix.mapPoints(point);
        return point;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        if (inEdit) {
            float[] c = corners();
            for (int i = 0; i < 8; i += 2) {
                // The modulo wraps the last edge from the bottom left back to the top left.
                canvas.drawLine(c[i], c[i + 1], c[(i + 2) % 8], c[(i + 3) % 8], framePaint);
            }
            drawHandle(canvas, c[0], c[1], Color.RED);
            drawHandle(canvas, c[4], c[5], Color.BLUE);
        }
    }

    private void drawHandle(Canvas canvas, float x, float y, int color) {
        handlePaint.setColor(color);
        canvas.drawCircle(x, y, handleRadius, handlePaint);
        handlePaint.setColor(Color.WHITE);
        float d = handleRadius / 2;
        // The red delete handle gets a cross and the blue one a dot; the colour decides which.
        if (color == Color.RED) {
            canvas.drawLine(x - d, y - d, x + d, y + d, handlePaint);
            canvas.drawLine(x - d, y + d, x + d, y - d, handlePaint);
        } else {
            canvas.drawCircle(x, y, d / 2, handlePaint);
        }
    }

    private boolean isNear(float x, float y, float px, float py) {
        // The reach is 1.5 times the handle radius, 18 dp, which is larger than the drawn handle.
        return Math.hypot(x - px, y - py) <= handleRadius * 1.5f;
    }

    private boolean isOnBitmap(float x, float y) {
        Matrix inverse = new Matrix();
        // A matrix that can't be inverted, such as one with zero scale, can't be hit.
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0 && point[0] <= bitmap.getWidth() && point[1] <= bitmap.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] c = corners();
                // The delete handle is tested before the scale handle, and both before the body;
                // handles count only in edit.
                if (inEdit && isNear(x, y, c[0], c[1])) {
                    mode = DELETE;
                } else if (inEdit && isNear(x, y, c[4], c[5])) {
                    mode = SCALE_ROTATE;
                } else if (isOnBitmap(x, y)) {
                    mode = DRAG;
                    if (!inEdit && operationListener != null) {
                        // A touch on a sticker not in edit asks the listener to edit it and starts
                        // a drag at once.
                        operationListener.onEdit(this);
                    }
                } else {
                    mode = NONE;
                    // Returning false on down gives the whole gesture to the views below.
                    return false;
                }
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    matrix.postTranslate(x - lastX, y - lastY);
                } else if (mode == SCALE_ROTATE) {
                    scaleAndRotate(x, y);
                }
                // The last point moves on even when scaleAndRotate skips, so the next move
                // measures from here.
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // Delete fires only if the finger lifts still near the delete corner, so sliding
                // off cancels it.
                if (mode == DELETE && operationListener != null && isNear(x, y, corners()[0], corners()[1])) {
                    operationListener.onDeleteClick();
                }
                mode = NONE;
                return true;
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                return true;
        }
        // Other actions, such as a second finger, are taken only while a gesture is running.
        return mode != NONE;
    }

    /**
     * The handle's distance from the centre scales the sticker and its turn about the centre
     * rotates it. A sticker is not shrunk below the handle's size.
     */
    private void scaleAndRotate(float x, float y) {
        float[] centre = centre();
        float lastDx = lastX - centre[0];
        float lastDy = lastY - centre[1];
        float dx = x - centre[0];
        float dy = y - centre[1];
        float lastDistance = (float) Math.hypot(lastDx, lastDy);
        float distance = (float) Math.hypot(dx, dy);
        // A zero lastDistance would divide by zero; the distance check stops the shrinking once
        // the handle comes within 24 dp of the centre.
        if (lastDistance == 0 || distance < handleRadius * 2) {
            return;
        }
        float scale = distance / lastDistance;
        // With the last point at (100, 0) from the centre and the new one at (0, 150), scale is
        // 1.5 and the angle is 90 degrees. A jump across the 180-degree line gives a value like
        // -350, which is the same turn as 10.
        float angle = (float) Math.toDegrees(Math.atan2(dy, dx) - Math.atan2(lastDy, lastDx));
        matrix.postScale(scale, scale, centre[0], centre[1]);
        matrix.postRotate(angle, centre[0], centre[1]);
    }
}
