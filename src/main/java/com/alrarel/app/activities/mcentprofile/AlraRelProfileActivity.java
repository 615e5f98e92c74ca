/*
 * Shows the user's profile screen: first only a spinner, then the full profile layout once an Otto
 * event says the Facebook SDK is ready. Because of the producer method, Otto hands that event
 * straight to this activity when it registers on resume if the SDK is already initialized;
 * otherwise the subscriber waits for the event to be posted later. After the layout is bound, the
 * shared profile helper wires and renders the views and listens for shared-preference changes
 * until pause. Facebook activity results are passed on only while no profile exists, and the
 * create action opens the edit screen.
 */
package com.alrarel.app.activities.mcentprofile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.BindView;

import com.facebook.login.widget.LoginButton;
import com.alrarel.app.R;
import com.alrarel.app.activities.BaseAlraRelActionBarActivity;
import com.alrarel.app.constants.OttoEvents;
import com.alrarel.app.utilities.FabricService;
import com.alrarel.app.utilities.facebook.FacebookHelper;
import com.alrarel.app.utilities.mcentprofile.AlraRelProfileHelper;
import com.squareup.otto.Produce;
import com.squareup.otto.Subscribe;

public class AlraRelProfileActivity extends BaseAlraRelActionBarActivity {
    AlraRelProfileHelper alraRelProfileHelper;

    FacebookHelper facebookHelper;

    @BindView(R.id.profile_image_wrapper)
    LinearLayout profileImageWrapper;

    @BindView(R.id.profile_image)
    ImageView profileImageView;

    @BindView(R.id.profile_gender_wrapper)
    LinearLayout profileGenderWrapper;

    @BindView(R.id.profile_birthday_wrapper)
    LinearLayout profileBirthdayWrapper;

    @BindView(R.id.profile_join_date_wrapper)
    LinearLayout memberJoinDateWrapper;

    @BindView(R.id.no_profile_wrapper)
    LinearLayout noProfileWrapper;

    @BindView(R.id.has_profile_wrapper)
    LinearLayout hasProfileWrapper;

    @BindView(R.id.progress_bar_wrapper)
    View progressBarWrapper;

    @BindView(R.id.create_profile_description)
    TextView createProfileDescription;

    @BindView(R.id.fb_connect)
    LinearLayout fbConnectWrapper;

    @BindView(R.id.fb_sync_in_progress)
    LinearLayout fbSyncWrapper;

    @BindView(R.id.manual_profile_wrapper)
    LinearLayout manualCreationWrapper;

    @BindView(R.id.create_profile_or)
    TextView createProfileOr;

    @BindView(R.id.create_profile_options)
    LinearLayout createProfileOptions;

    @BindView(R.id.connect_button)
    LoginButton connectButton;

    @Override
    protected void onActivityCreate(final Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);

        // Show only a spinner until the Facebook SDK has been initialized
        setContentView(R.layout.activity_interstitial_spinner);

        // Both helpers come from the application object. facebookHelper must be set here, before
        // onActivityResume registers with the bus, because the producer reads it as soon as
        // registration happens.
        alraRelProfileHelper = mApplication.getAlraRelProfileHelper();
        facebookHelper = mApplication.getFacebookHelper();
    }

    @Produce
    public OttoEvents.FacebookSdkInitializedEvent getInitializedEvent() {
        // Returning null makes Otto skip delivery on registration, so the layout stays on the
        // spinner until a real event is posted.
        if (facebookHelper!=null && facebookHelper.isInitialized()) {
            return new OttoEvents.FacebookSdkInitializedEvent();
        }
        return null;
    }

    @Subscribe
    public void onFacebookSDKInitialized(final OttoEvents.FacebookSdkInitializedEvent event) {
        // Otto may call this on the thread that posted the event, so the layout swap and view
        // binding are moved onto the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setContentView(R.layout.activity_alrarel_profile);
                // Binding must come after setContentView, because the bound ids exist only in the
                // profile layout and not in the spinner layout.
                ButterKnife.bind(AlraRelProfileActivity.this);

                facebookHelper.setUp(AlraRelProfileActivity.this);
                alraRelProfileHelper.setUp(AlraRelProfileActivity.this);
                alraRelProfileHelper.setUpViews(getSupportActionBar(), connectButton, hasProfileWrapper, noProfileWrapper, profileImageWrapper, profileImageView, profileGenderWrapper,
                        profileBirthdayWrapper, memberJoinDateWrapper, createProfileOptions, createProfileDescription, fbConnectWrapper, createProfileOr, manualCreationWrapper, fbSyncWrapper, progressBarWrapper);
                // The helper's pending request is cleared before renderViews so rendering starts
                // from a fresh state.
                alraRelProfileHelper.clearPendingRequest();
                alraRelProfileHelper.renderViews();

                // Each delivery of the event registers the listener, and onActivityPause removes
                // it. Since each resume re-registers with the bus and can trigger the producer,
                // the layout may be rebuilt and the listener re-added on every resume.
                getSharedPreferences().registerOnSharedPreferenceChangeListener(alraRelProfileHelper);

                FabricService.contentViewEvent(
                        getString(R.string.content_id_profile),
                        getString(R.string.content_name_profile),
                        getString(R.string.content_type_profile));
            }
        });
    }

    @Override
    protected void onActivityResume() {
        super.onActivityResume();

        // Otto throws IllegalArgumentException for a duplicate producer registration. It is
        // swallowed here so a repeated register call does not crash the activity.
        try { mApplication.getBus().register(this); } catch (IllegalArgumentException e) {}

        Intent intent = getIntent();
        // The extra is removed after the toast is shown, so later resumes with the same intent do
        // not show the "profile saved" message again.
        if (intent != null && intent.getBooleanExtra("saved", false)) {
            intent.removeExtra("saved");
            mApplication.getToastHelper().showMessage(this, R.string.profile_saved);
        }
    }

    @Override
    protected void onActivityPause() {
        super.onActivityPause();

        getSharedPreferences().unregisterOnSharedPreferenceChangeListener(alraRelProfileHelper);

        try { mApplication.getBus().unregister(this); } catch (IllegalArgumentException e) {}
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results reach the Facebook helper only while the user has no profile and Facebook
        // connect is available; otherwise only the superclass handles them.
        if (!alraRelProfileHelper.hasProfile() && facebookHelper.fbConnectAvailable()) {
            facebookHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Starts the profile edit screen with no extras; the view argument is not read.
     */
    public void doProfileCreate(View view) {
        Intent intent = new Intent(this, AlraRelProfileSaveActivity.class);
        startActivity(intent);
    }
}
