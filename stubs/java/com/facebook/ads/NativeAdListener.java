// Stand-in for Facebook Audience Network's NativeAdListener: an AdListener that also hears the media
// being downloaded.
package com.facebook.ads;

public interface NativeAdListener extends AdListener {

    void onMediaDownloaded(Ad ad);
}
