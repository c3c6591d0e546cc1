/*
 * Builds and shows modal AlertDialogs for storage permission, system settings and app updates,
 * keeping at most one in the dialog field. Each show method calls dismissDialog first, then builds
 * a non-cancelable dialog, shows it and recolours both buttons. Button clicks go to handlers that
 * dismiss the dialog and may launch a settings or browser screen through startActivityForResult,
 * or finish the activity. showUpdateDialog loads updateMode and updateUrl from a stored JSON
 * response, and the two update handlers read those fields when clicked.
 */
package com.renvano.tattoo.photo.editor.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.android.objects.ResponseApp;
import com.renvano.tattoo.photo.editor.R;
import com.renvano.tattoo.photo.editor.adconfig.AdTestDevices;
import com.renvano.tattoo.photo.editor.adconfig.AppConstants;
import com.renvano.tattoo.photo.editor.adconfig.AppUtils;
import com.renvano.tattoo.photo.editor.adconfig.Logger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class DialogHelper {

    /**
     * The one dialog this helper currently owns; replaced by each show call and cleared by
     * dismissDialog.
     */
    private AlertDialog dialog;

    /**
     * Update behaviour from the last stored response; 2 makes both update buttons finish the
     * activity. Values persist across showUpdateDialog calls when the stored response is missing
     * or not accepted.
     */
    private int updateMode = 0;
    private String updateUrl = null;

    public DialogHelper() {

    }

    /**
     * Dismisses only a visible dialog, then cancels and drops the reference so the next show
     * starts clean; with no dialog it does nothing.
     */
    public void dismissDialog() {
        try {
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                dialog.cancel();
                dialog = null;
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    public void showPermissionDialog(final Activity activity) {
        try {
            dismissDialog();
            AlertDialog.Builder builder = new AlertDialog.Builder(AppUtils.getThemedContext(activity));
            // The localized template receives the app name as its format argument.
            builder.setMessage(String.format(
                    activity.getString(R.string.allow_permission_read_write),
                    activity.getString(R.string.app_name)));
            // Non-cancelable, so back presses and outside taps don't close it; the user must pick
            // a button.
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.btn_allow, (dialog, which) -> openAppSettings(activity, dialog, which));
            builder.setNegativeButton(R.string.btn_deny, (dialog, which) -> onPermissionDenied(dialog, which));
            dialog = builder.create();
            dialog.show();
            // An AlertDialog creates its buttons during show(), so the colours can only be set
            // after it; before show, getButton returns null.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
                    activity.getResources().getColor(R.color.colorAccent));
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(
                    activity.getResources().getColor(R.color.txt_light_gray));
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    private static void openAppSettings(Activity activity, DialogInterface dialog, int which) {
        try {
            if (dialog != null) {
                dialog.dismiss();
            }
            // Opens this app's own details page in system settings, built from a package URI; the
            // result reaches the activity's onActivityResult with AppConstants.RC_APP_SETTINGS.
            Intent i = new Intent(
                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
            i.setData(uri);
            activity.startActivityForResult(i,
                    AppConstants.RC_APP_SETTINGS);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    private static void onPermissionDenied(DialogInterface dialog, int which) {
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }


    public void showToast(Context context, String msg) {
        try {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    public void showSettingsDialog(final Activity activity, String title, String message, final boolean finish) {
        try {
            dismissDialog();
            AlertDialog.Builder builder = new AlertDialog.Builder(AppUtils.getThemedContext(activity));
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.btn_settings, (dialog, which) -> openSettings(activity, dialog, which));
            // Cancel finishes the calling activity only when finish was true.
            builder.setNegativeButton(R.string.btn_cancel, (dialog, which) -> onSettingsCancel(finish, activity, dialog, which));
            dialog = builder.create();
            dialog.show();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
                    activity.getResources().getColor(R.color.bg_theme_system));
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(
                    activity.getResources().getColor(R.color.txt_light_gray));
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    private static void openSettings(Activity activity, DialogInterface dialog, int which) {
        try {
            if (dialog != null) {
                dialog.dismiss();
            }
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            // The activity receives request code 222 in onActivityResult when the settings screen
            // returns.
            activity.startActivityForResult(intent, 222);
        } catch (Exception ex) {
            Logger.error(ex);
        }
    }

    private static void onSettingsCancel(boolean finish, Activity activity, DialogInterface dialog, int which) {
        try {
            if (dialog != null) {
                dialog.dismiss();
            }
            if (finish) {
                activity.finish();
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    public void showUpdateDialog(final Activity activity) {
        try {
            String lastResponce = AppUtils.getPreference(activity,
                    "last_responce_data", "");
            // An empty or absent preference skips parsing entirely.
            if (lastResponce != null && lastResponce.length() > 0) {
                Type responseType = new TypeToken<ResponseApp>() {
                }.getType();
                ResponseApp responseMain = new Gson().fromJson(
                        lastResponce, responseType);
                // Only a response with statuscode 1 sets the mode and URL; any other leaves
                // earlier values in place.
                if (responseMain != null && responseMain.statuscode == 1) {
                    updateMode = responseMain.update_app;
                    updateUrl = responseMain.update_url;
                }
            }
            dismissDialog();
            AlertDialog.Builder builder = new AlertDialog.Builder(AppUtils.getThemedContext(activity));
            builder.setTitle(R.string.app_update_title);
            builder.setMessage(R.string.app_update_msg);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.btn_update, (dialog, which) -> onUpdateClick(activity, dialog, which));
            builder.setNegativeButton(R.string.btn_cancel, (dialog, which) -> this.onUpdateLater(activity, dialog, which));
            dialog = builder.create();
            dialog.show();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
                    activity.getResources().getColor(R.color.colorAccent));
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(
                    activity.getResources().getColor(R.color.txt_light_gray));
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    private void onUpdateClick(Activity activity, DialogInterface dialog, int which) {
        try {
            if (dialog != null) {
                dialog.dismiss();
            }
            // A non-empty updateUrl is opened with ACTION_VIEW; otherwise
            // AdTestDevices.launchUpdate handles it. Launch failures are caught in their own try
            // so the mode check below still runs.
            if (updateUrl != null && updateUrl.length() > 0) {
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri
                            .parse(updateUrl));
                    activity.startActivityForResult(i,
                            108);
                } catch (Exception ex) {
                    Logger.error(ex);
                }
            } else {
                AdTestDevices.launchUpdate(activity);
            }
            // Mode 2 forces the update: the activity closes either way
            if (updateMode == 2) {
                activity.finish();
            }
        } catch (Exception e) {
            Logger.error(e);
        }

    }

    private void onUpdateLater(Activity activity, DialogInterface dialog, int which) {
        try {
            if (dialog != null) {
                dialog.dismiss();
            }
            // Cancel in mode 2 also closes the activity, so the user cannot stay on it without
            // updating; other modes only dismiss.
            if (updateMode == 2) {
                activity.finish();
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }


}
