/*
 * Lays the wheel out again on each change of size, style or density. buildPoints fills four
 * parallel arrays with each point's position, radius and colour, and onDraw and onTouchEvent only
 * read them. The selected colour and the index of its marked point are kept apart, so an initial
 * colour can be reported without any point being marked.
 */
package com.renvano.tattoo.photo.editor.pickerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A colour wheel of points: a white centre and density - 1 rings around it. The angle gives the
 * hue and the ring the saturation. FLOWER draws the points growing outward, CIRCLE all alike. A
 * tap selects the nearest point's colour.
 */
public class ColorPickerView extends View {

    public enum PickerStyle {
        FLOWER, CIRCLE
    }

    public interface OnColorSelectedListener {
        void onColorSelected(int selectedColor);
    }

    private PickerStyle style = PickerStyle.FLOWER;
    /**
     * The number of rings including the centre; setDensity keeps it at 2 or more, so rings is
     * never zero when it is used as a divisor.
     */
    private int density = 10;
    private int selectedColor = Color.WHITE;
    /**
     * -1 means no point is marked; every rebuild resets it because the indexes change.
     */
    private int selectedIndex = -1;
    private float[] pointX = new float[0];
    private float[] pointY = new float[0];
    private float[] pointSize = new float[0];
    private int[] pointColor = new int[0];
    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnColorSelectedListener colorSelectedListener;

    public ColorPickerView(Context context) {
        super(context);
        markPaint.setStyle(Paint.Style.STROKE);
        markPaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
        markPaint.setColor(Color.DKGRAY);
    }

    public void setStyle(PickerStyle style) {
        this.style = style;
        buildPoints();
    }

    public void setDensity(int density) {
        this.density = Math.max(2, density);
        buildPoints();
    }

    public void setInitialColor(int color) {
        selectedColor = color;
        selectedIndex = -1;
        invalidate();
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public void setOnColorSelectedListener(OnColorSelectedListener colorSelectedListener) {
        this.colorSelectedListener = colorSelectedListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view is always square: its side is the width from the spec, or 300 dp when the
        // parent gives none, cut to the height when that is bounded. For example, a width of 1080
        // and a height of at most 800 give 800 x 800.
        int size = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            size = (int) (300 * getResources().getDisplayMetrics().density);
        }
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            size = Math.min(size, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        buildPoints();
    }

    private void buildPoints() {
        // Before layout the width is zero, so half turns negative and step below becomes zero;
        // every point then sits at one spot until onSizeChanged builds the points again.
        float half = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float centreX = getPaddingLeft() + half;
        float centreY = getPaddingTop() + half;
        int rings = density - 1;
        // Points of one ring are as far apart as the rings, so a ring r holds about 2 pi r points.
        int total = 1;
        for (int ring = 1; ring <= rings; ring++) {
            total += Math.round(2 * Math.PI * ring);
        }
        pointX = new float[total];
        pointY = new float[total];
        pointSize = new float[total];
        pointColor = new int[total];
        // The extra half ring leaves room for the outer dots: with half 150 and 9 rings the step
        // is about 15.8, so the last ring sits at 142 and a FLOWER dot there reaches 150.
        float step = Math.max(0, half) / (rings + 0.5f);
        int index = 0;
        for (int ring = 0; ring <= rings; ring++) {
            // Uses the same rounding as the counting loop, so index ends exactly at total.
            int count = ring == 0 ? 1 : (int) Math.round(2 * Math.PI * ring);
            float fraction = (float) ring / rings;
            for (int i = 0; i < count; i++) {
                double angle = 2 * Math.PI * i / count;
                pointX[index] = centreX + (float) (Math.cos(angle) * ring * step);
                // The minus sign is there because screen y grows downward, so angles run
                // counter-clockwise with hue 0, red, on the right.
                pointY[index] = centreY - (float) (Math.sin(angle) * ring * step);
                pointSize[index] = step * (style == PickerStyle.FLOWER ? 0.2f + 0.3f * fraction : 0.4f);
                // Hue is the angle in degrees, saturation is the ring fraction and value is full,
                // so the centre is white and the outer ring is fully saturated.
                pointColor[index] = Color.HSVToColor(new float[]{(float) Math.toDegrees(angle), fraction, 1.0f});
                index++;
            }
        }
        selectedIndex = -1;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < pointColor.length; i++) {
            pointPaint.setColor(pointColor[i]);
            canvas.drawCircle(pointX[i], pointY[i], pointSize[i], pointPaint);
        }
        if (selectedIndex >= 0 && selectedIndex < pointColor.length) {
            canvas.drawCircle(pointX[selectedIndex], pointY[selectedIndex], pointSize[selectedIndex] + markPaint.getStrokeWidth(), markPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) && pointColor.length > 0) {
            int nearest = 0;
            // Scans every point; on a tie the earlier index stays, because only a strictly smaller
            // distance wins.
            for (int i = 1; i < pointColor.length; i++) {
                if (Math.hypot(pointX[i] - event.getX(), pointY[i] - event.getY()) < Math.hypot(pointX[nearest] - event.getX(), pointY[nearest] - event.getY())) {
                    nearest = i;
                }
            }
            // The listener hears only a change of point, not every move over the same point.
            if (nearest != selectedIndex) {
                selectedIndex = nearest;
                selectedColor = pointColor[nearest];
                invalidate();
                if (colorSelectedListener != null) {
                    colorSelectedListener.onColorSelected(selectedColor);
                }
            }
        }
        // Every event is consumed, so the whole gesture stays with the wheel.
        return true;
    }
}
