package com.syneno.tattoodesigns;

import android.os.Bundle;

import com.renvano.tattoo.photo.editor.R;
import com.renvano.tattoo.photo.editor.adconfig.AdCloseListener;
import com.renvano.tattoo.photo.editor.adconfig.AppUtils;
import com.renvano.tattoo.photo.editor.adconfig.Logger;
import com.renvano.tattoo.photo.editor.dashboard.DashboardFragment;
import com.renvano.tattoo.photo.editor.dashboard.ImageDetailsFragment;

/**
 * "My Ideas": the grid of the content server's images (DashboardFragment) and, over it on the back
 * stack, the details of a tapped one (ImageDetailsFragment).
 */
public class DashboardActivity extends LocalBaseActivity {
    private String logTag = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        setActivity(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // After a re-creation the fragment manager restores the fragments itself.
        if (savedInstanceState == null) {
            try {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.dashboard_container, new DashboardFragment()).commit();
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        // Ads load only when a network is available. The grid is added either way.
        if (AppUtils.isNetworkAvailable(getActivity())) {
            loadBannerAd();
            checkProcessAd();
        }
    }

    /**
     * Shows the details of one image; the grid goes on the back stack, so back returns to it.
     */
    public void showImageDetails(String start, String total, String categoryJson) {
        try {
            Logger.debug(logTag, "showImageDetails start:" + start + " total:" + total);
            Bundle arguments = new Bundle();
            arguments.putString("start", start);
            arguments.putString("total", total);
            arguments.putString("Category", categoryJson);
            ImageDetailsFragment fragment = new ImageDetailsFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.dashboard_container, fragment).addToBackStack(null).commit();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Runs the fragments' actions behind the interstitial gate.
     */
    public void runAction(AdCloseListener action) {
        // Fragments go through the activity so that their actions share the activity's ad gate.
        processDirectAd(action);
    }
}
