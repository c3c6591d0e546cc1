package com.android.objects;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One page of an image-list reply: statuscode 1 with images, 0 when the category has none.
 * total_count is text, read with Integer.valueOf by the callers.
 */
public class Category implements Serializable {

    /**
     * Gson leaves 0 when the key is missing, the same value as an empty category.
     */
    @SerializedName(value = "statuscode")
    public int statuscode;

    /**
     * Null when the key is missing, and Integer.valueOf then throws.
     */
    @SerializedName(value = "total_count")
    public String total_count;

    /**
     * Key "data" maps to imageData.
     */
    @SerializedName(value = "data")
    public ArrayList<ImageData> imageData = new ArrayList<>();
}
