/*
 * Turns stored byte tables into strings by shifting each character down by 4, and reads ad unit
 * IDs from app settings through AppUtils. Each decoding getter builds a String from one table with
 * the platform default charset, then passes it to decode. Nothing is cached, so each call decodes
 * again. The decoded values give ImageUrlBuilder its base URL, path pieces and request parameter
 * names, while the Context-taking getters look up stored IDs by fixed key.
 */
package com.renvano.tattoo.photo.editor.ads;

import android.content.Context;
import android.support.annotation.NonNull;

import com.renvano.tattoo.photo.editor.adconfig.AdTestDevices;
import com.renvano.tattoo.photo.editor.adconfig.AppUtils;
import com.renvano.tattoo.photo.editor.adconfig.Logger;

public class AdIds {

    // Each stored character is shifted up by 4.
    @NonNull
    private String decode(String encodedString) {
        // Any exception, such as a NullPointerException from a null argument, is logged and the
        // method falls through to return an empty string, which keeps the NonNull promise.
        try {
            // The output has exactly as many chars as the input, so an empty input gives an empty
            // result.
            char[] convertedChars = new char[encodedString.length()];
            for (int i = 0; i < encodedString.length(); i++) {
                // The char is widened to int before subtracting, so a code below 4 goes negative
                // and the cast wraps it to the top of the char range; code 1, for example, becomes
                // 65533.
                convertedChars[i] = (char) (encodedString.charAt(i) - 4);
            }
            return String.valueOf(convertedChars);
        } catch (Exception e) {
            Logger.logException(e);
        }
        return "";
    }

    String getBaseUrl() {
        return decode(new String(EncodedStrings.encodedBaseUrl));
    }

    /**
     * Decodes encodedImagePath, not encodedApiPath; buildApiUrl appends this to the base URL.
     */
    String getApiPath() {
        return decode(new String(EncodedStrings.encodedImagePath));
    }

    /**
     * Decodes encodedApiPath; buildAdUrl appends this to the base URL.
     */
    String getImagePath() {
        return decode(new String(EncodedStrings.encodedApiPath));
    }

    String getImageSuffix() {
        return decode(new String(EncodedStrings.encodedImageSuffix));
    }

    public String getAdProvider() {
        return decode(new String(EncodedStrings.encodedProviderName));
    }

    public String getAdNetworkName() {
        return decode(new String(EncodedStrings.encodedFacebookKey));
    }

    public String getAdPlacement() {
        return decode(new String(EncodedStrings.encodedGoogleKey));
    }

    public String getAdFormat() {
        return decode(new String(EncodedStrings.encodedAdKey));
    }

    /**
     * Reads its table from AdTestDevices in the adconfig package rather than from EncodedStrings.
     */
    public String getAdUnitKey() {
        return decode(new String(AdTestDevices.encodedValue));
    }

    public String getAdSlotName() {
        return decode(new String(EncodedStrings.encodedPlacement));
    }

    String getTitleKey() {
        return decode(new String(EncodedStrings.encodedTitleKey));
    }

    String getCategoryKey() {
        return decode(new String(EncodedStrings.encodedCategoryKey));
    }

    String getCountKey() {
        return decode(new String(EncodedStrings.encodedCountKey));
    }

    String getSizeKey() {
        return decode(new String(EncodedStrings.encodedSizeKey));
    }

    String getHashKey() {
        return decode(new String(EncodedStrings.encodedHashKey));
    }

    String getImageListKey() {
        return decode(new String(EncodedStrings.encodedImageListKey));
    }

    String getCategoryValue() {
        return decode(new String(EncodedStrings.encodedCategoryValue));
    }

    String getHashValue() {
        return decode(new String(EncodedStrings.encodedHashValue));
    }

    String getVersionKey() {
        return decode(new String(EncodedStrings.encodedVersionKey));
    }

    String getAppNameKey() {
        return decode(new String(EncodedStrings.encodedAppNameKey));
    }

    String getAndroidIdKey() {
        return decode(new String(EncodedStrings.encodedAndroidIdKey));
    }

    String getStoreKey() {
        return decode(new String(EncodedStrings.encodedStoreKey));
    }

    String getInstallSourceKey() {
        return decode(new String(EncodedStrings.encodedInstallKey));
    }

    String getDeviceKey() {
        return decode(new String(EncodedStrings.encodedDeviceKey));
    }

    String getUserIdKey() {
        return decode(new String(EncodedStrings.encodedUserIdKey));
    }

    /**
     * Each ID getter reads a value from AppUtils under a fixed key and passes an empty string as
     * the fallback, so callers should treat an empty result as no configured ID.
     */
    public String getAdMobAppId(Context context) {
        return AppUtils.getString(context, "google_app_id", "");
    }

    public String getGoogleBannerId(Context context) {
        return AppUtils.getString(context, "google_banner_id", "");
    }

    public String getGoogleInterstitialId(Context context) {
        return AppUtils.getString(context, "google_interstitial_id", "");
    }

    public String getGoogleNativeBannerId(Context context) {
        return AppUtils.getString(context, "google_native_banner_id", "");
    }

    public String getFacebookBannerId(Context context) {
        return AppUtils.getString(context, "facebook_banner_id", "");
    }

    public String getFacebookInterstitialId(Context context) {
        return AppUtils.getString(context, "facebook_interstitial_id", "");
    }

    public String getFacebookNativeBannerId(Context context) {
        return AppUtils.getString(context, "facebook_native_banner_id", "");
    }

}
