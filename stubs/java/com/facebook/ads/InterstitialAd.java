// Stand-in for Facebook Audience Network's InterstitialAd: no ad server here, so a load ends in
// onError(NO_FILL) on the main thread, or, when a test has called
// com.google.android.gms.ads.MobileAds.setFill(true), in onAdLoaded; show() of a loaded ad then
// reports onInterstitialDisplayed and onInterstitialDismissed on the main thread.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.MobileAds;

import java.util.EnumSet;

public class InterstitialAd implements Ad {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private InterstitialAdListener adListener;
    private boolean loaded;
    private boolean destroyed;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(EnumSet<CacheFlag> cacheFlags) {
        boolean fill = MobileAds.hasFill();
        mainHandler.post(() -> {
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
        return loaded;
    }

    public boolean isAdInvalidated() {
        return destroyed;
    }

    /**
     * Here both callbacks follow at once; the real ad waits for the user to close it.
     */
    public boolean show() {
        if (!loaded || destroyed) {
            return false;
        }
        loaded = false;
        mainHandler.post(() -> {
            if (adListener != null) {
                adListener.onInterstitialDisplayed(this);
            }
        });
        mainHandler.post(() -> {
            if (adListener != null) {
                adListener.onInterstitialDismissed(this);
            }
        });
        return true;
    }

    @Override
    public void destroy() {
        destroyed = true;
    }
}
