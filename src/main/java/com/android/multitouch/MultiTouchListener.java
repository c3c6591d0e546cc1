/*
 * Lets a view be dragged with one finger and scaled, rotated and moved with two. Each touch event
 * first goes to a ScaleGestureDetector, whose ScaleListener turns the gesture's scale factor, span
 * angle and focus shift into a TransformInfo that applyTransform writes onto the view.
 * Single-pointer drags are applied in onTouch only while no scale gesture is in progress. The
 * public flags and scale bounds are read on every event, so changing them takes effect at once;
 * setting translateEnabled to false also skips the callback and drag handling.
 */
package com.android.multitouch;

import android.view.MotionEvent;
import android.view.View;

public class MultiTouchListener implements View.OnTouchListener {

    public boolean rotateEnabled = true;
    public boolean translateEnabled = true;
    public boolean scaleEnabled = true;
    /**
     * Bounds for the view's absolute scale, applied after each scale step in applyTransform.
     */
    public float minimumScale = 0.5f;
    public float maximumScale = 10.0f;
    private TouchEventListener callback;
    private static final int INVALID_POINTER_ID = -1;
    /**
     * Pointer that drives single-finger dragging, reset to -1 when the gesture ends or is
     * cancelled.
     */
    private int activePointerId = INVALID_POINTER_ID;
    /**
     * Touch position in the view's own coordinates, taken at down or at a pointer hand-off; each
     * move measures its delta from it.
     */
    private float lastX;
    private float lastY;
    private ScaleGestureDetector gestureDetector = new ScaleGestureDetector(new ScaleListener());

    public MultiTouchListener(TouchEventListener callback) {
        this.callback = callback;
    }

    /**
     * Applies pivot, translation, scale and rotation in that order, with the scale clamped to the
     * bounds. For example, a scaleX of 9.0 times a deltaScale of 1.2 gives 10.8, which is clamped
     * to 10.0, and both axes get the same value so scaling stays uniform.
     */
    private static void applyTransform(View view, TransformInfo info) {

        setPivot(view, info.pivotX, info.pivotY);
        translateView(view, info.deltaX, info.deltaY);
        float adjustedScale = view.getScaleX() * info.deltaScale;
        adjustedScale = Math.max(info.minimumScale, Math.min(info.maximumScale, adjustedScale));
        view.setScaleX(adjustedScale);
        view.setScaleY(adjustedScale);
        view.setRotation(normalizeAngle(view.getRotation() + info.deltaAngle));
    }

    private static void translateView(View view, float deltaX, float deltaY) {
        float[] deltaVector = {deltaX, deltaY};
        // mapVectors applies only the matrix's scale and rotation, so a delta measured in the
        // view's local coordinates becomes a parent-space shift; at scale 2, a 10-pixel local drag
        // moves the view 20 pixels.
        view.getMatrix().mapVectors(deltaVector);
        view.setTranslationX(view.getTranslationX() + deltaVector[0]);
        view.setTranslationY(view.getTranslationY() + deltaVector[1]);
    }

    // Moves the pivot while compensating the translation so the view stays in place.
    private static void setPivot(View view, float x, float y) {
        if (view.getPivotX() != x || view.getPivotY() != y) {
            // Maps the local origin before and after the pivot change, and the difference is
            // subtracted from the translation so the view does not jump.
            float[] before = {0, 0};
            view.getMatrix().mapPoints(before);
            view.setPivotX(x);
            view.setPivotY(y);
            float[] after = {0, 0};
            view.getMatrix().mapPoints(after);
            float diffX = after[0] - before[0];
            float diffY = after[1] - before[1];
            view.setTranslationX(view.getTranslationX() - diffX);
            view.setTranslationY(view.getTranslationY() - diffY);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The detector sees every event, even when translation is disabled, so pinch scaling and
        // rotation keep working.
        gestureDetector.onTouchEvent(view, event);
        if (!translateEnabled) {
            return true;
        }
        if (callback != null) {
            callback.callback(view, event);
        }

        int action = event.getAction();
        switch (action & event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                activePointerId = event.getPointerId(0);
                break;
            case MotionEvent.ACTION_MOVE:
                int pointerIndex = event.findPointerIndex(activePointerId);
                if (pointerIndex != -1) {
                    float x = event.getX(pointerIndex);
                    float y = event.getY(pointerIndex);
                    // A drag is suppressed during a two-finger gesture, because ScaleListener
                    // already moves the view by the focus shift.
                    if (!gestureDetector.isInProgress()) {
                        translateView(view, x - lastX, y - lastY);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                activePointerId = INVALID_POINTER_ID;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Extracts the index of the lifted pointer from the action bits.
                int upPointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                int pointerId = event.getPointerId(upPointerIndex);
                if (pointerId == activePointerId) {
                    // When the lifting pointer was the active one, control passes to the other of
                    // the first two pointers, and resetting lastX and lastY avoids a jump on the
                    // next move.
                    int newPointerIndex = upPointerIndex == 0 ? 1 : 0;
                    lastX = event.getX(newPointerIndex);
                    lastY = event.getY(newPointerIndex);
                    activePointerId = event.getPointerId(newPointerIndex);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                activePointerId = INVALID_POINTER_ID;
                break;
        }
        return true;
    }

    /**
     * Wraps the angle once by 360 degrees, so 190 becomes -170 and -200 becomes 160.
     */
    private static float normalizeAngle(float angle) {
        if (angle > 180) {
            angle -= 360;
        } else if (angle < -180) {
            angle += 360;
        }
        return angle;
    }

    private class TransformInfo {
        public float deltaX;
        public float deltaY;
        public float deltaScale;
        public float deltaAngle;
        public float pivotX;
        public float pivotY;
        public float minimumScale;
        public float maximumScale;
    }

    /**
     * prevFocusX, prevFocusY and prevVector are set only in onScaleBegin, so each onScale measures
     * the focus shift and the angle against the gesture's start.
     */
    private class ScaleListener extends ScaleGestureDetector.ScaleGestureListener {
        private float prevFocusX;
        private float prevFocusY;
        private Vector2D prevVector = new Vector2D();

        @Override
        public boolean onScaleBegin(View view, ScaleGestureDetector detector) {
            prevFocusX = detector.getFocusX();
            prevFocusY = detector.getFocusY();
            prevVector.set(detector.getCurrentSpanVector());
            return true;
        }

        @Override
        public boolean onScale(View view, ScaleGestureDetector detector) {
            TransformInfo info = new TransformInfo();
            // Disabled features fall back to identity values: a scale of 1, an angle of 0 and a
            // shift of 0.
            info.deltaScale = scaleEnabled ? detector.getScaleFactor() : 1.0f;
            info.deltaAngle = rotateEnabled ? Vector2D.getAngle(prevVector, detector.getCurrentSpanVector()) : 0.0f;
            info.deltaX = translateEnabled ? detector.getFocusX() - prevFocusX : 0.0f;
            info.deltaY = translateEnabled ? detector.getFocusY() - prevFocusY : 0.0f;
            // Using the starting focus as the pivot makes scaling and rotation happen around the
            // fingers.
            info.pivotX = prevFocusX;
            info.pivotY = prevFocusY;
            info.minimumScale = minimumScale;
            info.maximumScale = maximumScale;
            MultiTouchListener.applyTransform(view, info);
            return false;
        }
    }
}
