/*
 * Shows a borderless, non-dimming progress dialog with a spinning wheel, built in the constructor.
 * Call start() after any setCancelable or setBarColor calls, then dismiss() to hide the dialog.
 * Starting the thread only posts the show to the activity's UI thread, and a volatile flag lets
 * dismiss() cancel a show that is still queued. Java lets a Thread be started once, so each
 * instance is shown once through start().
 */
package com.android.progressview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.renvano.tattoo.photo.editor.R;
import com.renvano.tattoo.photo.editor.adconfig.Logger;

@SuppressLint("InflateParams")
public class ProgressDialogThread extends Thread {

    private String className = getClass().getSimpleName();

    private Activity activity;
    private Dialog dialog;
    private View contentView;
    private ProgressWheel progressWheel;
    /**
     * Written by the worker thread and by dismiss(), read inside the UI-thread Runnable; volatile
     * makes each write visible across these threads.
     */
    private volatile boolean dismissed;

    /**
     * Failures are only logged, so a partly built instance can keep null fields; setCancelable and
     * run check for that before use.
     */
    public ProgressDialogThread(Activity activity) {
        try {
            this.activity = activity;

            dialog = new Dialog(this.activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            contentView = this.activity.getLayoutInflater().inflate(R.layout.md_progress, null);
            dialog.setContentView(contentView);
            progressWheel = contentView.findViewById(R.id.progress_wheel);
            // With progress at 0.5f the wheel draws a half bar, which spin() later turns into an
            // endless spinner.
            progressWheel.setSpinSpeed(0.333f);
            progressWheel.setProgress(0.5f);
            progressWheel.setBarColor(ContextCompat.getColor(this.activity, R.color.loader));
        } catch (Exception ex) {
            Logger.log(ex);
        }
    }

    public void setCancelable(boolean value){
        try{
            if(dialog != null) {
                dialog.setCancelable(value);
            }
        }catch(Exception ex){
            Logger.log(ex);
        }
    }

    /**
     * Takes a color resource id, not a color value, and resolves it against the activity.
     */
    public void setBarColor(int barColor){
        progressWheel.setBarColor(ContextCompat.getColor(activity, barColor));
    }

    @Override
    public void run() {
        // The thread was built without a Runnable, so this call does nothing.
        super.run();
        try {
            if (activity != null) {
                // Resetting the flag here means a dismiss() made before start() is undone, so
                // dismiss() has to come after start() to keep the dialog hidden.
                dismissed = false;
                // the dialog has to be shown on the UI thread
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A dismiss() that came before this posted show() keeps the dialog
                            // hidden.
                            if (dialog != null && !dismissed) {
                                dialog.show();
                                // The wheel starts spinning only after the dialog is on screen.
                                progressWheel.spin();
                            }
                        } catch (Exception ex) {
                            Logger.log(ex);
                        }
                    }
                });
            }
        } catch (Exception ex) {
            Logger.log(ex);
        }
    }

    public void dismiss() {
        try {
            // Dismissing only a showing dialog makes repeated calls harmless; a show() still
            // posted is cancelled by the flag.
            dismissed = true;
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception ex) {
            Logger.log(ex);
        }
    }
}
