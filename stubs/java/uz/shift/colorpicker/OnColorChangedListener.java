// Stand-in for the LineColorPicker library's OnColorChangedListener: hears the colour a tap selects.
package uz.shift.colorpicker;

public interface OnColorChangedListener {

    void onColorChanged(int color);
}
