package com.renvano.tattoo.photo.editor.adconfig;

/**
 * Runs the navigation that waited behind an interstitial, once the ad closes or is skipped.
 */
public interface AdCloseListener {

    /**
     * The ad may never have been shown, so the callback must not depend on one.
     */
    void onAdCloseListener();
}
