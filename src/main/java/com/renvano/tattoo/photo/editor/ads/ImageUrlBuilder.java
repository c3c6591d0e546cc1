/*
 * Builds server URLs and request parameter sets from the strings AdIds decodes. The URL methods
 * join the decoded base URL with one decoded path piece, and the image URL methods add size, name
 * and hash segments. The two RequestParams builders collect either device and app details or a
 * search query plus the images MyApplication already holds, keyed by decoded names. Each method
 * makes its own AdIds, so no state is shared.
 */
package com.renvano.tattoo.photo.editor.ads;

import android.content.Context;

import com.android.objects.ImageData;
import com.renvano.tattoo.photo.editor.R;
import com.renvano.tattoo.photo.editor.adconfig.AppConstants;
import com.renvano.tattoo.photo.editor.adconfig.AppUtils;
import com.renvano.tattoo.photo.editor.adconfig.Logger;
import com.loopj.android.http.RequestParams;
import com.syneno.tattoodesigns.MyApplication;

import java.util.ArrayList;

public class ImageUrlBuilder {


    /**
     * Joins the base URL with getApiPath, which decodes encodedImagePath.
     */
    public static String buildApiUrl() {
        AdIds adIds = new AdIds();
        return adIds.getBaseUrl() + adIds.getApiPath();
    }

    /**
     * getImageRoot and getSizedImageRoot both return the base URL plus the decoded image suffix.
     */
    private static String getImageRoot() {
        AdIds adIds = new AdIds();
        return adIds.getBaseUrl() + adIds.getImageSuffix();
    }

    private static String getSizedImageRoot() {
        AdIds adIds = new AdIds();
        return adIds.getBaseUrl() + adIds.getImageSuffix();
    }

    public static String buildAdUrl() {
        AdIds adIds = new AdIds();
        return adIds.getBaseUrl() + adIds.getImagePath();

    }

    public static RequestParams buildReportParams(Context context) {
        AdIds adIds = new AdIds();
        String appName = "";
        // If reading the app name fails, it stays empty and the params are still built.
        try {
            appName = context.getString(R.string.app_name) + "(" + context.getPackageName() + ")";
        } catch (Exception e) {
            Logger.logException(e);
        }

        RequestParams params = new RequestParams();
        params.put(adIds.getVersionKey(), "199");
        params.put(adIds.getAppNameKey(), appName);
        params.put(adIds.getAndroidIdKey(), AppUtils.getAndroidId(context));
        params.put(adIds.getDeviceKey(), AppUtils.getDeviceName(context));
        params.put(adIds.getStoreKey(), "Google Play Store");
        params.put(adIds.getInstallSourceKey(), AppUtils.getInstallSource(context));
        // The string concatenation turns a null result into the text null rather than leaving the
        // value null.
        params.put(adIds.getUserIdKey(), "" + AppUtils.getString(context, AppConstants.PREF_USER_ID, ""));
        return params;
    }

    public static RequestParams buildSearchParams(Context context, String lastQuery, String size) {
        AdIds adIds = new AdIds();
        String oldImageSet = "";
        try {
            ArrayList<ImageData> oldImages = new ArrayList<>();
            // A ClassCastException here, if the application object is not a MyApplication, is
            // caught and leaves oldImageSet empty.
            MyApplication applicationInstance = (MyApplication) context.getApplicationContext();
            oldImages.clear();
            oldImages.addAll(applicationInstance.getImages());
            oldImageSet = AppUtils.serializeImages(oldImages);
        } catch (Exception e) {
            Logger.logException(e);
        }
        RequestParams params = new RequestParams();

        params.put(adIds.getTitleKey(), lastQuery);
        params.put(adIds.getCategoryKey(), adIds.getCategoryValue());
        params.put(adIds.getCountKey(), String.valueOf(6));
        params.put(adIds.getSizeKey(), "" + size);
        params.put(adIds.getHashKey(), adIds.getHashValue());
        params.put(adIds.getImageListKey(), "" + oldImageSet);
        return params;
    }

    public static String buildSizedImageUrl(ImageData image, int imageSize) {
        String url;
        // For imageSize 300, name rose tattoo and hash ab12, this yields root/300x300/rose
        // tattoo/ab12.jpg, and replace then gives rose%20tattoo; only spaces are escaped.
        url = getImageRoot() + "/" + imageSize + "x" + imageSize + "/" + image.name + "/" + image.hash + ".jpg";
        return url.replace(" ", "%20");
    }

    public static String buildImageUrl(ImageData image) {
        String url;
        // Same layout as buildSizedImageUrl, but the size segment is width x height, such as
        // 640x480, instead of a square.
        url = getSizedImageRoot() + "/" + image.width + "x" + image.height + "/" + image.name + "/" + image.hash + ".jpg";
        return url.replace(" ", "%20");
    }

}
