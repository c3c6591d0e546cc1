/*
 * Runs the app's start screen: it refreshes a remote app and ad configuration, offers the main
 * menu (camera, gallery, saved work, ideas, rate, share, feedback) and hands a chosen image to the
 * editor. onCreate first runs the per-version and age-based clearing in checkForUpdate, then
 * either applies a recent cached response or posts fetchDataRunnable, which gets a Firebase
 * instance token and then posts the report request. Every successful or fallback path ends in
 * applyAppData, which refreshes the AdConfigHelper settings and fills the more-apps row. Image
 * flows pass through a storage permission check, an external camera or picker activity,
 * onActivityResult and the shared captureFile field before MainActivity opens. A handler-posted
 * rate prompt is counted in the rateus_count preference, and menu clicks, activity results and
 * onDestroy cancel pending posts and close dialogs.
 */
package com.syneno.tattoodesigns;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.objects.MoreAppData;
import com.android.objects.ResponseApp;
import com.android.progressview.ProgressDialogThread;
import com.renvano.tattoo.photo.editor.R;
import com.renvano.tattoo.photo.editor.ads.ImageUrlBuilder;
import com.renvano.tattoo.photo.editor.adconfig.AdConfigHelper;
import com.renvano.tattoo.photo.editor.adconfig.AdTestDevices;
import com.renvano.tattoo.photo.editor.adconfig.AppConstants;
import com.renvano.tattoo.photo.editor.adconfig.AppUtils;
import com.renvano.tattoo.photo.editor.adconfig.BackPressGuard;
import com.renvano.tattoo.photo.editor.adconfig.FilePathResolver;
import com.renvano.tattoo.photo.editor.adconfig.Logger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import cz.msebera.android.httpclient.Header;
import com.renvano.tattoo.photo.editor.adapter.MoreAppsAdapter;
import com.renvano.tattoo.photo.editor.database.ImageDataDatabase;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Builds on LocalBaseActivity, whose handler, permissionHelper, getActivity, storage-permission
 * helpers and ad calls (processDirectAd, checkProcessAd, loadNativeBannerAd) are used throughout;
 * onCreate calls setActivity(this) right after setting the layout.
 */
public class SplashActivity extends LocalBaseActivity {

    /**
     * menuClickListener tells these buttons apart by reference, so each one is looked up and
     * assigned in onCreate before its listener is attached.
     */
    private ImageView cameraButton;
    private ImageView galleryButton;
    private ImageView myWorkButton;
    private ImageView feedbackButton;
    private ImageView shareButton;
    private ImageView myIdeasButton;
    private ImageView moreAppsButton;
    private ImageView rateButton;

    /**
     * The one backing list for the more-apps row; applyAppData clears and refills it in place and
     * hands it to the adapter each time.
     */
    private ArrayList<MoreAppData> moreAppList;
    private MoreAppsAdapter moreAppsAdapter;
    private ProgressDialogThread progressView;
    private AlertDialog rateDialog;
    /**
     * Kept so that a later fetch and onDestroy can cancel a request that is still running for this
     * activity.
     */
    private AsyncHttpClient networkClient;
    ImageLoader imageLoader;
    /**
     * Target of the current image flow: the file the camera writes into, or the path resolved from
     * a camera or gallery result; handleCapturedImage reads it when the result comes back.
     */
    File captureFile;
    private String logTag = "SplashActivity";

    public SplashActivity() {
        // Both runnables are built here because they refer to instance fields and methods; they
        // are posted and cancelled only through the base class handler.
        rateUsRunnable = () -> showRateUsIfDue();
        fetchDataRunnable = new Runnable() {
            @Override
            public void run() {
                // Removing any other pending copy first means several posts made close together
                // collapse into one run.
                handler.removeCallbacks(fetchDataRunnable);
                Logger.debug(logTag, "FCM PackageName: " + getPackageName() + "\nToken : " + AppUtils.getString(getActivity(), AppConstants.FCM_TOKEN, ""));
                // Online, the token request comes first and fetchAppData is started from its
                // completion listener.
                if (AppUtils.isNetworkAvailable(getActivity())) {
                    requestFcmToken();
                } else {
                    // Without network, fall back to the cached response if there is one
                    if (AppUtils.getString(getActivity(), "last_responce_data", "").length() != 0) {
                        applyAppData(false);
                    } else {
                        permissionHelper.showSettingsDialog(getActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available), true);
                    }
                }
            }
        };
        moreAppList = new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        setActivity(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // Runs before the cache check at the end of onCreate; on a new app version it empties the
        // stored token, which makes that check fail and forces a network fetch.
        checkForUpdate();
        initImageLoader();
        cameraButton = findViewById(R.id.img_camera);
        galleryButton = findViewById(R.id.img_gallery);
        myWorkButton = findViewById(R.id.img_my_work);
        myIdeasButton = findViewById(R.id.img_my_ideas);
        rateButton = findViewById(R.id.img_rate);
        shareButton = findViewById(R.id.img_share);
        feedbackButton = findViewById(R.id.img_feedback);
        cameraButton.setOnClickListener(menuClickListener);
        galleryButton.setOnClickListener(menuClickListener);
        myWorkButton.setOnClickListener(menuClickListener);
        myIdeasButton.setOnClickListener(menuClickListener);
        rateButton.setOnClickListener(menuClickListener);
        shareButton.setOnClickListener(menuClickListener);
        feedbackButton.setOnClickListener(menuClickListener);
        moreAppsButton = findViewById(R.id.img_more_apps);
        // The more-apps entry stays hidden until applyAppData finds at least one app to
        // list.
        moreAppsButton.setVisibility(View.GONE);
        RecyclerView moreAppsListView = findViewById(R.id.list_more_apps);
        // The more-apps entries scroll sideways in one row.
        moreAppsListView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        moreAppsAdapter = new MoreAppsAdapter(imageLoader);
        moreAppsListView.setAdapter(moreAppsAdapter);
        moreAppsAdapter.setOnItemClickListener((position, view) -> {
            // The item's data is read from the view's tag; a click on a view with no tag does
            // nothing.
            MoreAppData moreAppData = (MoreAppData) view.getTag();
            if (moreAppData != null) {
                if (!AppUtils.isNetworkAvailable(getActivity())) {
                    permissionHelper.showSettingsDialog(getActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available), false);
                    return;
                }
                try {
                    // An installed app is launched and any other is opened in the Play Store;
                    // failures from either are only logged.
                    if (!AppUtils.isAppInstalled(getActivity(), moreAppData.package_name)) {
                        AdTestDevices.openPlayStore(getActivity(), moreAppData.package_name);
                    } else {
                        AdTestDevices.launchApp(getActivity(), moreAppData.package_name);
                    }
                } catch (Exception exp) {
                    Logger.logException(exp);
                }
            }
        });
        TextView txt_privacy_policy = findViewById(R.id.txt_privacy_policy);
        try {
            String mystring = getString(R.string.privacy_policy);
            SpannableString content = new SpannableString(mystring);
            // The underline spans the whole string, from index 0 to its length.
            content.setSpan(new UnderlineSpan(), 0, mystring.length(), 0);
            txt_privacy_policy.setText(content);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        txt_privacy_policy.setOnClickListener(view -> {
            try {
                // Opened with request code 108, which onActivityResult does not branch on, so
                // returning from the page only closes any loader or settings dialog.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacy_policy_url)));
                startActivityForResult(i, 108);
            } catch (Exception exp) {
                Logger.logException(exp);
            }
        });

        // Reuse the cached response while it is younger than the configured interval
        if (AppUtils.getString(getActivity(), "last_responce_data", "").length() != 0
                && AppUtils.getString(getActivity(), AppConstants.FCM_TOKEN, "").length() != 0) {
            // The update date is saved only by a successful fetch that had a token; when none was
            // saved, "0" is passed as the last update.
            String last_update = AppUtils.getString(getActivity(), "last_responce_update_date", "0");
            String current_update = System.currentTimeMillis() + "";

            long hour_different = AppUtils.getTimeDifference(last_update, current_update);
            Logger.debug(logTag, "last_update:" + last_update);
            Logger.debug(logTag, "current_update:" + current_update);
            Logger.debug(logTag, "hour_different:" + hour_different);
            // A cached response is reused only when the difference is below the stored interval
            // (3600000L when none is stored) and also above zero; a difference of zero or less, as
            // after a clock change, falls to the fetch.
            if (hour_different < AppUtils.getLong(getActivity(), "last_update_data_interval", 3600000L)
                    && hour_different > 0) {
                applyAppData(false);
            } else {
                handler.removeCallbacks(fetchDataRunnable);
                // Posting, even with a 100 ms delay, makes the fetch run only after onCreate has
                // returned and the views are bound.
                handler.postDelayed(fetchDataRunnable, 100);
            }
        } else {
            handler.removeCallbacks(fetchDataRunnable);
            handler.postDelayed(fetchDataRunnable, 100);
        }
    }

    /**
     * Besides getting the ImageLoader, this calls onResume by hand before the layout's views are
     * bound. Any exception is logged and imageLoader may then stay null when the adapter is built.
     */
    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
            onResume();
        } catch (Exception exp) {
            Logger.logException(exp);
        }
    }

    /**
     * This is the camera button's flow: it asks for permission first and
     * otherwise opens the camera.
     */
    public void onCameraClick() {
        if (!hasStoragePermission()) {
            // The request code lets onRequestPermissionsResult call this method again once the
            // user has answered.
            requestStoragePermission(AppConstants.REQUEST_PERMISSION_CAMERA);
        } else {
            openCamera();
        }
    }

    public void onGalleryClick() {
        if (!hasStoragePermission()) {
            requestStoragePermission(AppConstants.REQUEST_PERMISSION_GALLERY);
        } else {
            openGalleryPicker();
        }
    }

    public void onMyWorkClick() {
        if (!hasStoragePermission()) {
            requestStoragePermission(AppConstants.REQUEST_PERMISSION_MY_WORK);
        } else {
            // The activity is not started here; its launch is passed to processDirectAd as the
            // callback to run.
            processDirectAd(() -> {
                Intent j = new Intent(getActivity(), MyGallaryActivity.class);
                startActivityForResult(j, AppConstants.REQUEST_MY_WORK);
            });
        }
    }

    public void onMyIdeasClick() {
        if (!hasStoragePermission()) {
            requestStoragePermission(AppConstants.REQUEST_PERMISSION_MY_IDEAS);
        } else {
            processDirectAd(() -> {
                Intent j = new Intent(getActivity(), DashboardActivity.class);
                startActivityForResult(j, AppConstants.REQUEST_MY_IDEAS);
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // grantResults is never read; each branch re-checks hasStoragePermission and re-enters the
        // click method only when permission is now held, so a denial ends the flow without asking
        // again.
        if (requestCode == AppConstants.REQUEST_PERMISSION_MY_WORK) {
            if (hasStoragePermission()) {
                onMyWorkClick();
            }
        } else if (requestCode == AppConstants.REQUEST_PERMISSION_MY_IDEAS) {
            if (hasStoragePermission()) {
                onMyIdeasClick();
            }
        } else if (requestCode == AppConstants.REQUEST_PERMISSION_GALLERY) {
            if (hasStoragePermission()) {
                onGalleryClick();
            }
        } else if (requestCode == AppConstants.REQUEST_PERMISSION_CAMERA) {
            if (hasStoragePermission()) {
                onCameraClick();
            }
        }
    }

    public void checkForUpdate() {
        // The key joins UPDATE_CHECK_PREFIX with the app version, so the flag defaults to true
        // once for each installed version; it is written false before the clearing, so a failure
        // below does not make the clearing run again.
        boolean is_update = AppUtils.getBoolean(getActivity(), AppConstants.UPDATE_CHECK_PREFIX + AppUtils.getAppVersion(getActivity()), true);
        if (is_update) {
            AppUtils.putBoolean(getActivity(), AppConstants.UPDATE_CHECK_PREFIX + AppUtils.getAppVersion(getActivity()), false);
            Logger.debug(logTag, "checkForUpdate");
            try {
                // Emptying the token makes onCreate skip the cached response and fetch again on
                // this launch.
                AppUtils.putString(getActivity(), AppConstants.FCM_TOKEN, "");
                ImageDataDatabase db = new ImageDataDatabase(getActivity());
                db.clearAll();

                ImageLoader imageLoader = ImageLoader.getInstance();
                if (imageLoader != null) {
                    imageLoader.clearMemoryCache();
                    imageLoader.clearDiskCache();
                    // The clearing date is stamped only when the ImageLoader instance is non-null.
                    AppUtils.putString(getActivity(), "last_user_update", AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy"));
                }
            } catch (Exception exp) {
                Logger.logException(exp);
            }
        } else {
            // Without a stored stamp, a fixed early default is used, so the day difference is
            // large and the clearing below runs.
            String last_update = AppUtils.getString(getActivity(), "last_user_update", "01-01-2016");
            String current_update = AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy");
            // Both dates are turned from dd-MM-yyyy into yyyy-MM-dd before the day difference is
            // taken; for example, a stamp three days old against an unset clear_data_count
            // (default 2) gives 3 > 2 and clears, while two days does not.
            int day_different = AppUtils.getDayDifference(AppUtils.convertDateFormat(last_update, "dd-MM-yyyy", "yyyy-MM-dd"),
                    AppUtils.convertDateFormat(current_update, "dd-MM-yyyy", "yyyy-MM-dd"));

            Logger.debug(logTag, "last_update:" + last_update);
            Logger.debug(logTag, "current_update:" + current_update);
            Logger.debug(logTag, "day_different:" + day_different);
            if (day_different > AppUtils.getInt(getActivity(), "clear_data_count", 2)) {
                try {
                    ImageDataDatabase db = new ImageDataDatabase(getActivity());
                    db.clearAll();
                    ImageLoader imageLoader = ImageLoader.getInstance();
                    if (imageLoader != null) {
                        imageLoader.clearMemoryCache();
                        imageLoader.clearDiskCache();
                        // Re-stamping today's date starts a new clearing period.
                        AppUtils.putString(getActivity(), "last_user_update", AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy"));
                    }
                } catch (Exception exp) {
                    Logger.logException(exp);
                }
            }
        }
    }

    public void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.putExtra(MediaStore.EXTRA_FINISH_ON_COMPLETION, true);
        // The target file is created and kept in captureFile before launch so the result handler
        // can find what the camera wrote.
        captureFile = AppUtils.createImageFile();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Logger.debug(logTag, "SDK >= N " + "24");
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", captureFile));

        } else {
            Logger.debug(logTag, "SDK: " + Build.VERSION.SDK_INT);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(captureFile));
        }

        // The result comes back to onActivityResult under request code 191.
        startActivityForResult(intent, 191);
    }

    public void openGalleryPicker() {
        Intent photoPickerIntent = new Intent();
        photoPickerIntent.setType("image/*");
        photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
        photoPickerIntent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        // Any app that can supply an image answers; the result comes back under request code 292.
        startActivityForResult(photoPickerIntent, 292);
    }

    public void handleCapturedImage() {
        // A file that was never set or no longer exists shows a toast instead of opening the
        // editor.
        if (captureFile != null && captureFile.exists()) {
            String file_path = captureFile.getAbsolutePath();
            Logger.debug(logTag, "file_path::" + file_path);
            openEditorForPath(file_path);
        } else {
            permissionHelper.showToast(getActivity(), getString(R.string.msg_picture_not_exist_in_memory_card));
        }
    }

    private void openEditorForPath(final String temp_file) {
        // Without permission it only asks for it under REQUEST_PERMISSION_EDITOR; the editor does
        // not open in this call.
        if (!hasStoragePermission()) {
            requestStoragePermission(AppConstants.REQUEST_PERMISSION_EDITOR);
        } else {
            processDirectAd(() -> openMainEditor(temp_file));
        }
    }

    private void openMainEditor(String temp_file) {
        Intent j = new Intent(getActivity(), MainActivity.class);
        j.putExtra("image_uri", temp_file);
        // Request code 9824 is one of the codes whose return schedules the rate prompt.
        startActivityForResult(j, 9824);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Any loader or settings dialog still up is closed first, whatever the request code or
            // result.
            showProgress(false);
            permissionHelper.dismissDialog();
        } catch (Exception exp) {
            Logger.logException(exp);
        }
        if (requestCode == 9824 || requestCode == AppConstants.REQUEST_MY_WORK
                || requestCode == AppConstants.REQUEST_MY_IDEAS) {
            // Coming back from the editor, saved work or ideas screens schedules the rate prompt,
            // but only while online.
            if (AppUtils.isNetworkAvailable(getActivity())) {
                scheduleRateUs();
            }
        } else if (requestCode == 222) {
            // Request code 222 restarts the fetch after a 1000 ms delay, replacing any fetch
            // already pending.
            handler.removeCallbacks(fetchDataRunnable);
            handler.postDelayed(fetchDataRunnable, 1000);
        } else if (requestCode == 191) {
            if (resultCode == Activity.RESULT_OK) {
                // The file prepared in openCamera is used when it exists; the returned Uri is
                // resolved to a path only when that file is absent.
                if ((captureFile == null || !captureFile.exists()) && data != null && data.getData() != null) {
                    Uri uri = data.getData();
                    Logger.debug(logTag, "fileUri Temp : " + uri.getPath());
                    String selectedImagePath = FilePathResolver.getPath(getActivity(), uri);
                    if (selectedImagePath != null && selectedImagePath.length() != 0) {
                        captureFile = new File(selectedImagePath);
                        Logger.debug(logTag, "fileUri : " + captureFile.getAbsolutePath());
                    }
                }
                // Only RESULT_OK reaches this call, so a cancelled capture opens nothing and shows
                // no message.
                handleCapturedImage();
            }
        } else if (requestCode == 292) {
            if (resultCode == Activity.RESULT_OK) {
                captureFile = null;
                if (data != null && data.getData() != null) {
                    Uri uri = data.getData();
                    Logger.debug(logTag, "tmp_fileUri : " + uri.getPath());
                    String selectedImagePath = FilePathResolver.getPath(getActivity(), uri);
                    if (selectedImagePath != null && selectedImagePath.length() != 0) {
                        Logger.debug(logTag, "selectedImagePath : " + selectedImagePath);
                        captureFile = new File(selectedImagePath);
                        Logger.debug(logTag, "fileUri : " + captureFile.getAbsolutePath());
                    }
                }
                // When the path cannot be resolved, captureFile stays null, so the user sees the
                // missing-picture message rather than an earlier capture.
                handleCapturedImage();
            }
        }
    }

    // rateus_count: -1 once the user chose to rate, -99 while never stored
    public void scheduleRateUs() {
        try {
            // A stored -1 stops all scheduling; a count never stored is left at -99, which makes
            // showRateUsIfDue show the dialog on the very first return.
            if (AppUtils.getInt(getActivity(), "rateus_count", -99) != -1) {
                if (AppUtils.getInt(getActivity(), "rateus_count", -99) != -99) {
                    // Once a count is stored it rises by one per return: after a dialog it is 0,
                    // so three returns take it to 3 and the third one shows the dialog again.
                    AppUtils.putInt(getActivity(), "rateus_count", AppUtils.getInt(getActivity(), "rateus_count", 0) + 1);
                }
                handler.removeCallbacks(rateUsRunnable);
                // Any earlier post is removed before posting with a 1000 ms delay, so quick
                // repeated returns lead to one check.
                handler.postDelayed(rateUsRunnable, 1000);
            }
        } catch (Exception exp) {
            Logger.logException(exp);
        }
    }

    /**
     * Built in the constructor; posted by scheduleRateUs and cancelled by menu clicks, an
     * available update and onDestroy.
     */
    Runnable rateUsRunnable;

    private void showRateUsIfDue() {
        // Counts of 0, 1 and 2 fall through both checks below and show nothing.
        if (AppUtils.getInt(getActivity(), "rateus_count", -99) == -1) {
            return;
        }
        if (AppUtils.getInt(getActivity(), "rateus_count", -99) == -99) {
            showRateDialog();
        } else if (AppUtils.getInt(getActivity(), "rateus_count", -99) >= 3) {
            showRateDialog();
        }
    }

    public void showRateDialog() {
        try {
            dismissRateDialog();
            // Every showing, including one from the rate button, resets the count to 0 and so
            // restarts the three-return cycle.
            AppUtils.putInt(getActivity(), "rateus_count", 0);

            String app_name = getString(R.string.app_name);
            String rateusTitle = String.format(getString(R.string.rate_us_title), "" + app_name);
            String rateusDesc = String.format(getString(R.string.rate_us_desc), "" + app_name);
            AlertDialog.Builder builder;
            builder = new AlertDialog.Builder(AppUtils.getThemedContext(getActivity()));
            builder.setTitle(rateusTitle);
            builder.setMessage(rateusDesc);
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.btn_rate_us, (dialog, which) -> {
                try {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    // -1 is stored before the store page opens; the dismiss and cancel listeners
                    // leave -1 as it is, so the prompt stops for good.
                    AppUtils.putInt(getActivity(), "rateus_count", -1);
                    AdTestDevices.rateApp(getActivity());
                } catch (Exception exp) {
                    Logger.logException(exp);
                }
            });

            builder.setNegativeButton(R.string.btn_remind_later, (dialog, which) -> {
                try {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    AppUtils.putInt(getActivity(), "rateus_count", 0);
                } catch (Exception exp) {
                    Logger.logException(exp);
                }
            });

            // Closing the dialog in any way other than choosing to rate puts the count back to 0;
            // the -1 check keeps a rating choice.
            builder.setOnDismissListener(dialog -> {
                    if (AppUtils.getInt(getActivity(), "rateus_count", 0) != -1) {
                        AppUtils.putInt(getActivity(), "rateus_count", 0);
                    }
            });
            builder.setOnCancelListener(dialog -> {
                if (AppUtils.getInt(getActivity(), "rateus_count", 0) != -1) {
                    AppUtils.putInt(getActivity(), "rateus_count", 0);
                }
            });

            rateDialog = builder.create();
            rateDialog.show();
            // Colours are set after show() because AlertDialog.getButton returns the buttons only
            // once the dialog has been shown.
            rateDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.bg_theme_system));
            rateDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.txt_light_gray));
        } catch (Exception exp) {
            Logger.logException(exp);
        }
    }

    /**
     * This only shows or hides the progress loader; true shows it and false
     * dismisses it.
     */
    private void showProgress(boolean is_show_loader) {
        try {
            if (is_show_loader) {
                // One ProgressDialogThread is created on first use and reused; its colour and
                // cancelable flag are set again each time before run().
                if (progressView == null) {
                    progressView = new ProgressDialogThread(getActivity());
                }
                progressView.setBarColor(R.color.loader);
                progressView.setCancelable(true);
                progressView.run();
            } else {
                if (progressView != null) {
                    progressView.dismiss();
                }
            }
        } catch (Exception exp) {
            Logger.logException(exp);
        }
    }

    private void requestFcmToken() {
        // The token call is asynchronous and its listener runs when it completes; a success with a
        // non-empty token stores it and sets tokenReceived.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(task -> {
                    if (!task.isSuccessful()) {
                        if (task.getException() != null) {
                            task.getException().printStackTrace();
                        }
                        Logger.debug(logTag, "getInstanceId failed");
                    } else {
                        if (task.getResult() != null) {
                            final String RegId = task.getResult().getToken();
                            if (RegId.length() != 0) {
                                AppUtils.putString(getActivity(), AppConstants.FCM_TOKEN, RegId);
                                Logger.debug(logTag, "FCM PackageName: " + getPackageName() + "\nToken : " + AppUtils.getString(getActivity(), AppConstants.FCM_TOKEN, ""));
                                tokenReceived = true;
                            }
                        }
                    }
                    try {
                        // After a first failure the flag is set anyway and one retry is posted
                        // 2000 ms later; that retry can still store a token, but since
                        // dataRequested is already true it starts no second fetch.
                        if (!tokenReceived) {
                            Log.e(logTag, "RegID not find.");
                            tokenReceived = true;
                            handler.removeCallbacks(fetchDataRunnable);
                            handler.postDelayed(fetchDataRunnable, 2000);
                        } else {
                            Log.e(logTag, "RegID try completed.");
                        }
                        // fetchAppData is started at most once per activity instance, even after a
                        // failed token request, using whatever token is stored, possibly an empty
                        // one.
                        if (!dataRequested) {
                            dataRequested = true;
                            fetchAppData(AppUtils.getString(getActivity(), AppConstants.FCM_TOKEN, ""));
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                });
    }

    Runnable fetchDataRunnable;
    /**
     * One-shot flags read and set only by requestFcmToken's listener; nothing in this class resets
     * them.
     */
    boolean tokenReceived = false;
    boolean dataRequested = false;

    /**
     * The token argument only decides whether the update date is saved; the request body is built
     * by ImageUrlBuilder.buildReportParams.
     */
    public void fetchAppData(String fcm_token) {
        if (AppUtils.isNetworkAvailable(getActivity())) {
            try {
                RequestParams requestParams = ImageUrlBuilder.buildReportParams(getActivity());

                if (networkClient != null) {
                    // Any request still running for this activity is cancelled, so at most one
                    // response goes on to apply data.
                    networkClient.cancelRequests(getActivity(), true);
                }

                // A new client for ports 80 and 443 is made for each fetch and configured by
                // AppUtils before the POST.
                networkClient = new AsyncHttpClient(true, 80, 443);
                AppUtils.configureHttpClient(getActivity(), networkClient, false);
                networkClient.post(getActivity(), ImageUrlBuilder.buildAdUrl(), requestParams, new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // The loader shows only when nothing is cached yet; with a cached response
                        // the fetch runs without one.
                        if (AppUtils.getString(getActivity(), "last_responce_data", "").length() == 0) {
                            showProgress(true);
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] httpHeaderArr, byte[] response) {
                        try {
                            // The body is decoded with the charset named by the lbl_utf8 string
                            // resource.
                            String result = new String(response, getString(R.string.lbl_utf8));
                            if (result.length() > 0) {
                                Logger.debug(logTag, "UpdateAppData length:" + result.length());
                                Logger.debug(logTag, "UpdateAppData response:" + result);
                                Type responseType = new TypeToken<ResponseApp>() {
                                }.getType();
                                ResponseApp responceAppData = new Gson().fromJson(result, responseType);
                                // Only a parsed response with statuscode 1 is stored and applied;
                                // any other code, or a null parse, leaves the cache and the screen
                                // as they were.
                                if (responceAppData != null && responceAppData.statuscode == 1) {
                                    if (fcm_token != null && fcm_token.length() != 0) {
                                        Log.e(logTag, "UpdateAppData Try Complete With Fcm Token");
                                        // Only a fetch made with a token refreshes the timestamp
                                        // that onCreate's age check reads.
                                        AppUtils.putString(getActivity(), "last_responce_update_date", "" + System.currentTimeMillis());
                                    } else {
                                        Log.e(logTag, "UpdateAppData Try Complete Without Fcm Token");
                                    }
                                    AppUtils.putString(getActivity(), "last_responce_data", result);
                                    applyAppData(true);
                                }
                            } else {
                                // An empty body falls back to the cached response when there is
                                // one.
                                if (AppUtils.getString(getActivity(), "last_responce_data", "").length() != 0) {
                                    applyAppData(false);
                                }
                            }
                        } catch (Exception exp) {
                            Logger.logException(exp);
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        Logger.debug(logTag, "UpdateAppData response:onFinish");
                        // Called after both success and failure, so the loader shown in onStart is
                        // always closed.
                        showProgress(false);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] httpHeaderArr, byte[] responseBody, Throwable throwable) {
                        Logger.debug(logTag, "error:" + throwable.getMessage());
                        showProgress(false);
                        // On a network or server error the cached response, if any, is applied
                        // instead.
                        if (AppUtils.getString(getActivity(), "last_responce_data", "").length() != 0) {
                            applyAppData(false);
                        }
                    }
                });
            } catch (Exception exp) {
                Logger.logException(exp);
            }
        } else {
            // Offline with a cache this does nothing; the settings dialog appears only when there
            // is no data at all.
            if (AppUtils.getString(getActivity(), "last_responce_data", "").length() == 0) {
                permissionHelper.showSettingsDialog(getActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available), true);
            }
        }
    }

    public void applyAppData(boolean isParse) {
        try {
            Logger.debug(logTag, "parseResponceAppData:" + isParse);
            // true takes the saveResponseSettings and saveAddIds path for a response just stored,
            // false the saveAddData path; both then apply the default config and reset the error
            // and loading counters.
            if (isParse) {
                AdConfigHelper.saveResponseSettings(getActivity());
                AdConfigHelper.saveAddIds(getActivity());
            } else {
                AdConfigHelper.saveAddData(getActivity());
            }
            AdConfigHelper.setDefaultAdConfig(getActivity());
            AdConfigHelper.resetAdErrorCounts(getActivity());
            AdConfigHelper.resetBannerLoadingCount(getActivity());
            AdConfigHelper.resetNativeBannerLoadingCount(getActivity());
            AdConfigHelper.resetInterstitialLoadingCount(getActivity());

            moreAppList.clear();
            // The list is rebuilt from AdConfigHelper on each call, so repeated calls do not pile
            // up entries.
            moreAppList.addAll(AdConfigHelper.getMoreAppsExcludingSelf(getActivity()));
            if (moreAppList.size() > 0) {
                Logger.debug(logTag, "moreAppDatas:" + moreAppList.size());
                // The order is shuffled on each call, so the row can appear in a different order
                // each time.
                Collections.shuffle(moreAppList);
                Collections.shuffle(moreAppList);
                moreAppsAdapter.setItems(moreAppList);
                moreAppsButton.setVisibility(View.VISIBLE);
            } else {
                // An empty list is still handed to the adapter so entries from an earlier call are
                // cleared.
                moreAppsAdapter.setItems(moreAppList);
                moreAppsButton.setVisibility(View.INVISIBLE);
            }

            if (AdConfigHelper.isUpdateAvailable(getActivity())) {
                // Pending rate prompt and refetch posts are cancelled so neither appears over the
                // update dialog.
                handler.removeCallbacks(rateUsRunnable);
                handler.removeCallbacks(fetchDataRunnable);
                permissionHelper.showUpdateDialog(getActivity());
            }
            // Ad handling comes last, after the settings and counters above have been written.
            checkProcessAd();
            loadNativeBannerAd();
        } catch (Exception exp) {
            Logger.logException(exp);
        }
    }

    private void dismissRateDialog() {
        // The dialog is dismissed if showing, cancelled, and its reference dropped, so
        // showRateDialog always builds a new one.
        try {
            if (rateDialog != null) {
                if (rateDialog.isShowing()) {
                    rateDialog.dismiss();
                }
                rateDialog.cancel();
                rateDialog = null;
            }
        } catch (Exception exp) {
            Logger.logException(exp);
        }
    }

    View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Pending rate and fetch posts are cancelled so neither can open over the screen the
            // user just chose.
            handler.removeCallbacks(rateUsRunnable);
            handler.removeCallbacks(fetchDataRunnable);
            try {
                showProgress(false);
                permissionHelper.dismissDialog();
                dismissRateDialog();
            } catch (Exception exp) {
                Logger.logException(exp);
            }
            // Buttons are matched by reference to the fields set in onCreate; a view that matches
            // none does nothing.
            if (view == cameraButton) {
                onCameraClick();
            } else if (view == galleryButton) {
                onGalleryClick();
            } else if (view == myWorkButton) {
                onMyWorkClick();
            } else if (view == myIdeasButton) {
                onMyIdeasClick();
            } else if (view == rateButton) {
                onRateClick();
            } else if (view == shareButton) {
                onShareClick();
            } else if (view == feedbackButton) {
                onFeedbackClick();
            }
        }
    };

    public void onRateClick() {
        try {
            // Online only; this shows the dialog whatever the stored count is.
            if (!AppUtils.isNetworkAvailable(getActivity())) {
                permissionHelper.showSettingsDialog(getActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available), false);
                return;
            }
            showRateDialog();
        } catch (Exception exp) {
            Logger.logException(exp);
        }
    }

    public void onShareClick() {
        try {
            if (!AppUtils.isNetworkAvailable(getActivity())) {
                permissionHelper.showSettingsDialog(getActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available), false);
                return;
            }
            AdTestDevices.shareApp(getActivity());
        } catch (Exception exp) {
            Logger.logException(exp);
        }
    }

    public void onFeedbackClick() {
        try {
            if (!AppUtils.isNetworkAvailable(getActivity())) {
                permissionHelper.showSettingsDialog(getActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available), false);
                return;
            }

            // The subject is built from appPrefix, the app name and a fixed store phrase; the
            // recipient is the support_address string resource.
            String title = "Feedback for " + AdTestDevices.appPrefix + " ";
            String app_name = getString(R.string.app_name);
            title += app_name;
            title += " downloaded from ";
            title += "Google Play Store";
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.support_address)});
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
            PackageManager pm = getPackageManager();
            List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
            // Prefer the Gmail app when it is installed
            ResolveInfo best = null;
            // When several activities match, the last matching one in the list wins; with no match
            // the intent stays implicit and the system picks the handler.
            for (ResolveInfo info : list)
                if (info.activityInfo.packageName.endsWith(".gm") ||
                        info.activityInfo.name.toLowerCase().contains("gmail")) best = info;
            if (best != null)
                intent.setClassName(best.activityInfo.packageName, best.activityInfo.name);
            // Shares request code 108 with the privacy link, so returning here only closes any
            // loader or dialog.
            startActivityForResult(intent, 108);
        } catch (Exception exp) {
            Logger.logException(exp);
        }
    }

    @Override
    public void onBackPressed() {
        // When the guard does not yet allow exit, it is armed with 3000L and a toast is shown;
        // only a press the guard allows finishes with RESULT_OK.
        if (BackPressGuard.canExit()) {
            setResult(RESULT_OK);
            super.onBackPressed();
        } else {
            BackPressGuard.startExitTimer(3000L);
            Toast.makeText(getActivity(), getString(R.string.exit_msg), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroy() {
        // Pending posts and the settings request are dropped before teardown so they cannot run
        // against a destroyed activity.
        handler.removeCallbacks(rateUsRunnable);
        handler.removeCallbacks(fetchDataRunnable);
        try {
            // The running fetch is cancelled as well, and the loader and dialogs closed, all
            // before super.onDestroy runs.
            if (networkClient != null) {
                networkClient.cancelRequests(getActivity(), true);
            }
            showProgress(false);
            permissionHelper.dismissDialog();
            dismissRateDialog();
        } catch (Exception exp) {
            Logger.logException(exp);
        }
        super.onDestroy();
    }
}
