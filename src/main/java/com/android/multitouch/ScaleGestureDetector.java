/*
 * Turns raw touch events into a two-finger scale gesture and reports it to a listener. When a
 * second finger lands, onTouchEvent pins two pointer ids. On every move, readPointers recomputes
 * the midpoint and span from those ids. The listener then hears begin, scale and end in that
 * order. The fields carry state from one event to the next, so each detector follows a single
 * stream of events.
 */
package com.android.multitouch;

import android.view.MotionEvent;
import android.view.View;

/**
 * Two-finger gesture detector for MultiTouchListener. It follows the first two pointers; the
 * span vector runs from the first to the second. The previous span is taken over only when
 * onScale returns true, so getScaleFactor is measured from the last accepted span.
 */
public class ScaleGestureDetector {

    private final ScaleGestureListener listener;
    private boolean inProgress;
    /**
     * -1 means no pointer is pinned; endGesture puts both ids back to it.
     */
    private int firstId = -1;
    private int secondId = -1;
    private float focusX;
    private float focusY;
    private float prevSpan;
    private float currSpan;
    private final Vector2D currSpanVector = new Vector2D();

    public ScaleGestureDetector(ScaleGestureListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // Pins pointer indexes 0 and 1 of this event, which need not include the finger
                // that just went down; any further finger is ignored while a gesture runs.
                if (!inProgress && event.getPointerCount() >= 2) {
                    firstId = event.getPointerId(0);
                    secondId = event.getPointerId(1);
                    if (readPointers(event)) {
                        // Starting prevSpan at the first span makes the first getScaleFactor 1.
                        prevSpan = currSpan;
                        // If onScaleBegin answers false, inProgress stays false and moves are
                        // skipped until the next pointer-down.
                        inProgress = listener.onScaleBegin(view, this);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (inProgress) {
                    // A pinned id missing from this event ends the gesture instead of reading
                    // stale coordinates.
                    if (!readPointers(event)) {
                        endGesture(view);
                    } else if (listener.onScale(view, this)) {
                        // Example: prevSpan 100 and a move to 150 give a factor of 1.5. If onScale
                        // answers false there, a later move to 200 gives 2.0 against the same 100.
                        prevSpan = currSpan;
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                int upId = event.getPointerId(event.getActionIndex());
                // Lifting a finger other than the two pinned ones leaves the gesture running.
                if (inProgress && (upId == firstId || upId == secondId)) {
                    endGesture(view);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (inProgress) {
                    endGesture(view);
                }
                break;
        }
        // Every event is reported as consumed, whether or not it changed the gesture.
        return true;
    }

    private boolean readPointers(MotionEvent event) {
        int first = event.findPointerIndex(firstId);
        int second = event.findPointerIndex(secondId);
        if (first < 0 || second < 0) {
            return false;
        }
        float x0 = event.getX(first);
        float y0 = event.getY(first);
        float x1 = event.getX(second);
        float y1 = event.getY(second);
        // The focus is the midpoint, for example (100,200) and (300,400) give (200,300).
        focusX = (x0 + x1) / 2;
        focusY = (y0 + y1) / 2;
        currSpanVector.set(x1 - x0, y1 - y0);
        currSpan = currSpanVector.length();
        return true;
    }

    private void endGesture(View view) {
        // State is reset before onScaleEnd, so the listener already sees isInProgress false and no
        // pinned ids.
        inProgress = false;
        firstId = -1;
        secondId = -1;
        listener.onScaleEnd(view, this);
    }

    public boolean isInProgress() {
        return inProgress;
    }

    public float getFocusX() {
        return focusX;
    }

    public float getFocusY() {
        return focusY;
    }

    public Vector2D getCurrentSpanVector() {
        // Hands out the detector's own vector, which the next readPointers overwrites.
        return currSpanVector;
    }

    public float getScaleFactor() {
        // A zero span, with both fingers on one point, yields 1 rather than dividing by zero.
        return prevSpan > 0 ? currSpan / prevSpan : 1.0f;
    }

    public abstract static class ScaleGestureListener {

        public boolean onScaleBegin(View view, ScaleGestureDetector detector) {
            return true;
        }

        public abstract boolean onScale(View view, ScaleGestureDetector detector);

        public void onScaleEnd(View view, ScaleGestureDetector detector) {
        }
    }
}
