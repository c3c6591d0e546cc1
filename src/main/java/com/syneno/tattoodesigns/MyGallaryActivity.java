/*
 * Shows the saved images in a grid, where a tap opens one for sharing and a long press offers to
 * delete it. initGrid builds the adapter over the shared ImageLoader and calls reloadImages, which
 * shows a progress view, posts loadImages to the handler, and gives the freshly read paths to the
 * adapter. A tap goes through processDirectAd before ShareActivity opens with request code 666,
 * and an OK result from it closes this screen too. A confirmed delete refreshes the media store
 * and reloads the grid, and request code 222 schedules a banner reload one second later.
 */
package com.syneno.tattoodesigns;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.android.progressview.ProgressDialogThread;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renvano.tattoo.photo.editor.R;
import com.renvano.tattoo.photo.editor.adapter.GalleryAdapter;
import com.renvano.tattoo.photo.editor.adconfig.AppUtils;
import com.renvano.tattoo.photo.editor.adconfig.Logger;
import com.renvano.tattoo.photo.editor.dialog.DialogHelper;

import java.io.File;
import java.util.ArrayList;

public class MyGallaryActivity extends
		LocalBaseActivity {
	private String logTag = getClass().getSimpleName();
	/**
	 * Set by initImageLoader and passed into the adapter, so it has to be assigned before initGrid
	 * runs.
	 */
	ImageLoader imageLoader;
	private GalleryAdapter adapter;
	private AlertDialog deleteDialog;
	private ProgressDialogThread progressView;
	private DialogHelper helper = new DialogHelper();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery);
		setActivity(this);
		if (getSupportActionBar() != null) {
			getSupportActionBar().hide();
		}
		// Order matters: the adapter built in initGrid takes imageLoader, which would still be
		// null if the grid came first.
		initImageLoader();
		initGrid();
		if (AppUtils.isNetworkAvailable(getActivity())) {
			loadBannerAd();
			checkProcessAd();
		}
		Toast.makeText(getActivity(),R.string.image_delete_hint,
				Toast.LENGTH_LONG).show();
	}

	private void initImageLoader() {
		try {
			imageLoader = ImageLoader.getInstance();
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	// Item select events
	AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View v,
				int position, long id) {
			try {
				String imagePath = adapter.getImagePath(position);
				if (imagePath != null && imagePath.length() != 0) {
					showDeleteDialog(imagePath);
				}
			} catch (Exception e) {
				Logger.logException(e);
			}
			// Returning true consumes the long press, so no click event follows it.
			return true;
		}
	};

	AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v,
				int position, long id) {
			try {
				final String imagePath = adapter.getImagePath(position);
				if (imagePath != null && imagePath.length() != 0) {
					// The share screen opens from the callback given to processDirectAd rather
					// than at once; here this is the anonymous listener, whose openShareActivity
					// is declared below.
					processDirectAd(()->this.openShareActivity(imagePath));
				}
			} catch (Exception e) {
				Logger.logException(e);
			}
		}

		private void openShareActivity(final String imagePath) {
			Intent intent = new Intent(getActivity(),
					ShareActivity.class);
			intent.putExtra("image_uri", imagePath);
			intent.putExtra("from_main", false);
			// Request code 666 is the one onActivityResult checks to decide whether to finish this
			// screen.
			startActivityForResult(intent, 666);
		}
	};

	private void initGrid() {
		final GridView grid = findViewById(R.id.gridview);
		adapter = new GalleryAdapter(getActivity(),
				imageLoader);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(clickListener);
		grid.setOnItemLongClickListener(longClickListener);
		reloadImages();
	}

	/**
	 * Dismisses the old dialog if it is showing, cancels it, and drops the reference, so at most
	 * one delete dialog is held at a time.
	 */
	private void dismissDialog() {
		try {
			if (deleteDialog != null) {
				if (deleteDialog.isShowing()) {
					deleteDialog.dismiss();
				}
				deleteDialog.cancel();
				deleteDialog = null;
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	public void showDeleteDialog(final String imagePath) {
		try {
			dismissDialog();
			AlertDialog.Builder builder = new AlertDialog.Builder(
					AppUtils.getDialogContext(MyGallaryActivity.this
							.getActivity()));
			builder.setTitle(R.string.image_delete_title);
			builder.setMessage(R.string.image_delete_msg);
			builder.setCancelable(true);
			builder.setPositiveButton(R.string.btn_del, (d,v)->this.deleteImage(imagePath, d, v));
			builder.setNegativeButton(R.string.btn_cancel, (d,v)->cancelDelete(d, v));
			deleteDialog = builder.create();
			deleteDialog.show();
			// getButton only returns the buttons after show() has run, so the colouring has to
			// come after show.
			deleteDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.bg_theme_system));
			deleteDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.txt_light_gray));
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * Closes the dialog first; the media refresh and the grid reload happen only when
	 * AppUtils.deleteFile reports success, so a failed delete leaves the grid unchanged.
	 */
	private void deleteImage(final String imagePath, DialogInterface d, int v) {
		try {
			if (d != null) {
				d.dismiss();
			}
			if (AppUtils.deleteFile(getActivity(), imagePath)) {
				File file = new File(imagePath);
				AppUtils.refreshGallery(getActivity(), file);
				reloadImages();
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	private static void cancelDelete(DialogInterface d, int v) {
		if (d != null) {
			try {
				d.dismiss();
			} catch (Exception e) {
				Logger.logException(e);
			}
		}

	}

	/**
	 * The same list instance is cleared, refilled and passed to the adapter on every reload.
	 */
	ArrayList<String> imagePaths = new ArrayList<>();
	public void reloadImages() {
		showProgress(true);
		// Reading is deferred through the handler, so the progress view is requested before the
		// file listing starts.
		handler.post(this::loadImages);
	}

	private void loadImages() {
		imagePaths.clear();
		// Without storage permission the list stays empty and the grid shows no images.
		if (hasStoragePermission()) {
			imagePaths.addAll(AppUtils.getSavedImages());
		}
		// showProgress(false) hides the progress view; the list is handed to the adapter
		// only after that.
		showProgress(false);
		adapter.setImagePaths(imagePaths);
	}

	/**
	 * The progress view is created once, reused for later calls, and shown through run().
	 */
	private void showProgress(boolean show) {
		if (show) {
			try {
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
				if (progressView != null) {
					progressView.dismiss();
				}
			} catch (Exception e) {
				Logger.logException(e);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		try {
			// Closes any progress view or helper dialog still open when a child screen returns,
			// whatever the request code was.
			showProgress(false);
			helper.dismissDialog();
		} catch (Exception e) {
			Logger.logException(e);
		}
		if (requestCode == 666) {
			if (resultCode == RESULT_OK) {
				// Any result other than RESULT_OK from the share screen keeps the gallery open.
				finish();
			}
		} else if (requestCode == 222) {
			// Removing the pending refresh before posting a new one keeps at most one refresh
			// queued, however many results arrive.
			handler.removeCallbacks(refreshRunnable);
			handler.postDelayed(refreshRunnable, 1000);
		}
	}

	Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			// Clears any other queued copy of itself before the banner reload.
			handler.removeCallbacks(refreshRunnable);
			if (AppUtils.isNetworkAvailable(getActivity())) {
				loadBannerAd();
			}
		}
	};

	@Override
	public void onDestroy() {
		// Drops a queued refresh so the banner reload cannot run after the activity is destroyed.
		handler.removeCallbacks(refreshRunnable);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// The starting activity receives RESULT_CANCELED when the user leaves with back.
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}

}
