/*
 * Turns a cached server response and the meta data inside it into separate keyed ad settings, then
 * changes those settings as ads fail, load or are shown. saveResponseSettings, saveAddData,
 * getMoreAppsExcludingSelf and isUpdateAvailable each re-parse the JSON stored under
 * "last_responce_data" and act only when statuscode is 1. setDefaultAdConfig and saveAddIds parse
 * the JSON stored under "meta_data", which saveResponseSettings writes. The failure handlers,
 * counters and can* checks share no fields. They share state only through values written with
 * AppUtils.savePreference and read back with AppUtils.getPreference, so each method sees what the
 * others last stored.
 */
package com.renvano.tattoo.photo.editor.adconfig;

import android.content.Context;

import com.android.objects.MetaDataCategory;
import com.android.objects.MoreAppData;
import com.android.objects.ResponseApp;
import com.renvano.tattoo.photo.editor.ads.AdIds;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

/**
 * Every member is static, and all working state lives in the keyed preference values, not in the
 * class.
 */
public class AdConfigHelper {
    /**
     * Tag passed to each Logger.log call in this class.
     */
    public static String logTag = "LocalBaseActivity";

    /**
     * Copies the cached response's flags and ids into separate keys. The integer flags
     * show_progress and set_cancelable become booleans that are true only for exactly 1. add_data
     * is copied unchanged into the shared key and the three per-format keys, which the failure
     * handlers below later change independently. Ids and meta_data are written only when non-null,
     * and category_id only when non-empty, so a response that omits them keeps the values stored
     * earlier. An exception is logged, and keys written before it stay written.
     */
    public static void saveResponseSettings(Context context) {
        try {
            // Every parser here reads this exact key spelling, so the cached response must be
            // stored under "last_responce_data" as written.
            String jsontext = AppUtils.getPreference(context, "last_responce_data", "");
            if (jsontext != null && jsontext.length() > 0) {
                Type type = new TypeToken<ResponseApp>() {
                }.getType();
                Gson gson = new Gson();
                ResponseApp responseApp = gson.fromJson(jsontext, type);
                if (responseApp != null) {
                    // Any statuscode other than 1 leaves every stored setting untouched.
                    if (responseApp.statuscode == 1) {

                        if (responseApp.show_progress == 1) {
                            AppUtils.savePreference(context, "show_progress", true);
                        } else {
                            AppUtils.savePreference(context, "show_progress", false);
                        }

                        if (responseApp.set_cancelable == 1) {
                            AppUtils.savePreference(context, "set_cancelable", true);
                        } else {
                            AppUtils.savePreference(context, "set_cancelable", false);
                        }


                        // Each call resets all four per-format modes to the server value, which
                        // undoes any change the failure handlers made to them.
                        AppUtils.savePreference(context, "add_data", responseApp.add_data);
                        AppUtils.savePreference(context, "banner_add_data", responseApp.add_data);
                        AppUtils.savePreference(context, "interstitial_add_data", responseApp.add_data);
                        AppUtils.savePreference(context, "native_banner_add_data", responseApp.add_data);


                        if (responseApp.category_id != null && responseApp.category_id.length() > 0) {
                            AppUtils.savePreference(context, "category_id", responseApp.category_id);
                        }

                        // Here only null is skipped, so an empty string from the server does
                        // replace the stored value, unlike category_id above, which also needs a
                        // non-empty string.
                        if (responseApp.token != null) {
                            AppUtils.savePreference(context, "token", responseApp.token);
                        }

                        if (responseApp.google_app_id != null) {
                            AppUtils.savePreference(context, "google_app_id", responseApp.google_app_id);
                        }

                        if (responseApp.google_banner_id != null) {
                            AppUtils.savePreference(context, "google_banner_id", responseApp.google_banner_id);
                        }

                        if (responseApp.google_interstitial_id != null) {
                            AppUtils.savePreference(context, "google_interstitial_id", responseApp.google_interstitial_id);
                        }

                        if (responseApp.google_native_banner_id != null) {
                            AppUtils.savePreference(context, "google_native_banner_id", responseApp.google_native_banner_id);
                        }

                        if (responseApp.facebook_banner_id != null) {
                            AppUtils.savePreference(context, "facebook_banner_id", responseApp.facebook_banner_id);
                        }

                        if (responseApp.facebook_interstitial_id != null) {
                            AppUtils.savePreference(context, "facebook_interstitial_id", responseApp.facebook_interstitial_id);
                        }

                        if (responseApp.facebook_native_banner_id != null) {
                            AppUtils.savePreference(context, "facebook_native_banner_id", responseApp.facebook_native_banner_id);
                        }

                        // direct_position is written even when it is zero. canShowDirectAd tests
                        // counter >= direct_position, so 0 would allow a direct ad on every check.
                        AppUtils.savePreference(context, "direct_position", responseApp.direct_position);
                        // Stored as received, so setDefaultAdConfig and saveAddIds can later parse
                        // it as a MetaDataCategory.
                        if (responseApp.meta_data != null) {
                            AppUtils.savePreference(context, "meta_data", responseApp.meta_data);
                        }

                    }
                }
            }

        } catch (Exception e) {
            Logger.logException(e);
        }
    }



    /**
     * Builds a fresh list of the promoted apps from the cached response, leaving out the entry
     * whose package_name equals this app's own package. The result is never null: a missing cache,
     * a statuscode other than 1, an empty list or an exception all return an empty list. The list
     * is shuffled into a random order, so positions mean nothing from one call to the next.
     */
    public static ArrayList<MoreAppData> getMoreAppsExcludingSelf(Context context) {
        ArrayList<MoreAppData> list = new ArrayList<>();

        try {
            String jsontext = AppUtils.getPreference(context, "last_responce_data", "");
            if (jsontext != null && jsontext.length() > 0) {
                Type type = new TypeToken<ResponseApp>() {
                }.getType();
                Gson gson = new Gson();
                ResponseApp responseApp = gson.fromJson(jsontext, type);
                if (responseApp != null) {
                    if (responseApp.statuscode == 1) {

                        if (responseApp.moreAppDataArrayList != null && !responseApp.moreAppDataArrayList.isEmpty()) {
                            String packageName = context.getPackageName();
                            for (int i = 0; i < responseApp.moreAppDataArrayList.size(); i++) {
                                // packageName is the receiver of equals, so an entry with a null
                                // package_name is kept rather than throwing.
                                if (!packageName.equals(responseApp.moreAppDataArrayList.get(i).package_name)) {
                                    list.add(responseApp.moreAppDataArrayList.get(i));
                                }
                            }
                            Collections.shuffle(list);
                            Collections.shuffle(list);
                        }
                    }
                }
            }

        } catch (Exception e) {
            Logger.logException(e);
        }

        return list;
    }




    /**
     * Reports an update only when update_app is 1 or 2 and the remote current_version_code is
     * strictly greater than the installed code from AppUtils.getVersionCode. For example, remote
     * 12 against installed 10 gives true, while equal codes give false. Missing or unparsable
     * cached data yields false.
     */
    public static boolean isUpdateAvailable(Context context) {
        boolean canUpdate = false;
        try {
            String jsontext = AppUtils.getPreference(context, "last_responce_data", "");
            if (jsontext != null && jsontext.length() > 0) {
                Type type = new TypeToken<ResponseApp>() {
                }.getType();
                Gson gson = new Gson();
                ResponseApp responseApp = gson.fromJson(jsontext, type);
                if (responseApp != null) {
                    if (responseApp.statuscode == 1) {
                        // 1 and 2 are accepted alike, and any other update_app value means no
                        // update whatever the version codes are.
                        if (responseApp.update_app == 1 || responseApp.update_app == 2) {
                            if (responseApp.current_version_code > AppUtils.getVersionCode(context)) {
                                canUpdate = true;
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            Logger.logException(e);
        }
        return canUpdate;
    }

    /**
     * Writes baseline ad settings, then lets the stored meta data override them. All three
     * percentages start at 2, the three previous-load checks start off, impressions_interval
     * starts at 0, and last_update_data_interval starts at 60 * 60 * 1000 = 3,600,000 ms, one
     * hour. If meta_data is empty nothing else runs, so max_ad_error_count and
     * facebook_start_activity_ad keep whatever they held before. After a successful parse the
     * boolean flags and max_ad_error_count are always written, and a direct_ad_error_count of 0
     * maps to 5.
     */
    public static void setDefaultAdConfig(Context context) {

        AppUtils.savePreference(context, "banner_ad_percentage", 2);
        AppUtils.savePreference(context, "native_banner_ad_percentage", 2);
        AppUtils.savePreference(context, "interstitial_ad_percentage", 2);
        // The (long) casts make these arguments longs, matching the long default
        // canAdImpressionsInterval passes when it reads impressions_interval.
        AppUtils.savePreference(context, "impressions_interval", (long) 0);
        AppUtils.savePreference(context, "check_previous_load_add_data", false);
        AppUtils.savePreference(context, "check_previous_load_banner_add_data", false);
        AppUtils.savePreference(context, "check_previous_load_native_banner_add_data", false);
        AppUtils.savePreference(context, "last_update_data_interval", (long) (60 * 60 * 1000));

        String jsontext = AppUtils.getPreference(context, "meta_data", "");
        if (jsontext != null && jsontext.length() > 0) {
            try {
                Type type = new TypeToken<MetaDataCategory>() {
                }.getType();
                Gson gson = new Gson();
                MetaDataCategory metaDataCategory = gson.fromJson(jsontext, type);
                if (metaDataCategory != null) {
                    // Only exactly 1 turns a flag on; 0 or any other number turns it off.
                    if (metaDataCategory.facebook_start_activity_ad == 1) {
                        AppUtils.savePreference(context, "facebook_start_activity_ad", true);
                    } else {
                        AppUtils.savePreference(context, "facebook_start_activity_ad", false);
                    }
                    // Only nonzero values overwrite. An impressions_interval of 0 keeps the
                    // default of 0, which disables the interval check in
                    // canAdImpressionsInterval.
                    if (metaDataCategory.impressions_interval != 0) {
                        Logger.log(logTag, "setMetaDataResponse impressions_interval:" + metaDataCategory.impressions_interval);
                        AppUtils.savePreference(context, "impressions_interval", metaDataCategory.impressions_interval);
                    }
                    // A 0 in the meta data falls back to 5, the same default the failure handlers
                    // pass when they read max_ad_error_count, so the failure count must reach 5
                    // before a switch.
                    if (metaDataCategory.direct_ad_error_count != 0) {
                        AppUtils.savePreference(context, "max_ad_error_count", metaDataCategory.direct_ad_error_count);
                    } else {
                        AppUtils.savePreference(context, "max_ad_error_count", 5);
                    }
                    if (metaDataCategory.check_previous_load_add_data == 1) {
                        AppUtils.savePreference(context, "check_previous_load_add_data", true);
                    } else {
                        AppUtils.savePreference(context, "check_previous_load_add_data", false);
                    }

                    if (metaDataCategory.check_previous_load_banner_add_data == 1) {
                        AppUtils.savePreference(context, "check_previous_load_banner_add_data", true);
                    } else {
                        AppUtils.savePreference(context, "check_previous_load_banner_add_data", false);
                    }

                    if (metaDataCategory.check_previous_load_native_banner_add_data == 1) {
                        AppUtils.savePreference(context, "check_previous_load_native_banner_add_data", true);
                    } else {
                        AppUtils.savePreference(context, "check_previous_load_native_banner_add_data", false);
                    }

                    // clear_data_count gets no baseline here, so a 0 leaves whatever an earlier
                    // call stored.
                    if (metaDataCategory.clear_data_count != 0) {
                        Logger.log(logTag, "setMetaDataResponse clear_data_count:" + metaDataCategory.clear_data_count);
                        AppUtils.savePreference(context, "clear_data_count", metaDataCategory.clear_data_count);
                    }
                    // last_update_data_interval and the three percentages follow the same nonzero
                    // rule, so a 0 keeps the baseline from the top of this method, such as
                    // 3,600,000 ms or a percentage of 2.
                    if (metaDataCategory.last_update_data_interval != 0) {
                        Logger.log(logTag, "setMetaDataResponse last_update_data_interval:" + metaDataCategory.last_update_data_interval);
                        AppUtils.savePreference(context, "last_update_data_interval", metaDataCategory.last_update_data_interval);
                    }

                    if (metaDataCategory.interstitial_ad_percentage != 0) {
                        Logger.log(logTag, "setMetaDataResponse interstitial_ad_percentage:" + metaDataCategory.interstitial_ad_percentage);
                        AppUtils.savePreference(context, "interstitial_ad_percentage", metaDataCategory.interstitial_ad_percentage);
                    }
                    if (metaDataCategory.banner_ad_percentage != 0) {
                        Logger.log(logTag, "setMetaDataResponse banner_ad_percentage:" + metaDataCategory.banner_ad_percentage);
                        AppUtils.savePreference(context, "banner_ad_percentage", metaDataCategory.banner_ad_percentage);
                    }

                    if (metaDataCategory.native_banner_ad_percentage != 0) {
                        Logger.log(logTag, "setMetaDataResponse native_banner_ad_percentage:" + metaDataCategory.native_banner_ad_percentage);
                        AppUtils.savePreference(context, "native_banner_ad_percentage", metaDataCategory.native_banner_ad_percentage);
                    }
                }


                // When the shared add_data mode is 3, 4 or 0, every percentage is forced to 1 and
                // every previous-load check is turned off, overriding both the baseline and the
                // meta data values above. This still runs if the meta data parsed to null, but not
                // when meta_data is empty, because the whole block sits inside that check. The
                // mode is read with a default of 2, so an unset mode never triggers it.
                if (AppUtils.getPreference(context, "add_data", 2) == 3 || AppUtils.getPreference(context, "add_data", 2) == 4 || AppUtils.getPreference(context, "add_data", 2) == 0) {
                    AppUtils.savePreference(context, "banner_ad_percentage", 1);
                    AppUtils.savePreference(context, "native_banner_ad_percentage", 1);
                    AppUtils.savePreference(context, "interstitial_ad_percentage", 1);
                    AppUtils.savePreference(context, "check_previous_load_add_data", false);
                    AppUtils.savePreference(context, "check_previous_load_banner_add_data", false);
                    AppUtils.savePreference(context, "check_previous_load_native_banner_add_data", false);
                }

            } catch (Exception e) {
                // A parse failure only prints a stack trace, and keys written before the failure
                // keep their new values.
                e.printStackTrace();
            }
        }
    }

    /**
     * Repeats only the add_data part of saveResponseSettings. It copies the cached mode into the
     * shared key and the three per-format keys, which restores any mode the failure handlers had
     * moved to 0, 3 or 4.
     */
    public static void saveAddData(Context context) {
        try {
            String jsontext = AppUtils.getPreference(context, "last_responce_data", "");
            if (jsontext != null && jsontext.length() > 0) {
                Type type = new TypeToken<ResponseApp>() {
                }.getType();
                Gson gson = new Gson();
                ResponseApp responseApp = gson.fromJson(jsontext, type);
                if (responseApp != null) {
                    if (responseApp.statuscode == 1) {
                        AppUtils.savePreference(context, "add_data", responseApp.add_data);
                        AppUtils.savePreference(context, "banner_add_data", responseApp.add_data);
                        AppUtils.savePreference(context, "interstitial_add_data", responseApp.add_data);
                        AppUtils.savePreference(context, "native_banner_add_data", responseApp.add_data);
                    }
                }
            }

        } catch (Exception e) {
            Logger.logException(e);
        }
    }



    /**
     * Picks one ad id per format from the meta data lists and stores it under the same keys
     * saveResponseSettings uses, replacing the single ids taken from the response. The index is
     * hourOfDay % size. With three banner ids at 14:00, the entry at index 14 % 3 = 2 is chosen.
     * The choice follows the hour only when this method is called again. A null or empty list
     * leaves that format's id untouched, and an exception prints a stack trace and stops any
     * further writes.
     */
    public static void saveAddIds(Context context) {
        // Cleared first, so that meta data with no activity list, a null parse result or an
        // unparsable meta_data all leave the key empty. canShowDisplayActivityAd treats an empty
        // key as allowing every activity.
        AppUtils.savePreference(context, "ad_display_activity_data", "");
        String jsontext = AppUtils.getPreference(context, "meta_data", "");
        if (jsontext != null && jsontext.length() > 0) {
            try {
                Type type = new TypeToken<MetaDataCategory>() {
                }.getType();
                Gson gson = new Gson();
                MetaDataCategory metaDataCategory = gson.fromJson(jsontext, type);
                if (metaDataCategory != null) {

                    Calendar calendar = Calendar.getInstance();
                    // HOUR_OF_DAY runs from 0 to 23 in the device's default time zone, so the
                    // modulo always gives a valid index into any non-empty list.
                    int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
                    Logger.log(logTag, "setAddIdsDataResponse hourOfDay:" + hourOfDay);
                    if (metaDataCategory.google_banner_id_data != null && !metaDataCategory.google_banner_id_data.isEmpty()) {
                        AppUtils.savePreference(context, "google_banner_id", metaDataCategory.google_banner_id_data.get(hourOfDay % metaDataCategory.google_banner_id_data.size()));
                        Logger.log(logTag, "setAddIdsDataResponse google_banner_id>>" + new AdIds().getGoogleBannerId(context));
                    }
                    if (metaDataCategory.google_interstitial_id_data != null && !metaDataCategory.google_interstitial_id_data.isEmpty()) {
                        AppUtils.savePreference(context, "google_interstitial_id", metaDataCategory.google_interstitial_id_data.get(hourOfDay % metaDataCategory.google_interstitial_id_data.size()));
                        Logger.log(logTag, "setAddIdsDataResponse google_interstitial_id>>" + new AdIds().getGoogleInterstitialId(context));
                    }
                    if (metaDataCategory.google_native_banner_id_data != null && !metaDataCategory.google_native_banner_id_data.isEmpty()) {
                        AppUtils.savePreference(context, "google_native_banner_id", metaDataCategory.google_native_banner_id_data.get(hourOfDay % metaDataCategory.google_native_banner_id_data.size()));
                        Logger.log(logTag, "setAddIdsDataResponse google_native_banner_id>>" + new AdIds().getGoogleNativeBannerId(context));
                    }
                    if (metaDataCategory.facebook_banner_id_data != null && !metaDataCategory.facebook_banner_id_data.isEmpty()) {
                        AppUtils.savePreference(context, "facebook_banner_id", metaDataCategory.facebook_banner_id_data.get(hourOfDay % metaDataCategory.facebook_banner_id_data.size()));
                        Logger.log(logTag, "setAddIdsDataResponse facebook_banner_id>>" + new AdIds().getFacebookBannerId(context));
                    }
                    if (metaDataCategory.facebook_interstitial_id_data != null && !metaDataCategory.facebook_interstitial_id_data.isEmpty()) {
                        AppUtils.savePreference(context, "facebook_interstitial_id", metaDataCategory.facebook_interstitial_id_data.get(hourOfDay % metaDataCategory.facebook_interstitial_id_data.size()));
                        Logger.log(logTag, "setAddIdsDataResponse facebook_interstitial_id>>" + new AdIds().getFacebookInterstitialId(context));
                    }
                    if (metaDataCategory.facebook_native_banner_id_data != null && !metaDataCategory.facebook_native_banner_id_data.isEmpty()) {
                        AppUtils.savePreference(context, "facebook_native_banner_id", metaDataCategory.facebook_native_banner_id_data.get(hourOfDay % metaDataCategory.facebook_native_banner_id_data.size()));
                        Logger.log(logTag, "setAddIdsDataResponse facebook_native_banner_id>>" + new AdIds().getFacebookNativeBannerId(context));
                    }

                    if (metaDataCategory.ad_display_activity_data != null && !metaDataCategory.ad_display_activity_data.isEmpty()) {
                        // The list is flattened to one string by AppUtils.listToString, and
                        // canShowDisplayActivityAd later tests that string with a substring match
                        // instead of splitting it.
                        AppUtils.savePreference(context, "ad_display_activity_data", AppUtils.listToString(metaDataCategory.ad_display_activity_data));
                        Logger.log(logTag, "setAddIdsDataResponse ad_display_activity_data>>" + AppUtils.getPreference(context, "ad_display_activity_data", ""));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Counts one failure on the facebook interstitial side and acts once the count reaches
     * max_ad_error_count (default 5). From mode 1 or 2, interstitial_add_data moves to 4 if a
     * google interstitial id is available. That switch also sets interstitial_ad_percentage to 1,
     * clears check_previous_load_add_data and zeroes this counter. Without a google id, and from
     * any other mode, the mode becomes 0. Only the switch resets the counter, so after a move to 0
     * every later failure reaches the limit again and keeps the mode at 0.
     */
    public static void onFacebookInterstitialFailed(Context context) {

        // Read with a default of 0, so the first failure on an unset key stores 1, and with a
        // limit of 5 the fifth call since the counter was last zeroed is the one that acts.
        AppUtils.savePreference(context, "direct_ad_facebook_error_count", AppUtils.getPreference(context, "direct_ad_facebook_error_count", 0) + 1);

        Logger.log(logTag, "*********** Interstitial incrementFacebookDirect AdError *********");
        Logger.log(logTag, "Interstitial incrementFacebookDirect AdError interstitial_add_data:" + AppUtils.getPreference(context, "interstitial_add_data", 2));
        Logger.log(logTag, "Interstitial incrementFacebookDirect AdError DIRECT_AD_FACEBOOK_ERROR_COUNT:" + AppUtils.getPreference(context, "direct_ad_facebook_error_count", 0));

        if (AppUtils.getPreference(context, "direct_ad_facebook_error_count", 0) >= AppUtils.getPreference(context, "max_ad_error_count", 5)) {
            Logger.log(logTag, "Interstitial incrementFacebookDirect AdError Facebook DirectAd Max Error Occurs");
            // Only modes 1 and 2 can switch networks. The facebook handlers switch them to 4 and
            // the google handlers switch them to 3.
            if (AppUtils.getPreference(context, "interstitial_add_data", 2) == 1 || AppUtils.getPreference(context, "interstitial_add_data", 2) == 2) {
                // An empty id from AdIds counts as unavailable and sends the mode to 0 instead.
                if (new AdIds().getGoogleInterstitialId(context).length() != 0) {
                    AppUtils.savePreference(context, "interstitial_add_data", 4);
                    AppUtils.savePreference(context, "interstitial_ad_percentage", 1);
                    AppUtils.savePreference(context, "check_previous_load_add_data", false);
                    // Only the facebook counter is zeroed, so the google interstitial counter
                    // keeps its own count across the switch.
                    AppUtils.savePreference(context, "direct_ad_facebook_error_count", 0);
                } else {
                    AppUtils.savePreference(context, "interstitial_add_data", 0);
                }
            } else if (AppUtils.getPreference(context, "interstitial_add_data", 2) == 3) {
                AppUtils.savePreference(context, "interstitial_add_data", 0);
            } else {
                AppUtils.savePreference(context, "interstitial_add_data", 0);
            }
        }

        Logger.log(logTag, "Interstitial incrementFacebookDirect AdError interstitial_add_data:" + AppUtils.getPreference(context, "interstitial_add_data", 2));
        Logger.log(logTag, "*********** Interstitial incrementFacebookDirect AdError *********");
    }

    /**
     * Applies the same rules as onFacebookInterstitialFailed to native banners, comparing
     * native_banner_ad_facebook_error_count with max_ad_error_count. At the limit,
     * native_banner_add_data moves from 1 or 2 to 4 when AdIds returns a non-empty google native
     * banner id, and otherwise to 0. The switch also sets native_banner_ad_percentage to 1, clears
     * check_previous_load_native_banner_add_data and zeroes the counter.
     */
    public static void onFacebookNativeBannerFailed(Context context) {

        AppUtils.savePreference(context, "native_banner_ad_facebook_error_count", AppUtils.getPreference(context, "native_banner_ad_facebook_error_count", 0) + 1);

        Logger.log(logTag, "*********** NativeBanner incrementFacebookNativeBanner AdError *********");
        Logger.log(logTag, "NativeBanner incrementFacebookNativeBanner AdError native_banner_add_data:" + AppUtils.getPreference(context, "native_banner_add_data", 2));
        Logger.log(logTag, "NativeBanner incrementFacebookNativeBanner AdError NATIVE_BANNER_AD_FACEBOOK_ERROR_COUNT:" + AppUtils.getPreference(context, "native_banner_ad_facebook_error_count", 0));

        if (AppUtils.getPreference(context, "native_banner_ad_facebook_error_count", 0) >= AppUtils.getPreference(context, "max_ad_error_count", 5)) {
            Logger.log(logTag, "NativeBanner incrementFacebookNativeBanner AdError Facebook NativeBannerAd Max Error Occurs");
            if (AppUtils.getPreference(context, "native_banner_add_data", 2) == 1 || AppUtils.getPreference(context, "native_banner_add_data", 2) == 2) {
                if (new AdIds().getGoogleNativeBannerId(context).length() != 0) {
                    AppUtils.savePreference(context, "native_banner_add_data", 4);
                    AppUtils.savePreference(context, "native_banner_ad_percentage", 1);
                    AppUtils.savePreference(context, "check_previous_load_native_banner_add_data", false);
                    AppUtils.savePreference(context, "native_banner_ad_facebook_error_count", 0);
                } else {
                    AppUtils.savePreference(context, "native_banner_add_data", 0);
                }
            } else if (AppUtils.getPreference(context, "native_banner_add_data", 2) == 3) {
                AppUtils.savePreference(context, "native_banner_add_data", 0);
            } else {
                AppUtils.savePreference(context, "native_banner_add_data", 0);
            }
        }

        Logger.log(logTag, "NativeBanner incrementFacebookNativeBanner AdError native_banner_add_data:" + AppUtils.getPreference(context, "native_banner_add_data", 2));
        Logger.log(logTag, "*********** NativeBanner incrementFacebookNativeBanner AdError *********");
    }

    /**
     * Banner version of the facebook failure rule, comparing banner_ad_facebook_error_count with
     * max_ad_error_count. At the limit, banner_add_data moves from 1 or 2 to 4 when a google
     * banner id is available, and otherwise to 0. The switch also sets banner_ad_percentage to 1,
     * clears check_previous_load_banner_add_data and zeroes the counter.
     */
    public static void onFacebookBannerFailed(Context context) {

        AppUtils.savePreference(context, "banner_ad_facebook_error_count", AppUtils.getPreference(context, "banner_ad_facebook_error_count", 0) + 1);

        Logger.log(logTag, "*********** Banner incrementFacebookBanner AdError *********");
        Logger.log(logTag, "Banner incrementFacebookBanner AdError banner_add_data:" + AppUtils.getPreference(context, "banner_add_data", 2));
        Logger.log(logTag, "Banner incrementFacebookBanner AdError BANNER_AD_FACEBOOK_ERROR_COUNT:" + AppUtils.getPreference(context, "banner_ad_facebook_error_count", 0));

        if (AppUtils.getPreference(context, "banner_ad_facebook_error_count", 0) >= AppUtils.getPreference(context, "max_ad_error_count", 5)) {
            Logger.log(logTag, "Banner incrementFacebookBanner AdError Facebook BannerAd Max Error Occurs");
            if (AppUtils.getPreference(context, "banner_add_data", 2) == 1 || AppUtils.getPreference(context, "banner_add_data", 2) == 2) {
                if (new AdIds().getGoogleBannerId(context).length() != 0) {
                    AppUtils.savePreference(context, "banner_add_data", 4);
                    AppUtils.savePreference(context, "banner_ad_percentage", 1);
                    AppUtils.savePreference(context, "check_previous_load_banner_add_data", false);
                    AppUtils.savePreference(context, "banner_ad_facebook_error_count", 0);
                } else {
                    AppUtils.savePreference(context, "banner_add_data", 0);
                }
            } else if (AppUtils.getPreference(context, "banner_add_data", 2) == 3) {
                AppUtils.savePreference(context, "banner_add_data", 0);
            } else {
                AppUtils.savePreference(context, "banner_add_data", 0);
            }
        }

        Logger.log(logTag, "Banner incrementFacebookBanner AdError banner_add_data:" + AppUtils.getPreference(context, "banner_add_data", 2));
        Logger.log(logTag, "*********** Banner incrementFacebookBanner AdError *********");
    }

    /**
     * Mirrors onFacebookInterstitialFailed for the google side, counting
     * direct_ad_google_error_count. At the limit, interstitial_add_data moves from 1 or 2 to 3
     * when AdIds returns a non-empty facebook interstitial id, and otherwise to 0. It shares
     * interstitial_add_data, interstitial_ad_percentage and check_previous_load_add_data with the
     * facebook handler, so a mode of 4 set there becomes 0 here once this counter reaches the
     * limit. With a limit of 5, four failures leave the mode alone, and the fifth, from mode 2
     * with a facebook id available, gives 3 and resets this count to 0.
     */
    public static void onGoogleInterstitialFailed(Context context) {

        AppUtils.savePreference(context, "direct_ad_google_error_count", AppUtils.getPreference(context, "direct_ad_google_error_count", 0) + 1);

        Logger.log(logTag, "*********** Interstitial incrementGoogleDirect AdError *********");
        Logger.log(logTag, "Interstitial incrementGoogleDirect AdError interstitial_add_data:" + AppUtils.getPreference(context, "interstitial_add_data", 2));
        Logger.log(logTag, "Interstitial incrementGoogleDirect AdError DIRECT_AD_GOOGLE_ERROR_COUNT:" + AppUtils.getPreference(context, "direct_ad_google_error_count", 0));

        if (AppUtils.getPreference(context, "direct_ad_google_error_count", 0) >= AppUtils.getPreference(context, "max_ad_error_count", 5)) {
            Logger.log(logTag, "Interstitial incrementGoogleDirect AdError Google DirectAd Max Error Occurs");
            if (AppUtils.getPreference(context, "interstitial_add_data", 2) == 1 || AppUtils.getPreference(context, "interstitial_add_data", 2) == 2) {
                if (new AdIds().getFacebookInterstitialId(context).length() != 0) {
                    AppUtils.savePreference(context, "interstitial_add_data", 3);
                    AppUtils.savePreference(context, "interstitial_ad_percentage", 1);
                    AppUtils.savePreference(context, "check_previous_load_add_data", false);
                    AppUtils.savePreference(context, "direct_ad_google_error_count", 0);
                } else {
                    AppUtils.savePreference(context, "interstitial_add_data", 0);
                }
            } else if (AppUtils.getPreference(context, "interstitial_add_data", 2) == 4) {
                AppUtils.savePreference(context, "interstitial_add_data", 0);
            } else {
                AppUtils.savePreference(context, "interstitial_add_data", 0);
            }
        }

        Logger.log(logTag, "Interstitial incrementGoogleDirect AdError interstitial_add_data:" + AppUtils.getPreference(context, "interstitial_add_data", 2));
        Logger.log(logTag, "*********** Interstitial incrementGoogleDirect AdError *********");
    }

    /**
     * Google native banner failures, counted in native_banner_ad_google_error_count and compared
     * with max_ad_error_count. At the limit, native_banner_add_data moves from 1 or 2 to 3 when a
     * facebook native banner id is available, and otherwise to 0. A mode of 4 already set by
     * onFacebookNativeBannerFailed becomes 0 at the limit.
     */
    public static void onGoogleNativeBannerFailed(Context context) {

        AppUtils.savePreference(context, "native_banner_ad_google_error_count", AppUtils.getPreference(context, "native_banner_ad_google_error_count", 0) + 1);

        Logger.log(logTag, "*********** NativeBanner incrementGoogleNativeBanner AdError *********");
        Logger.log(logTag, "NativeBanner incrementGoogleNativeBanner AdError native_banner_add_data:" + AppUtils.getPreference(context, "native_banner_add_data", 2));
        Logger.log(logTag, "NativeBanner incrementGoogleNativeBanner AdError NATIVE_BANNER_AD_GOOGLE_ERROR_COUNT:" + AppUtils.getPreference(context, "native_banner_ad_google_error_count", 0));

        if (AppUtils.getPreference(context, "native_banner_ad_google_error_count", 0) >= AppUtils.getPreference(context, "max_ad_error_count", 5)) {
            Logger.log(logTag, "NativeBanner incrementGoogleNativeBanner AdError Google NativeBannerAd Max Error Occurs");
            if (AppUtils.getPreference(context, "native_banner_add_data", 2) == 1 || AppUtils.getPreference(context, "native_banner_add_data", 2) == 2) {
                if (new AdIds().getFacebookNativeBannerId(context).length() != 0) {
                    AppUtils.savePreference(context, "native_banner_add_data", 3);
                    AppUtils.savePreference(context, "native_banner_ad_percentage", 1);
                    AppUtils.savePreference(context, "check_previous_load_native_banner_add_data", false);
                    AppUtils.savePreference(context, "native_banner_ad_google_error_count", 0);
                } else {
                    AppUtils.savePreference(context, "native_banner_add_data", 0);
                }
            } else if (AppUtils.getPreference(context, "native_banner_add_data", 2) == 4) {
                AppUtils.savePreference(context, "native_banner_add_data", 0);
            } else {
                AppUtils.savePreference(context, "native_banner_add_data", 0);
            }
        }

        Logger.log(logTag, "NativeBanner incrementGoogleNativeBanner AdError native_banner_add_data:" + AppUtils.getPreference(context, "native_banner_add_data", 2));
        Logger.log(logTag, "*********** NativeBanner incrementGoogleNativeBanner AdError *********");
    }

    /**
     * Google banner failures, counted in banner_ad_google_error_count and compared with
     * max_ad_error_count. At the limit, banner_add_data moves from 1 or 2 to 3 when a facebook
     * banner id is available, and otherwise to 0, with banner_ad_percentage set to 1 and
     * check_previous_load_banner_add_data cleared on the switch. A mode of 4 becomes 0.
     */
    public static void onGoogleBannerFailed(Context context) {

        AppUtils.savePreference(context, "banner_ad_google_error_count", AppUtils.getPreference(context, "banner_ad_google_error_count", 0) + 1);

        Logger.log(logTag, "*********** Banner incrementGoogleBanner AdError *********");
        Logger.log(logTag, "Banner incrementGoogleBanner AdError banner_add_data:" + AppUtils.getPreference(context, "banner_add_data", 2));
        Logger.log(logTag, "Banner incrementGoogleBanner AdError BANNER_AD_GOOGLE_ERROR_COUNT:" + AppUtils.getPreference(context, "banner_ad_google_error_count", 0));

        if (AppUtils.getPreference(context, "banner_ad_google_error_count", 0) >= AppUtils.getPreference(context, "max_ad_error_count", 5)) {
            Logger.log(logTag, "Banner incrementGoogleBanner AdError Google BannerAd Max Error Occurs");
            if (AppUtils.getPreference(context, "banner_add_data", 2) == 1 || AppUtils.getPreference(context, "banner_add_data", 2) == 2) {
                if (new AdIds().getFacebookBannerId(context).length() != 0) {
                    AppUtils.savePreference(context, "banner_add_data", 3);
                    AppUtils.savePreference(context, "banner_ad_percentage", 1);
                    AppUtils.savePreference(context, "check_previous_load_banner_add_data", false);
                    AppUtils.savePreference(context, "banner_ad_google_error_count", 0);
                } else {
                    AppUtils.savePreference(context, "banner_add_data", 0);
                }
            } else if (AppUtils.getPreference(context, "banner_add_data", 2) == 4) {
                AppUtils.savePreference(context, "banner_add_data", 0);
            } else {
                AppUtils.savePreference(context, "banner_add_data", 0);
            }
        }

        Logger.log(logTag, "Banner incrementGoogleBanner AdError banner_add_data:" + AppUtils.getPreference(context, "banner_add_data", 2));
        Logger.log(logTag, "*********** Banner incrementGoogleBanner AdError *********");

    }


    /**
     * Returns false only while fewer than impressions_interval milliseconds have passed since the
     * time stored under previous_load_add_timemills, which this class only reads. With an interval
     * of 30000 and the last load 10000 ms ago, the result is false; once 30000 ms or more have
     * passed, it is true. An unwritten previous_load_add_timemills reads as 0, so the elapsed time
     * is the full current epoch time and the check passes.
     */
    public static boolean canAdImpressionsInterval(Context context) {
        long previous_ad_impressions_interval = AppUtils.getPreference(context, "previous_load_add_timemills", (long) 0);
        long set_ad_impressions_interval = AppUtils.getPreference(context, "impressions_interval", (long) 0);
        boolean canShow = true;
        Logger.log(logTag, "*********** canAdImpressionsInterval *********");
        Logger.log(logTag, "previous_ad_impressions_interval:" + previous_ad_impressions_interval);
        Logger.log(logTag, "set_ad_impressions_interval:" + set_ad_impressions_interval);
        Logger.log(logTag, "difference:" + (System.currentTimeMillis() - previous_ad_impressions_interval));
        if (set_ad_impressions_interval != 0) {
            if (System.currentTimeMillis() - previous_ad_impressions_interval < set_ad_impressions_interval) {
                canShow = false;
            }
        }
        Logger.log(logTag, "can_ad_impression:" + canShow);
        Logger.log(logTag, "*********** canAdImpressionsInterval *********");
        return canShow;
    }

    /**
     * Sets the direct-ad rotation counter back to 0. For any positive direct_position,
     * canShowDirectAd then returns false until incrementDisplayActivityCount has raised the
     * counter to that position again. The values read back afterwards are used only for logging,
     * and exceptions are printed and swallowed.
     */
    public static void resetDisplayActivityCount(Context context) {
        try {
            AppUtils.savePreference(context, "rotate_ad_direct_counter", 0);
            int ROTATE_AD_DIRECT_COUNTER = AppUtils.getPreference(context, "rotate_ad_direct_counter", 0);
            // direct_position is read with a default of 2 here, in incrementDisplayActivityCount
            // and in canShowDirectAd, so the logged value matches the one the check uses.
            int DIRECT_POSITION = AppUtils.getPreference(context, "direct_position", 2);

            Logger.log(logTag, "*********** resetDirectAdCounter *********");
            Logger.log(logTag, "rotate_ad_direct_counter:" + ROTATE_AD_DIRECT_COUNTER);
            Logger.log(logTag, "direct_position:" + DIRECT_POSITION);
            Logger.log(logTag, "*********** resetDirectAdCounter *********");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds one to rotate_ad_direct_counter with no upper bound. Because canShowDirectAd only tests
     * counter >= direct_position, the result stays true until resetDisplayActivityCount runs. With
     * a position of 3, a reset gives 0 and three calls here give 3, which passes the check.
     */
    public static void incrementDisplayActivityCount(Context context) {

        AppUtils.savePreference(context, "rotate_ad_direct_counter", AppUtils.getPreference(context, "rotate_ad_direct_counter", 0) + 1);

        int ROTATE_AD_DIRECT_COUNTER = AppUtils.getPreference(context, "rotate_ad_direct_counter", 0);
        int DIRECT_POSITION = AppUtils.getPreference(context, "direct_position", 2);

        Logger.log(logTag, "*********** incrementDirectAdCounter *********");
        Logger.log(logTag, "rotate_ad_direct_counter:" + ROTATE_AD_DIRECT_COUNTER);
        Logger.log(logTag, "direct_position:" + DIRECT_POSITION);
        Logger.log(logTag, "*********** incrementDirectAdCounter *********");
    }

    /**
     * Reads the counter and the position fresh on each call and changes nothing but the log, so
     * repeated checks do not use up the allowance.
     */
    public static boolean canShowDirectAd(Context context) {
        int ROTATE_AD_DIRECT_COUNTER = AppUtils.getPreference(context, "rotate_ad_direct_counter", 0);
        int DIRECT_POSITION = AppUtils.getPreference(context, "direct_position", 2);
        Logger.log(logTag, "*********** canShowDirectAd *********");
        Logger.log(logTag, "rotate_ad_direct_counter:" + ROTATE_AD_DIRECT_COUNTER);
        Logger.log(logTag, "direct_position:" + DIRECT_POSITION);
        // A direct ad is allowed once the counter reaches direct_position. With the default
        // position of 2, that takes two calls to incrementDisplayActivityCount after a reset.
        if (ROTATE_AD_DIRECT_COUNTER >= DIRECT_POSITION) {
            Logger.log(logTag, "*********** canShowDirectAd *********");
            return true;
        } else {
            Logger.log(logTag, "*********** canShowDirectAd *********");
            return false;
        }
    }

    /**
     * Allows an ad when no activity list is stored, or when the stored string contains the current
     * activity name. The test is a substring search on the string made by AppUtils.listToString,
     * so a name that appears inside a longer listed name also matches. Any exception returns
     * false, including String.contains throwing on a null activity name when the list is
     * non-empty.
     */
    public static boolean canShowDisplayActivityAd(Context context) {
        boolean canShow = false;
        try {
            String activity_name = AppUtils.getCurrentActivityName(context);
            String ad_display_activity_data = AppUtils.getPreference(context, "ad_display_activity_data", "");
            Logger.log(logTag, "*********** canShowDisplayActivityAd *********");
            Logger.log(logTag, "canShowDisplayActivityAd activity_name:" + activity_name);
            Logger.log(logTag, "canShowDisplayActivityAd ad_display_activity_data:" + ad_display_activity_data);

            if (ad_display_activity_data.length() == 0) {
                canShow = true;
            } else {
                if (ad_display_activity_data.contains(activity_name)) {
                    canShow = true;
                } else {
                    canShow = false;
                }
            }
            Logger.log(logTag, "*********** canShowDisplayActivityAd *********");
            return canShow;
        } catch (Exception e) {
            Logger.logException(e);
            Logger.log(logTag, "*********** canShowDisplayActivityAd *********");
            return false;
        }
    }

    /**
     * Counts interstitial loads starting from a default of 1, so the first call on an unset key
     * stores 2. resetInterstitialLoadingCount puts the count back to that same starting value of
     * 1.
     */
    public static void incrementAdImpressionsCount(Context context) {
        AppUtils.savePreference(context, "interstitial_ad_loading_generate_count", AppUtils.getPreference(context, "interstitial_ad_loading_generate_count", 1) + 1);
    }

    /**
     * Banner counterpart of incrementAdImpressionsCount: banner_ad_loading_generate_count rises by
     * one per call from its default or reset value of 1.
     */
    public static void onBannerLoaded(Context context) {
        AppUtils.savePreference(context, "banner_ad_loading_generate_count", AppUtils.getPreference(context, "banner_ad_loading_generate_count", 1) + 1);
    }

    /**
     * Native banner counterpart: native_banner_ad_loading_generate_count rises by one per call
     * from its default or reset value of 1.
     */
    public static void onNativeBannerLoaded(Context context) {
        AppUtils.savePreference(context, "native_banner_ad_loading_generate_count", AppUtils.getPreference(context, "native_banner_ad_loading_generate_count", 1) + 1);
    }

    /**
     * Resets to 1, not 0, to match the default the increment reads, so a reset key and a
     * never-written key count the same way.
     */
    public static void resetInterstitialLoadingCount(Context context) {
        AppUtils.savePreference(context, "interstitial_ad_loading_generate_count", 1);
    }

    public static void resetBannerLoadingCount(Context context) {
        AppUtils.savePreference(context, "banner_ad_loading_generate_count", 1);
    }

    public static void resetNativeBannerLoadingCount(Context context) {
        AppUtils.savePreference(context, "native_banner_ad_loading_generate_count", 1);
    }

    /**
     * Zeroes all six per-network failure counters, so each handler needs max_ad_error_count new
     * failures before it switches or disables a format again. Modes the handlers have already
     * changed are left as they are.
     */
    public static void resetAdErrorCounts(Context context) {
        AppUtils.savePreference(context, "direct_ad_facebook_error_count", 0);
        AppUtils.savePreference(context, "direct_ad_google_error_count", 0);
        AppUtils.savePreference(context, "native_banner_ad_facebook_error_count", 0);
        AppUtils.savePreference(context, "native_banner_ad_google_error_count", 0);
        AppUtils.savePreference(context, "banner_ad_facebook_error_count", 0);
        AppUtils.savePreference(context, "banner_ad_google_error_count", 0);
    }
}
