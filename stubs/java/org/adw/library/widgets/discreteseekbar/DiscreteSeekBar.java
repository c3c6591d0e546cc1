// Stand-in for the DiscreteSeekBar widget (org.adw.library): a plain SeekBar running from the layout's
// dsb_min to dsb_max (defaults 0 and 100), starting at dsb_value, whose changes and drags reach an
// OnProgressChangeListener as values in that range.
package org.adw.library.widgets.discreteseekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class DiscreteSeekBar extends SeekBar {

    public interface OnProgressChangeListener {

        void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser);

        void onStartTrackingTouch(DiscreteSeekBar seekBar);

        void onStopTrackingTouch(DiscreteSeekBar seekBar);
    }

    private int min;

    public DiscreteSeekBar(Context context) {
        this(context, null);
    }

    public DiscreteSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        min = readInt(attrs, "dsb_min", 0);
        // The SeekBar holds progress offset by min, so the inherited getProgress and setProgress
        // work in 0..max-min. The library's DiscreteSeekBar instead takes and returns the value
        // itself.
        setMax(readInt(attrs, "dsb_max", 100) - min);
        setProgress(readInt(attrs, "dsb_value", 0) - min);
    }

    private static int readInt(AttributeSet attrs, String name, int defaultValue) {
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            if (name.equals(attrs.getAttributeName(i))) {
                return Integer.parseInt(attrs.getAttributeValue(i));
            }
        }
        return defaultValue;
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                listener.onProgressChanged(DiscreteSeekBar.this, min + progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                listener.onStartTrackingTouch(DiscreteSeekBar.this);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                listener.onStopTrackingTouch(DiscreteSeekBar.this);
            }
        });
    }
}
