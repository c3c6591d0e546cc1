/*
 * Sets up process-wide services when the app starts: the Audience Network ads SDK, the startup
 * initializer, a stored user-agent string and the shared Universal Image Loader singleton. It also
 * offers two media-scan helpers that pass one saved file to MediaScannerConnection and react in
 * the scan-complete callback. An image list and an index are kept on the application object so
 * that screens can share them. onCreate runs its steps in a fixed order, and whether the process
 * is the ads SDK's own process only changes what gets logged.
 */
package com.syneno.tattoodesigns;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.android.objects.ImageData;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.renvano.tattoo.photo.editor.adconfig.AppUtils;
import com.renvano.tattoo.photo.editor.adconfig.Logger;
import com.renvano.tattoo.photo.editor.startup.AppInitializer;

import java.io.File;
import java.util.ArrayList;

public class MyApplication extends MultiDexApplication {

	/**
	 * Used as the tag for every log line written by this class.
	 */
	private String logTag = getClass().getSimpleName();
	/**
	 * The list object itself is never replaced; setImages refills it in place, and getImages hands
	 * out this same instance.
	 */
	private ArrayList<ImageData> images = new ArrayList<>();
	/**
	 * Starts at 0 and is stored as given, with no check against the size of images.
	 */
	private int index = 0;

	@Override
	protected void attachBaseContext(Context context) {
		super.attachBaseContext(context);
		// Runs after super.attachBaseContext, because installing the secondary dex files needs an
		// attached context and has to finish before onCreate touches classes that may live in
		// them.
		MultiDex.install(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		AudienceNetworkAds.initialize(this);
		AdSettings.clearTestDevices();
		AdSettings.setIsChildDirected(false);
		AppInitializer.init(getApplicationContext());
		try {
			// Builds "(versionCode;versionName)", for example "(12;1.4)" for version code 12 and
			// name 1.4, and looks up the package info twice to do it.
			String str = "("
					+ getApplicationContext().getPackageManager()
							.getPackageInfo(
									getApplicationContext().getPackageName(),
									0).versionCode
					+ ";"
					+ getApplicationContext().getPackageManager()
							.getPackageInfo(
									getApplicationContext().getPackageName(),
									0).versionName + ")";
			// Prefixes the system http.agent property, so the saved value reads as the agent text
			// followed by the version part in parentheses.
			str = System.getProperty("http.agent") + str;
			AppUtils.saveString(getApplicationContext(), "USER_AGENT", str);
		} catch (PackageManager.NameNotFoundException e) {
			Logger.logException(e);
		}
		// Any failure inside is logged and not rethrown, so onCreate always reaches the
		// ads-process check.
		initImageLoader();
		if (AudienceNetworkAds.isInAdsProcess(this)) {
			Logger.log(logTag, "isInAdsProcess:" + true);
		} else {
			Logger.log(logTag, "isInAdsProcess:" + false);
			Logger.log(logTag, "onCreate:Complete");
		}

	}

	public void initImageLoader() {
		try {
			// Passing true asks for the external cache directory where it is allowed and falls
			// back to the internal one.
			File cacheDir = StorageUtils.getCacheDirectory(getApplicationContext(),
					true);
			Logger.log(logTag, "cacheDir:" + cacheDir.getAbsolutePath());
			DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
					.cacheInMemory(true).cacheOnDisk(true)
					.considerExifParams(true).bitmapConfig(Bitmap.Config.ARGB_8888)
					.imageScaleType(ImageScaleType.EXACTLY).build();
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
					.threadPoolSize(3)
					.denyCacheImageMultipleSizesInMemory()
					.diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
					.diskCache(new UnlimitedDiskCache(cacheDir))
					.defaultDisplayImageOptions(defaultOptions)
					.build();

			// The configuration is applied to the loader obtained from ImageLoader.getInstance(),
			// which the gallery screen later fetches through the same call.
			ImageLoader.getInstance().init(config);
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * A null MIME type lets the scanner infer the type from the file extension, and refreshGallery
	 * runs once the scan completes.
	 */
	public void scanFileAndRefresh(File file) {
		try {
			MediaScannerConnection
					.scanFile(getApplicationContext(),
							new String[] { file.getAbsolutePath() }, null,
							this::refreshGallery);
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * The path and uri arrive from the scanner; a null uri means there is nothing further to act
	 * on, so only logging happens.
	 */
	private void refreshGallery(String p, Uri u) {
		Logger.log(logTag, "Gallery Refreshed Successfully");
		try {
			if (p != null) {
				Logger.log(logTag, "Gallery Refreshed path:" + p);
			}
			if (u != null) {
				Logger.log(logTag, "Gallery Refreshed uri:" + u);
			} else {
				return;
			}
			try {
				getApplicationContext().getContentResolver().delete(u, null,
						null);
			} catch (Exception e) {
				Logger.logException(e);
				return;
			}
			// API 19 and above receive ACTION_MEDIA_SCANNER_SCAN_FILE for the uri, while older
			// versions receive ACTION_MEDIA_MOUNTED instead.
			if (Build.VERSION.SDK_INT >= 19) {
				try {
					Intent i = new Intent(
							Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					i.setData(u);
					getApplicationContext().sendBroadcast(i);
				} catch (Exception e) {
					try {
						e.printStackTrace();
					} catch (Exception ex) {
						Logger.logException(ex);
					}
				}
			} else {
				try {
					getApplicationContext()
							.sendBroadcast(
									new Intent(
											Intent.ACTION_MEDIA_MOUNTED,
											u));
				} catch (Exception e) {
					try {
						e.printStackTrace();
					} catch (Exception ex) {
						Logger.logException(ex);
					}
				}
			}
		} catch (Exception e) {
			Logger.logException(e);
		}

	}

	/**
	 * Runs the same single-file scan as scanFileAndRefresh, but its callback only logs the result.
	 */
	public void scanFileAndLog(File file) {
		try {
			MediaScannerConnection
					.scanFile(getApplicationContext(),
							new String[] { file.getAbsolutePath() }, null,
							this::logGalleryRefresh);
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	private void logGalleryRefresh(String p, Uri u) {
		Logger.log(logTag, "Gallery Refreshed Successfully");
		try {

			if (u != null) {
				Logger.log(logTag, "Gallery Refreshed uri:" + u);
			}
			if (p != null) {
				Logger.log(logTag, "Gallery Refreshed path:" + p);
			}

		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * Copies the elements into the existing list instead of keeping the caller's list; a null
	 * argument throws after clear() and is logged, which leaves the list empty.
	 */
	public void setImages(ArrayList<ImageData> images) {
		try {
			this.images.clear();
			this.images.addAll(images);
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * Returns the live list, so a caller sees every later setImages call.
	 */
	public ArrayList<ImageData> getImages() {
		return images;
	}

	public void setIndex(int ind) {
		this.index = ind;
	}

	public int getIndex() {
		return index;
	}
}
