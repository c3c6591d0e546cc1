/*
 * Each setter passes its value straight to the AlertDialog builder or to the picker view and
 * returns the builder, so calls chain. build attaches the view and creates the dialog from what
 * the builder holds at that moment. The button handlers read the view's colour only when they are
 * pressed, so they report the latest tap.
 */
package com.renvano.tattoo.photo.editor.colorpicker;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.renvano.tattoo.photo.editor.pickerview.ColorPickerView;

/**
 * Builds the colour dialog: a ColorPickerView with a title, OK and Cancel. The buttons hand the
 * colour selected in the wheel (or the initial colour when none was tapped) to their listeners.
 */
public class ColorPickerBuilder {

    public interface OnPositiveListener {
        /**
         * allColors holds only the selected colour, as its single entry.
         */
        void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors);
    }

    public interface OnNegativeListener {
        void onClick(DialogInterface dialog, int selectedColor);
    }

    private final AlertDialog.Builder builder;
    private final ColorPickerView pickerView;

    private ColorPickerBuilder(Context context) {
        builder = new AlertDialog.Builder(context);
        pickerView = new ColorPickerView(context);
        // 16 dp of padding in pixels; at density 2.0 that is 32 px on every side, which the view
        // subtracts before it sizes its wheel.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        pickerView.setPadding(padding, padding, padding, padding);
    }

    public static ColorPickerBuilder with(Context context) {
        return new ColorPickerBuilder(context);
    }

    public ColorPickerBuilder setTitle(int titleRes) {
        builder.setTitle(titleRes);
        return this;
    }

    /**
     * Sets the colour the buttons report until a point is tapped; no point is marked for it.
     */
    public ColorPickerBuilder initialColor(int color) {
        pickerView.setInitialColor(color);
        return this;
    }

    /**
     * A new style or density rebuilds the points and clears the mark, but keeps the selected
     * colour.
     */
    public ColorPickerBuilder wheelType(ColorPickerView.PickerStyle style) {
        pickerView.setStyle(style);
        return this;
    }

    public ColorPickerBuilder density(int density) {
        pickerView.setDensity(density);
        return this;
    }

    public ColorPickerBuilder setOnColorSelectedListener(ColorPickerView.OnColorSelectedListener listener) {
        pickerView.setOnColorSelectedListener(listener);
        return this;
    }

    public ColorPickerBuilder setPositiveButton(int textRes, OnPositiveListener listener) {
        builder.setPositiveButton(textRes, (dialog, which) -> {
            int color = pickerView.getSelectedColor();
            listener.onClick(dialog, color, new Integer[]{color});
        });
        return this;
    }

    public ColorPickerBuilder setNegativeButton(int textRes, OnNegativeListener listener) {
        builder.setNegativeButton(textRes, (dialog, which) -> listener.onClick(dialog, pickerView.getSelectedColor()));
        return this;
    }

    public AlertDialog build() {
        // create takes the title, buttons and view set so far.
        builder.setView(pickerView);
        return builder.create();
    }
}
