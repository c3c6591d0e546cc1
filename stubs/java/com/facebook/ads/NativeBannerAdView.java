// Stand-in for Facebook Audience Network's NativeBannerAdView: render gives a plain view of the type's
// height in the attributes' background colour.
package com.facebook.ads;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;

public class NativeBannerAdView {

    public enum Type {
        HEIGHT_100(100);

        final int height;

        Type(int height) {
            this.height = height;
        }
    }

    public static View render(Context context, NativeBannerAd nativeBannerAd, Type type, NativeAdViewAttributes attributes) {
        FrameLayout view = new FrameLayout(context);
        view.setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, type.height, context.getResources().getDisplayMetrics()));
        view.setBackgroundColor(attributes.backgroundColor);
        return view;
    }
}
