/*
 * Drives the welcome screen's sign-up button. setUp binds the activity's button, progress wrapper
 * and pager, then sets the button text and click listener. A click shows the loading state, counts
 * a registration-funnel event and hands off to EWalletHelper.performLogin. The post-processor it
 * passes restores the button on the UI thread once the login step ends. trackView counts the
 * welcome view in the same funnel.
 */
package com.alrarel.app.utilities.fancywelcome;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.activities.FancyWelcomeActivity;
import com.alrarel.app.utilities.BaseHelper;
import com.alrarel.client.AlraRelRequest;
import com.alrarel.client.AlraRelResponse;

public class FancyWelcomeHelper extends BaseHelper {

    private Button signUpButton;
    private FrameLayout progressBarWrapper;
    private FancyWelcomeActivity welcomeActivity;

    public FancyWelcomeHelper(AlraRelApplication alraRelApplication) {
        super(alraRelApplication);
    }

    /**
     * Must run before showLoading or hideLoading, since both use the views stored here.
     */
    public void setUp(FancyWelcomeActivity activity) {
        this.welcomeActivity = activity;
        this.signUpButton = (Button) welcomeActivity.findViewById(R.id.fancy_signup);
        this.progressBarWrapper = (FrameLayout) welcomeActivity.findViewById(R.id.progress_bar_wrapper);
        ((FancyWelcomeViewPager) welcomeActivity.findViewById(R.id.fancy_welcome_pager)).setAdapter(new FancyWelcomeAdapter(welcomeActivity.getSupportFragmentManager()));

        initializeEWalletText();
        initializeEWalletClickListener();
    }

    public void trackView() {
        countRegFunnnelEvent(R.string.k3_s0_welcome_view, R.string.k_ewallet);
    }

    /* HELPERS */
    private void countRegFunnnelEvent(final int key3Id, final int key4Id) {
        // The two trailing keys are sent as empty strings. Both funnel events in this class pass
        // k_ewallet as the fourth key.
        client.count(getString(R.string.k2_registration_funnel), getString(key3Id), getString(key4Id), "", "");
    }

    private void initializeEWalletText() {
        this.signUpButton.setText(welcomeActivity.getResources().getString(R.string.start_now));
    }

    private void initializeEWalletClickListener() {
        this.signUpButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Loading is shown before performLogin, so the button cannot be pressed again
                // while the backend call is pending.
                showLoading();
                countRegFunnnelEvent(R.string.k3_s0_welcome_reg_click, R.string.k_ewallet);
                alraRelApplication.getEWalletHelper().performLogin(welcomeActivity,
                    new AlraRelResponse.ResponsePostProcess() {
                        public void postProcess(AlraRelRequest request, AlraRelResponse response) {
                            // runOnUiThread lets the post-processor change views from any thread.
                            // When performLogin calls it directly from this click handler, Android
                            // runs the Runnable at once.
                            welcomeActivity.runOnUiThread(new Runnable() {
                                public void run() {
                                    hideLoading();
                                }
                            });
                        }
                    });
            }
        });
    }

    public void showLoading() {
        progressBarWrapper.setVisibility(View.VISIBLE);
        // The button is both disabled and hidden, so a click that is already queued cannot start a
        // second login.
        this.signUpButton.setEnabled(false);
        this.signUpButton.setVisibility(View.GONE);
    }

    public void hideLoading() {
        progressBarWrapper.setVisibility(View.GONE);
        this.signUpButton.setEnabled(true);
        this.signUpButton.setVisibility(View.VISIBLE);
    }
}
