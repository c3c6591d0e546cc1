/*
 * Shows an image whose path arrives in the launching intent, previews it, and lets the user send
 * it to another app or return to the caller. The preview loads asynchronously, with a progress
 * dialog shown while loading. Every share path ends in shareToPackage, which needs a network
 * connection and passes the work to processDirectAd. That work asks the media scanner for a
 * content URI, then builds and starts the intent on the UI thread in launchShareIntent.
 * onActivityResult closes dialogs when the user comes back and, for one request code, schedules a
 * banner retry that onDestroy cancels.
 */
package com.syneno.tattoodesigns;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.objects.AppDetails;
import com.android.progressview.ProgressDialogThread;
import com.renvano.tattoo.photo.editor.R;
import com.renvano.tattoo.photo.editor.adconfig.AppConstants;
import com.renvano.tattoo.photo.editor.adconfig.AppUtils;
import com.renvano.tattoo.photo.editor.adconfig.Logger;
import com.renvano.tattoo.photo.editor.adconfig.ShareTextUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.renvano.tattoo.photo.editor.adapter.ShareAppAdapter;
import com.renvano.tattoo.photo.editor.dialog.DialogHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShareActivity extends LocalBaseActivity {


    /**
     * Tag for debug and error logs, taken from the runtime class so that a subclass logs under its
     * own simple name.
     */
    private String logTag = getClass().getSimpleName();

    private ImageView previewImage;

    private String imagePath;
    /**
     * Shows toasts and the settings dialog; onActivityResult also calls its dismissDialog on every
     * return.
     */
    private DialogHelper messageHelper = new DialogHelper();

    ImageLoader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_share);
        setActivity(this);
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

        // The activity needs the image_uri extra, and its value is used as a filesystem path
        // rather than parsed as a URI. Without the extra the activity finishes at once, before any
        // view or loader is set up.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("image_uri")) {
            imagePath = getIntent().getExtras().getString("image_uri");
            initImageLoader();
            initViews();

            // Ads are requested only when a connection exists at creation; request code 222 in
            // onActivityResult gives the banner another try later.
            if (AppUtils.isNetworkAvailable(getActivity())) {
                loadNativeBannerAd();
                checkProcessAd();
            }
        } else {
            finish();
        }
    }

    /**
     * Gets the shared loader instance; a failure is only logged, which leaves imageLoader unset.
     */
    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();

        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    private void initViews() {
        previewImage = findViewById(R.id.shareImageView);
        ImageView img_applay = findViewById(R.id.img_applay);
        img_applay.setOnClickListener(applyClickListener);
        LinearLayout lay_share_facebook = findViewById(R.id.lay_share_facebook);
        lay_share_facebook.setOnClickListener(view -> onFacebookClick(view));
        LinearLayout lay_share_whatup = findViewById(R.id.lay_share_whatup);
        lay_share_whatup.setOnClickListener(view -> onWhatsappClick(view));
        LinearLayout lay_share_instagram = findViewById(R.id.lay_share_instagram);
        lay_share_instagram.setOnClickListener(view -> onInstagramClick(view));
        LinearLayout lay_share_other = findViewById(R.id.lay_share_other);
        lay_share_other.setOnClickListener(view -> onOtherClick(view));


        // The preview is loaded only when the file exists. Any exception from building or checking
        // the path is logged, and the preview stays empty.
        try {
            File file = new File(imagePath);
            if (file.exists()) {
                loadImage("file:///" + file.getAbsolutePath());
            }
        } catch (Exception e) {
            Logger.logError(e);
        }

    }

    /**
     * Apply runs finishWithResult through processDirectAd, so the return to the caller happens
     * only if and when that method runs the lambda.
     */
    View.OnClickListener applyClickListener = view -> onApplyClick(view);

    /**
     * Each fixed-package button shares only when that package is installed. Otherwise a toast asks
     * the user to install it first, and no network check or scan takes place.
     */
    private void onFacebookClick(View view) {

        if (AppUtils.isPackageInstalled(getActivity(), "com.facebook.katana")) {

            shareToPackage(getActivity(), imagePath, "com.facebook.katana");

        } else {
            messageHelper.showToast(getActivity(), getString(R.string.msg_install_application_first));

        }

    }

    private void onWhatsappClick(View view) {

        if (AppUtils.isPackageInstalled(getActivity(), "com.whatsapp")) {

            shareToPackage(getActivity(), imagePath, "com.whatsapp");

        } else {
            messageHelper.showToast(getActivity(), getString(R.string.msg_install_application_first));

        }

    }

    private void onInstagramClick(View view) {

        if (AppUtils.isPackageInstalled(getActivity(), "com.instagram.android")) {

            shareToPackage(getActivity(), imagePath, "com.instagram.android");

        } else {
            messageHelper.showToast(getActivity(), getString(R.string.msg_install_application_first));

        }

    }

    /**
     * Unlike the fixed buttons, this lists every activity that accepts an image send and lets the
     * user pick one.
     */
    private void onOtherClick(View view) {
        showShareChooser(getActivity(), imagePath);
    }

    private void onApplyClick(View view) {
        processDirectAd(() -> finishWithResult());

    }

    /**
     * Reports RESULT_OK to the activity that started this one for a result, then closes the
     * screen.
     */
    private void finishWithResult() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Created on first use and reused by every later load.
     */
    private ProgressDialogThread progressView;

    /**
     * Passing true creates the dialog if needed, sets its bar colour and runs it. Passing false
     * dismisses it only if it was ever created. Errors from either branch are logged, not thrown.
     */
    private void showProgress(boolean isLoading) {
        try {
            if (isLoading) {
                if (progressView == null) {
                    progressView = new ProgressDialogThread(getActivity());
                }
                progressView.setBarColor(R.color.loader);
                progressView.run();
            } else {

                if (progressView != null) {
                    progressView.dismiss();
                }
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    private void loadImage(String file_path) {
        Logger.logDebug(logTag, "file_path:" + file_path);

        // Both cache entries for this URI are dropped first, so the bitmap is decoded from the
        // file as it is now rather than served from a copy cached under the same URI.
        MemoryCacheUtils.removeFromCache(file_path, imageLoader.getMemoryCache());
        DiskCacheUtils.removeFromCache(file_path, imageLoader.getDiskCache());

        // Failed, complete and cancelled each hide the progress started in onLoadingStarted; only
        // completion updates the preview.
        imageLoader.loadImage(file_path, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                Logger.logDebug(logTag, "onLoadingStarted");
                showProgress(true);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                Logger.logDebug(logTag, "onLoadingFailed");
                showProgress(false);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                Logger.logDebug(logTag, "Image Loaded");
                showProgress(false);
                setPreviewBitmap(loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                Logger.logDebug(logTag, "onLoadingCancelled");
                showProgress(false);
            }
        });


    }

    /**
     * A null bitmap leaves whatever image the view already shows.
     */
    private void setPreviewBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            previewImage.setImageBitmap(bitmap);
        }
    }

    /**
     * To Display list of Applications (which supports sharing capacity)
     *
     * @param activity          {@link Activity}
     * @param selectedImagePath {@link String} of Selected Image
     */
    public void showShareChooser(final Activity activity, final String selectedImagePath) {
        String extension;
        // The extension is the text after the last dot. For /sdcard/a.b.png that is .png, stripped
        // to png, which gives the MIME type image/png.
        extension = selectedImagePath.substring(selectedImagePath.lastIndexOf(".")).replace(".", "");
        Log.e(logTag, "picUri extension : " + extension);

        //Try sharing
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // This intent is used only to ask the package manager which activities accept an image
        // send, and it is never started. The app the user picks is shared through shareToPackage
        // with a scanned content URI instead of this file URI.
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(selectedImagePath)));
        shareIntent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.app_name));
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        shareIntent.setType("image/" + extension);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        final PackageManager pm = activity.getPackageManager();
        final ArrayList<AppDetails> values = new ArrayList<AppDetails>();

        // Each matching activity becomes one row with its package, label and icon. A package with
        // several matching activities appears once for each.
        final List<ResolveInfo> appList = pm.queryIntentActivities(shareIntent, 0);
        for (int i = 0; i < appList.size(); i++) {
            final AppDetails appDetails = new AppDetails();
            appDetails.packagename = appList.get(i).activityInfo.packageName;
            appDetails.app_name = (String) appList.get(i).loadLabel(activity.getPackageManager());
            appDetails.drawable = appList.get(i).loadIcon(activity.getPackageManager());
            values.add(appDetails);

        }

        Dialog dialog = new Dialog(activity);

        Window window = dialog.getWindow();
        // The no-title feature is requested before setContentView, because window features must be
        // set before content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // If the dialog has no window, nothing is built or shown.
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setContentView(R.layout.list_default_share_apps);

            TextView tvTitle = window.findViewById(R.id.dialogtitle);
            tvTitle.setText(R.string.lbl_share_image_via);

            RecyclerView listView = window.findViewById(R.id.list_share_apps);
            listView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
            listView.setHasFixedSize(true);

            ShareAppAdapter adapter = new ShareAppAdapter();
            listView.setAdapter(adapter);
            adapter.setAppList(values);
            // Picking a row shares to that row's package and then dismisses the dialog, which in
            // turn runs clearShareApps through the dismiss listener.
            adapter.setOnAppClickListener(details -> shareToChosenApp(activity, selectedImagePath, dialog, details));
            dialog.setOnDismissListener(di -> clearShareApps(values, adapter, listView, di));
            dialog.show();

            // Window attributes are applied after show, with width and height at 90 percent of the
            // display. On a 1080 by 1920 display that is 972 by 1728 pixels, and the int cast
            // truncates any fraction.
            final DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int width = metrics.widthPixels;
            int height = metrics.heightPixels;

            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.copyFrom(window.getAttributes());
            params.width = (int) (width * 0.9f);
            params.height = (int) (height * 0.9f);
            window.setAttributes(params);
        }
    }

    private void shareToChosenApp(Activity activity, String selectedImagePath, Dialog dialog, AppDetails details) {
        shareToPackage(activity, selectedImagePath, details.packagename);
        dialog.dismiss();
    }

    /**
     * Runs however the chooser closes. It empties the list and the adapter, removes the row views
     * and detaches the adapter; errors are printed and ignored.
     */
    private static void clearShareApps(ArrayList<AppDetails> values, ShareAppAdapter adapter, RecyclerView listView, DialogInterface di) {
        try {
            values.clear();
            adapter.clearItems();
            listView.removeAllViews();
            listView.setAdapter(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shares the image at the given path with the intended application
     *
     * @param activity
     * @param path        {@link String} of Selected Image
     * @param packageName
     */
    public void shareToPackage(final Activity activity, final String path, final String packageName) {

        // Without a connection the settings dialog is shown and nothing is scanned or shared, and
        // this includes the set_wallpaper action.
        if (!AppUtils.isNetworkAvailable(getActivity())) {
            messageHelper.showSettingsDialog(getActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available), false);
            return;
        }
        // The scan and share are passed as a lambda to processDirectAd, so they happen only if and
        // when that method invokes it.
        processDirectAd(() ->   scanAndShare(path, activity, packageName));

    }

    private void scanAndShare(String path, final Activity activity, final String packageName) {
        try {
            File file = new File(path);
            // Only a regular file is scanned. A missing path or a directory ends the share with no
            // toast and no intent.
            if (file.isFile()) {

                // The scan yields a content URI for the file, and the callback passes it on
                // together with the path the scanner reports.
                MediaScannerConnection.scanFile(activity,
                        new String[]{file.toString()},
                        null,
                        (path1, picUri) -> onMediaScanned(activity, packageName, path1, picUri));
            }
        } catch (Exception e) {
            Logger.logError(e);
            messageHelper.showToast(activity, activity.getString(R.string.msg_fail_to_load_image));
        }
    }

    /**
     * runOnUiThread ensures the intent is built and started, and any toast shown, on the UI
     * thread, whichever thread the scanner callback arrives on.
     */
    private void onMediaScanned(final Activity activity, final String packageName, String path1, Uri picUri) {
        try {
            activity.runOnUiThread(() -> launchShareIntent(picUri, path1, packageName, activity));
        } catch (Exception e) {
            Logger.logError(e);
            messageHelper.showToast(activity, activity.getString(R.string.msg_fail_to_load_image));
        }
    }

    /**
     * Has three outcomes, all started for result with REQ_CODE_SHARE_IMAGE. The set_wallpaper
     * marker opens a Set as chooser, a non-empty package gets a targeted send, and a null or empty
     * package just views the image.
     */
    private void launchShareIntent(Uri picUri, String path, String packageName, final Activity activity) {
        Logger.logDebug(logTag,"picUri : "+picUri);
        String extension;
        // Uses the same extension rule as showShareChooser, applied to the path that the scanner
        // reports.
        extension = path.substring(path.lastIndexOf(".")).replace(".", "");
        Logger.logDebug(logTag,"picUri extension : "+extension);

        if (packageName != null && packageName.length() != 0 && packageName.equalsIgnoreCase("set_wallpaper")) {
            Intent apply = new Intent(Intent.ACTION_ATTACH_DATA);
            apply.addCategory(Intent.CATEGORY_DEFAULT);
            apply.setDataAndType(picUri, "image/" + extension);
            apply.putExtra("mimeType", "image/" + extension);
            Intent chooser = Intent.createChooser(apply, "Set as:");
            // The chooser's handlers are counted with MATCH_DEFAULT_ONLY; if there are none, the
            // image is opened with a plain view intent instead.
            boolean isIntendHandlersAvailable = getPackageManager().queryIntentActivities(chooser, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
            if (isIntendHandlersAvailable) {
                activity.startActivityForResult(chooser, AppConstants.REQ_CODE_SHARE_IMAGE);
            } else {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(picUri, "image/" + extension);
                activity.startActivityForResult(intent, AppConstants.REQ_CODE_SHARE_IMAGE);
            }
        } else {
            try {
                // For every package other than the one compared here, the share text is copied to
                // the clipboard and a toast says so. A failure here is logged, and the share still
                // goes ahead.
                if (packageName != null && !packageName.equalsIgnoreCase("com.whatsapp")) {

                    //To Copy caption to clipboard
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText(activity.getString(R.string.app_name), ShareTextUtils.getShareText(activity));
                    assert clipboard != null;
                    clipboard.setPrimaryClip(clip);
                    messageHelper.showToast(activity, activity.getString(R.string.msg_caption_copied));
                }
            } catch (Exception e) {
                Logger.logError(e);
            }

            //To share to Apps
            if (packageName != null && packageName.length() != 0) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_STREAM, picUri);
                share.putExtra(Intent.EXTRA_TEXT, ShareTextUtils.getShareText(activity));
                share.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
                share.setType("image/" + extension);
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // setPackage limits the send to the chosen app, so no system chooser appears. The
                // read grant lets that app open the content URI.
                share.setPackage(packageName);
                activity.startActivityForResult(share, AppConstants.REQ_CODE_SHARE_IMAGE);
            } else {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(picUri, "image/" + extension);
                activity.startActivityForResult(intent, AppConstants.REQ_CODE_SHARE_IMAGE);
            }
        }
    }

    /**
     * Every return from a started activity hides the progress and dismisses the helper dialog.
     * Only request code 222 schedules the banner retry: any pending retry is removed first, so at
     * most one is queued, and the new one runs 1000 ms later.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            showProgress(false);
            messageHelper.dismissDialog();
        } catch (Exception e) {
            Logger.logError(e);
        }
        switch (requestCode) {
            case 222:
                // Retry loading the native banner shortly after returning
                handler.removeCallbacks(retryRunnable);
                handler.postDelayed(retryRunnable, 1000);
                break;
            default:
                break;
        }
    }

    /**
     * Removes any other queued copy of itself, then reloads the banner only if a connection exists
     * at that moment.
     */
    Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(retryRunnable);
            if (AppUtils.isNetworkAvailable(getActivity())) {
                loadNativeBannerAd();
            }
        }
    };

    /**
     * Removes a pending retry so that it cannot run after the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        handler.removeCallbacks(retryRunnable);
        super.onDestroy();
    }
}
