package com.android.objects;

import android.graphics.drawable.Drawable;

/**
 * One app of the share list: its package, label and icon.
 */
public class AppDetails {

    public String packagename;

    public String app_name;

    /**
     * ShareAppAdapter shows this as-is; null leaves the item without an icon.
     */
    public Drawable drawable;
}
