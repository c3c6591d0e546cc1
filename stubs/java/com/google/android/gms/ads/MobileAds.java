// Stand-in for Google Mobile Ads' MobileAds: no ad server here, so initializing does nothing. It also
// holds the one fill switch of the ad stand-ins (Google and Facebook): off, every load ends in no fill;
// only a test's own setFill(true) makes loads succeed.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    /**
     * The real MobileAds has no such switch; it holds until set again.
     */
    private static boolean fill = false;

    public static void initialize(Context context) {
    }

    public static void initialize(Context context, String appId) {
    }

    public static void setFill(boolean fill) {
        MobileAds.fill = fill;
    }

    public static boolean hasFill() {
        return fill;
    }
}
