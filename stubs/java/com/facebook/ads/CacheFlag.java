// Stand-in for Facebook Audience Network's CacheFlag: what an interstitial load asks to cache.
package com.facebook.ads;

public enum CacheFlag {
    VIDEO
}
