package com.android.objects;

import com.renvano.tattoo.photo.editor.json.JsonKey;

import java.io.Serializable;

/**
 * One image of a category page; width and height are kept as the text the server sends, and
 * every field is null when its key is absent.
 */
public class ImageData implements Serializable {

    @JsonKey(value = "id")
    public String id;

    @JsonKey(value = "name")
    public String name;

    @JsonKey(value = "hash")
    public String hash;

    @JsonKey(value = "width")
    public String width;

    @JsonKey(value = "height")
    public String height;
}
