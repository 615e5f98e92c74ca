/*
 * Hosts the Facebook connect prompt, which starts on a spinner layout and switches to the connect
 * layout once a FacebookSdkInitializedEvent arrives over the Otto bus. The bound views and the
 * prompt source are then handed to the shared FacebookHelper, which drives login, back, skip and
 * terms navigation. The activity is registered on the bus only while resumed. Its @Produce method
 * supplies the event at registration when the SDK is already initialized, so the layout switch
 * happens whether initialization finished before or after resume.
 */
package com.alrarel.app.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.BindView;

import com.facebook.login.widget.LoginButton;
import com.alrarel.app.R;
import com.alrarel.app.constants.OttoEvents;
import com.alrarel.app.constants.SharedPreferenceKeys;
import com.alrarel.app.utilities.SupportActionBarHelper;
import com.alrarel.app.utilities.facebook.FacebookHelper;
import com.squareup.otto.Produce;
import com.squareup.otto.Subscribe;

public class FacebookConnectActivity extends BaseAlraRelActionBarActivity {

    @BindView(R.id.fb_connect_title) TextView titleText;
    @BindView(R.id.fb_connect_fun_image) ImageView funImage;
    @BindView(R.id.fb_connect_description) TextView descriptionText;
    @BindView(R.id.connect_button) LoginButton connectButton;
    @BindView(R.id.read_privacy_terms_link) TextView readPrivacyTermsLink;
    @BindView(R.id.progress_layout_overlay) View progressLayoutOverLay;
    @BindView(R.id.close_x) ImageView closeIcon;

    FacebookHelper facebookHelper;
    SupportActionBarHelper supportActionBarHelper;
    FacebookHelper.ConnectPromptSource source;

    public FacebookHelper.ConnectPromptSource getSource() {
        return source;
    }

    public void setSource(FacebookHelper.ConnectPromptSource source) {
        // A null source, for example when get finds no match for the intent extra, becomes
        // SETTINGS, so after any call here the field is non-null.
        this.source = (source != null) ? source : FacebookHelper.ConnectPromptSource.SETTINGS;
    }

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);

        setContentView(R.layout.activity_interstitial_spinner);

        facebookHelper = mApplication.getFacebookHelper();
        supportActionBarHelper = mApplication.getSupportActionBarHelper();
        supportActionBarHelper.setUp(this);
        supportActionBarHelper.hideActionBar();
    }

    @Override
    public void onActivityResume() {
        try {
            // A bus IllegalArgumentException is ignored; if registration fails, no event arrives
            // and the spinner layout stays on screen.
            mApplication.getBus().register(this);
        } catch (IllegalArgumentException e){
        }
    }

    @Override
    public void onActivityPause(){
        try {
            mApplication.getBus().unregister(this);
        } catch (IllegalArgumentException e){
        }
    }

    @Produce
    public OttoEvents.FacebookSdkInitializedEvent getInitializedEvent(){
        // Returns null until the helper reports initialization; Otto dispatches nothing for a null
        // product, so the subscriber waits for a later posted event.
        return facebookHelper != null && facebookHelper.isInitialized() ? new OttoEvents.FacebookSdkInitializedEvent() : null;
    }

    @Subscribe
    public void onFacebookSDKInitialized(OttoEvents.FacebookSdkInitializedEvent event){
        // The event can be posted from a non-UI thread, so the layout swap and view binding are
        // run on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setContentView(R.layout.activity_fb_connect);
                // Binding must follow setContentView of the connect layout; before this the
                // @BindView fields are null, which is why the progress show and hide methods check
                // for null.
                ButterKnife.bind(FacebookConnectActivity.this);

                // The progress overlay stays visible while the confirmation flag in shared
                // preferences is true; an absent flag counts as false.
                if (!getSharedPreferences().getBoolean(SharedPreferenceKeys.FB_ATTEMPTING_CONFIRMATION, false)) {
                    hideProgressActivity();
                }

                Intent intent = getIntent();
                String sourceString = intent.getStringExtra(FacebookHelper.SOURCE_INTENT_KEY);
                FacebookHelper.ConnectPromptSource source = FacebookHelper.ConnectPromptSource.get(sourceString);
                setSource(source);

                titleText.setText(R.string.facebook_connect_title);
                descriptionText.setText(R.string.facebook_connect_description);

                // setUp gives the helper this activity before setUpActivityLayout wires the bound
                // views and the source.
                facebookHelper.setUp(FacebookConnectActivity.this);
                facebookHelper.setUpActivityLayout(getSource(), supportActionBarHelper, connectButton, titleText, descriptionText, readPrivacyTermsLink, closeIcon, funImage, progressLayoutOverLay);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so the helper receives the result of the Facebook login started from the
        // connect button.
        facebookHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        showProgressActivity();

        // The source is still null when back is pressed before the initialization event ran; that
        // case is counted and the source is resolved from the intent here.
        if (source == null) {
            mAlraRelClient.count(getString(R.string.k2_fb_connect_activity), getString(R.string.k3_back_pressed), getString(R.string.k4_source_missing));
            Intent intent = getIntent();
            if (intent != null) {
                String sourceString = intent.getStringExtra(FacebookHelper.SOURCE_INTENT_KEY);
                FacebookHelper.ConnectPromptSource source = FacebookHelper.ConnectPromptSource.get(sourceString);
                setSource(source);
            }
        }

        // The helper is re-attached to this activity if its activity reference is not valid, then
        // navigates back according to the source.
        if (!facebookHelper.isActivityValid()) {
            facebookHelper.setUp(this);
        }
        facebookHelper.goBack(source);
    }

    public void startTermsAndConditionsIntent(View view) {
        showProgressActivity();

        try {
            facebookHelper.startTermsAndConditionsIntent();
        } catch (ActivityNotFoundException e) {
            // The progress overlay is shown first, so on failure it is hidden again after counting
            // the error and showing a toast.
            mAlraRelClient.count(getString(R.string.k2_fb_connect), getString(R.string.k3_read_terms_and_conditions), getString(R.string.k4_error), "ActivityNotFound");
            mApplication.getToastHelper().showError(this);
            hideProgressActivity();
        }
    }

    public void doNothing(View view) {}

    public void skipThisStep(View view) {
        showProgressActivity();
        facebookHelper.skipThisStep(source);
    }

    /**
     * The overlay is bound only after the initialization event, so calls before that do nothing.
     */
    public void showProgressActivity(){
        if (progressLayoutOverLay != null) {
            progressLayoutOverLay.setVisibility(View.VISIBLE);
        }
    };

    public void hideProgressActivity(){
        if (progressLayoutOverLay != null) {
            progressLayoutOverLay.setVisibility(View.GONE);
        }
    };
}
