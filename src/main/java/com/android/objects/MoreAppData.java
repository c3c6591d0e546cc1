/*
 * Holds one related-app entry that Gson reads from JSON; any field whose key is absent stays null.
 */
package com.android.objects;

import com.google.gson.annotations.SerializedName;

public class MoreAppData {

    @SerializedName(value = "app_icon_url")
    public String app_icon_url;

    @SerializedName(value = "app_name")
    public String app_name;

    @SerializedName(value = "package_name")
    public String package_name;

    @SerializedName(value = "banner_url")
    public String banner_url;
}
