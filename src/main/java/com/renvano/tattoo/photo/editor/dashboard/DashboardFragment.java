/*
 * Shows a paged grid of four remote images per page, fetching pages from a server when needed and
 * keeping fetched item metadata. onCreate fills imageList from the local database and totalCount
 * from preferences, then round-trips both through the application object with saveImages and
 * restoreImages. onCreateView binds the views and requests the first page. loadPage moves
 * currentPage, serves the page from imageList when enough items are held, and otherwise posts a
 * request whose ImageListCallback either appends the results or undoes the page move. showPage
 * tags each slot with its ImageData and loads its picture; a finished load writes that ImageData
 * to the database, and a click hands it with its absolute position to DashboardActivity.
 */
package com.renvano.tattoo.photo.editor.dashboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.objects.Category;
import com.android.objects.ImageData;
import com.android.progressview.ProgressDialogThread;
import com.renvano.tattoo.photo.editor.R;
import com.renvano.tattoo.photo.editor.adconfig.AdTestDevices;
import com.renvano.tattoo.photo.editor.adconfig.AppUtils;
import com.renvano.tattoo.photo.editor.adconfig.Logger;
import com.renvano.tattoo.photo.editor.ads.ImageUrlBuilder;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.renvano.tattoo.photo.editor.database.ImageDataDatabase;
import com.renvano.tattoo.photo.editor.dialog.DialogHelper;
import cz.msebera.android.httpclient.Header;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.google.gson.reflect.TypeToken;
import com.syneno.tattoodesigns.DashboardActivity;
import com.syneno.tattoodesigns.MyApplication;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * The paging state every method shares is itemsPerPage, currentPage and totalCount, declared
 * beside showPage. currentPage is zero-based and a page's first item is currentPage *
 * itemsPerPage, e.g. page 2 starts at item 8. Field initializers run before onCreate, so
 * itemsPerPage is already 4 there.
 */
public class DashboardFragment extends Fragment {
    // Log
    private String tag = this.getClass().getSimpleName();
    // HttpClient
    private AsyncHttpClient httpClient;
    // initialize dialogHelper
    private DialogHelper dialogHelper = new DialogHelper();
    // progressView
    ProgressDialogThread progressView;
    // image-size
    private int thumbnailSize = 720;

    // arraylist
    private ArrayList<ImageData> imageList = new ArrayList<>();
    // imageLoader
    ImageLoader imageLoader;
    // widget
    private ImageView image01, image02, image03, image04;
    /**
     * Each bar sits with the image view of the same number and is changed only through its
     * setProgressBarNNVisible method.
     */
    private ProgressBar progressBar01, progressBar02, progressBar03, progressBar04;
    /**
     * noMediaText becomes visible only on a server answer with status code 0; other answers hide
     * it again.
     */
    private TextView pageText, noMediaText;
    /**
     * Both buttons share onPageClickListener, which tells them apart by reference comparison.
     */
    private FrameLayout nextButton, previousButton;


    /**
     * Runs before the view exists and fills imageList and totalCount, so the first loadPage call
     * made from bindViews can show a page from memory without any request.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // get screen-size
        thumbnailSize = AdTestDevices.getScreenWidth(getActivity());
        // initialize ImageLoader
        initImageLoader();
        // initialize ImageData Database
        ImageDataDatabase db = new ImageDataDatabase(getActivity());
        // get photos index
        totalCount = AppUtils.getInt(getActivity(), "TOTAL_COUNT", 0);
        // clear photo
        imageList.clear();
        // fetch all images from database
        imageList.addAll(db.getAllImageData());
        // save photos
        saveImages(getActivity(), imageList, totalCount);
        // restore photos
        restoreImages(getActivity());
    }

    /**
     * initialize ImageLoader
     */
    private void initImageLoader() {
        // Only fetches the library singleton; if this fails, imageLoader stays null and later
        // calls on it throw into the surrounding catch blocks.
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }


    /**
     * Views are bound here, after onCreate has filled imageList, so the page load at the end of
     * bindViews sees the items already held.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_dashboard, container, false);

        // bindViews also starts the first page load; any exception there, such as a missing view
        // id, is only logged and the partly bound view is still returned.
        try {
            // find all views
            bindViews(rootView);
        } catch (Exception e) {
            Logger.logException(e);
        }
        return rootView;
    }

    /**
     * find all view by id
     *
     * @param view
     */
    private void bindViews(View view) {

        // find views
        pageText = view.findViewById(R.id.txt_page);
        // Starts invisible; showPage only updates its text with the one-based page number.
        pageText.setVisibility(View.INVISIBLE);
        // initialize no media files views
        noMediaText = view.findViewById(R.id.imgNoMedia);
        // The text stays hidden until ImageListCallback gets a status-0 answer.
        noMediaText.setBackgroundResource(R.drawable.bg_white);
        noMediaText.setText(R.string.no_service_available);
        noMediaText.setVisibility(View.GONE);

        nextButton = view.findViewById(R.id.frm_next);
        // The page buttons do nothing on the first or last page; see onPageClickListener.
        nextButton.setOnClickListener(onPageClickListener);

        previousButton = view.findViewById(R.id.frm_previous);
        previousButton.setOnClickListener(onPageClickListener);

        image01 = view.findViewById(R.id.image01);
        // Each image slot carries its ImageData as the view tag; the click listener reads that
        // tag, so a slot left empty by showPage has a null tag and opens nothing.
        image01.setOnClickListener(onImageClickListener);

        image02 = view.findViewById(R.id.image02);
        image02.setOnClickListener(onImageClickListener);

        image03 = view.findViewById(R.id.image03);
        image03.setOnClickListener(onImageClickListener);

        image04 = view.findViewById(R.id.image04);
        image04.setOnClickListener(onImageClickListener);

        progressBar01 = view.findViewById(R.id.progressBar01);
        // Bars start hidden and appear only while the image loader reports a load in progress for
        // their slot.
        progressBar01.setVisibility(View.GONE);

        progressBar02 = view.findViewById(R.id.progressBar02);
        progressBar02.setVisibility(View.GONE);

        progressBar03 = view.findViewById(R.id.progressBar03);
        progressBar03.setVisibility(View.GONE);

        progressBar04 = view.findViewById(R.id.progressBar04);
        progressBar04.setVisibility(View.GONE);

        // load page
        loadPage(-2);
    }

    /**
     * click listener for images
     */
    View.OnClickListener onImageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // get imagedata
            ImageData imageData = (ImageData) v.getTag();
            // A null tag means resetImages cleared the slot and showPage did not refill it, e.g.
            // the fourth slot on a last page holding three items.
            if (imageData != null) {
                // initialize position
                int position = currentPage * itemsPerPage;
                // check image-1
                if (v != image01) {
                    // check image-2
                    if (v == image02) {
                        // The absolute position is the page's first index plus the slot offset: on
                        // currentPage 1, image03 gives 4 + 2 = 6, while image01 keeps the base
                        // index 4.
                        position = position + 1;

                    }
                    // check image-3
                    else if (v == image03) {
                        position = position + 2;

                    }
                    // check image-4
                    else if (v == image04) {
                        position = position + 3;
                    }
                }
                // open image
                openImage(imageData, position);
            } else {
                // Empty slots are only logged; no detail screen opens.
                Logger.debug(tag, "No photo");
            }
        }
    };
    /**
     * click listener for pages
     */
    View.OnClickListener onPageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // With no known total neither button pages; any click resets to the first page and
            // tries a fresh load instead.
            if (totalCount != 0) {
                // Index of the last page: with totalCount 12 and 4 per page this is 2, so next stays
                // enabled up to currentPage 2, which holds items 8 to 11.
                int pageNumber = (totalCount - 1) / itemsPerPage;
                // The last-page index computed above stops next; previous stops at page 0.
                Logger.debug(tag, "page number:" + pageNumber);
                // check next
                if (v == nextButton) {
                    // last page
                    if (currentPage != pageNumber) {
                        // load page
                        loadPage(1);
                    }
                }
                // check previous
                else if (v == previousButton) {
                    // first page
                    if (currentPage != 0) {
                        // load page
                        loadPage(-1);
                    }
                }
            } else {
                Logger.debug(tag, "total page is " + totalCount);
                // loadPage(0) sets currentPage to 0; with totalCount 0 it shows from memory only
                // if imageList already holds at least four items, otherwise it asks the server.
                loadPage(0);
            }

        }
    };

    /**
     * ImageListCallback
     */
    private class ImageListCallback extends AsyncHttpResponseHandler {
        /**
         * Records the page move loadPage already applied (1 next, -1 previous, 0 reset, anything
         * else none) so that an empty or failed answer can undo it.
         */
        private int direction;

        ImageListCallback(int direction) {
            this.direction = direction;
        }

        @Override
        public void onStart() {
            // onStart fires before the request runs; the loader stays up until onFinish or
            // onFailure dismisses it.
            super.onStart();
            // show Loading
            setLoading(true);

        }

        /**
         * Every branch except a non-empty image list undoes the page move: direction 1 subtracts
         * one, -1 adds one, 0 sets page 0. A next click from page 2 that finds nothing therefore
         * leaves currentPage at 2 again.
         */
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            try {
                // Decodes the body with the charset named in a string resource; an unsupported
                // name throws and is caught below.
                String jsonString = new String(response, getString(R.string.lbl_utf8));
                // check json-string
                if (jsonString.length() > 0) {
                    Logger.debug(tag, "getImages response:" + jsonString);
                    // Parse json string into java class
                    Type type = new TypeToken<Category>() {
                    }.getType();
                    // Gson maps the body onto Category, from which statuscode, total_count and
                    // imageData are read; malformed JSON or a non-numeric total_count throws into
                    // the catch, which leaves currentPage where loadPage moved it.
                    Category category = new Gson().fromJson(jsonString, type);

                    // check category
                    if (category != null && category.statuscode == 0) {
                        // show no files text
                        if (noMediaText.getVisibility() == View.GONE) {
                            // Status code 0 is the only answer that makes the no-media text
                            // visible.
                            noMediaText.setVisibility(View.VISIBLE);
                        }
                        if (direction == 1) {
                            currentPage = currentPage - 1;
                        } else if (direction == -1) {
                            currentPage = currentPage + 1;
                        } else if (direction == 0) {
                            currentPage = 0;
                        }
                    } else if (category != null && category.statuscode == 1) {
                        // check category image
                        if (category.imageData != null && !category.imageData.isEmpty()) {
                            // hide no files text
                            if (noMediaText.getVisibility() == View.VISIBLE) {
                                noMediaText.setVisibility(View.GONE);
                            }
                            // total count
                            totalCount = Integer.valueOf(category.total_count);
                            // save total count in shared preference
                            AppUtils.putInt(getActivity(), "TOTAL_COUNT", totalCount);
                            // save photos
                            imageList.addAll(category.imageData);

                            // The grown list and the new total are written to the application
                            // object and read back into imageList and totalCount; the total was
                            // also put in the TOTAL_COUNT preference that onCreate reads on the
                            // next start. showPage then reads the page from index currentPage *
                            // itemsPerPage of the grown list.
                            saveImages(getActivity(), imageList, totalCount);
                            // restore photos
                            restoreImages(getActivity());
                            // show current page
                            showPage();

                        } else {
                            // hide no files text
                            if (noMediaText.getVisibility() == View.VISIBLE) {
                                noMediaText.setVisibility(View.GONE);
                            }
                            if (direction == 1) {
                                currentPage = currentPage - 1;
                            } else if (direction == -1) {
                                currentPage = currentPage + 1;
                            } else if (direction == 0) {
                                currentPage = 0;
                            }
                            // Status 1 without images undoes the move and shows only a toast; the
                            // grid stays as resetImages cleared it.
                            dialogHelper.showToast(getActivity(), getString(R.string.msg_no_images_found));
                        }
                    } else {
                        // hide no files text
                        if (noMediaText.getVisibility() == View.VISIBLE) {
                            // Any other status code, or a null Category, ends up here.
                            noMediaText.setVisibility(View.GONE);
                        }
                        if (direction == 1) {
                            currentPage = currentPage - 1;
                        } else if (direction == -1) {
                            currentPage = currentPage + 1;
                        } else if (direction == 0) {
                            currentPage = 0;
                        }
                        // show no images message
                        dialogHelper.showToast(getActivity(), getString(R.string.msg_no_images_found));
                    }

                }
                // jsonString not found.
                else {
                    // An empty body undoes the move the same way and shows the same toast.
                    if (direction == 1) {
                        currentPage = currentPage - 1;
                    } else if (direction == -1) {
                        currentPage = currentPage + 1;
                    } else if (direction == 0) {
                        currentPage = 0;
                    }
                    // show no images message
                    dialogHelper.showToast(getActivity(), getString(R.string.msg_no_images_found));

                }

            } catch (Exception e) {
                // Only logged; no toast is shown and the page counter keeps its moved value.
                Logger.logException(e);
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // onFinish runs after both success and failure, so the loader is dismissed even when
            // onSuccess throws.
            setLoading(false);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable throwable) {
            try {
                // Network and HTTP errors undo the page move but show the user no message; the
                // grid stays cleared.
                if (direction == 1) {
                    currentPage = currentPage - 1;
                } else if (direction == -1) {
                    currentPage = currentPage + 1;
                } else if (direction == 0) {
                    currentPage = 0;
                }
                Logger.debug(tag, "error:" + throwable.getMessage());
                // hide Loading
                setLoading(false);

            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }


    /**
     * open photo in photoDetails
     *
     * @param imageData
     * @param position
     */
    private void openImage(ImageData imageData, int position) {
        try {
            // get json-string of imageData
            String jsonString = new Gson().toJson(imageData);
            Logger.debug(tag, "Category::" + jsonString);
            // Only DashboardActivity can show details; inside any other host a click does nothing.
            if (getActivity() instanceof DashboardActivity) {
                DashboardActivity dashboardActivity = (DashboardActivity) getActivity();
                if (dashboardActivity != null) {
                    // Position and total travel as strings and the item as Gson JSON, e.g. "6",
                    // "12" and the third item of page 1.
                    dashboardActivity.showImageDetails("" + position, "" + totalCount, jsonString);
                }
            }

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * get photo from server according to current page
     *
     * @param direction
     */
    public void loadPage(int direction) {
        // Directions: 1 moves forward, -1 back, 0 jumps to the first page, and any other value,
        // such as the -2 bindViews passes, keeps currentPage. The move happens before the data is
        // known and ImageListCallback undoes it on an empty answer. resetImages runs first so old
        // pictures, tags and pending loads are cleared even when the page is then served from
        // memory.
        try {
            // reset images
            resetImages();
            // check next
            if (direction == 1) {
                currentPage += 1;
            }
            // check previous
            else if (direction == -1) {
                currentPage -= 1;
            } else if (direction == 0) {
                currentPage = 0;
            }

            // Index one past the last slot the current page needs; with itemsPerPage 4 and
            // currentPage 2 this is 12, so the page is served locally only once imageList holds 12
            // or more entries.
            int pageEnd = (currentPage * itemsPerPage) + itemsPerPage;
            // all images found in local storage
            if (imageList.size() >= pageEnd) {
                // load current page
                showPage();

            } else if (totalCount != 0 && totalCount == imageList.size()) {
                // A short last page is served from memory too: with totalCount 10 and 10 items
                // held, page 2 has pageEnd 12 but is shown, filling slots for items 8 and 9 only.
                showPage();
            } else {
                // check connection is available
                if (AppUtils.isNetworkAvailable(getActivity())) {
                    // prepare request params
                    RequestParams params = ImageUrlBuilder.buildSearchParams(getActivity(), AdTestDevices.getDeviceParam(getActivity()), String.valueOf(itemsPerPage * currentPage));
                    // The request asks for offset itemsPerPage * currentPage, e.g. "8" for page 2.
                    // Any request still pending for this activity is cancelled first, so the
                    // newest request's callback is the one expected to change currentPage and
                    // imageList.
                    if (httpClient != null) {
                        httpClient.cancelRequests(getActivity(), true);
                    }
                    // A new client is built for each request with ports 80 and 443 and set up by
                    // AppUtils before the post.
                    httpClient = new AsyncHttpClient(true, 80, 443);
                    AppUtils.configureClient(getActivity(), httpClient, true);
                    // get Category
                    httpClient.post(getActivity(), ImageUrlBuilder.buildApiUrl(), params, new ImageListCallback(direction));

                } else {
                    // connection not available alert
                    dialogHelper.showSettingsDialog(getActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available), false);
                }
            }


        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * save photos
     *
     * @param applicationContext
     * @param images
     * @param index
     */
    public void saveImages(Context applicationContext, ArrayList<ImageData> images, int index) {
        // Keeps the list and the count in the application object so they outlive this fragment;
        // both callers pass totalCount as index, and restoreImages returns it to totalCount. A
        // cast failure is only logged.
        try {
            //get my application context
            MyApplication myApplication = (MyApplication) applicationContext.getApplicationContext();
            //save photo
            myApplication.setImages(images);
            //save index
            myApplication.setIndex(index);

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * restore photos
     *
     * @param applicationContext
     */
    public void restoreImages(Context applicationContext) {
        // Replaces imageList's contents with what the application object holds and reloads
        // totalCount; both callers run it directly after saveImages.
        try {
            //get my application context
            MyApplication myApplication = (MyApplication) applicationContext.getApplicationContext();
            //clear image
            imageList.clear();
            //restore images
            imageList.addAll(myApplication.getImages());
            //restore index
            totalCount = myApplication.getIndex();

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * show progressDialog while loading and remove
     * when loading completed
     *
     * @param isLoading
     */
    private void setLoading(boolean isLoading) {
        // progressView is built once and reused; each loading start recolors and shows it, and
        // dismiss is skipped if it was never built.
        try {
            // progress true
            if (isLoading) {
                // check progressView
                if (progressView == null) {
                    // initialize progressView
                    progressView = new ProgressDialogThread(getActivity());
                }
                progressView.setBarColor(R.color.loader);
                // show progressView
                progressView.run();
            }
            // progress false
            else {
                // check progressView
                if (progressView != null) {
                    // dismiss progressView
                    progressView.dismiss();
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    // initialize itemsPerPage, currentPage and totalCount
    private int itemsPerPage = 4, currentPage = 0, totalCount = 0;

    /**
     * show the images of the current page
     */
    @SuppressLint("SetTextI18n")
    private void showPage() {

        // check image-list
        if (imageList.size() > 0) {
            // set current page number
            pageText.setText("" + (currentPage + 1));
            // start is the page's first item index and is final because the listeners below read
            // it. Each slot is filled only when imageList holds an item at start plus its offset,
            // so on a page with two items, slots 3 and 4 keep the blank picture and null tag from
            // resetImages.
            final int start = currentPage * itemsPerPage;
            // image-data-1
            if (imageList.size() > start) {
                // set tag
                image01.setTag(imageList.get(start));
                // The URL is built from the item and thumbnailSize, which onCreate set to the
                // screen width in place of the default 720.
                imageLoader.displayImage(ImageUrlBuilder.buildSizedImageUrl(imageList.get(start), thumbnailSize),
                        image01, new ImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                // show progress
                                setProgressBar01Visible(true);
                            }

                            // A failed load is retried once without a listener, so the retry shows
                            // no progress bar and stores nothing in the database.
                            @Override
                            public void onLoadingFailed(String imageUri, View view,
                                          FailReason failReason) {
                                // hide progress
                                setProgressBar01Visible(false);
                                // again fetch photos
                                imageLoader.displayImage(ImageUrlBuilder.buildSizedImageUrl(imageList.get(start), thumbnailSize), image01);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                // hide progress
                                setProgressBar01Visible(false);
                                // The tag is read when the load ends; if resetImages cleared it in
                                // the meantime, nothing is saved.
                                try {
                                    // get image-data
                                    ImageData data = (ImageData) image01.getTag();
                                    // store imageData into database
                                    if (data != null) {
                                        // Each item whose picture loads is written to the
                                        // database, which is what onCreate reads back through
                                        // getAllImageData on the next start.
                                        ImageDataDatabase db = new ImageDataDatabase(getActivity());
                                        db.saveImageData(getActivity(), data);
                                    }
                                } catch (Exception e) {
                                    Logger.logException(e);
                                }
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                // hide progress
                                setProgressBar01Visible(false);
                            }
                        });
            }
            // image-data-2
            if (imageList.size() > start + 1) {
                // set tag
                image02.setTag(imageList.get(start + 1));
                // Same pattern as slot 1, offset by one: item start + 1 with image02 and
                // progressBar02.
                imageLoader.displayImage(ImageUrlBuilder.buildSizedImageUrl(imageList.get(start + 1), thumbnailSize),
                        image02, new ImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                // show progress
                                setProgressBar02Visible(true);

                            }

                            // One retry without a listener, as in slot 1.
                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                // hide progress
                                setProgressBar02Visible(false);
                                // again fetch photos
                                imageLoader.displayImage(ImageUrlBuilder.buildSizedImageUrl(imageList.get(start + 1), thumbnailSize), image02);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                // hide progress
                                setProgressBar02Visible(false);
                                try {
                                    // get image-data
                                    ImageData data = (ImageData) image02.getTag();
                                    // store imageData into database
                                    if (data != null) {
                                        ImageDataDatabase db = new ImageDataDatabase(getActivity());
                                        db.saveImageData(getActivity(), data);
                                    }
                                } catch (Exception e) {
                                    Logger.logException(e);
                                }
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                // hide progress
                                setProgressBar02Visible(false);
                            }
                        });
            }
            // image-data-3
            if (imageList.size() > start + 2) {
                // set tag
                image03.setTag(imageList.get(start + 2));
                // Same pattern, offset by two: item start + 2 with image03 and progressBar03.
                imageLoader.displayImage(ImageUrlBuilder.buildSizedImageUrl(imageList.get(start + 2), thumbnailSize),
                        image03, new ImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                // show progress
                                setProgressBar03Visible(true);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                // hide progress
                                setProgressBar03Visible(false);
                                // again fetch photos
                                imageLoader.displayImage(ImageUrlBuilder.buildSizedImageUrl(imageList.get(start + 2), thumbnailSize), image03);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                // hide progress
                                setProgressBar03Visible(false);
                                try {
                                    // get image-data
                                    ImageData data = (ImageData) image03.getTag();
                                    // store imageData into database
                                    if (data != null) {
                                        ImageDataDatabase db = new ImageDataDatabase(getActivity());
                                        db.saveImageData(getActivity(), data);
                                    }
                                } catch (Exception e) {
                                    Logger.logException(e);
                                }
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                // hide progress
                                setProgressBar03Visible(false);
                            }
                        });
            }
            // image-data-4
            if (imageList.size() > start + 3) {
                // set tag
                image04.setTag(imageList.get(start + 3));
                // Same pattern, offset by three: item start + 3 with image04 and progressBar04.
                imageLoader.displayImage(ImageUrlBuilder.buildSizedImageUrl(imageList.get(start + 3), thumbnailSize),
                        image04, new ImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                // show progress
                                setProgressBar04Visible(true);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view,
                                          FailReason failReason) {
                                // hide progress
                                setProgressBar04Visible(false);
                                // again fetch photos
                                imageLoader.displayImage(ImageUrlBuilder.buildSizedImageUrl(imageList.get(start + 3), thumbnailSize), image04);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view,
                                          Bitmap loadedImage) {
                                // hide progress
                                setProgressBar04Visible(false);
                                try {
                                    // get image-data
                                    ImageData data = (ImageData) image04.getTag();
                                    // store imageData into database
                                    if (data != null) {
                                        ImageDataDatabase db = new ImageDataDatabase(getActivity());
                                        db.saveImageData(getActivity(), data);
                                    }
                                } catch (Exception e) {
                                    Logger.logException(e);
                                }
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                // hide progress
                                setProgressBar04Visible(false);
                            }
                        });
            }

        } else {
            // An empty list only shows a toast; the slots stay as resetImages left them.
            dialogHelper.showToast(getActivity(), getString(R.string.msg_no_images_found));

        }
    }


    /**
     * reset images
     */
    private void resetImages() {
        // Clears each slot's picture, tag and pending load so nothing from the previous page
        // remains; the null tag is what makes empty slots unclickable and stops a late completion
        // from saving stale data.
        try {
            image01.invalidate();
            image01.setImageResource(R.drawable.transperent_full);
            image01.setTag(null);
            imageLoader.cancelDisplayTask(image01);
            image02.invalidate();
            image02.setImageResource(R.drawable.transperent_full);
            image02.setTag(null);
            imageLoader.cancelDisplayTask(image02);
            image03.invalidate();
            image03.setImageResource(R.drawable.transperent_full);
            image03.setTag(null);
            imageLoader.cancelDisplayTask(image03);
            image04.invalidate();
            image04.setImageResource(R.drawable.transperent_full);
            image04.setTag(null);
            imageLoader.cancelDisplayTask(image04);
            // hide progress
            setProgressBar01Visible(false);
            setProgressBar02Visible(false);
            setProgressBar03Visible(false);
            setProgressBar04Visible(false);
        } catch (Exception e) {
            // A failure, such as calling this before the views are bound, is logged and the rest
            // of the reset is skipped.
            Logger.logException(e);
        }
    }

    /**
     * VISIBLE while slot 1 loads, GONE otherwise so the bar takes no layout space.
     */
    public void setProgressBar01Visible(boolean isVisibile) {
        if (isVisibile) {
            progressBar01.setVisibility(View.VISIBLE);
        } else {
            progressBar01.setVisibility(View.GONE);
        }
    }

    /**
     * Same toggle for slot 2's bar.
     */
    public void setProgressBar02Visible(boolean isVisibile) {
        if (isVisibile) {
            progressBar02.setVisibility(View.VISIBLE);
        } else {
            progressBar02.setVisibility(View.GONE);
        }
    }

    /**
     * Same toggle for slot 3's bar.
     */
    public void setProgressBar03Visible(boolean isVisibile) {
        if (isVisibile) {
            progressBar03.setVisibility(View.VISIBLE);
        } else {
            progressBar03.setVisibility(View.GONE);
        }
    }

    /**
     * Same toggle for slot 4's bar.
     */
    public void setProgressBar04Visible(boolean isVisibile) {
        if (isVisibile) {
            progressBar04.setVisibility(View.VISIBLE);
        } else {
            progressBar04.setVisibility(View.GONE);
        }
    }

}
