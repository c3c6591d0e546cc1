/*
 * Tests how AdConfigHelper copies ad settings from the cached server response and the cached meta
 * data into app preferences, and how it answers whether an ad may show now. All state passes
 * through AppUtils preferences: cache and meta write the JSON inputs, while i and s read results
 * with -1 and empty-string sentinels. These sentinels tell a key the helper never wrote apart from
 * a written zero. Robolectric gives each test a fresh application, so preferences start empty.
 */
package com.renvano.tattoo.photo.editor.adconfig;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Application;

import com.android.objects.MoreAppData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdConfigHelperTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static String json(String text) {
        return text.replace('\'', '"');
    }

    private void cache(String response) {
        AppUtils.putString(app, "last_responce_data", json(response));
    }

    private void meta(String metaData) {
        AppUtils.putString(app, "meta_data", json(metaData));
    }

    private int i(String key) {
        return AppUtils.getInt(app, key, -1);
    }

    private String s(String key) {
        return AppUtils.getString(app, key, "");
    }

    private void fail(Runnable failure, int times) {
        for (int n = 0; n < times; n++) {
            failure.run();
        }
    }

    @Test
    public void settingsAreCopiedOnlyOnStatusOneAndAddDataGoesToEverySlot() {
        AppUtils.putString(app, "category_id", "kept");
        AppUtils.putString(app, "facebook_banner_id", "fb-kept");
        // With statuscode 0, saveResponseSettings and saveAddData copy nothing, so the keys keep
        // their sentinels.
        cache("{'statuscode':0,'ad_data':3,'google_banner_id':'g0','category_id':'c0'}");
        AdConfigHelper.saveResponseSettings(app);
        AdConfigHelper.saveAddData(app);
        assertEquals("", s("google_banner_id"));
        assertEquals(-1, i("banner_add_data"));

        // With statuscode 1, present values are copied. facebook_banner_id is absent and the empty
        // category_id is skipped, so both keep their earlier values; set_cancelable's default of 1
        // stores true.
        cache("{'statuscode':1,'ad_data':3,'google_banner_id':'g1','category_id':'','token':'t1','direct_position':4,'show_progress':1,'meta_data':'{}'}");
        AdConfigHelper.saveResponseSettings(app);
        assertEquals("g1", s("google_banner_id"));
        assertEquals("fb-kept", s("facebook_banner_id"));
        assertEquals("kept", s("category_id"));
        assertEquals("t1", s("token"));
        assertEquals("{}", s("meta_data"));
        assertEquals(4, i("direct_position"));
        assertTrue(AppUtils.getBoolean(app, "show_progress", false));
        assertTrue(AppUtils.getBoolean(app, "set_cancelable", false));
        // saveResponseSettings alone spreads ad_data 3 into all four slots.
        for (String slot : new String[]{"add_data", "banner_add_data", "interstitial_add_data", "native_banner_add_data"}) {
            assertEquals(slot, 3, i(slot));
        }
        AppUtils.putInt(app, "banner_add_data", 0);
        // A slot changed since then is put back to 3 by saveAddData.
        AdConfigHelper.saveAddData(app);
        assertEquals(3, i("banner_add_data"));
    }

    @Test
    public void metaDataOverridesTheDefaultsWhereNonzeroAndAddDataThreeForcesPlainLoading() {
        // With no meta data yet, defaults such as banner_ad_percentage 2 and a 3,600,000 ms (one
        // hour) refresh interval are written, but max_ad_error_count is not.
        AdConfigHelper.setDefaultAdConfig(app);
        assertEquals(2, i("banner_ad_percentage"));
        assertEquals(3_600_000L, AppUtils.getLong(app, "last_update_data_interval", -1));
        assertEquals(-1, i("max_ad_error_count"));

        // An empty meta object writes its own defaults as well: 5 maximum errors, a clear count of
        // 7 and no impression interval.
        meta("{}");
        AdConfigHelper.setDefaultAdConfig(app);
        assertEquals(5, i("max_ad_error_count"));
        assertEquals(7, i("clear_data_count"));
        assertEquals(0L, AppUtils.getLong(app, "impressions_interval", -1));

        // direct_ad_error_count feeds max_ad_error_count. Nonzero values override the defaults,
        // while interstitial_ad_percentage 0 leaves the default of 2.
        meta("{'impressions_interval':30000,'direct_ad_error_count':3,'banner_ad_percentage':5,'interstitial_ad_percentage':0,"
                + "'check_previous_load_banner_add_data':1,'last_update_data_interval':60000,'clear_data_count':4,'facebook_start_activity_ad':1}");
        AdConfigHelper.setDefaultAdConfig(app);
        assertEquals(30_000L, AppUtils.getLong(app, "impressions_interval", -1));
        assertEquals(3, i("max_ad_error_count"));
        assertEquals(5, i("banner_ad_percentage"));
        assertEquals(2, i("interstitial_ad_percentage"));
        assertEquals(4, i("clear_data_count"));
        assertEquals(60_000L, AppUtils.getLong(app, "last_update_data_interval", -1));
        assertTrue(AppUtils.getBoolean(app, "check_previous_load_banner_add_data", false));
        assertTrue(AppUtils.getBoolean(app, "facebook_start_activity_ad", false));

        // add_data 3 then forces banner_ad_percentage to 1 and check_previous_load_banner_add_data
        // off, over the meta values.
        AppUtils.putInt(app, "add_data", 3);
        AdConfigHelper.setDefaultAdConfig(app);
        assertEquals(1, i("banner_ad_percentage"));
        assertFalse(AppUtils.getBoolean(app, "check_previous_load_banner_add_data", true));
    }

    @Test
    public void theHourPicksTheIdAndTheActivityListLimitsTheAds() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        AppUtils.putString(app, "google_interstitial_id", "kept");
        AppUtils.putString(app, "ad_display_activity_data", "old");
        // An empty meta object clears the activity list to an empty string, and an empty list lets
        // any activity show ads.
        meta("{}");
        AdConfigHelper.saveAddIds(app);
        assertEquals("", s("ad_display_activity_data"));
        assertTrue(AdConfigHelper.canShowDisplayActivityAd(activity));

        meta("{'google_banner_id_data':['g0','g1','g2','g3','g4'],'facebook_interstitial_id_data':['f0'],"
                + "'ad_display_activity_data':['com.syneno.tattoodesigns.SplashActivity','com.syneno.tattoodesigns.MainActivity']}");
        // Of five banner ids the hour of day modulo 5 picks one, so at 13:00 it is g3. A one-id
        // list always yields f0, and a missing list keeps the stored id.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        AdConfigHelper.saveAddIds(app);
        assertEquals("g" + hour % 5, s("google_banner_id"));
        assertEquals("f0", s("facebook_interstitial_id"));
        assertEquals("kept", s("google_interstitial_id"));
        // The stored list names only other activities, so the plain Activity is refused.
        assertFalse(AdConfigHelper.canShowDisplayActivityAd(activity));
        // The list is stored as comma-separated class names; adding this activity's name allows
        // it.
        AppUtils.putString(app, "ad_display_activity_data", "x," + Activity.class.getName());
        assertTrue(AdConfigHelper.canShowDisplayActivityAd(activity));
    }

    @Test
    public void theErrorCountsSwitchModesAtTheMaximum() {
        // With a maximum of 3, two banner failures change nothing. The third switches
        // banner_add_data from 2 to 4, sets banner_ad_percentage to 1 and zeroes that error count.
        AppUtils.putInt(app, "max_ad_error_count", 3);
        AppUtils.putInt(app, "banner_add_data", 2);
        AppUtils.putString(app, "google_banner_id", "g");
        fail(() -> AdConfigHelper.onFacebookBannerFailed(app), 2);
        assertEquals(2, i("banner_add_data"));
        AdConfigHelper.onFacebookBannerFailed(app);
        assertEquals(4, i("banner_add_data"));
        assertEquals(1, i("banner_ad_percentage"));
        assertEquals(0, i("banner_ad_facebook_error_count"));
        // Three onGoogleBannerFailed calls in mode 4 then drop banner_add_data to 0.
        fail(() -> AdConfigHelper.onGoogleBannerFailed(app), 3);
        assertEquals(0, i("banner_add_data"));

        AppUtils.putInt(app, "interstitial_add_data", 1);
        AppUtils.putString(app, "facebook_interstitial_id", "f");
        // Interstitial mode 1 with a facebook_interstitial_id moves to 3 after three failures, and
        // its count is zeroed.
        fail(() -> AdConfigHelper.onGoogleInterstitialFailed(app), 3);
        assertEquals(3, i("interstitial_add_data"));
        assertEquals(0, i("direct_ad_google_error_count"));

        AppUtils.putInt(app, "native_banner_add_data", 2);
        // Native banner mode 2 falls to 0 after three failures, and here the count is left at 3.
        fail(() -> AdConfigHelper.onFacebookNativeBannerFailed(app), 3);
        assertEquals(0, i("native_banner_add_data"));
        assertEquals(3, i("native_banner_ad_facebook_error_count"));

        // Clears the leftover native count.
        AdConfigHelper.resetAdErrorCounts(app);
        assertEquals(0, i("native_banner_ad_facebook_error_count"));
    }

    @Test
    public void theImpressionIntervalBlocksAdsShownTooRecently() {
        // The last ad was just now. With the interval unset the check passes; with a 30,000 ms
        // interval it fails; an ad 40,000 ms ago exceeds 30,000 and passes.
        AppUtils.putLong(app, "previous_load_add_timemills", System.currentTimeMillis());
        assertTrue(AdConfigHelper.canAdImpressionsInterval(app));
        AppUtils.putLong(app, "impressions_interval", 30_000L);
        assertFalse(AdConfigHelper.canAdImpressionsInterval(app));
        AppUtils.putLong(app, "previous_load_add_timemills", System.currentTimeMillis() - 40_000L);
        assertTrue(AdConfigHelper.canAdImpressionsInterval(app));
    }

    @Test
    public void theDirectCounterAllowsAnAdAtTheDirectPosition() {
        // With direct_position 2, one display falls short, two reach it and a reset clears the
        // count; position 0 allows an ad even at a count of 0.
        AppUtils.putInt(app, "direct_position", 2);
        AdConfigHelper.resetDisplayActivityCount(app);
        AdConfigHelper.incrementDisplayActivityCount(app);
        assertFalse(AdConfigHelper.canShowDirectAd(app));
        AdConfigHelper.incrementDisplayActivityCount(app);
        assertTrue(AdConfigHelper.canShowDirectAd(app));
        AdConfigHelper.resetDisplayActivityCount(app);
        assertFalse(AdConfigHelper.canShowDirectAd(app));
        AppUtils.putInt(app, "direct_position", 0);
        assertTrue(AdConfigHelper.canShowDirectAd(app));
    }

    @Test
    public void anUpdateIsOfferedOnlyForANewerVersionWithUpdateOneOrTwo() {
        // An update is offered only on statuscode 1 with is_update 1 or 2 and a
        // current_app_version above this build's version code; an equal version is refused.
        int version = AppUtils.getVersionCode(app);
        String newer = ",'current_app_version':" + (version + 1) + "}";
        cache("{'statuscode':1,'is_update':1" + newer);
        assertTrue(AdConfigHelper.isUpdateAvailable(app));
        cache("{'statuscode':1,'is_update':2" + newer);
        assertTrue(AdConfigHelper.isUpdateAvailable(app));
        cache("{'statuscode':1,'is_update':0" + newer);
        assertFalse(AdConfigHelper.isUpdateAvailable(app));
        cache("{'statuscode':0,'is_update':1" + newer);
        assertFalse(AdConfigHelper.isUpdateAvailable(app));
        cache("{'statuscode':1,'is_update':1,'current_app_version':" + version + "}");
        assertFalse(AdConfigHelper.isUpdateAvailable(app));
    }

    @Test
    public void theMoreAppsListLeavesOutThisApp() {
        // The list holds this app's own package and one entry with no package_name.
        String related = ",'related':[{'package_name':'a'},{'package_name':'" + app.getPackageName() + "'},{'package_name':'b'},{'app_name':'c'}]}";
        cache("{'statuscode':1" + related);
        List<String> packages = new ArrayList<>();
        for (MoreAppData app : AdConfigHelper.getMoreAppsExcludingSelf(this.app)) {
            packages.add(app.package_name);
        }
        // String.valueOf turns null into "null", so the order is a, b, then the entry without a
        // package name.
        packages.sort((a, b) -> String.valueOf(a).compareTo(String.valueOf(b)));
        assertEquals(java.util.Arrays.asList("a", "b", null), packages);
        // statuscode 0 gives an empty list, not null.
        cache("{'statuscode':0" + related);
        assertTrue(AdConfigHelper.getMoreAppsExcludingSelf(app).isEmpty());
    }
}
