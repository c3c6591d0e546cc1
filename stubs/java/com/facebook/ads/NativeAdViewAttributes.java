// Stand-in for Facebook Audience Network's NativeAdViewAttributes: the colours a rendered native ad
// takes; the stand-in's plain view shows only the background colour.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;

public class NativeAdViewAttributes {

    int backgroundColor = Color.WHITE;

    public NativeAdViewAttributes(Context context) {
    }

    public NativeAdViewAttributes setBackgroundColor(int color) {
        backgroundColor = color;
        return this;
    }

    /**
     * The colour is ignored here; the real attributes apply it when rendering.
     */
    public NativeAdViewAttributes setTitleTextColor(int color) {
        return this;
    }

    public NativeAdViewAttributes setDescriptionTextColor(int color) {
        return this;
    }

    public NativeAdViewAttributes setButtonBorderColor(int color) {
        return this;
    }

    public NativeAdViewAttributes setButtonTextColor(int color) {
        return this;
    }

    public NativeAdViewAttributes setButtonColor(int color) {
        return this;
    }
}
