// Stand-in for Facebook Audience Network's NativeBannerAd: no ad server here, so a load ends in
// onError(NO_FILL) on the main thread, or in onAdLoaded when a test has called
// com.google.android.gms.ads.MobileAds.setFill(true).
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.MobileAds;

public class NativeBannerAd implements Ad {

    private NativeAdListener adListener;
    private boolean loaded;
    private boolean destroyed;

    public NativeBannerAd(Context context, String placementId) {
    }

    public void setAdListener(NativeAdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        boolean fill = MobileAds.hasFill();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed || adListener == null) {
                return;
            }
            loaded = fill;
            if (fill) {
                adListener.onAdLoaded(this);
            } else {
                adListener.onError(this, AdError.NO_FILL);
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded && !destroyed;
    }

    /**
     * Does nothing here; the real ad detaches the views it registered.
     */
    public void unregisterView() {
    }

    @Override
    public void destroy() {
        destroyed = true;
    }
}
