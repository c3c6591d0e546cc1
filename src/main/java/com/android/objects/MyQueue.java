package com.android.objects;

/**
 * A pending download of photo and what follows it: set as wallpaper, share, or neither (save).
 */
public class MyQueue {

    public ImageData photo;

    public boolean setAsWallpaper;

    public boolean isShare;
}
