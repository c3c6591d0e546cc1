/*
 * Displays one image full screen, navigates through a list of images, and lets the user download,
 * delete, share or set the image as wallpaper. The image list and its total count live on the
 * application object; when navigation passes the end of that list, PageRequestHandler fetches
 * another page with an HTTP POST and appends it. Download, share and wallpaper each build a
 * MyQueue. startQueuedAction loads a fresh bitmap for it, WallpaperSaveTask writes the bitmap to
 * storage, and onDownloadComplete picks the follow-up from the queue flags. Sharing and wallpaper
 * go through a media scan so the intent gets a scanned content URI. Network availability is
 * checked before each network-dependent step.
 */
package com.renvano.tattoo.photo.editor.dashboard;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.objects.AppDetails;
import com.android.objects.Category;
import com.android.objects.ImageData;
import com.android.objects.MyQueue;
import com.android.progressview.ProgressDialogThread;
import com.renvano.tattoo.photo.editor.R;
import com.renvano.tattoo.photo.editor.adconfig.AdTestDevices;
import com.renvano.tattoo.photo.editor.adconfig.AppConstants;
import com.renvano.tattoo.photo.editor.adconfig.AppUtils;
import com.renvano.tattoo.photo.editor.adconfig.Logger;
import com.renvano.tattoo.photo.editor.ads.ImageUrlBuilder;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.renvano.tattoo.photo.editor.adapter.ShareAppAdapter;
import cz.msebera.android.httpclient.Header;
import com.renvano.tattoo.photo.editor.dialog.DialogHelper;
import com.renvano.tattoo.photo.editor.view.ScaleImageHelper;
import com.syneno.tattoodesigns.DashboardActivity;
import com.syneno.tattoodesigns.MyApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows a single image full screen with download, share and wallpaper actions.
 */
public class ImageDetailsFragment extends Fragment {

    /**
     * Universal Image Loader instance, used both to show the sized preview and to fetch the full
     * bitmap for saving; it is set in onCreate through initImageLoader.
     */
    ImageLoader imageLoader;
    private String tag = getClass().getSimpleName();
    private TextView noMediaText;
    private FrameLayout nextFrame, previousFrame, shareButton, downloadFrame, wallpaperFrame;
    private TextView downloadButton;
    private DialogHelper dialogHelper = new DialogHelper();
    ProgressDialogThread progressView;
    /**
     * The image currently shown and acted on. It is set from the "Category" argument or from
     * imageList at position, and every action handler reads it.
     */
    private ImageData currentImage;
    private ScaleImageHelper photoZoomer;
    private ImageView fullPhotoView;
    private ProgressDialog progressDialog;
    /**
     * Local copy of the list kept on the application object. loadImageList replaces its contents,
     * and PageRequestHandler appends each newly fetched page before saving it back.
     */
    private ArrayList<ImageData> imageList = new ArrayList<>();
    /**
     * position indexes imageList and is sent as the paging offset when the list is too short;
     * totalCount bounds forward navigation.
     */
    private int position = 0, totalCount = 0;
    /**
     * Handles the download, wallpaper and share buttons. Every click first makes sure storage
     * permission is held, because each action reads or writes image files.
     */
    View.OnClickListener actionClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            // When permission has to be requested, the click is dropped and the user must tap
            // again after granting it; nothing is queued to resume the action.
            boolean permissionRequested = false;
            if (getActivity() instanceof DashboardActivity) {
                DashboardActivity dashboardActivity = (DashboardActivity) getActivity();
                if (dashboardActivity != null && !dashboardActivity.hasStoragePermission()) {
                    permissionRequested = true;
                    dashboardActivity.requestStoragePermission(AppConstants.REQUEST_CODE_STORAGE_PERMISSION);
                }
            }

            if (permissionRequested) {
                return;
            }


            // Without a current image there is nothing to act on, for example while the first page
            // is still being fetched.
            if (currentImage == null) {
                return;
            }


            // The download button toggles: if the image is not on disk it is downloaded, otherwise
            // the saved file is deleted.
            if (view == downloadFrame) {
                if (!AppUtils.isImageDownloaded(getActivity(), currentImage)) {
                    downloadImage();
                } else {

                    // A null or empty path skips the delete, but the button label is still
                    // refreshed below.
                    String filePath = AppUtils.getImageFilePath(getActivity(), currentImage);
                    if (filePath != null && filePath.length() > 0) {
                        File file = new File(filePath);
                        AppUtils.deleteImageFile(getActivity(), file);
                    }

                    // Refreshing the button flips it back to the download icon and text once the
                    // file is gone.
                    updateDownloadButton();

                }


            } else if (view == wallpaperFrame) {
                setAsWallpaper();
            } else if (view == shareButton) {
                shareImage();
            }

        }
    };
    /**
     * The HTTP client of the latest page request. It is kept so a new request can cancel one still
     * running.
     */
    private AsyncHttpClient requestConnection;
    /**
     * Routes the next and previous buttons to the bounded navigation methods; neither button needs
     * permission or a current image.
     */
    View.OnClickListener navClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (view == nextFrame) {
                showNextImage();
            } else if (view == previousFrame) {
                showPreviousImage();
            }
        }
    };
    /**
     * Target height for the preview URL. The 720 default is replaced in onCreate by the display
     * height from AdTestDevices.
     */
    private int requiredHeight = 720;

    /**
     * Parse Arguments passed with fragment to get data from bundle
     */
    private void parseArguments() {

        // The bundle values are read as strings and parsed, so "start" and "total" must hold
        // decimal integers, e.g. "3" gives position 3.
        Bundle bundle = getArguments();
        if (bundle != null) {

            if (bundle.containsKey("start")) {

                String start = bundle.getString("start");

                position = Integer.parseInt(start);

            }

            /**
             * To Get Total Count
             */
            if (bundle.containsKey("total")) {

                String total = bundle.getString("total");

                totalCount = Integer.parseInt(total);

            }

            /**
             * Builds the image object from the JSON placed into the bundle
             */
            if (bundle.containsKey("Category")) {

                // When a serialized image is passed, bindViews displays it directly instead of
                // looking it up in imageList by position.
                String objectStr = bundle.getString("Category");
                Logger.debug(tag, "Category Image Deatails::" + objectStr);
                currentImage = new ImageData();
                currentImage = new Gson().fromJson(objectStr, ImageData.class);

            }

        }

    }

    /**
     * Initialize Image-Loader Instance
     */
    private void initImageLoader() {

        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    /**
     * On Create of Fragment
     * Initialize Properties Here
     *
     * @param savedInstanceState saved state
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are parsed first, and loadImageList then runs after them, so the count stored
        // on the application object overwrites any "total" argument.
        parseArguments();

        initImageLoader();

        // Pulls the shared image list so next and previous can move through images already fetched
        // by another screen.
        loadImageList(getActivity());

        // Read here, before the view exists, so the first displayCurrentImage call already
        // requests an image sized to this display.
        requiredHeight = AdTestDevices.getDisplayHeight(getActivity());


    }

    /**
     * On Create of Fragment View
     * Set Layout View
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_image_details,
                container, false);

        // Any failure while binding views is logged, and the inflated layout is still returned.
        try {
            bindViews(rootView);
        } catch (Exception e) {
            Logger.logException(e);
        }

        return rootView;

    }

    /**
     * Binding Views With Ids
     *
     * @param rootView FragmentView
     */
    private void bindViews(View rootView) {

        noMediaText = rootView.findViewById(R.id.imgNoMedia);

        noMediaText.setText(R.string.no_service_available);

        // The "no service" text starts hidden and is shown only when a page request reports
        // statuscode 0.
        noMediaText.setVisibility(View.GONE);


        //Navigation Buttons
        nextFrame = rootView.findViewById(R.id.frm_next);
        nextFrame.setOnClickListener(navClickListener);

        previousFrame = rootView.findViewById(R.id.frm_previous);
        previousFrame.setOnClickListener(navClickListener);

        //Social Action Buttons
        shareButton = rootView.findViewById(R.id.frmShare);
        shareButton.setOnClickListener(actionClickListener);

        downloadButton = rootView.findViewById(R.id.imgDownload);

        downloadFrame = rootView.findViewById(R.id.frmDownload);
        downloadFrame.setOnClickListener(actionClickListener);


        wallpaperFrame = rootView.findViewById(R.id.frmSetAsWallpaper);
        wallpaperFrame.setOnClickListener(actionClickListener);

        fullPhotoView = rootView.findViewById(R.id.imgFullPhoto);

        // The zoom helper wraps the full image view; displayCurrentImage resets its scale after
        // each new bitmap so zoom does not carry over between images.
        photoZoomer = new ScaleImageHelper(fullPhotoView);
        photoZoomer.setScaleType(ImageView.ScaleType.CENTER_INSIDE);


        /**
         * Displaying Image
         */
        if (currentImage != null) {
            // An image passed in the arguments wins; otherwise the image at position is taken from
            // the list or fetched from the server.
            displayCurrentImage();
        } else {
            loadImageAtPosition();

        }

    }

    /**
     * Moves to the next image
     */
    private void showNextImage() {

        // Forward moves stop at the last index, totalCount - 1; with totalCount 0 or 1 the button
        // does nothing.
        if (position < totalCount - 1) {

            ++position;
            loadImageAtPosition();
        }

    }

    /**
     * Moves to the previous image
     */
    private void showPreviousImage() {

        // Backward moves stop at index 0, so position never goes negative from this path.
        if (position > 0) {

            --position;
            loadImageAtPosition();

        }

    }

    /**
     * Shows the image at the current position, fetching more images when needed
     */
    private void loadImageAtPosition() {
        try {

            // Example: with 20 cached images, position 19 is shown from memory, while position 20
            // falls through to a network fetch using offset "20".
            if (imageList.size() > position) {
                currentImage = imageList.get(position);

                displayCurrentImage();

            } else {

                if (AppUtils.isNetworkAvailable(getActivity())) {

                    try {

                        // The request carries the search category and the current position as the
                        // paging offset, so the server returns images starting where the local
                        // list ends.
                        RequestParams mRequestParams = ImageUrlBuilder.buildSearchParams(getActivity(),
                                AdTestDevices.getSearchCategory(getActivity()), String.valueOf(position));

                        // Any earlier page request is cancelled before a new one starts, so two
                        // responses cannot both append to imageList.
                        if (requestConnection != null) {
                            requestConnection.cancelRequests(getActivity(), true);
                        }

                        requestConnection = new AsyncHttpClient(true, 80, 443);
                        AppUtils.setupHttpClient(getActivity(), requestConnection, true);
                        // The handler is given direction 1, so a failed or empty response steps
                        // position back by one, undoing the forward move that triggered the fetch.
                        requestConnection.post(getActivity(), ImageUrlBuilder.buildApiUrl(), mRequestParams,
                                new PageRequestHandler(1));


                    } catch (Exception e) {
                        Logger.logException(e);
                    }

                } else {
                    // With no network, a settings dialog is shown and position stays advanced;
                    // only a failed or empty response rolls it back.
                    dialogHelper.showSettingsDialog(getActivity(),
                            getString(R.string.connection_title),
                            getString(R.string.connection_not_available), false);
                }

            }

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Save category list to load images by swiping at middle using show next and previous actions
     *
     * @param mContext   context
     * @param images     images to store
     * @param totalCount total number of images
     */
    public void saveImageList(Context mContext, ArrayList<ImageData> images, int totalCount) {
        try {

            // The cast requires the app to run with MyApplication as its application class; a
            // ClassCastException is caught and logged, leaving the stored list unchanged.
            MyApplication appContext = (MyApplication) mContext
                    .getApplicationContext();

            appContext.setImages(images);

            // The total count is kept through setIndex, and loadImageList reads it back through
            // getIndex.
            appContext.setIndex(totalCount);

        } catch (Exception ex) {
            Logger.logException(ex);
        }

    }

    /**
     * Load category list to load images by swiping at middle using show next and previous actions
     *
     * @param mContext context
     */
    public void loadImageList(Context mContext) {
        try {

            MyApplication appContext = (MyApplication) mContext
                    .getApplicationContext();

            // The list is cleared first, so repeated loads replace the contents instead of
            // duplicating entries.
            imageList.clear();
            imageList.addAll(appContext.getImages());
            totalCount = appContext.getIndex();

        } catch (Exception ex) {
            Logger.logException(ex);
        }

    }

    /**
     * Displays the Image to Full Screen
     */
    private void displayCurrentImage() {

        // Clearing the bitmap first keeps the previous image from showing while the next one
        // loads.
        fullPhotoView.setImageBitmap(null);
        Logger.debug(tag, "required_height:" + requiredHeight);
        // The URL is built for requiredHeight, so the preview is fetched at about screen height
        // rather than at full size.
        imageLoader.displayImage(ImageUrlBuilder.buildSizedImageUrl(currentImage, requiredHeight),
                fullPhotoView, new ImageLoadingListener() {

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                        try {

                            setLoading(false);

                        } catch (Exception e) {

                            Logger.logException(e);

                        }

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, final Bitmap bitmap) {

                        try {

                            // On success the loader is hidden, zoom is recalculated for the new
                            // bitmap, the action buttons are re-enabled, and the download label is
                            // set for this image.
                            setLoading(false);

                            photoZoomer.update();

                            photoZoomer.resetScale();

                            enableButtons();

                            updateDownloadButton();


                        } catch (Exception e) {
                            Logger.logException(e);
                        }


                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {

                        try {
                            Logger.debug(tag, "failReason getCause:" + failReason.getCause());
                            Logger.debug(tag, "failReason getType:" + failReason.getType());

                            // A failed load re-hides the loader but leaves the action buttons
                            // disabled from onLoadingStarted, so the user cannot act on an image
                            // that never appeared.
                            setLoading(false);

                            dialogHelper.showToast(getActivity(), getString(R.string.msg_fail_to_load_image));


                        } catch (Exception e) {
                            Logger.logException(e);
                        }

                    }

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        // Buttons stay disabled while loading so an action cannot run against a
                        // half-loaded image.
                        setLoading(true);
                        disableButtons();
                    }
                });

    }

    /**
     * Shows the download or delete state on the download button
     */
    private void updateDownloadButton() {
        // The download state is set first as the default, and it stays in place when the host is
        // not a DashboardActivity or storage permission is missing.
        downloadButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_download_image, 0, 0);

        downloadButton.setText(R.string.btn_download);

        if (getActivity() instanceof DashboardActivity) {
            DashboardActivity dashboardActivity = (DashboardActivity) getActivity();
            if (dashboardActivity != null && dashboardActivity.hasStoragePermission()) {

                // With permission, the icon and text reflect whether a file for currentImage
                // already exists; an existing file turns the button into delete.
                if (!AppUtils.isImageDownloaded(getActivity(), currentImage)) {

                    downloadButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_download_image, 0, 0);

                    downloadButton.setText(R.string.btn_download);
                } else {
                    downloadButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_delete_image, 0, 0);

                    downloadButton.setText(R.string.btn_del);
                }


            }
        }

    }


    /**
     * Enabled All Control Buttons
     */
    private void enableButtons() {
        downloadFrame.setEnabled(true);
        wallpaperFrame.setEnabled(true);
        shareButton.setEnabled(true);

    }

    /**
     * Disable All Control Buttons
     */
    private void disableButtons() {
        downloadFrame.setEnabled(false);
        wallpaperFrame.setEnabled(false);
        shareButton.setEnabled(false);
    }

    /**
     * Shows and Dismiss Progress View
     *
     * @param isLoading true to show, false to dismiss
     */
    private void setLoading(boolean isLoading) {

        if (isLoading) {
            try {
                // The progress view is created once and reused; each later call only recolors it
                // and runs it again.
                if (progressView == null) {
                    progressView = new ProgressDialogThread(getActivity());

                }
                progressView.setBarColor(R.color.loader);
                progressView.run();

            } catch (Exception e) {
                Logger.logException(e);
            }
        } else {

            try {
                // Dismiss is skipped when the view was never created, so a load that ends before
                // it starts does not fail here.
                if (progressView != null) {
                    progressView.dismiss();
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }


    /**
     * Share image to other Apps
     */
    public void shareImage() {

        // Sharing requires network even when the file is already on disk, because
        // shareAfterConnectionCheck checks again before scanning.
        if (AppUtils.isNetworkAvailable(getActivity())) {

            // An image not yet on disk is downloaded first with isShare set, so onDownloadComplete
            // opens the share chooser afterwards.
            if (!AppUtils.isImageDownloaded(getActivity(), currentImage)) {

                MyQueue mQueue = new MyQueue();
                mQueue.photo = currentImage;
                mQueue.setAsWallpaper = false;
                mQueue.isShare = true;
                try {
                    String dirPath = AppUtils.getDownloadDirectory(getActivity(), true);

                    // An empty or null download directory makes the action end silently, without a
                    // download or message.
                    if (dirPath == null || dirPath.length() == 0) {

                        return;
                    }

                    startQueuedAction(mQueue);

                } catch (Exception e) {
                    Logger.logException(e);
                }


            } else {

                // An image already on disk skips the download, and its existing file path goes
                // straight to the share chooser.
                String dirPath = AppUtils.getImageFilePath(getActivity(), currentImage);

                if (dirPath != null && dirPath.length() > 0) {

                    if (getActivity() instanceof DashboardActivity) {
                        DashboardActivity dashboardActivity = (DashboardActivity) getActivity();
                        if (dashboardActivity != null) {

                            showShareChooser(dashboardActivity, dirPath);

                        }
                    }

                }

            }


        } else {

            dialogHelper.showSettingsDialog(getActivity(),
                    getString(R.string.connection_title),
                    getString(R.string.connection_not_available), false);

        }

    }

    /**
     * Set Downloaded image as Device Wallpaper
     */
    private void setAsWallpaper() {

        if (AppUtils.isNetworkAvailable(getActivity())) {
            // Same flow as sharing, but the queue sets setAsWallpaper, so onDownloadComplete
            // starts the wallpaper chooser after saving.
            if (!AppUtils.isImageDownloaded(getActivity(), currentImage)) {


                MyQueue mQueue = new MyQueue();
                mQueue.photo = currentImage;
                mQueue.setAsWallpaper = true;
                mQueue.isShare = false;
                try {

                    String dirPath = AppUtils.getDownloadDirectory(getActivity(), true);

                    if (dirPath == null || dirPath.length() == 0) {

                        return;
                    }

                    startQueuedAction(mQueue);


                } catch (Exception e) {
                    Logger.logException(e);
                }

            } else {

                String dirPath = AppUtils.getImageFilePath(getActivity(), currentImage);

                if (dirPath != null && dirPath.length() > 0) {
                    if (getActivity() instanceof DashboardActivity) {
                        DashboardActivity dashboardActivity = (DashboardActivity) getActivity();
                        if (dashboardActivity != null) {
                            // The "set_wallpaper" marker in place of a package name makes
                            // launchShareIntent send ACTION_ATTACH_DATA instead of a share intent.
                            shareAfterConnectionCheck(dashboardActivity, dirPath, "set_wallpaper");

                        }
                    }


                }

            }
        } else {
            dialogHelper.showSettingsDialog(getActivity(),
                    getString(R.string.connection_title),
                    getString(R.string.connection_not_available), false);
        }
    }

    /**
     * Download Image to SD Card
     */
    private void downloadImage() {

        // A plain download sets neither flag, so onDownloadComplete ends with a success toast.
        if (AppUtils.isNetworkAvailable(getActivity())) {

            MyQueue mQueue = new MyQueue();
            mQueue.photo = currentImage;
            mQueue.setAsWallpaper = false;
            mQueue.isShare = false;
            try {
                String dirPath = AppUtils.getDownloadDirectory(getActivity(), true);

                if (dirPath == null || dirPath.length() == 0) {

                    return;
                }

                startQueuedAction(mQueue);


            } catch (Exception e) {
                Logger.logException(e);
            }

        } else {
            dialogHelper.showSettingsDialog(getActivity(),
                    getString(R.string.connection_title),
                    getString(R.string.connection_not_available), false);
        }

    }

    /**
     * Shows or dismisses the Progress Dialogue
     *
     * @param show    true to show, false to dismiss
     * @param message message shown in the dialog
     */
    private void toggleProgressDialog(boolean show, String message) {

        // The message is applied only when the dialog is first created; later calls reuse the
        // existing dialog with its first message.
        if (show) {
            try {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(getActivity());
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setMessage(message);
                }

                // The isShowing check keeps repeated calls from showing the same dialog twice.
                if (progressDialog != null && !progressDialog.isShowing()) {
                    progressDialog.show();
                }

            } catch (Exception e) {
                Logger.logException(e);
            }
        } else {

            try {
                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            } catch (Exception e) {
                Logger.logException(e);
            }

        }

    }

    /**
     * Fetches the full-size image for a queued action and hands the bitmap to WallpaperSaveTask.
     * The progress dialog opened on start is closed by failure, by cancellation, or by the task
     * once saving ends.
     */
    public void startQueuedAction(final MyQueue queue) {

        // This URL is built without the height used for the preview, so a different file is
        // fetched from the one on screen.
        String url_path = ImageUrlBuilder.buildImageUrl(queue.photo);

        Logger.debug(tag, "url_path:" + url_path);

        // Drop cached copies so the full image is loaded again
        MemoryCacheUtils.removeFromCache(url_path, imageLoader.getMemoryCache());
        DiskCacheUtils.removeFromCache(url_path, imageLoader.getDiskCache());

        // loadImage uses no target view, so the bitmap arrives only through onLoadingComplete.
        imageLoader.loadImage(url_path,
                new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                        // The dialog text depends on the queue: sharing shows "preparing to
                        // share"; download and wallpaper show the download message.
                        String message = queue.isShare ? getString(R.string.preparing_to_share) : getString(R.string.download_pic);

                        /**
                         *
                         * make progress loader
                         */
                        toggleProgressDialog(true, message);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {

                        toggleProgressDialog(false, "");

                        dialogHelper.showToast(getActivity(), getString(R.string.msg_fail_to_load_image));

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap bitmap) {

                        if (bitmap != null) {

                            // Saving runs on an AsyncTask so file writing stays off the main
                            // thread; the progress dialog stays open until the task finishes.
                            new WallpaperSaveTask(queue, bitmap)
                                    .execute();

                        } else {

                            // A null bitmap is treated like a failed load: the dialog closes and a
                            // toast is shown.
                            toggleProgressDialog(false, "");

                            dialogHelper.showToast(getActivity(), getString(R.string.msg_fail_to_load_image));
                        }


                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        // A cancelled load hides the loading view and the progress dialog shown
                        // in onLoadingStarted.
                        setLoading(false);
                        toggleProgressDialog(false, "");
                    }
                });

    }

    /**
     * Runs after a successful save. It refreshes the gallery and the download button, then
     * performs the follow-up named by the queue flags.
     */
    public void onDownloadComplete(MyQueue queue) {

        // The path is derived again from the photo instead of being taken from the save result, so
        // both must agree on the file name.
        String dirPath = AppUtils.getImageFilePath(getActivity(),
                queue.photo);

        if (dirPath != null && dirPath.length() > 0) {

            Logger.debug("sdcardPath", dirPath);

            File file = new File(dirPath);

            // Refreshing the gallery makes the new file visible to other apps before any share or
            // wallpaper intent references it.
            AppUtils.refreshGallery(getActivity(), file);

            updateDownloadButton();

            if (getActivity() instanceof DashboardActivity) {
                DashboardActivity dashboardActivity = (DashboardActivity) getActivity();
                if (dashboardActivity != null) {

                    // setAsWallpaper is checked before isShare, so a queue with both flags set
                    // would set a wallpaper and not share.
                    if (queue.setAsWallpaper) {
                        shareAfterConnectionCheck(dashboardActivity, dirPath, "set_wallpaper");
                    } else if (queue.isShare) {

                        showShareChooser(dashboardActivity, dirPath);

                    } else {
                        dialogHelper.showToast(getActivity(), getString(R.string.msg_downloaded_successfully));
                    }
                }
            }
        }
    }

    /**
     * Builds a custom chooser listing every activity that accepts an image ACTION_SEND. Picking
     * one re-sends the image to that package through the scan-based flow.
     */
    public void showShareChooser(final DashboardActivity activity, final String filePth) {

        // The MIME subtype comes from the text after the last dot, e.g. "/pics/rose.jpg" gives
        // "jpg" and type "image/jpg"; the path must contain a dot.
        final String filextension = filePth.substring(filePth.lastIndexOf(".")).replace(".", "");

        Log.e(tag, "picUri extension : " + filextension);

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        Uri uri = Uri.fromFile(new File(filePth));
        sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.app_name));
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        sharingIntent.setType("image/" + filextension);
        sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);


        PackageManager packageManager = activity.getPackageManager();
        ArrayList<AppDetails> appList = new ArrayList<AppDetails>();
        // This intent is used only to discover target apps and is never started; the real share
        // intent is built later in launchShareIntent.
        List<ResolveInfo> resolvedInfoList = packageManager.queryIntentActivities(sharingIntent, 0);
        for (int i = 0; i < resolvedInfoList.size(); i++) {
            AppDetails details = new AppDetails();
            details.packagename = resolvedInfoList.get(i).activityInfo.packageName;
            details.app_name = (String) resolvedInfoList.get(i).loadLabel(activity.getPackageManager());
            details.drawable = resolvedInfoList.get(i).loadIcon(activity.getPackageManager());
            appList.add(details);
        }

        final Dialog mDialog = new Dialog(activity);
        Window window = mDialog.getWindow();
        // The title feature must be requested before setContentView, which is why it comes first.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            // Content and views are set only when the dialog has a window; without one, nothing is
            // shown.
            mDialog.setContentView(R.layout.list_default_share_apps);
            TextView title = window.findViewById(R.id.dialogtitle);

            title.setText(R.string.lbl_share_image_via);

            RecyclerView list = window.findViewById(R.id.list_share_apps);

            LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
            list.setLayoutManager(mLayoutManager);
            list.setHasFixedSize(true);

            final ShareAppAdapter adapter = new ShareAppAdapter();
            list.setAdapter(adapter);

            adapter.setApps(appList);

            // Choosing an app passes only its package name on, so the share is rebuilt and
            // targeted at that package.
            adapter.setOnAppClickListener(details -> shareWithApp(activity, filePth, mDialog, details));

            // Dismissing clears the app list, the adapter and the RecyclerView so the loaded icons
            // are released with the dialog.
            mDialog.setOnDismissListener(dialog -> clearShareDialog(appList, adapter, list, dialog));

            // The size is applied after show(), so the window already exists when its attributes
            // are overwritten.
            mDialog.show();

            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

            int screenWidth = metrics.widthPixels;
            int screenHeight = metrics.heightPixels;

            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(window.getAttributes());

            // The dialog takes 90 percent of each screen dimension, e.g. 1080x1920 gives 972x1728.
            lp.width = (int) (screenWidth * 0.90f);
            lp.height = (int) (screenHeight * 0.90f);
            window.setAttributes(lp);


        }


    }

    /**
     * Share with App
     *
     * @param activity dashboard activity
     * @param filePath path of the image file
     * @param mDialog  chooser dialog to dismiss
     * @param details  selected app
     */
    private void shareWithApp(final DashboardActivity activity, String filePath, Dialog mDialog, AppDetails details) {

        // The share starts before the chooser is dismissed; dismissal then runs clearShareDialog
        // through the listener.
        shareAfterConnectionCheck(activity, filePath, details.packagename);

        mDialog.dismiss();

    }


    /**
     * Static cleanup run from the dismiss listener. Exceptions are printed and not rethrown, so a
     * cleanup failure cannot break dismissal.
     */
    private static void clearShareDialog(ArrayList<AppDetails> appList, ShareAppAdapter adapter, RecyclerView list, DialogInterface dialog) {
        try {

            appList.clear();
            adapter.clearApps();
            list.removeAllViews();
            list.setAdapter(null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Shared entry for both sharing and wallpaper; packagename is either a target package or
     * "set_wallpaper".
     */
    public void shareAfterConnectionCheck(final DashboardActivity activity, final String filePth, final String packagename) {

        if (AppUtils.isNetworkAvailable(getActivity())) {

            // The scan is wrapped in the activity's runAction, so any gating done there applies
            // before the file is scanned.
            activity.runAction(() -> scanFileForShare(filePth, activity, packagename));

        } else {

            dialogHelper.showSettingsDialog(getActivity(),
                    getString(R.string.connection_title),
                    getString(R.string.connection_not_available), false);

        }

    }

    /**
     * Scan the file to share it via paticular App or other App
     *
     * @param filePth     path of the image file
     * @param activity    dashboard activity
     * @param packagename target package or "set_wallpaper"
     */
    private void scanFileForShare(String filePth, DashboardActivity activity, String packagename) {

        try {

            File file = new File(filePth);

            // A path that is not a regular file is skipped silently, with no intent and no
            // message.
            if (file.isFile()) {

                // The scan yields a content URI for the file, and that URI is what the outgoing
                // intents carry instead of a file path.
                MediaScannerConnection.scanFile(activity,
                        new String[]{file.toString()}, null,
                        (path, uri) -> onFileScanned(activity, packagename, path, uri));


            }
        } catch (Exception e) {
            Logger.logException(e);
            dialogHelper.showToast(activity, activity.getString(R.string.msg_fail_to_load_image));
        }
    }


    private void onFileScanned(DashboardActivity activity,
                               String packagename, String path, Uri uri) {
        try {

            // The scan-completed callback is not guaranteed to run on the main thread, so starting
            // the activity is posted back to the UI thread.
            activity.runOnUiThread(() -> launchShareIntent(uri, path, packagename, activity));

        } catch (Exception e) {
            Logger.logException(e);
            dialogHelper.showToast(activity, activity.getString(R.string.msg_fail_to_load_image));
        }
    }

    private void launchShareIntent(Uri uri, String path, String packagename, DashboardActivity activity) {

        Logger.debug(tag, "picUri : " + uri);

        // Same extension rule as the chooser: "a.png" gives "image/png".
        final String filextension = path.substring(path.lastIndexOf(".")).replace(".", "");

        Logger.debug(tag, "picUri extension : " + filextension);

        // The "set_wallpaper" marker is compared case-insensitively; the null and length checks
        // ensure only a real value reaches the comparison.
        if (packagename != null && packagename.length() != 0 && packagename.equalsIgnoreCase("set_wallpaper")) {
            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);

            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setDataAndType(uri, "image/" + filextension);
            intent.putExtra("mimeType", "image/" + filextension);
            // Wrapping in a chooser lets the user pick which app applies the image, such as a
            // launcher or the gallery.
            Intent wallpaperIntent = Intent.createChooser(intent, "Set as:");
            // If nothing can handle the chooser, the image is opened with ACTION_VIEW so the user
            // can set it from a viewer.
            if (activity.getPackageManager().queryIntentActivities(wallpaperIntent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
                activity.startActivityForResult(wallpaperIntent, AppConstants.REQUEST_CODE_SHARE);
            } else {
                Intent viewIntent = new Intent();
                viewIntent.setAction(Intent.ACTION_VIEW);
                viewIntent.setDataAndType(uri, "image/" + filextension);
                activity.startActivityForResult(viewIntent, AppConstants.REQUEST_CODE_SHARE);
            }


        } else {
            try {

                //copy to clip board
                if (packagename != null && !packagename.equalsIgnoreCase("com.whatsapp")) {
                    // For every target except the one package excluded in the condition, a caption
                    // is copied to the clipboard and a toast says so, letting the user paste it
                    // into apps that drop EXTRA_TEXT.
                    ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText(activity.getString(R.string.app_name), AdTestDevices.getShareCaption(activity));
                    assert clipboard != null;
                    clipboard.setPrimaryClip(clip);
                    dialogHelper.showToast(activity, activity.getString(R.string.msg_caption_copied));

                }
            } catch (Exception e) {
                Logger.logException(e);
            }

            // A non-empty package gets a share intent limited to that app through setPackage; a
            // null or empty one opens the image in a viewer.
            if (packagename != null && packagename.length() != 0) {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
                sharingIntent.putExtra(Intent.EXTRA_TEXT, AdTestDevices.getShareCaption(activity));
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
                sharingIntent.setType("image/" + filextension);
                sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                sharingIntent.setPackage(packagename);

                activity.startActivityForResult(sharingIntent, AppConstants.REQUEST_CODE_SHARE);

            } else {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "image/" + filextension);
                activity.startActivityForResult(intent, AppConstants.REQUEST_CODE_SHARE);

            }
        }
    }

    /**
     * Handles one page request. direction says how position is rolled back when the request brings
     * no usable images.
     */
    private class PageRequestHandler extends AsyncHttpResponseHandler {

        /**
         * 1 undoes a forward step, -1 undoes a backward step, and 0 resets to the start.
         */
        int direction;

        PageRequestHandler(int direction) {

            this.direction = direction;

        }

        @Override
        public void onStart() {
            // Before the response arrives, the buttons are disabled, the loader is shown, and the
            // image view is blanked.
            super.onStart();
            try {

                disableButtons();

                setLoading(true);

                fullPhotoView.setImageResource(android.R.color.transparent);

            } catch (Exception e) {
                Logger.logException(e);
            }

        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            try {
                // The body is decoded using the charset name stored in a string resource.
                String str = new String(response, getString(R.string.lbl_utf8));

                if (str.length() > 0) {
                    Logger.debug(tag, "response:" + str);

                    Category category = new Gson().fromJson(str, Category.class);

                    // statuscode 0 shows the "no service" text and undoes the position change;
                    // e.g. with direction 1, position 20 goes back to 19.
                    if (category != null && category.statuscode == 0) {

                        if (noMediaText.getVisibility() == View.GONE) {
                            noMediaText.setVisibility(View.VISIBLE);
                        }

                        /**
                         * Setting up the Action Accordingly According to direction
                         */
                        if (direction == 1) {
                            --position;
                        } else if (direction == -1) {
                            ++position;
                        } else if (direction == 0) {
                            position = 0;

                        }

                    } else if (category != null && category.statuscode == 1 && category.imageData != null && !category.imageData.isEmpty()) {

                        // statuscode 1 with a non-empty image list is the only case that grows the
                        // list.
                        if (noMediaText.getVisibility() == View.VISIBLE) {
                            noMediaText.setVisibility(View.GONE);
                        }

                        // total_count arrives as a string and is parsed, so a non-numeric value
                        // throws and is caught by the outer handler.
                        totalCount = Integer.valueOf(category.total_count);

                        imageList.addAll(category.imageData);

                        // The grown list is saved to the application and then reloaded, keeping
                        // the local and shared copies in step.
                        saveImageList(getActivity(), imageList, totalCount);

                        loadImageList(getActivity());

                        // Retries the display; with the page appended, position is now inside the
                        // list, e.g. index 20 in a list of 40.
                        loadImageAtPosition();

                    } else {

                        /**
                         * Setting up the Action Accordingly According to direction
                         */
                        if (direction == 1) {
                            // Any other response, such as an empty page or an unknown status, also
                            // undoes the position change and shows "no images found".
                            --position;
                        } else if (direction == -1) {
                            ++position;
                        } else if (direction == 0) {
                            position = 0;

                        }

                        if (noMediaText.getVisibility() == View.VISIBLE) {
                            noMediaText.setVisibility(View.GONE);
                        }
                        dialogHelper.showToast(getActivity(), getString(R.string.msg_no_images_found));

                    }
                } else {


                    /**
                     * Setting up the Action Accordingly According to direction
                     */
                    if (direction == 1) {
                        --position;
                    } else if (direction == -1) {
                        ++position;
                    } else if (direction == 0) {
                        position = 0;

                    }

                    dialogHelper.showToast(getActivity(), getString(R.string.msg_no_images_found));


                }
            } catch (Exception e) {
                Logger.logException(e);
            }

        }

        @Override
        public void onFinish() {
            // onFinish runs after success or failure, so the loader is hidden and the buttons
            // re-enabled whatever the outcome.
            super.onFinish();
            try {
                setLoading(false);
                enableButtons();

            } catch (Exception e) {
                Logger.logException(e);
            }

        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable throwable) {
            try {


                // A network or HTTP failure undoes the position change the same way, so the user
                // stays on the last image that loaded.
                if (direction == 1) {
                    --position;
                } else if (direction == -1) {
                    ++position;
                } else if (direction == 0) {
                    position = 0;

                }

                Logger.debug(tag, "error:" + throwable.getMessage());

                setLoading(false);

            } catch (Exception e) {
                Logger.logException(e);
            }
        }

    }

    /**
     * Inner task that writes the fetched bitmap to a file off the main thread. Being an inner
     * class, it uses the fragment's activity and dialogs when it finishes.
     */
    @SuppressLint("StaticFieldLeak")
    private class WallpaperSaveTask extends AsyncTask<String, Object, String> {
        /**
         * The queue that started the save; its flags decide the follow-up in onDownloadComplete.
         */
        private MyQueue queue;
        String fileName = "";
        private Bitmap bitmap;

        @Override
        protected String doInBackground(String... params) {
            // The execute arguments are passed through but not used when saving.
            return this.saveBitmapToFile(params);
        }

        @Override
        protected void onPostExecute(String imgPath) {
            // onPostExecute runs on the UI thread, so the dialogs and intents started from
            // onSaveFinished are safe to touch there.
            this.onSaveFinished(imgPath);
        }

        WallpaperSaveTask(MyQueue queue, Bitmap bitmap) {
            this.queue = queue;
            this.bitmap = bitmap;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        protected String saveBitmapToFile(String... strings) {
            String path = null;
            try {

                // The file name joins a fixed prefix, the photo id and its name with underscores,
                // e.g. id 12 and name "rose" end in "_12_rose".
                fileName = "Tattoo Photo Editor_" + queue.photo.id + "_" + queue.photo.name;

                if (bitmap != null) {
                    try {
                        // Saved as JPEG at quality 100; any error leaves path null, and
                        // onSaveFinished reports that as a failed save.
                        path = AppUtils.saveBitmap(getActivity(),
                                bitmap, fileName, 100, "jpg");

                    } catch (Exception e) {
                        Logger.logException(e);

                    }

                }
            } catch (Exception e) {
                Logger.logException(e);
            }

            return path;
        }

        // Called on the UI thread when saving is finished
        protected void onSaveFinished(String imgPath) {
            super.onPostExecute(imgPath);
            try {


                // The progress dialog opened in onLoadingStarted is closed first, whatever the
                // outcome.
                toggleProgressDialog(false, "");

                if (imgPath != null && imgPath.length() != 0) {

                    Logger.debug(tag, "Wallpaper has been download successfully.");

                    File wallpaperFile = new File(imgPath);


                    // A returned path whose file does not exist is deleted through AppUtils and
                    // reported as a load failure.
                    if (wallpaperFile.exists()) {

                        onDownloadComplete(queue);

                    } else {

                        AppUtils.deleteImageFile(getActivity(), wallpaperFile);

                        dialogHelper.showToast(getActivity(), getString(R.string.msg_fail_to_load_image));
                    }


                } else {

                    // A null or empty path means saving failed, and the user sees the save-failure
                    // toast.
                    Toast.makeText(getActivity(),
                            R.string.msg_failed_to_save_image, Toast.LENGTH_SHORT)
                            .show();
                }

            } catch (Exception e) {

                Toast.makeText(getActivity(),
                        R.string.msg_failed_to_save_image, Toast.LENGTH_SHORT)
                        .show();

                Logger.logException(e);
            }
        }
    }


}
