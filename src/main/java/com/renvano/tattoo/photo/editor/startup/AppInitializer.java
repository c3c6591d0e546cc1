package com.renvano.tattoo.photo.editor.startup;

import android.content.Context;

import com.google.android.gms.ads.MobileAds;
import com.renvano.tattoo.photo.editor.adconfig.Logger;

public class AppInitializer {

    /**
     * Starts Google Mobile Ads; MyApplication calls this right after Facebook's ad SDK is set up.
     */
    public static void init(Context context) {
        // A failure here is only logged, and startup goes on without ads.
        try {
            MobileAds.initialize(context);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }
}
