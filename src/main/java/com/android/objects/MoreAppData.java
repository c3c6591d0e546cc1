package com.android.objects;

import com.renvano.tattoo.photo.editor.json.JsonKey;

/**
 * Holds one entry of the "related" list; every field is null when its key is absent.
 */
public class MoreAppData {

    @JsonKey(value = "app_icon_url")
    public String app_icon_url;

    @JsonKey(value = "app_name")
    public String app_name;

    @JsonKey(value = "package_name")
    public String package_name;

    @JsonKey(value = "banner_url")
    public String banner_url;
}
