/*
 * Confirmation step of registration: the activity inflates its layout, binds five views and passes
 * them to a RegistrationConfirmHelper from the application. It then sets up location and
 * notification helpers. Each resume handles notifications, resumes the helper, looks up location
 * data and starts a confirmation analytics event, which each pause stops. The button handlers
 * forward to the helper for manual confirmation, restarting, resending the code and support
 * contact.
 */
package com.alrarel.app.activities.registration;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.BindView;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.activities.BaseAlraRelActivity;
import com.alrarel.app.utilities.NotificationHelper;
import com.alrarel.app.utilities.localytics.LocalyticsManager;
import com.alrarel.app.utilities.location.LocationHelper;
import com.alrarel.app.utilities.registration.RegistrationConfirmHelper;

public class RegistrationConfirmActivity extends BaseAlraRelActivity {
    private static final String TAG = "RegistrationConfirmActivity";

    @BindView(R.id.registration_confirm_action_button)
    Button registrationConfirmButton;

    @BindView(R.id.registration_confirm_code_input)
    EditText registrationConfirmCodeTextView;

    @BindView(R.id.new_registration_confirm_info)
    TextView registrationConfirmInfo;

    @BindView(R.id.registration_confirm_layout_overlay)
    View registrationConfirmLayoutOverLay;

    @BindView(R.id.registration_confirm_scroll_view)
    ScrollView registrationConfirmScrollView;

    /**
     * All four are assigned in onActivityCreate and are null before it runs.
     */
    LocalyticsManager localyticsManager;
    LocationHelper locationHelper;
    NotificationHelper notificationHelper;
    RegistrationConfirmHelper registrationConfirmHelper;

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);
        // The breadcrumb is logged before inflation and binding, so it is recorded even if either
        // of them throws.
        AlraRelApplication.logToCrashlytics("onCreate: RegistrationConfirmActivity");
        setContentView(R.layout.activity_registration_confirm);
        ButterKnife.bind(this);
        registrationConfirmHelper = mApplication.getRegistrationConfirmHelper();
        registrationConfirmHelper.setUp(this);
        // setUp runs first, then the views go in the order the helper's parameters expect.
        registrationConfirmHelper.setUpViews(registrationConfirmCodeTextView,
                registrationConfirmInfo, registrationConfirmButton, registrationConfirmScrollView,
                registrationConfirmLayoutOverLay);
        locationHelper = mApplication.getLocationHelper();
        locationHelper.setUp(this);
        notificationHelper = mApplication.getNotificationHelper();
        notificationHelper.setUp(this);
        localyticsManager = mApplication.getLocalyticsManager();
    }

    @Override
    protected void onActivityResume() {
        super.onActivityResume(); // Always call.
        notificationHelper.handleNotifications();
        registrationConfirmHelper.resume();
        locationHelper.lookupLocationData();
        // Starting the event on every resume pairs with stopping it on every pause.
        localyticsManager.startConfirmationEvent();
    }

    @Override
    protected void onActivityPause() {
        super.onActivityPause();
        localyticsManager.stopConfirmationEvent();
    }

    /*************************************************
     * BUTTON TRIGGERED METHODS
     *************************************************/

    public void onSubmitRegistrationConfirm(View view) {
        // Like the other handlers below, this takes a View so it can serve as an onClick handler,
        // and it leaves all work to the helper.
        registrationConfirmHelper.confirmPhoneManually();
    }

    public void onStartOver(View view) {
        registrationConfirmHelper.restartRegistration();
    }

    public void onResendConfirmationCode(View view) {
        registrationConfirmHelper.resendConfirmationCode();
    }

    /**
     * Prevents transparency button from responding to click events.
     */
    public void doNothing(View view) {
    }

    public void onSupportClick(View view) {
        registrationConfirmHelper.generateSupportContact();
    }

}
