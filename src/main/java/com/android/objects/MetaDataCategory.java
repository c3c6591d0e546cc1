/*
 * Holds app settings that Gson fills from JSON: numeric ad and data settings, lists of ad unit IDs
 * for each network and ad format, an activity-name list, and lists of content entries for tattoos,
 * backgrounds, borders, stickers and textures. Implementing Serializable lets a whole instance be
 * written with Java serialization, since its primitives, Strings and ArrayLists are all
 * serializable.
 */
package com.android.objects;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Plain field holder filled by a reader of SerializedName annotations; each field keeps its initializer
 * when the key is absent, so the defaults below are what the rest of the app sees without server
 * data.
 */
public class MetaDataCategory implements Serializable{

    /**
     * Declared long, unlike the int counters below, so larger JSON numbers fit; an int field would
     * make Gson fail on a value past the int range.
     */
    @SerializedName(value = "impressions_interval")
    public long impressions_interval = 0;

    @SerializedName(value = "direct_ad_error_count")
    public int direct_ad_error_count = 0;

    @SerializedName(value = "check_previous_load_add_data")
    public int check_previous_load_add_data = 0;

    @SerializedName(value = "check_previous_load_banner_add_data")
    public int check_previous_load_banner_add_data = 0;

    @SerializedName(value = "check_previous_load_native_banner_add_data")
    public int check_previous_load_native_banner_add_data = 0;

    /**
     * Unlike the other counters, this one starts at 7 rather than 0 when the key is missing.
     */
    @SerializedName(value = "clear_data_count")
    public int clear_data_count = 7;

    @SerializedName(value = "last_update_data_interval")
    public long last_update_data_interval = 0;

    @SerializedName(value = "facebook_start_activity_ad")
    public int facebook_start_activity_ad = 0;

    /**
     * The three percentage fields all default to 2 instead of 0.
     */
    @SerializedName(value = "interstitial_ad_percentage")
    public int interstitial_ad_percentage = 2;

    @SerializedName(value = "banner_ad_percentage")
    public int banner_ad_percentage = 2;

    @SerializedName(value = "native_banner_ad_percentage")
    public int native_banner_ad_percentage = 2;

    /**
     * Each list starts empty rather than null, so when the key is absent a caller can loop over it
     * or ask its size without a null check.
     */
    @SerializedName(value = "google_banner_id_data")
    public ArrayList<String> google_banner_id_data = new ArrayList<>();

    @SerializedName(value = "google_interstitial_id_data")
    public ArrayList<String> google_interstitial_id_data = new ArrayList<>();

    @SerializedName(value = "google_native_banner_id_data")
    public ArrayList<String> google_native_banner_id_data = new ArrayList<>();

    @SerializedName(value = "facebook_banner_id_data")
    public ArrayList<String> facebook_banner_id_data = new ArrayList<>();

    @SerializedName(value = "facebook_interstitial_id_data")
    public ArrayList<String> facebook_interstitial_id_data = new ArrayList<>();

    @SerializedName(value = "facebook_native_banner_id_data")
    public ArrayList<String> facebook_native_banner_id_data = new ArrayList<>();

    @SerializedName(value = "ad_display_activity_data")
    public ArrayList<String> ad_display_activity_data = new ArrayList<>();

    /**
     * From here on the JSON keys differ from the field names, so a field can be renamed freely but
     * the annotation value must keep matching the server key.
     */
    @SerializedName(value = "tattoos")
    public ArrayList<String> tattoosDatas = new ArrayList<>();

    @SerializedName(value = "background")
    public ArrayList<String> backgroundsDatas = new ArrayList<>();

    @SerializedName(value = "border")
    public ArrayList<String> bordersDatas = new ArrayList<>();

    @SerializedName(value = "stickers")
    public ArrayList<String> stickersDatas = new ArrayList<>();

    @SerializedName(value = "texture")
    public ArrayList<String> textureDatas = new ArrayList<>();
}
