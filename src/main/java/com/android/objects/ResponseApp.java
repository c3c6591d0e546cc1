/*
 * Maps an app-config response read by Gson: a status code and token, ad unit IDs per network and
 * format, update-prompt settings, a meta_data string and a list of related apps as MoreAppData.
 */
package com.android.objects;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ResponseApp implements Serializable {

    @SerializedName(value = "token")
    public String token;

    @SerializedName(value = "statuscode")
    public int statuscode;

    @SerializedName(value = "google_app_id")
    public String google_app_id;

    @SerializedName(value = "google_banner_id")
    public String google_banner_id;

    @SerializedName(value = "facebook_banner_id")
    public String facebook_banner_id;

    @SerializedName(value = "google_interstitial_id")
    public String google_interstitial_id;

    @SerializedName(value = "facebook_interstitial_id")
    public String facebook_interstitial_id;

    /**
     * The JSON key and the field name differ here and in several fields below, so lookups by key
     * must use the annotation value.
     */
    @SerializedName(value = "is_update")
    public int update_app;

    @SerializedName(value = "update_app_url")
    public String update_url;

    /**
     * Defaults to 1 when the key is absent; show_progress, add_data and direct_position default to
     * 0.
     */
    @SerializedName(value = "set_cancelable")
    public int set_cancelable = 1;

    @SerializedName(value = "show_progress")
    public int show_progress = 0;

    /**
     * Kept as a plain String, so Gson does not map it into a MetaDataCategory.
     */
    @SerializedName(value = "meta_data")
    public String meta_data;

    @SerializedName(value = "ad_data")
    public int add_data = 0;

    @SerializedName(value = "direct_position")
    public int direct_position = 0;

    @SerializedName(value = "category_id")
    public String category_id;

    @SerializedName(value = "current_app_version")
    public int current_version_code;

    /**
     * Starts empty rather than null, so a response without "related" still gives a list to
     * iterate.
     */
    @SerializedName(value = "related")
    public ArrayList<MoreAppData> moreAppDataArrayList = new ArrayList<>();

    @SerializedName(value = "google_native_banner_id")
    public String google_native_banner_id;

    @SerializedName(value = "facebook_native_banner_id")
    public String facebook_native_banner_id;
}
