// Stand-in for Facebook Audience Network's AudienceNetworkAds: no ad server here and no separate ads
// process, so initializing does nothing and no process is the ads process.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {

    public static void initialize(Context context) {
    }

    public static boolean isInAdsProcess(Context context) {
        return false;
    }
}
