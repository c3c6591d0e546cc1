package com.android.multitouch;

import android.graphics.PointF;

public class Vector2D extends PointF {

    public Vector2D() {
    }

    public Vector2D(float x, float y) {
        super(x, y);
    }

    /**
     * The signed turn from a to b in degrees, within (-180, 180]; positive is clockwise on screen.
     */
    public static float getAngle(Vector2D a, Vector2D b) {
        // Example: a (1,0) and b (0,1) give cross 1, dot 0, and 90 degrees. Two zero vectors give
        // 0.
        double cross = a.x * b.y - a.y * b.x;
        double dot = a.x * b.x + a.y * b.y;
        return (float) Math.toDegrees(Math.atan2(cross, dot));
    }
}
