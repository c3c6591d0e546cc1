// Stand-in for the LineColorPicker widget (uz.shift.colorpicker): a row of colour stripes, the selected
// one drawn full height and the others inset; a tap on a stripe selects it and hands its colour to the
// OnColorChangedListener.
package uz.shift.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Keeps the selection as a colour value rather than an index, so every stripe of that colour is
 * drawn full height; a release's x is scaled to a stripe index and clamped into range.
 */
public class LineColorPicker extends View {

    private final Paint paint = new Paint();
    private int[] colors = new int[0];
    private int selectedColor;
    private OnColorChangedListener onColorChangedListener;

    public LineColorPicker(Context context) {
        super(context);
    }

    public LineColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColors(int[] colors) {
        this.colors = colors;
        invalidate();
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
        invalidate();
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        onColorChangedListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stripeWidth = (float) getWidth() / Math.max(colors.length, 1);
        int inset = getHeight() / 4;
        for (int i = 0; i < colors.length; i++) {
            paint.setColor(colors[i]);
            int top = colors[i] == selectedColor ? 0 : inset;
            canvas.drawRect(i * stripeWidth, top, (i + 1) * stripeWidth, getHeight() - top, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && colors.length > 0 && getWidth() > 0) {
            int index = Math.min(Math.max((int) (event.getX() * colors.length / getWidth()), 0), colors.length - 1);
            setSelectedColor(colors[index]);
            performClick();
            if (onColorChangedListener != null) {
                onColorChangedListener.onColorChanged(selectedColor);
            }
        }
        return true;
    }
}
