/*
 * Base activity that places Google and Facebook ads and asks for storage permission. Each ad kind
 * (interstitial, banner, native banner) reads a stored integer mode and the configured ad IDs to
 * pick a network. A failed first load either falls back once to the other network or retries the
 * same one, depending on the mode. Interstitials are loaded ahead by checkProcessAd and shown by
 * processDirectAd, which hands control back through an AdCloseListener. Both banner kinds share
 * the adLayout container, and setActivity must run first because nearly every method goes through
 * getActivity.
 */
package com.syneno.tattoodesigns;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.CacheFlag;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdViewAttributes;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.NativeBannerAdView;
import com.renvano.tattoo.photo.editor.R;
import com.renvano.tattoo.photo.editor.adconfig.AdCloseListener;
import com.renvano.tattoo.photo.editor.adconfig.AdConfigHelper;
import com.renvano.tattoo.photo.editor.adconfig.AdTestDevices;
import com.renvano.tattoo.photo.editor.adconfig.AppUtils;
import com.renvano.tattoo.photo.editor.adconfig.Logger;
import com.renvano.tattoo.photo.editor.ads.AdIds;
import com.renvano.tattoo.photo.editor.dialog.DialogHelper;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

import java.lang.ref.WeakReference;
import java.util.EnumSet;

/**
 * Subclasses inherit the ad and permission helpers. Each ad kind keeps its current object in a
 * single field below, so one instance tracks at most one object of each kind at a time.
 */
public class LocalBaseActivity extends AppCompatActivity {

    /**
     * Public so subclasses can reach it. requestStoragePermission uses it when neither rationale
     * applies and the first request has already been made.
     */
    public DialogHelper permissionHelper = new DialogHelper();

    /**
     * Built on the first showProgressDialog(true) and reused after that. Its cancelable flag is
     * read from preferences only at that moment.
     */
    private ProgressDialog progressDialog;

    /**
     * Loads an interstitial ad in advance so that processDirectAd can show it later
     * without waiting. Nothing is loaded unless four checks pass: the network is up, the
     * display-activity count allows it, the impression interval allows it, and direct ads are
     * allowed. The display-activity count is incremented before those checks, so every call
     * counts, even one that loads nothing.
     */
    public void checkProcessAd() {
        Logger.debug(logTag, "Interstitial CheckProcessAd : Call");
        AdConfigHelper.incrementDisplayActivityCount(getActivity());

        Logger.debug(logTag, "Interstitial CheckProcessAd canAdImpressionsInterval : " + AdConfigHelper.canAdImpressionsInterval(getActivity()));
        Logger.debug(logTag, "Interstitial CheckProcessAd canShowDirectAd : " + AdConfigHelper.canShowDirectAd(getActivity()));
        Logger.debug(logTag, "Interstitial CheckProcessAd canShowDisplayActivityAd : " + AdConfigHelper.canShowDisplayActivityAd(getActivity()));

        if (AppUtils.isNetworkAvailable(getActivity()) && AdConfigHelper.canShowDisplayActivityAd(getActivity()) && AdConfigHelper.canAdImpressionsInterval(getActivity()) && AdConfigHelper.canShowDirectAd(getActivity())) {

            Logger.debug(logTag, "Interstitial preLoadInterstitialAd interstitial_add_data:" + AppUtils.getInt(getActivity(), "interstitial_add_data", 2));
            try {
                // interstitial_add_data defaults to 2 when unset. Traced through the branches
                // below, 1 prefers Google, 2 prefers Facebook, 3 uses Facebook only and 4 uses
                // Google only. Any other value, 0 included, is written back as 0, so later calls
                // keep landing in the final else branch and load nothing.
                if (AppUtils.getInt(getActivity(), "interstitial_add_data", 2) == 1) {

                    // With both IDs present the choice can alternate between networks. With one ID
                    // empty, the else branch below uses whichever ID exists, Google first.
                    if (new AdIds().getGoogleInterstitialId(getActivity()).length() != 0 && new AdIds().getFacebookInterstitialId(getActivity()).length() != 0) {

                        // This flag defaults to true here, unlike the banner flags, which default
                        // to false. When it is off, mode 1 always picks Google.
                        if (AppUtils.getBoolean(getActivity(), "check_previous_load_add_data", true)) {
                            int interstitial_ad_loading_generate_count = AppUtils.getInt(getActivity(), "interstitial_ad_loading_generate_count", 1);
                            int interstitial_ad_percentage = AppUtils.getInt(getActivity(), "interstitial_ad_percentage", 2);
                            Logger.debug(logTag, "Interstitial preLoadInterstitialAd" + "::" + "interstitial_ad_loading_generate_count" + ">>" + interstitial_ad_loading_generate_count);
                            Logger.debug(logTag, "Interstitial preLoadInterstitialAd" + "::" + "interstitial_ad_percentage" + ">>" + interstitial_ad_percentage);

                            // Worked example with the defaults, count 1 and percentage 2: 1 % 2 =
                            // 1, which is not zero, so Google loads. A stored count of 4 gives 0,
                            // so Facebook loads. The count is only read here. A percentage of 0
                            // makes % throw ArithmeticException, which the catch below logs, so
                            // nothing loads.
                            if (interstitial_ad_loading_generate_count % interstitial_ad_percentage != 0) {
                                // Google Ads run...
                                loadGoogleInterstitialAd(false);
                            } else {
                                // Facebook Ads run...
                                loadFacebookInterstitialAd(false);
                            }

                        } else {
                            loadGoogleInterstitialAd(false);
                        }

                    } else {
                        if (new AdIds().getGoogleInterstitialId(getActivity()).length() != 0) {
                            loadGoogleInterstitialAd(false);
                        } else if (new AdIds().getFacebookInterstitialId(getActivity()).length() != 0) {
                            loadFacebookInterstitialAd(false);
                        } else {
                            // Neither interstitial ID is set, so storing 0 switches interstitials
                            // off.
                            AppUtils.putInt(getActivity(), "interstitial_add_data", 0);
                        }
                    }
                } else if (AppUtils.getInt(getActivity(), "interstitial_add_data", 2) == 2) {

                    // Mode 2 mirrors mode 1 with the networks swapped. A non-zero remainder, or
                    // the flag being off, picks Facebook, and with one ID empty the fallback order
                    // is Facebook, then Google.
                    if (new AdIds().getGoogleInterstitialId(getActivity()).length() != 0 && new AdIds().getFacebookInterstitialId(getActivity()).length() != 0) {

                        if (AppUtils.getBoolean(getActivity(), "check_previous_load_add_data", true)) {
                            int interstitial_ad_loading_generate_count = AppUtils.getInt(getActivity(), "interstitial_ad_loading_generate_count", 1);
                            int interstitial_ad_percentage = AppUtils.getInt(getActivity(), "interstitial_ad_percentage", 2);
                            Logger.debug(logTag, "Interstitial preLoadInterstitialAd" + "::" + "interstitial_ad_loading_generate_count" + ">>" + interstitial_ad_loading_generate_count);
                            Logger.debug(logTag, "Interstitial preLoadInterstitialAd" + "::" + "interstitial_ad_percentage" + ">>" + interstitial_ad_percentage);

                            // With the defaults (1 % 2 = 1) this picks Facebook, the opposite of
                            // mode 1 for the same count.
                            if (interstitial_ad_loading_generate_count % interstitial_ad_percentage != 0) {
                                loadFacebookInterstitialAd(false);
                            } else {
                                loadGoogleInterstitialAd(false);
                            }

                        } else {
                            loadFacebookInterstitialAd(false);
                        }

                    } else {
                        if (new AdIds().getFacebookInterstitialId(getActivity()).length() != 0) {
                            loadFacebookInterstitialAd(false);
                        } else if (new AdIds().getGoogleInterstitialId(getActivity()).length() != 0) {
                            loadGoogleInterstitialAd(false);
                        } else {
                            AppUtils.putInt(getActivity(), "interstitial_add_data", 0);
                        }
                    }

                } else if (AppUtils.getInt(getActivity(), "interstitial_add_data", 2) == 3) {

                    // Mode 3 picks Facebook only. A failed load can still retry Facebook once
                    // through onError, but it never switches to Google.
                    if (new AdIds().getFacebookInterstitialId(getActivity()).length() != 0) {
                        loadFacebookInterstitialAd(false);
                    } else {
                        AppUtils.putInt(getActivity(), "interstitial_add_data", 0);
                    }

                } else if (AppUtils.getInt(getActivity(), "interstitial_add_data", 2) == 4) {

                    // Mode 4 picks Google only, and a failed load retries Google once.
                    if (new AdIds().getGoogleInterstitialId(getActivity()).length() != 0) {
                        loadGoogleInterstitialAd(false);
                    } else {
                        AppUtils.putInt(getActivity(), "interstitial_add_data", 0);
                    }

                } else {
                    // Any unrecognised mode, including 0, is normalised to 0.
                    AppUtils.putInt(getActivity(), "interstitial_add_data", 0);
                }
            } catch (Exception e) {
                // Failures in preference reads, ID lookups or the modulo are logged and swallowed
                // here, so the selection block never throws to the caller.
                Logger.error(e);
            }
        }

    }

    /**
     * Shows a preloaded interstitial if one is ready, and Google wins when both networks are
     * ready. Otherwise it calls the listener at once so the caller continues without an ad. When
     * an ad is shown, the listener is stored and is called later from that ad's close callback
     * instead.
     */
    public void processDirectAd(@NonNull AdCloseListener adCloseListener) {
        try {
            Logger.debug(logTag, "Interstitial processDirectAd : Call");
            if (interstitialGooglePreLoadAd != null && interstitialGooglePreLoadAd.isLoaded()) {
                Logger.debug(logTag, "Interstitial processDirectAd interstitialGooglePreLoadAd  Already Loaded");

                showInterstitialAdCloseListener = adCloseListener;

                // The impression count, the display-activity reset and the timestamp are all
                // recorded before show(). These are the same values that checkProcessAd
                // checks to space ads apart.
                AdConfigHelper.incrementAdImpressionsCount(getActivity());
                AdConfigHelper.resetDisplayActivityCount(getActivity());

                //Save the time the ad is shown
                AppUtils.putLong(getActivity(), "previous_load_add_timemills", System.currentTimeMillis());

                interstitialGooglePreLoadAd.show();
            } else if (interstitialFacebookPreLoadAd != null && interstitialFacebookPreLoadAd.isAdLoaded() && !interstitialFacebookPreLoadAd.isAdInvalidated()) {
                // The Facebook ad must be loaded and not invalidated. An invalidated ad is
                // skipped, and the listener then runs straight away.
                Logger.debug(logTag, "Interstitial processDirectAd interstitialFacebookPreLoadAd  Already Loaded");

                showInterstitialAdCloseListener = adCloseListener;

                AdConfigHelper.incrementAdImpressionsCount(getActivity());
                AdConfigHelper.resetDisplayActivityCount(getActivity());

                //Save the time the ad is shown
                AppUtils.putLong(getActivity(), "previous_load_add_timemills", System.currentTimeMillis());

                interstitialFacebookPreLoadAd.show();
            } else {
                // Nothing is ready. This covers no preload having run, a failed preload, and an ad
                // already shown and cleared by its close callback.
                Logger.debug(logTag, "Interstitial processDirectAd isPreLoadInterstitialAd  Not Loaded");
                adCloseListener.onAdCloseListener();
            }
        } catch (Exception e) {
            // An exception also calls the listener, so the caller still proceeds.
            Logger.error(e);
            adCloseListener.onAdCloseListener();
        }
    }

    /**
     * Shows or dismisses the single shared progress dialog. Exceptions from building, showing or
     * hiding the dialog are logged and not rethrown.
     */
    private void showProgressDialog(boolean show) {
        try {
            if (show) {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(getActivity());
                    progressDialog.setMessage(getString(R.string.please_wait));
                    progressDialog.setTitle("");
                    progressDialog.setIndeterminate(true);
                    // set_cancelable defaults to true and is applied only when the dialog is first
                    // built.
                    progressDialog.setCancelable(AppUtils.getBoolean(getActivity(), "set_cancelable", true));
                }
                // Both show_progress (default true) and facebook_start_activity_ad (default false)
                // must be true. With the defaults this is false, so the dialog is built but never
                // shown.
                if (AppUtils.getBoolean(getActivity(), "show_progress", true) && AppUtils.getBoolean(getActivity(), "facebook_start_activity_ad", false) && !progressDialog.isShowing()) {
                    progressDialog.show();
                }
            } else if (progressDialog != null) {
                // Both cancel and hide are called. The dialog object stays in the field and is
                // reused by the next show.
                progressDialog.cancel();
                progressDialog.hide();
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Current Facebook interstitial. It is destroyed and cleared on dismiss, on error and in
     * onDestroy, and also in onUserLeaveHint when facebook_start_activity_ad is set.
     */
    private InterstitialAd interstitialFacebookPreLoadAd;

    /**
     * Builds a new Facebook interstitial and starts loading it. isNextLoadAd marks a fallback
     * attempt: when it is true, a failure ends the chain, so one first call leads to at most two
     * load attempts.
     */
    private void loadFacebookInterstitialAd(boolean isNextLoadAd) {
        Logger.debug(logTag, "Interstitial loadFacebookInterstitialAd:new loaded");
        // The dialog is requested before loading starts. onAdLoaded, onError, onAdClicked and
        // onInterstitialDismissed each dismiss it.
        showProgressDialog(true);
        //First destroy the previous ad
        if (interstitialFacebookPreLoadAd != null) {
            // Any earlier ad, loaded or not, is destroyed first, so a ready Facebook ad is
            // discarded whenever a new Facebook load starts. The Google path differs and keeps a
            // ready ad.
            interstitialFacebookPreLoadAd.destroy();
            interstitialFacebookPreLoadAd = null;
        }
        interstitialFacebookPreLoadAd = new InterstitialAd(this, new AdIds().getFacebookInterstitialId(getActivity()));
        interstitialFacebookPreLoadAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                Logger.debug(logTag, "Interstitial loadFacebookInterstitialAd:onInterstitialDisplayed");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                Logger.debug(logTag, "Interstitial loadFacebookInterstitialAd:onInterstitialDismissed");
                // The ad is destroyed after it is dismissed, so processDirectAd finds
                // nothing ready until another preload has run.
                showProgressDialog(false);
                if (interstitialFacebookPreLoadAd != null) {
                    interstitialFacebookPreLoadAd.destroy();
                    interstitialFacebookPreLoadAd = null;
                }
                if (showInterstitialAdCloseListener != null) {
                    //Check Then Redirect Of Activity Start Intent Etc
                    showInterstitialAdCloseListener.onAdCloseListener();
                }

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                try {
                    Logger.debug(logTag, "Interstitial loadFacebookInterstitialAd AdError :" + adError.getErrorMessage());
                    Logger.debug(logTag, "Interstitial loadFacebookInterstitialAd AdError :" + adError.getErrorCode());

                    showProgressDialog(false);

                    // The ad is destroyed on error too, so the next preload builds a fresh one.
                    if (interstitialFacebookPreLoadAd != null) {
                        interstitialFacebookPreLoadAd.destroy();
                        interstitialFacebookPreLoadAd = null;
                    }

                    // The failure is reported before any fallback is tried, so AdConfigHelper
                    // records it even when the fallback succeeds.
                    AdConfigHelper.onFacebookInterstitialFailed(getActivity());

                    // Only a first attempt falls back. In modes 1 and 2 it switches to Google when
                    // a Google ID exists. In other modes, such as 3, it retries Facebook once.
                    // Example: in mode 3 the first load fails, loadFacebookInterstitialAd(true)
                    // runs, and if that fails too nothing more is tried.
                    if (!isNextLoadAd) {
                        if (AppUtils.getInt(getActivity(), "interstitial_add_data", 2) == 1 || AppUtils.getInt(getActivity(), "interstitial_add_data", 2) == 2) {
                            if (new AdIds().getGoogleInterstitialId(getActivity()).length() != 0) {
                                loadGoogleInterstitialAd(true);
                            } else {
                                // With no Google ID, Google is reported as failed as well and no
                                // load starts.
                                AdConfigHelper.onGoogleInterstitialFailed(getActivity());
                            }
                        } else {
                            loadFacebookInterstitialAd(true);
                        }
                    }
                } catch (Exception e) {
                    Logger.error(e);
                }

            }

            @Override
            public void onAdLoaded(Ad ad) {
                // The dialog shown at load start is dismissed whether or not the ad is shown now.
                showProgressDialog(false);
                Logger.debug(logTag, "Interstitial loadFacebookInterstitialAd:onAdLoaded");
                // With "facebook_start_activity_ad" set, the ad is shown as soon as it loads,
                // rather than waiting for processDirectAd. The same bookkeeping as a
                // normal show is recorded first.
                if (AppUtils.getBoolean(getActivity(), "facebook_start_activity_ad", false)) {
                    AdConfigHelper.incrementAdImpressionsCount(getActivity());
                    AdConfigHelper.resetDisplayActivityCount(getActivity());
                    //Save the time the ad is shown
                    AppUtils.putLong(getActivity(), "previous_load_add_timemills", System.currentTimeMillis());

                    // No caller waits on an ad shown this way, so an earlier close listener is
                    // not run again.
                    showInterstitialAdCloseListener = null;
                    interstitialFacebookPreLoadAd.show();
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                Logger.debug(logTag, "Interstitial loadFacebookInterstitialAd:onAdClicked");
                // A click also dismisses the progress dialog.
                showProgressDialog(false);
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Logger.debug(logTag, "Interstitial loadFacebookInterstitialAd:onLoggingImpression");
            }
        });
        // CacheFlag.VIDEO asks the SDK to precache video assets as part of this load.
        interstitialFacebookPreLoadAd.loadAd(EnumSet.of(CacheFlag.VIDEO));

    }

    /**
     * Current Google interstitial. It is set to null after a failed load, after close and in
     * onDestroy, and each time that lets the next loadGoogleInterstitialAd call create a new ad.
     */
    private com.google.android.gms.ads.InterstitialAd interstitialGooglePreLoadAd;
    /**
     * Shared by both networks' close callbacks. processDirectAd sets it just before show(), and it
     * is read when the shown ad is dismissed or closed.
     */
    private AdCloseListener showInterstitialAdCloseListener;

    /**
     * Starts a Google interstitial load unless one is already loaded or loading, so repeated
     * preloads keep a ready ad rather than replacing it. isNextLoadAd marks a fallback attempt
     * whose failure must not chain further.
     */
    private void loadGoogleInterstitialAd(boolean isNextLoadAd) {

        if (interstitialGooglePreLoadAd != null && (interstitialGooglePreLoadAd.isLoaded() || interstitialGooglePreLoadAd.isLoading())) {
            Logger.debug(AdConfigHelper.logTag, "Interstitial preloadGoogleInterstitialAd Already Loaded");
        } else {
            Logger.debug(AdConfigHelper.logTag, "Interstitial preloadGoogleInterstitialAd New Load");

            interstitialGooglePreLoadAd = new com.google.android.gms.ads.InterstitialAd(this);
            interstitialGooglePreLoadAd.setAdUnitId(new AdIds().getGoogleInterstitialId(getActivity()));
            interstitialGooglePreLoadAd.loadAd(buildAdRequest());
            interstitialGooglePreLoadAd.setAdListener(new com.google.android.gms.ads.AdListener() {

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    Logger.debug(AdConfigHelper.logTag, "Interstitial preloadGoogleInterstitialAd: New onAdLoaded");
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    Logger.debug(AdConfigHelper.logTag, "Interstitial preloadGoogleInterstitialAd: onAdOpened");
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    try {
                        if (interstitialGooglePreLoadAd != null) {
                            // Clearing the field lets the next call create a fresh ad. A failed ad
                            // is neither loaded nor loading, so the check at the top would not
                            // skip it anyway, but null also lets processDirectAd skip it.
                            interstitialGooglePreLoadAd = null;
                        }

                        Logger.debug(AdConfigHelper.logTag, "Interstitial preloadGoogleInterstitialAd: AdError:" + errorCode);

                        AdConfigHelper.onGoogleInterstitialFailed(getActivity());

                        // This mirrors the Facebook rule. Modes 1 and 2 switch to Facebook when
                        // its ID exists. Other modes, such as 4, retry Google once with
                        // isNextLoadAd true, and because the field is null a new ad is built.
                        if (!isNextLoadAd) {
                            if (AppUtils.getInt(getActivity(), "interstitial_add_data", 2) == 1 || AppUtils.getInt(getActivity(), "interstitial_add_data", 2) == 2) {
                                if (new AdIds().getFacebookInterstitialId(getActivity()).length() != 0) {
                                    loadFacebookInterstitialAd(true);
                                } else {
                                    AdConfigHelper.onFacebookInterstitialFailed(getActivity());
                                }
                            } else {
                                loadGoogleInterstitialAd(true);
                            }
                        }
                    } catch (Exception e) {
                        Logger.error(e);
                    }
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                    Logger.debug(AdConfigHelper.logTag, "Interstitial preloadGoogleInterstitialAd: onAdLeftApplication");
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    Logger.debug(AdConfigHelper.logTag, "Interstitial preloadGoogleInterstitialAd: onAdClosed");

                    if (interstitialGooglePreLoadAd != null) {
                        // A shown ad is used once, so it is dropped here. processDirectAd then
                        // reports nothing ready until checkProcessAd loads another.
                        interstitialGooglePreLoadAd = null;
                    }

                    if (showInterstitialAdCloseListener != null) {
                        //Check Then Redirect Of Activity Start Intent Etc
                        showInterstitialAdCloseListener.onAdCloseListener();
                    }

                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                    Logger.debug(AdConfigHelper.logTag, "interstitialGooglePreLoadAd: onAdImpression");
                }

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    Logger.debug(AdConfigHelper.logTag, "Interstitial preloadGoogleInterstitialAd: onAdClicked");
                }
            });

        }

    }

    /**
     * Every Google request built here carries the same settings. A G maximum content rating goes
     * to the AdMob adapter as network extras, child-directed treatment is turned off, and the two
     * AdTestDevices entries are registered as test devices.
     */
    private AdRequest buildAdRequest() {
        Bundle extras = new Bundle();
        extras.putString("max_ad_content_rating", "G");
        return new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .tagForChildDirectedTreatment(false)
                .addTestDevice(AdTestDevices.primaryTestDevice)
                .addTestDevice(AdTestDevices.secondaryTestDevice)
                .build();
    }

    //------------------------------Banner Ad----------------------------------------

    private AdView bannerFacebookAdView;

    /**
     * Google standard banner. It is replaced on each Google banner load and destroyed on failure
     * or in onDestroy.
     */
    private com.google.android.gms.ads.AdView bannerGoogleAdView;

    /**
     * Single container shared by the standard and native banner code, looked up lazily by the id
     * adLayout. hideBannerAd and hideNativeBannerAd use it without a null check after the lookup,
     * so the content view must contain that id.
     */
    private LinearLayout adLayout;

    /**
     * Picks the banner network from banner_add_data (default 2) and the banner IDs, following the
     * same mode rules as checkProcessAd. It hides the container when offline or when no usable ID
     * exists. There are no interval or count checks, so each online call with a usable mode and ID
     * starts a load.
     */
    public void loadBannerAd() {
        if (AppUtils.isNetworkAvailable(getActivity())) {
            Logger.debug(logTag, "Banner loadBannerAd banner_add_data:" + AppUtils.getInt(getActivity(), "banner_add_data", 2));
            if (AppUtils.getInt(getActivity(), "banner_add_data", 2) == 1) {

                if (new AdIds().getGoogleBannerId(getActivity()).length() != 0 && new AdIds().getFacebookBannerId(getActivity()).length() != 0) {

                    // This flag defaults to false, unlike the interstitial one. With it off, mode
                    // 1 always loads Google and mode 2 always loads Facebook.
                    if (AppUtils.getBoolean(getActivity(), "check_previous_load_banner_add_data", false)) {
                        int banner_ad_loading_generate_count = AppUtils.getInt(getActivity(), "banner_ad_loading_generate_count", 1);
                        int banner_ad_percentage = AppUtils.getInt(getActivity(), "banner_ad_percentage", 2);
                        Logger.debug(logTag, "Banner loadBannerAdd" + "::" + "banner_ad_loading_generate_count" + ">>" + banner_ad_loading_generate_count);
                        Logger.debug(logTag, "Banner loadBannerAdd" + "::" + "banner_ad_percentage" + ">>" + banner_ad_percentage);

                        // The arithmetic matches the interstitial case: count 3 with percentage 2
                        // leaves 1, so Google loads, and count 2 leaves 0, so Facebook loads. This
                        // method has no try block, so a stored percentage of 0 throws
                        // ArithmeticException to the caller.
                        if (banner_ad_loading_generate_count % banner_ad_percentage != 0) {
                            // Google Ads run...
                            loadGoogleBannerAd(false);
                        } else {
                            // Facebook Ads run...
                            loadFacebookBannerAd(false);
                        }

                    } else {
                        loadGoogleBannerAd(false);
                    }

                } else {
                    if (new AdIds().getGoogleBannerId(getActivity()).length() != 0) {
                        loadGoogleBannerAd(false);
                    } else if (new AdIds().getFacebookBannerId(getActivity()).length() != 0) {
                        loadFacebookBannerAd(false);
                    } else {
                        // With no banner ID at all, the mode is switched off and the emptied
                        // container is collapsed.
                        AppUtils.putInt(getActivity(), "banner_add_data", 0);
                        hideBannerAd();
                    }
                }
            } else if (AppUtils.getInt(getActivity(), "banner_add_data", 2) == 2) {

                // Mode 2 reverses the preference, as it does for interstitials.
                if (new AdIds().getGoogleBannerId(getActivity()).length() != 0 && new AdIds().getFacebookBannerId(getActivity()).length() != 0) {

                    if (AppUtils.getBoolean(getActivity(), "check_previous_load_banner_add_data", false)) {
                        int banner_ad_loading_generate_count = AppUtils.getInt(getActivity(), "banner_ad_loading_generate_count", 1);
                        int banner_ad_percentage = AppUtils.getInt(getActivity(), "banner_ad_percentage", 2);
                        Logger.debug(logTag, "Banner loadBannerAdd" + "::" + "banner_ad_loading_generate_count" + ">>" + banner_ad_loading_generate_count);
                        Logger.debug(logTag, "Banner loadBannerAdd" + "::" + "banner_ad_percentage" + ">>" + banner_ad_percentage);

                        if (banner_ad_loading_generate_count % banner_ad_percentage != 0) {
                            loadFacebookBannerAd(false);
                        } else {
                            loadGoogleBannerAd(false);
                        }

                    } else {
                        loadFacebookBannerAd(false);
                    }

                } else {
                    if (new AdIds().getFacebookBannerId(getActivity()).length() != 0) {
                        loadFacebookBannerAd(false);
                    } else if (new AdIds().getGoogleBannerId(getActivity()).length() != 0) {
                        loadGoogleBannerAd(false);
                    } else {
                        AppUtils.putInt(getActivity(), "banner_add_data", 0);
                        hideBannerAd();
                    }
                }

            } else if (AppUtils.getInt(getActivity(), "banner_add_data", 2) == 3) {

                if (new AdIds().getFacebookBannerId(getActivity()).length() != 0) {
                    loadFacebookBannerAd(false);
                } else {
                    AppUtils.putInt(getActivity(), "banner_add_data", 0);
                    hideBannerAd();
                }

            } else if (AppUtils.getInt(getActivity(), "banner_add_data", 2) == 4) {

                if (new AdIds().getGoogleBannerId(getActivity()).length() != 0) {
                    loadGoogleBannerAd(false);
                } else {
                    AppUtils.putInt(getActivity(), "banner_add_data", 0);
                    hideBannerAd();
                }

            } else {
                // An unknown mode, or 0, is stored as 0 and the container is collapsed, so later
                // calls keep landing here.
                AppUtils.putInt(getActivity(), "banner_add_data", 0);
                hideBannerAd();
            }

        } else {
            // When offline, nothing is requested and the container is collapsed.
            hideBannerAd();
        }

    }

    /**
     * Empties the container and sets it GONE, so it takes no space. hideNativeBannerAd uses
     * INVISIBLE instead, which keeps the space.
     */
    public void hideBannerAd() {
        if (adLayout != null) {
            adLayout.removeAllViews();
            if (adLayout.getVisibility() == View.VISIBLE) {
                adLayout.setVisibility(View.GONE);
            }
        } else {
            adLayout = findViewById(R.id.adLayout);
            adLayout.removeAllViews();
            if (adLayout.getVisibility() == View.VISIBLE) {
                adLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds a Facebook banner sized for tablet or phone, puts it in the container straight away,
     * and falls back once on error. isNextLoadAd marks a fallback attempt, and if that attempt
     * fails the container is collapsed instead of chaining.
     */
    private void loadFacebookBannerAd(boolean isNextLoadAd) {
        Logger.debug(logTag, "Banner loadFacebookBannerAdd::isRetry>>" + isNextLoadAd);

        // Setup happens on first use only. Later calls reuse the container with its layer type
        // unchanged.
        if (adLayout == null) {
            adLayout = findViewById(R.id.adLayout);
            try {
                // Software rendering is set on API 21 devices and on any device whose model name
                // contains nexus, ignoring case. An exception in this check is logged, and the
                // container is still used below.
                boolean isLollipop = Build.VERSION.SDK_INT == 21;
                boolean isGoogleNexus = Build.MODEL.toLowerCase()
                        .contains("nexus");
                if (isLollipop || isGoogleNexus)
                    adLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            } catch (Exception e) {
                Logger.error(e);
            }
        }

        if (adLayout != null) {
            // A 52dp minimum height reserves room while the banner loads. At density 2.0 this is
            // 104 px, and the cast truncates the float result.
            adLayout.setMinimumHeight(
                    (int) TypedValue
                            .applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP,
                                    52,
                                    getResources().getDisplayMetrics()));
            // The Facebook path sets a bordered background and the Google path a transparent one.
            // Each load sets its own, so switching network also switches the look.
            adLayout.setBackgroundResource(R.drawable.fb_ad_custom_border);
        }

        // R.bool.is_tablet selects BANNER_HEIGHT_90 on tablets and BANNER_HEIGHT_50 otherwise.
        boolean bannerIsTablet = getResources().getBoolean(R.bool.is_tablet);
        if (bannerFacebookAdView != null) {
            // The old view is destroyed before the field is overwritten. Its slot in the container
            // is cleared by removeAllViews before the new view is added.
            bannerFacebookAdView.destroy();
        }
        bannerFacebookAdView = new AdView(getActivity(), new AdIds().getFacebookBannerId(getActivity()), bannerIsTablet ? AdSize.BANNER_HEIGHT_90 : AdSize.BANNER_HEIGHT_50);
        bannerFacebookAdView.setAdListener(new AdListener() {

            @Override
            public void onLoggingImpression(Ad ad) {
                Logger.debug(logTag, "Banner loadFacebookBannerAdd:onLoggingImpression");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                try {
                    Logger.debug(logTag, "Banner loadFacebookBannerAdd AdError :" + adError.getErrorMessage());
                    Logger.debug(logTag, "Banner loadFacebookBannerAdd AdError :" + adError.getErrorCode());

                    // The failed view is destroyed and the field cleared. removeAllViews then
                    // takes it out of the container it was added to when loading started.
                    if (bannerFacebookAdView != null) {
                        bannerFacebookAdView.destroy();
                        bannerFacebookAdView = null;
                    }

                    if (adLayout != null) {
                        adLayout.removeAllViews();
                    }

                    Logger.debug(logTag, "Banner loadFacebookBannerAdd::onError>>" + isNextLoadAd);

                    // The failure is reported before the fallback, as in the interstitial path.
                    AdConfigHelper.onFacebookBannerFailed(getActivity());

                    // A first attempt in modes 1 or 2 switches to a Google banner if its ID
                    // exists. Otherwise it records that failure too and collapses the container.
                    // Other modes, such as 3, retry Facebook once, and a failed retry collapses
                    // the container.
                    if (!isNextLoadAd) {
                        if (AppUtils.getInt(getActivity(), "banner_add_data", 2) == 1 || AppUtils.getInt(getActivity(), "banner_add_data", 2) == 2) {
                            if (new AdIds().getGoogleBannerId(getActivity()).length() != 0) {
                                loadGoogleBannerAd(true);
                            } else {
                                AdConfigHelper.onGoogleBannerFailed(getActivity());
                                hideBannerAd();
                            }
                        } else {
                            loadFacebookBannerAd(true);
                        }
                    } else {
                        hideBannerAd();
                    }

                } catch (Exception e) {
                    Logger.error(e);
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Logger.debug(logTag, "Banner loadFacebookBannerAdd:onAdLoaded");
                //Check Ad Statues Complete...
                AdConfigHelper.onBannerLoaded(getActivity());
            }

            @Override
            public void onAdClicked(Ad ad) {
                Logger.debug(logTag, "Banner loadFacebookBannerAdd:onAdClicked");
            }
        });
        bannerFacebookAdView.loadAd();

        // The view is added at once, before the load has finished. The container is made visible
        // whether it was INVISIBLE or left GONE by hideBannerAd.
        if (adLayout != null) {
            adLayout.removeAllViews();
            adLayout.addView(bannerFacebookAdView);
            if (adLayout.getVisibility() != View.VISIBLE) {
                adLayout.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Google counterpart of loadFacebookBannerAd, with the same container setup. The first attempt
     * uses SMART_BANNER, and a fallback or retry (isNextLoadAd true) uses the fixed BANNER size.
     */
    private void loadGoogleBannerAd(boolean isNextLoadAd) {
        Logger.debug(logTag, "Banner loadGoogleBannerAdd:" + isNextLoadAd);

        if (adLayout == null) {
            adLayout = findViewById(R.id.adLayout);
            try {
                boolean isLollipop = Build.VERSION.SDK_INT == 21;
                boolean isGoogleNexus = Build.MODEL.toLowerCase()
                        .contains("nexus");
                if (isLollipop || isGoogleNexus)
                    adLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            } catch (Exception e) {
                Logger.error(e);
            }

        }

        if (adLayout != null) {
            adLayout.setMinimumHeight(
                    (int) TypedValue
                            .applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP,
                                    52,
                                    getResources().getDisplayMetrics()));
            adLayout.setBackgroundColor(Color.TRANSPARENT);
        }

        // MobileAds is initialised on every Google banner load when an AdMob app ID is configured.
        // With an empty ID, the load goes ahead without this call.
        if (new AdIds().getAdMobAppId(getActivity()).length() != 0) {
            MobileAds.initialize(getActivity(), new AdIds().getAdMobAppId(getActivity()));
        }

        // The previous view is destroyed before the field is reassigned. It is also removed from
        // the container before the new view is added below.
        if (bannerGoogleAdView != null) {
            bannerGoogleAdView.destroy();
        }
        bannerGoogleAdView = new com.google.android.gms.ads.AdView(getActivity());
        bannerGoogleAdView.setAdUnitId(new AdIds().getGoogleBannerId(getActivity()));
        if (isNextLoadAd) {
            bannerGoogleAdView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
        } else {
            bannerGoogleAdView.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
        }
        bannerGoogleAdView.setAdListener(new com.google.android.gms.ads.AdListener() {

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                try {
                    Logger.debug(logTag, "Banner loadGoogleBannerAdd AdError:" + errorCode);

                    if (bannerGoogleAdView != null) {
                        bannerGoogleAdView.destroy();
                        bannerGoogleAdView = null;
                    }

                    if (adLayout != null) {
                        adLayout.removeAllViews();
                    }

                    Logger.debug(logTag, "Banner loadGoogleBannerAdd:onAdFailedToLoad>>" + isNextLoadAd);
                    AdConfigHelper.onGoogleBannerFailed(getActivity());

                    // Same fallback rule as the Facebook banner, with the networks swapped. Modes
                    // 1 and 2 try a Facebook banner, and other modes, such as 4, retry Google once
                    // at the fixed BANNER size.
                    if (!isNextLoadAd) {
                        if (AppUtils.getInt(getActivity(), "banner_add_data", 2) == 1 || AppUtils.getInt(getActivity(), "banner_add_data", 2) == 2) {
                            if (new AdIds().getFacebookBannerId(getActivity()).length() != 0) {
                                loadFacebookBannerAd(true);
                            } else {
                                AdConfigHelper.onFacebookBannerFailed(getActivity());
                                hideBannerAd();
                            }
                        } else {
                            loadGoogleBannerAd(true);
                        }
                    } else {
                        hideBannerAd();
                    }
                } catch (Exception e) {
                    Logger.error(e);
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Logger.debug(logTag, "Banner loadGoogleBannerAdd:onAdLoaded");
                //Check Ad Statues Complete...
                AdConfigHelper.onBannerLoaded(getActivity());
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                Logger.debug(logTag, "Banner loadGoogleBannerAdd:onAdOpened");
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                Logger.debug(logTag, "Banner loadGoogleBannerAdd:onAdLeftApplication");
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                Logger.debug(logTag, "Banner loadGoogleBannerAdd:onAdImpression");
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Logger.debug(logTag, "Banner loadGoogleBannerAdd:onAdClosed");
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                Logger.debug(logTag, "Banner loadGoogleBannerAdd:onAdClicked");
            }
        });
        bannerGoogleAdView.loadAd(buildAdRequest());

        if (adLayout != null) {
            adLayout.removeAllViews();
            adLayout.addView(bannerGoogleAdView);
            // Only a GONE container is made visible here, which is the state hideBannerAd leaves.
            if (adLayout.getVisibility() == View.GONE) {
                adLayout.setVisibility(View.VISIBLE);
            }
        }

    }

    //--------------------------Native Banner Ad---------------------------------------

    private com.google.android.gms.ads.AdView nativeGoogleAdView;

    /**
     * Facebook native banner ad. It is rendered into the container only after it loads.
     */
    private NativeBannerAd nativeBannerFacebookAdView;

    /**
     * Selects the native banner network from native_banner_add_data (default 2) with the same mode
     * rules as loadBannerAd. When no native ID fits, modes 1, 2 and 4 fall back to a standard
     * Google banner, passing true so that banner's failure collapses the container rather than
     * trying further. Mode 3 and unknown modes hide the container.
     */
    public void loadNativeBannerAd() {
        if (AppUtils.isNetworkAvailable(getActivity())) {
            Logger.debug(logTag, "NativeBanner loadNativeBannerAd native_banner_add_data:" + AppUtils.getInt(getActivity(), "native_banner_add_data", 2));
            if (AppUtils.getInt(getActivity(), "native_banner_add_data", 2) == 1) {

                if (new AdIds().getGoogleNativeBannerId(getActivity()).length() != 0 && new AdIds().getFacebookNativeBannerId(getActivity()).length() != 0) {

                    // Defaults to false, so with it off mode 1 loads the Google native banner and
                    // mode 2 the Facebook one.
                    if (AppUtils.getBoolean(getActivity(), "check_previous_load_native_banner_add_data", false)) {
                        int native_banner_ad_loading_generate_count = AppUtils.getInt(getActivity(), "native_banner_ad_loading_generate_count", 1);
                        int native_banner_ad_percentage = AppUtils.getInt(getActivity(), "native_banner_ad_percentage", 2);
                        Logger.debug(logTag, "NativeBanner loadNativeBannerAdd" + "::" + "native_banner_ad_loading_generate_count" + ">>" + native_banner_ad_loading_generate_count);
                        Logger.debug(logTag, "NativeBanner loadNativeBannerAdd" + "::" + "native_banner_ad_percentage" + ">>" + native_banner_ad_percentage);

                        // Count 5 with percentage 2 leaves 1, so Google loads, and count 6 leaves
                        // 0, so Facebook loads. As in loadBannerAd, a percentage of 0 throws to
                        // the caller.
                        if (native_banner_ad_loading_generate_count % native_banner_ad_percentage != 0) {
                            // Google Ads run...
                            loadGoogleNativeBannerAd(false);
                        } else {
                            // Facebook Ads run...
                            loadFacebookNativeBannerAd(false);
                        }

                    } else {
                        loadGoogleNativeBannerAd(false);
                    }

                } else {
                    if (new AdIds().getGoogleNativeBannerId(getActivity()).length() != 0) {
                        loadGoogleNativeBannerAd(false);
                    } else if (new AdIds().getFacebookNativeBannerId(getActivity()).length() != 0) {
                        loadFacebookNativeBannerAd(false);
                    } else {
                        // Native mode is switched off, but a standard Google banner can still fill
                        // the container.
                        AppUtils.putInt(getActivity(), "native_banner_add_data", 0);
                        if (new AdIds().getGoogleBannerId(getActivity()).length() != 0) {
                            loadGoogleBannerAd(true);
                        } else {
                            hideNativeBannerAd();
                        }
                    }
                }
            } else if (AppUtils.getInt(getActivity(), "native_banner_add_data", 2) == 2) {

                if (new AdIds().getGoogleNativeBannerId(getActivity()).length() != 0 && new AdIds().getFacebookNativeBannerId(getActivity()).length() != 0) {

                    if (AppUtils.getBoolean(getActivity(), "check_previous_load_native_banner_add_data", false)) {
                        int native_banner_ad_loading_generate_count = AppUtils.getInt(getActivity(), "native_banner_ad_loading_generate_count", 1);
                        int native_banner_ad_percentage = AppUtils.getInt(getActivity(), "native_banner_ad_percentage", 2);
                        Logger.debug(logTag, "NativeBanner loadNativeBannerAdd" + "::" + "native_banner_ad_loading_generate_count" + ">>" + native_banner_ad_loading_generate_count);
                        Logger.debug(logTag, "NativeBanner loadNativeBannerAdd" + "::" + "native_banner_ad_percentage" + ">>" + native_banner_ad_percentage);

                        if (native_banner_ad_loading_generate_count % native_banner_ad_percentage != 0) {
                            loadFacebookNativeBannerAd(false);
                        } else {
                            // Google Ads run...
                            loadGoogleNativeBannerAd(false);
                        }

                    } else {
                        loadFacebookNativeBannerAd(false);
                    }

                } else {
                    if (new AdIds().getFacebookNativeBannerId(getActivity()).length() != 0) {
                        loadFacebookNativeBannerAd(false);
                    } else if (new AdIds().getGoogleNativeBannerId(getActivity()).length() != 0) {
                        loadGoogleNativeBannerAd(false);
                    } else {
                        AppUtils.putInt(getActivity(), "native_banner_add_data", 0);
                        if (new AdIds().getGoogleBannerId(getActivity()).length() != 0) {
                            loadGoogleBannerAd(true);
                        } else {
                            hideNativeBannerAd();
                        }
                    }
                }

            } else if (AppUtils.getInt(getActivity(), "native_banner_add_data", 2) == 3) {

                if (new AdIds().getFacebookNativeBannerId(getActivity()).length() != 0) {
                    loadFacebookNativeBannerAd(false);
                } else {
                    AppUtils.putInt(getActivity(), "native_banner_add_data", 0);
                    hideNativeBannerAd();
                }

            } else if (AppUtils.getInt(getActivity(), "native_banner_add_data", 2) == 4) {

                if (new AdIds().getGoogleNativeBannerId(getActivity()).length() != 0) {
                    loadGoogleNativeBannerAd(false);
                } else {
                    AppUtils.putInt(getActivity(), "native_banner_add_data", 0);
                    if (new AdIds().getGoogleBannerId(getActivity()).length() != 0) {
                        loadGoogleBannerAd(true);
                    } else {
                        hideNativeBannerAd();
                    }
                }

            } else {
                AppUtils.putInt(getActivity(), "native_banner_add_data", 0);
                hideNativeBannerAd();
            }

        } else {
            hideNativeBannerAd();
        }

    }

    /**
     * Like hideBannerAd, but it sets INVISIBLE, so the container keeps its minimum height.
     * loadGoogleNativeBannerAd and the Facebook paths bring an INVISIBLE container back, while
     * loadGoogleBannerAd reacts only to GONE.
     */
    public void hideNativeBannerAd() {
        if (adLayout != null) {
            adLayout.removeAllViews();
            if (adLayout.getVisibility() == View.VISIBLE) {
                adLayout.setVisibility(View.INVISIBLE);
            }
        } else {
            adLayout = findViewById(R.id.adLayout);
            adLayout.removeAllViews();
            if (adLayout.getVisibility() == View.VISIBLE) {
                adLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Builds and loads a Facebook native banner. Unlike the other banner paths, nothing is added
     * to the container until onAdLoaded renders the ad. The 102dp minimum height leaves room for
     * the HEIGHT_100 template used there.
     */
    private void loadFacebookNativeBannerAd(boolean isNextLoadAd) {
        Logger.debug(logTag, "NativeBanner loadFacebookNativeBannerAdd::isRetry>>" + isNextLoadAd);

        if (adLayout == null) {
            adLayout = findViewById(R.id.adLayout);
            try {
                boolean isLollipop = Build.VERSION.SDK_INT == 21;
                boolean isGoogleNexus = Build.MODEL.toLowerCase()
                        .contains("nexus");
                if (isLollipop || isGoogleNexus)
                    adLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            } catch (Exception e) {
                Logger.error(e);
            }
        }

        if (adLayout != null) {
            adLayout.setMinimumHeight(
                    (int) TypedValue
                            .applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP,
                                    102,
                                    getResources().getDisplayMetrics()));
            adLayout.setBackgroundResource(R.drawable.fb_ad_custom_border);
        }

        nativeBannerFacebookAdView = new NativeBannerAd(getActivity(), new AdIds().getFacebookNativeBannerId(getActivity()));
        nativeBannerFacebookAdView.setAdListener(new NativeAdListener() {

            @Override
            public void onMediaDownloaded(Ad ad) {
                Logger.debug(logTag, "NativeBanner loadFacebookNativeBannerAdd : onMediaDownloaded");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                try {
                    Logger.debug(logTag, "NativeBanner loadFacebookNativeBannerAdd AdError :" + adError.getErrorMessage());
                    Logger.debug(logTag, "NativeBanner loadFacebookNativeBannerAdd AdError :" + adError.getErrorCode());

                    // unregisterView detaches the ad from any view it was rendered into before the
                    // ad is destroyed.
                    if (nativeBannerFacebookAdView != null) {
                        nativeBannerFacebookAdView.unregisterView();
                        nativeBannerFacebookAdView.destroy();
                        nativeBannerFacebookAdView = null;
                    }

                    if (adLayout != null) {
                        adLayout.removeAllViews();
                    }

                    Logger.debug(logTag, "NativeBanner loadFacebookNativeBannerAdd:onAdFailedToLoad>>" + isNextLoadAd);

                    AdConfigHelper.onFacebookNativeBannerFailed(getActivity());

                    // A first attempt in modes 1 or 2 tries the Google native banner. If that ID
                    // is empty, it records the Google failure and falls back to a standard Google
                    // banner. The inner mode check always passes on that branch, because the outer
                    // one already required mode 1 or 2. Other modes, such as 3, retry Facebook
                    // native once.
                    if (!isNextLoadAd) {
                        if (AppUtils.getInt(getActivity(), "native_banner_add_data", 2) == 1 || AppUtils.getInt(getActivity(), "native_banner_add_data", 2) == 2) {
                            if (new AdIds().getGoogleNativeBannerId(getActivity()).length() != 0) {
                                loadGoogleNativeBannerAd(true);
                            } else {
                                AdConfigHelper.onGoogleNativeBannerFailed(getActivity());
                                if (AppUtils.getInt(getActivity(), "native_banner_add_data", 2) == 1 || AppUtils.getInt(getActivity(), "native_banner_add_data", 2) == 2 || AppUtils.getInt(getActivity(), "native_banner_add_data", 2) == 4) {
                                    if (new AdIds().getGoogleBannerId(getActivity()).length() != 0) {
                                        loadGoogleBannerAd(true);
                                    } else {
                                        hideNativeBannerAd();
                                    }
                                } else {
                                    hideNativeBannerAd();
                                }
                            }
                        } else {
                            loadFacebookNativeBannerAd(true);
                        }
                    } else {
                        // After a failed retry, a standard Google banner is tried in modes 1, 2
                        // and 4 when its ID exists, and mode 3 hides the container. Example: in
                        // mode 1 the Google native load failed, the Facebook native retry then
                        // failed, and a Google banner ID is set, so loadGoogleBannerAd(true) runs.
                        if (new AdIds().getGoogleBannerId(getActivity()).length() != 0) {
                            if (AppUtils.getInt(getActivity(), "native_banner_add_data", 2) == 1 || AppUtils.getInt(getActivity(), "native_banner_add_data", 2) == 2 || AppUtils.getInt(getActivity(), "native_banner_add_data", 2) == 4) {
                                if (new AdIds().getGoogleBannerId(getActivity()).length() != 0) {
                                    loadGoogleBannerAd(true);
                                } else {
                                    hideNativeBannerAd();
                                }
                            } else {
                                hideNativeBannerAd();
                            }
                        } else {
                            hideNativeBannerAd();
                        }
                    }

                } catch (Exception e) {
                    Logger.error(e);
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Logger.debug(logTag, "NativeBanner loadFacebookNativeBannerAdd : onAdsLoaded");
                try {
                    //Check Ad Statues Complete...
                    AdConfigHelper.onNativeBannerLoaded(getActivity());

                    // The ad is checked again as loaded. Any earlier registration is cleared and
                    // the container emptied before the rendered view is added at index 0.
                    if (nativeBannerFacebookAdView != null && nativeBannerFacebookAdView.isAdLoaded()) {

                        nativeBannerFacebookAdView.unregisterView();

                        adLayout.removeAllViews();

                        // The template colours are fixed here as ARGB integers.
                        NativeAdViewAttributes adViewAttributes = new NativeAdViewAttributes(getActivity())
                                .setBackgroundColor(Color.WHITE)
                                .setTitleTextColor(0xFF4E5665)
                                .setDescriptionTextColor(0xFF90949C)
                                .setButtonBorderColor(0xFF4080FF)
                                .setButtonTextColor(0xFF4080FF)
                                .setButtonColor(Color.WHITE);

                        NativeBannerAdView.Type type = NativeBannerAdView.Type.HEIGHT_100;

                        View adView = NativeBannerAdView.render(getActivity(), nativeBannerFacebookAdView, type, adViewAttributes);
                        adLayout.addView(adView, 0);

                        // Show the ad
                        adLayout.setVisibility(View.VISIBLE);
                    }

                } catch (Exception e) {
                    Logger.error(e);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                Logger.debug(logTag, "NativeBanner loadFacebookNativeBannerAdd:onAdClicked");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Logger.debug(logTag, "NativeBanner loadFacebookNativeBannerAdd:onLoggingImpression");
            }
        });
        nativeBannerFacebookAdView.loadAd();

    }

    /**
     * Fills the native-banner slot with a Google AdView at LARGE_BANNER size. Unlike the Facebook
     * native path, it adds the view to the container at once, before the load completes.
     */
    private void loadGoogleNativeBannerAd(boolean isNextLoadAd) {
        Logger.debug(logTag, "NativeBanner loadGoogleNativeBannerAdd:" + isNextLoadAd);

        if (adLayout == null) {
            adLayout = findViewById(R.id.adLayout);
            try {
                boolean isLollipop = Build.VERSION.SDK_INT == 21;
                boolean isGoogleNexus = Build.MODEL.toLowerCase()
                        .contains("nexus");
                if (isLollipop || isGoogleNexus)
                    adLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            } catch (Exception e) {
                Logger.error(e);
            }

        }

        if (adLayout != null) {
            adLayout.setMinimumHeight(
                    (int) TypedValue
                            .applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP,
                                    102,
                                    getResources().getDisplayMetrics()));
            adLayout.setBackgroundColor(Color.TRANSPARENT);
        }

        // Same conditional MobileAds initialisation as the Google banner path.
        if (new AdIds().getAdMobAppId(getActivity()).length() != 0) {
            MobileAds.initialize(getActivity(), new AdIds().getAdMobAppId(getActivity()));
        }

        nativeGoogleAdView = new com.google.android.gms.ads.AdView(getActivity());
        nativeGoogleAdView.setAdUnitId(new AdIds().getGoogleNativeBannerId(getActivity()));
        nativeGoogleAdView.setAdSize(com.google.android.gms.ads.AdSize.LARGE_BANNER);
        nativeGoogleAdView.setAdListener(new com.google.android.gms.ads.AdListener() {

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                try {
                    Logger.debug(logTag, "NativeBanner loadGoogleNativeBannerAdd AdError:" + errorCode);

                    if (nativeGoogleAdView != null) {
                        nativeGoogleAdView.destroy();
                        nativeGoogleAdView = null;
                    }

                    if (adLayout != null) {
                        adLayout.removeAllViews();
                    }

                    Logger.debug(logTag, "NativeBanner loadGoogleNativeBannerAdd:onAdFailedToLoad>>" + isNextLoadAd);
                    AdConfigHelper.onGoogleNativeBannerFailed(getActivity());

                    // A first attempt in modes 1 or 2 tries Facebook native if its ID exists, and
                    // otherwise a standard Google banner. Other modes, such as 4, retry Google
                    // native once. A failed retry ends in a standard Google banner whenever that
                    // ID exists, whatever the mode, and otherwise hides the container.
                    if (!isNextLoadAd) {
                        if (AppUtils.getInt(getActivity(), "native_banner_add_data", 2) == 1 || AppUtils.getInt(getActivity(), "native_banner_add_data", 2) == 2) {
                            if (new AdIds().getFacebookNativeBannerId(getActivity()).length() != 0) {
                                loadFacebookNativeBannerAd(true);
                            } else {
                                AdConfigHelper.onFacebookNativeBannerFailed(getActivity());
                                if (new AdIds().getGoogleBannerId(getActivity()).length() != 0) {
                                    loadGoogleBannerAd(true);
                                } else {
                                    hideNativeBannerAd();
                                }
                            }
                        } else {
                            loadGoogleNativeBannerAd(true);
                        }
                    } else {
                        if (new AdIds().getGoogleBannerId(getActivity()).length() != 0) {
                            loadGoogleBannerAd(true);
                        } else {
                            hideNativeBannerAd();
                        }
                    }
                } catch (Exception e) {
                    Logger.error(e);
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Logger.debug(logTag, "NativeBanner loadGoogleNativeBannerAdd:onAdLoaded");
                //Check Ad Statues Complete...
                AdConfigHelper.onNativeBannerLoaded(getActivity());

                // Brings back a container hidden by hideNativeBannerAd. A GONE container stays
                // GONE here.
                if (adLayout != null) {
                    if (adLayout.getVisibility() == View.INVISIBLE) {
                        adLayout.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                Logger.debug(logTag, "NativeBanner loadGoogleNativeBannerAdd:onAdOpened");
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                Logger.debug(logTag, "NativeBanner loadGoogleNativeBannerAdd:onAdLeftApplication");
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                Logger.debug(logTag, "NativeBanner loadGoogleNativeBannerAdd:onAdImpression");
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Logger.debug(logTag, "NativeBanner loadGoogleNativeBannerAdd:onAdClosed");
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                Logger.debug(logTag, "NativeBanner loadGoogleNativeBannerAdd:onAdClicked");
            }
        });
        nativeGoogleAdView.loadAd(buildAdRequest());

        if (adLayout != null) {
            adLayout.removeAllViews();
            adLayout.addView(nativeGoogleAdView);
            if (adLayout.getVisibility() == View.INVISIBLE) {
                adLayout.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Resumes the Google ad views after super.onResume. The Facebook objects get no resume call
     * here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (bannerGoogleAdView != null) {
                bannerGoogleAdView.resume();
            }
            if (nativeGoogleAdView != null) {
                nativeGoogleAdView.resume();
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Pauses the Google ad views before super.onPause, the reverse of the order in onResume.
     */
    @Override
    protected void onPause() {
        try {
            if (bannerGoogleAdView != null) {
                bannerGoogleAdView.pause();
            }
            if (nativeGoogleAdView != null) {
                nativeGoogleAdView.pause();
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        super.onPause();
    }

    /**
     * Android calls this when the user chooses to leave, for example with Home. It hides the
     * progress dialog and, when facebook_start_activity_ad is set, destroys the Facebook
     * interstitial, so processDirectAd then finds no Facebook ad.
     */
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        Logger.debug(logTag, "onUserLeaveHint<<" + AppUtils.getTopActivityName(getActivity()) + ">>");
        try {
            showProgressDialog(false);
            if (AppUtils.getBoolean(getActivity(), "facebook_start_activity_ad", false)) {
                if (interstitialFacebookPreLoadAd != null) {
                    interstitialFacebookPreLoadAd.destroy();
                    interstitialFacebookPreLoadAd = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases every ad object and the container reference before super.onDestroy, then requests a
     * garbage collection. The Google interstitial has no destroy call and is only set to null.
     */
    @Override
    public void onDestroy() {
        try {
            Logger.debug(logTag, "onDestroy");
            showProgressDialog(false);

            if (adLayout != null) {
                adLayout.removeAllViews();
                adLayout = null;
            }
            if (bannerFacebookAdView != null) {
                bannerFacebookAdView.destroy();
                bannerFacebookAdView = null;
            }
            if (bannerGoogleAdView != null) {
                bannerGoogleAdView.destroy();
                bannerGoogleAdView = null;
            }

            if (nativeBannerFacebookAdView != null) {
                nativeBannerFacebookAdView.destroy();
                nativeBannerFacebookAdView = null;
            }
            if (nativeGoogleAdView != null) {
                nativeGoogleAdView.destroy();
                nativeGoogleAdView = null;
            }

            if (interstitialFacebookPreLoadAd != null) {
                interstitialFacebookPreLoadAd.destroy();
                interstitialFacebookPreLoadAd = null;
            }
            if (interstitialGooglePreLoadAd != null) {
                interstitialGooglePreLoadAd = null;
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        super.onDestroy();
        try {
            // Runtime.gc is only a request, and the runtime may ignore it.
            Runtime.getRuntime().gc();
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    //Activity reference
    private WeakReference<AppCompatActivity> activityRef;

    /**
     * Returns the activity given to setActivity. It throws NullPointerException if setActivity was
     * never called, and it returns null once the referenced activity has been collected.
     */
    public AppCompatActivity getActivity() {
        return activityRef.get();
    }

    /**
     * Must be called before any ad or permission method. The weak reference does not keep the
     * activity alive on its own.
     */
    public void setActivity(AppCompatActivity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    /**
     * Tag for this class's log lines. The Google interstitial path logs under
     * AdConfigHelper.logTag instead.
     */
    private String logTag = "LocalBaseActivity";

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this activity.
     */
    public Handler handler = new Handler();

    /**
     * Asks for storage access in one of three ways. If the system would show a rationale for
     * write, or failing that for read, only that one permission is requested. Otherwise the first
     * call requests both, and later calls show the helper's dialog instead. That last branch
     * covers a permanent denial, since the rationale check returns false then.
     */
    @TargetApi(16)
    public void requestStoragePermission(int permissionCode) {
        // Read before any branch, and it defaults to true, so the very first call without a
        // rationale requests both permissions and clears the flag.
        boolean isFirstTime = AppUtils.getBoolean(getActivity(), "firstTimePermission", true);

        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionCode);
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, permissionCode);
        } else {
            if (isFirstTime) {
                AppUtils.putBoolean(getActivity(), "firstTimePermission", false);
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE}, permissionCode);
            } else {
                permissionHelper.showPermissionDialog(getActivity());
            }
        }
    }

    /**
     * Before API 23, storage permissions are granted at install time, so true is returned without
     * a check. From API 23 on, both write and read must be granted.
     */
    public boolean hasStoragePermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        return ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }
}
