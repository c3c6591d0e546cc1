// Stand-in for Facebook Audience Network's AdSettings: no ad server here to tell test devices or the
// child-directed flag to, so both calls do nothing.
package com.facebook.ads;

public class AdSettings {

    public static void clearTestDevices() {
    }

    public static void setIsChildDirected(boolean isChildDirected) {
    }
}
