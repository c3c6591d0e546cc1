package com.android.objects;

import com.renvano.tattoo.photo.editor.json.JsonKey;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One page of an image-list reply: statuscode 1 with images, 0 when the category has none.
 * total_count is text, read with Integer.valueOf by the callers.
 */
public class Category implements Serializable {

    @JsonKey(value = "statuscode")
    public int statuscode;

    @JsonKey(value = "total_count")
    public String total_count;

    /**
     * Key "data" maps to imageData.
     */
    @JsonKey(value = "data")
    public ArrayList<ImageData> imageData = new ArrayList<>();
}
