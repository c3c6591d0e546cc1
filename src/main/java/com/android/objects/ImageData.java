package com.android.objects;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One image of a category page; width and height are kept as the text the server sends, and
 * every field is null when its key is absent.
 */
public class ImageData implements Serializable {

    /**
     * id and name together form the saved file name in AppUtils.getImageFilePath. serializeImages
     * joins the ids.
     */
    @SerializedName(value = "id")
    public String id;

    @SerializedName(value = "name")
    public String name;

    @SerializedName(value = "hash")
    public String hash;

    @SerializedName(value = "width")
    public String width;

    @SerializedName(value = "height")
    public String height;
}
