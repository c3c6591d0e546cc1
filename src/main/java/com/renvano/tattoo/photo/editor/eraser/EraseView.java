/*
 * Keeps two bitmaps: the untouched original and a mutable working copy that the view shows and
 * getFinalBitmap returns. Strokes draw straight into the working copy as the finger moves. Each
 * finished stroke is stored with its mode and image-space radius in a list whose first doneStrokes
 * entries are applied. A new stroke drops the entries past doneStrokes. Scale, radius and offset
 * come in through setters and are read on each touch.
 */
package com.renvano.tattoo.photo.editor.eraser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Shows a working copy of the image. In manual mode a finger clears (101) or paints the original
 * pixels back (102) in a circle of the set radius at the set offset above the finger. Each stroke
 * is kept, so undo and redo rebuild the copy from the original and the strokes still done.
 */
public class EraseView extends ImageView {

    /**
     * Zero turns touch off so that events fall through to the parent; 102 restores, and any other
     * value erases.
     */
    private static final int MODE_ZOOM = 0;
    private static final int MODE_RESTORE = 102;

    public interface UndoRedoListener {
        void onUndoAvailable(boolean isAvailable);

        void onRedoAvailable(boolean isAvailable);
    }

    /**
     * Holds what a replay needs to draw the stroke exactly: its mode and radius at that time, the
     * first touch point, and the path of the later points.
     */
    private static class Stroke {
        final Path path = new Path();
        final int mode;
        final float radius;
        final float startX;
        final float startY;

        Stroke(int mode, float radius, float x, float y) {
            this.mode = mode;
            this.radius = radius;
            startX = x;
            startY = y;
            path.moveTo(x, y);
        }
    }

    private Bitmap original;
    private Bitmap working;
    private Canvas workingCanvas;
    private final Paint erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint restorePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ArrayList<Stroke> strokes = new ArrayList<>();
    private int doneStrokes;
    private Stroke currentStroke;
    private float lastX;
    private float lastY;
    private int eraseMode = MODE_ZOOM;
    private boolean manualErase;
    private int offsetErase;
    private int radius = 30;
    private float scale = 1.0f;
    private UndoRedoListener undoRedoListener;

    public EraseView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        // CLEAR makes the covered pixels transparent. SRC, with the original as its shader (set in
        // setImageBitmap), copies the original's pixels at the same spot, since both bitmaps share
        // size and origin.
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        restorePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        for (Paint paint : new Paint[]{erasePaint, restorePaint}) {
            // Round caps and joins make a thick path look like a chain of circles that matches the
            // circle drawn at the start.
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
        }
        pointerPaint.setStyle(Paint.Style.STROKE);
        pointerPaint.setColor(Color.RED);
        pointerPaint.setStrokeWidth(2);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        original = bitmap;
        // A mutable ARGB_8888 copy is needed to draw on and to keep alpha, and it leaves the
        // original unchanged for restoring and undo.
        working = bitmap == null ? null : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        workingCanvas = null;
        if (bitmap != null) {
            // One image pixel is one view pixel, so touches land on the pixels under them.
            working.setDensity(Bitmap.DENSITY_NONE);
            workingCanvas = new Canvas(working);
            restorePaint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        }
        strokes.clear();
        doneStrokes = 0;
        super.setImageBitmap(working);
        notifyUndoRedo();
    }

    public void setEraseMode(int eraseMode) {
        this.eraseMode = eraseMode;
    }

    public int getEraseMode() {
        return eraseMode;
    }

    public void setManualErase(boolean manualErase) {
        this.manualErase = manualErase;
    }

    public void setOffsetErase(int offsetErase) {
        this.offsetErase = offsetErase;
    }

    public int getOffsetErase() {
        return offsetErase;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    /**
     * The parent's zoom: radius and offset are screen sizes, so they shrink by it on the image.
     */
    public void setScale(float scale) {
        // Zero or negative falls back to 1, so the divisions in onTouchEvent stay finite and
        // positive.
        this.scale = scale > 0 ? scale : 1.0f;
    }

    public void setUndoRedoListener(UndoRedoListener undoRedoListener) {
        this.undoRedoListener = undoRedoListener;
        notifyUndoRedo();
    }

    public Bitmap getFinalBitmap() {
        return working;
    }

    public void undo() {
        if (doneStrokes > 0) {
            doneStrokes--;
            // An erase can't be taken back by itself, so the copy is rebuilt from the original.
            redrawStrokes();
        }
    }

    public void redo() {
        if (doneStrokes < strokes.size()) {
            // Strokes apply in order, so the next one can go on top of the current state without a
            // rebuild.
            drawStroke(strokes.get(doneStrokes++));
            invalidate();
            notifyUndoRedo();
        }
    }

    private void redrawStrokes() {
        // Clearing first makes the copy match the original exactly, including its transparent
        // areas, because drawBitmap with no paint blends over what is already there.
        workingCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        workingCanvas.drawBitmap(original, 0, 0, null);
        for (int i = 0; i < doneStrokes; i++) {
            drawStroke(strokes.get(i));
        }
        invalidate();
        notifyUndoRedo();
    }

    private Paint strokePaint(Stroke stroke, Paint.Style style) {
        // Both paints are shared, so style and width are set on every call, and the result must be
        // used before the next call.
        Paint paint = stroke.mode == MODE_RESTORE ? restorePaint : erasePaint;
        paint.setStyle(style);
        paint.setStrokeWidth(stroke.radius * 2);
        return paint;
    }

    private void drawStroke(Stroke stroke) {
        // The circle covers a tap with no moves; the path then draws the rest.
        workingCanvas.drawCircle(stroke.startX, stroke.startY, stroke.radius, strokePaint(stroke, Paint.Style.FILL));
        workingCanvas.drawPath(stroke.path, strokePaint(stroke, Paint.Style.STROKE));
    }

    private void notifyUndoRedo() {
        if (undoRedoListener != null) {
            undoRedoListener.onUndoAvailable(doneStrokes > 0);
            undoRedoListener.onRedoAvailable(doneStrokes < strokes.size());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!manualErase || eraseMode == MODE_ZOOM || working == null) {
            return false;
        }
        // The touch is already in image coordinates; the offset is a screen distance above it.
        float x = event.getX();
        float y = event.getY() - offsetErase / scale;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new stroke after an undo drops the undone strokes, so redo can't bring them
                // back.
                while (strokes.size() > doneStrokes) {
                    strokes.remove(strokes.size() - 1);
                }
                // Radius and offset shrink by the zoom: radius 30 at scale 2 gives 15 image
                // pixels, which show as 30 on screen.
                currentStroke = new Stroke(eraseMode, radius / scale, x, y);
                workingCanvas.drawCircle(x, y, currentStroke.radius, strokePaint(currentStroke, Paint.Style.FILL));
                break;
            case MotionEvent.ACTION_MOVE:
                if (currentStroke != null) {
                    currentStroke.path.lineTo(x, y);
                    // Each move draws only the segment from the previous point, and the path keeps
                    // that segment for replay.
                    workingCanvas.drawLine(lastX, lastY, x, y, strokePaint(currentStroke, Paint.Style.STROKE));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (currentStroke != null) {
                    strokes.add(currentStroke);
                    doneStrokes = strokes.size();
                    currentStroke = null;
                    notifyUndoRedo();
                }
                break;
        }
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (currentStroke != null) {
            // The red ring marks the brush at the offset point, and only while a stroke is in
            // progress.
            canvas.drawCircle(lastX, lastY, currentStroke.radius, pointerPaint);
        }
    }
}
