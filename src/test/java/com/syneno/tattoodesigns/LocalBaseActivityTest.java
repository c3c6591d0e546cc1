/*
 * Checks SplashActivity's ad handling using the helpers and local ContentServer from
 * SplashActivityTest. Each ad choice and failure is seen through the integer counters that
 * AppUtils keeps in preferences. The tests cover two paths. Without fill, each network fallback
 * fails once and the ad area hides. With fill, a banner shows and an interstitial delays
 * navigation. Two helpers set the mode, alternate flag, count and percentage keys, then report
 * which network was asked first. The tables of cases pin how those keys choose between the two
 * networks.
 */
package com.syneno.tattoodesigns;

import static com.syneno.tattoodesigns.SplashActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.MobileAds;
import com.renvano.tattoo.photo.editor.R;
import com.renvano.tattoo.photo.editor.adconfig.AppUtils;
import com.renvano.tattoo.photo.editor.ads.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocalBaseActivityTest {

    private ContentServer server;

    @Before
    public void setUp() throws Exception {
        // The server is started before each test and stopped in tearDown.
        server = serve();
    }

    @After
    public void tearDown() {
        // Fill is switched off after each test, so the next test starts without fill even if this
        // one turned it on.
        MobileAds.setFill(false);
        server.stop();
    }

    private static int count(String key) {
        // A value of -1 means the counter was never written, which the asserts tell apart from 0.
        return AppUtils.getInt(app(), key, -1);
    }

    @Test
    public void withoutFillTheFallbacksRunTheErrorsCountAndTheAdAreaHides() throws Exception {
        SplashActivity activity = started();
        // Without fill, the native banner fails on both networks and the plain banner fails on
        // Google. Each error counter ends at exactly 1, and the ad area is hidden and left empty.
        assertEquals(1, count("native_banner_ad_facebook_error_count"));
        assertEquals(1, count("native_banner_ad_google_error_count"));
        assertEquals(1, count("banner_ad_google_error_count"));
        LinearLayout adLayout = activity.findViewById(R.id.adLayout);
        assertEquals(View.GONE, adLayout.getVisibility());
        assertEquals(0, adLayout.getChildCount());

        activity.checkProcessAd();
        settle(3);
        // The direct ad also fails once on each network.
        assertEquals(1, count("direct_ad_facebook_error_count"));
        assertEquals(1, count("direct_ad_google_error_count"));
        boolean[] ran = {false};
        // With no ad to show, processDirectAd runs its callback at once, since the flag is checked
        // without idling.
        activity.processDirectAd(() -> ran[0] = true);
        assertTrue(ran[0]);
    }

    @Test
    public void withFillABannerShowsAndAnInterstitialGatesNavigation() throws Exception {
        grantStorage();
        MobileAds.setFill(true);
        started();
        // The banner is checked on the second launch, after the first run and grantStorage.
        SplashActivity activity = launch();
        settle(5);
        LinearLayout adLayout = activity.findViewById(R.id.adLayout);
        assertEquals(View.VISIBLE, adLayout.getVisibility());
        assertEquals(1, adLayout.getChildCount());
        assertEquals(0, count("native_banner_ad_facebook_error_count"));

        activity.findViewById(R.id.img_my_work).performClick();
        // The click starts nothing at once, because the interstitial shows first. The generate
        // count goes to 2, and the gallery screen only opens after the ad settles. Right after the
        // impression, the impression interval check returns false.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(0, count("rotate_ad_direct_counter"));
        assertEquals(2, count("interstitial_ad_loading_generate_count"));
        settle(2);
        opened(activity, MyGallaryActivity.class, 301);
        assertFalse(com.renvano.tattoo.photo.editor.adconfig.AdConfigHelper.canAdImpressionsInterval(app()));

        network(false);
        activity.loadBannerAd();
        // Offline, loadBannerAd hides the ad area. Back online, mode 3 loads a Facebook banner and
        // shows the area again.
        assertEquals(View.GONE, adLayout.getVisibility());
        network(true);
        assertTrue(facebookBanner(activity, 3, false, 1, 2));
        assertEquals(View.VISIBLE, adLayout.getVisibility());
    }

    /** Which network loadBannerAd asks first: the ad view it puts in the ad area at once. */
    private static boolean facebookBanner(SplashActivity activity, int mode, boolean alternate, int count, int percentage) throws Exception {
        // Both error counters are cleared so earlier failures do not change the network chosen
        // this time.
        AppUtils.putInt(app(), "banner_add_data", mode);
        AppUtils.putBoolean(app(), "check_previous_load_banner_add_data", alternate);
        AppUtils.putInt(app(), "banner_ad_loading_generate_count", count);
        AppUtils.putInt(app(), "banner_ad_percentage", percentage);
        AppUtils.putInt(app(), "banner_ad_facebook_error_count", 0);
        AppUtils.putInt(app(), "banner_ad_google_error_count", 0);
        activity.loadBannerAd();
        // The child is read before settle, because a failing load may change the ad area
        // afterwards.
        View ad = ((LinearLayout) activity.findViewById(R.id.adLayout)).getChildAt(0);
        settle(2);
        assertTrue(ad instanceof com.facebook.ads.AdView || ad instanceof com.google.android.gms.ads.AdView);
        return ad instanceof com.facebook.ads.AdView;
    }

    @Test
    public void theBannerNetworkFollowsModeCountAndPercentage() throws Exception {
        SplashActivity activity = started();
        // Expected choices with percentage 2: mode 1 gives Google and mode 2 gives Facebook. With
        // the alternate flag in mode 1, count 3 gives Google and count 4 gives Facebook. Mode 2
        // with alternate at count 3 gives Facebook. At count 6 with percentage 3 it gives Google.
        // Modes 3 and 4 always pick Facebook and Google.
        assertFalse(facebookBanner(activity, 1, false, 2, 2));
        assertTrue(facebookBanner(activity, 2, false, 1, 2));
        assertFalse(facebookBanner(activity, 1, true, 3, 2));
        assertTrue(facebookBanner(activity, 1, true, 4, 2));
        assertTrue(facebookBanner(activity, 2, true, 3, 2));
        assertFalse(facebookBanner(activity, 2, true, 6, 3));
        assertTrue(facebookBanner(activity, 3, false, 1, 2));
        assertFalse(facebookBanner(activity, 4, false, 2, 2));
        // With the Google id empty, mode 1 goes to Facebook. With both ids empty, loadBannerAd
        // resets banner_add_data to 0.
        AppUtils.putString(app(), "google_banner_id", "");
        assertTrue(facebookBanner(activity, 1, false, 1, 2));
        AppUtils.putString(app(), "facebook_banner_id", "");
        AppUtils.putInt(app(), "banner_add_data", 3);
        activity.loadBannerAd();
        assertEquals(0, count("banner_add_data"));
    }

    @Test
    public void aFailedBannerTriesTheOtherNetworkInModesOneAndTwoElseTheSameOnceThenHides() throws Exception {
        SplashActivity activity = started();
        // Without fill, mode 2 fails on Facebook and then tries Google once, so each counter reads
        // 1 and the area hides. Mode 3 retries Facebook alone (2 and 0). Mode 4 retries Google
        // alone (0 and 2).
        facebookBanner(activity, 2, false, 1, 2);
        assertEquals(1, count("banner_ad_facebook_error_count"));
        assertEquals(1, count("banner_ad_google_error_count"));
        assertEquals(View.GONE, activity.findViewById(R.id.adLayout).getVisibility());
        facebookBanner(activity, 3, false, 1, 2);
        assertEquals(2, count("banner_ad_facebook_error_count"));
        assertEquals(0, count("banner_ad_google_error_count"));
        facebookBanner(activity, 4, false, 1, 2);
        assertEquals(0, count("banner_ad_facebook_error_count"));
        assertEquals(2, count("banner_ad_google_error_count"));
        assertEquals(View.GONE, activity.findViewById(R.id.adLayout).getVisibility());
    }

    /** Which network checkProcessAd asks: with fill on and facebook_start_activity_ad set, only a Facebook interstitial shows at once and counts. */
    private static boolean facebookInterstitial(SplashActivity activity, int mode, boolean alternate, int count, int percentage) {
        AppUtils.putInt(app(), "interstitial_add_data", mode);
        AppUtils.putBoolean(app(), "check_previous_load_add_data", alternate);
        AppUtils.putInt(app(), "interstitial_ad_loading_generate_count", count);
        AppUtils.putInt(app(), "interstitial_ad_percentage", percentage);
        // Direct position 0 and a zero impression interval keep the interval gate from blocking,
        // so only the network choice decides whether the count changes.
        AppUtils.putInt(app(), "direct_position", 0);
        AppUtils.putLong(app(), "impressions_interval", 0L);
        AppUtils.putBoolean(app(), "facebook_start_activity_ad", true);
        activity.checkProcessAd();
        idle();
        // A changed generate count shows the Facebook interstitial was displayed and counted.
        return count("interstitial_ad_loading_generate_count") != count;
    }

    @Test
    public void anInterstitialShownOnLoadDoesNotRepeatAnEarlierCloseAction() throws Exception {
        SplashActivity activity = started();
        MobileAds.setFill(true);
        assertTrue(facebookInterstitial(activity, 3, false, 1, 2));
        // With facebook_start_activity_ad off, checkProcessAd only prepares the ad.
        // processDirectAd then shows it and runs the close action exactly once.
        AppUtils.putBoolean(app(), "facebook_start_activity_ad", false);
        activity.checkProcessAd();
        idle();
        int[] closed = {0};
        activity.processDirectAd(() -> closed[0]++);
        idle();
        assertEquals(1, closed[0]);
        assertTrue(facebookInterstitial(activity, 3, false, 1, 2));
        // A later interstitial shown on load and then settled must leave the counter at 1, so the
        // earlier action is not run again.
        settle(2);
        assertEquals(1, closed[0]);
    }

    @Test
    public void theInterstitialNetworkFollowsModeCountAndPercentage() throws Exception {
        SplashActivity activity = started();
        MobileAds.setFill(true);
        // Facebook is expected for mode 2 at count 2, mode 1 with alternate at count 2, mode 2
        // with alternate at count 3, and mode 3. It is not expected for mode 1 at count 1, mode 2
        // with alternate at count 2, or mode 4.
        assertTrue(facebookInterstitial(activity, 2, false, 2, 2));
        assertTrue(facebookInterstitial(activity, 1, true, 2, 2));
        assertTrue(facebookInterstitial(activity, 2, true, 3, 2));
        assertTrue(facebookInterstitial(activity, 3, false, 2, 2));
        assertFalse(facebookInterstitial(activity, 1, false, 1, 2));
        assertFalse(facebookInterstitial(activity, 2, true, 2, 2));
        assertFalse(facebookInterstitial(activity, 4, false, 2, 2));
    }
}
