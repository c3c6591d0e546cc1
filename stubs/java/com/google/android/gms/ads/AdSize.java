// Stand-in for Google Mobile Ads' AdSize: the banner sizes by their height in dp (the smart banner at a
// phone's 50).
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize BANNER = new AdSize(50);
    public static final AdSize LARGE_BANNER = new AdSize(100);
    /**
     * Fixed here; a real smart banner's height varies with the screen.
     */
    public static final AdSize SMART_BANNER = new AdSize(50);

    final int height;

    private AdSize(int height) {
        this.height = height;
    }
}
