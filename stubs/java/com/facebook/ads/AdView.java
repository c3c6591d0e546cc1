// Stand-in for Facebook Audience Network's AdView: no ad server here, so a plain empty view of the
// banner's height whose load ends in onError(NO_FILL) on the main thread, or in onAdLoaded when a test
// has called com.google.android.gms.ads.MobileAds.setFill(true).
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.widget.FrameLayout;

import com.google.android.gms.ads.MobileAds;

public class AdView extends FrameLayout implements Ad {

    private AdListener adListener;
    private boolean destroyed;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, adSize.height, getResources().getDisplayMetrics()));
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        boolean fill = MobileAds.hasFill();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed || adListener == null) {
                return;
            }
            if (fill) {
                adListener.onAdLoaded(this);
            } else {
                adListener.onError(this, AdError.NO_FILL);
            }
        });
    }

    @Override
    public void destroy() {
        destroyed = true;
    }
}
