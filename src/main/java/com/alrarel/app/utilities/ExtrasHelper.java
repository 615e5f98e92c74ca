/*
 * Acts on the extras of the current activity's starting intent: it shows an SMS-confirmation
 * message, saves login details to preferences, switches home tabs, launches another app for an
 * offer, counts offers that could have been resumed, and restarts from the splash screen when
 * asked. setUp must store the activity first; until then every method returns without acting.
 * Extras that trigger one-time actions are removed once handled so a later call on the same intent
 * does not repeat them.
 */
package com.alrarel.app.utilities;

import android.content.Intent;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.activities.BaseAlraRelActionBarActivity;
import com.alrarel.app.activities.HomeActivity;
import com.alrarel.app.activities.SplashActivity;
import com.alrarel.app.utilities.tabs.TabsData;
import com.alrarel.client.model.CalendarizedOfferDatum;

import java.util.List;

public class ExtrasHelper {
    private BaseAlraRelActionBarActivity activity;
    private AlraRelApplication alraRelApplication;

    public ExtrasHelper(AlraRelApplication alraRelApplication){
        this.alraRelApplication = alraRelApplication;
    }

    public void setUp(BaseAlraRelActionBarActivity activity){
        this.activity = activity;
    }

    /**
     * Checks run in a fixed order; tab changes happen only when the activity is a HomeActivity, so
     * other activities just save preferences and see the message.
     */
    public void handleExtras() {
        if (activity == null || activity.isFinishing() || activity.getIntent() == null) {
            return;
        }
        Intent intent = activity.getIntent();

        // The flag is removed before the message is shown so it appears once per intent.
        if (intent.getBooleanExtra("autoSmsConfirmed", false)) {
            intent.removeExtra("autoSmsConfirmed");
            alraRelApplication
                .getToastHelper()
                .showMessage(activity, R.string.sms_auto_confirm_success);
        }

        // Login details are saved only when non-blank and are not removed, so they are written
        // again on each call.
        String loginCredential = intent.getStringExtra("loginCredential");
        if (!Strings.isBlank(loginCredential)) {
            SharedPreferenceManager.updateSharedPreferences(
                "com.alrarel.app.member_last_login_credential",
                loginCredential
            );
        }

        String phoneNumberSansCountryCode = intent.getStringExtra("login_phone_number_sans_country_code");
        if (!Strings.isBlank(phoneNumberSansCountryCode)) {

            SharedPreferenceManager.updateSharedPreferences(
                "com.alrarel.app.last_login_phone_number_after_country_code",
                phoneNumberSansCountryCode
            );
        }

        String phoneNumberCountryCode = intent.getStringExtra("login_phone_number_country_code");
        if (!Strings.isBlank(phoneNumberCountryCode)) {

            SharedPreferenceManager.updateSharedPreferences(
                "com.alrarel.app.last_login_phone_number_country_code",
                phoneNumberCountryCode
            );
        }

        // 0 is both the default and "no change", so the first tab cannot be selected this way; the
        // change also requires the activity to be ready for a dialog.
        int fragmentIndex = intent.getIntExtra("fragmentIndex", 0);
        if (
            fragmentIndex != 0 && activity instanceof HomeActivity && activity.isValidForDialog()
        ) {
            alraRelApplication.getTabsManager().setCurrentPage(fragmentIndex);
        }

        String offerId = intent.getStringExtra("offer_id");

        // An offer id moves the home screen to the in-progress tab; the id is removed afterwards
        // so the switch happens once.
        if (!Strings.isBlank(offerId) && activity instanceof HomeActivity) {
            alraRelApplication.getTabsManager().setCurrentPage(TabsData.CALENDARIZED_IN_PROGRESS.getPosition());
            // The launch extras are removed before the install check, so they are used once
            // whether or not the app is installed.
            if (intent.getBooleanExtra("open_app", false)) {
                String androidPackageId = intent.getStringExtra("android_package_id");
                intent.removeExtra("open_app");
                intent.removeExtra("android_package_id");
                if (alraRelApplication.isAppInstalled(androidPackageId)) {
                    alraRelApplication
                        .getAppUsageManager()
                        .launchActivityForPackageId(
                            alraRelApplication.getApplicationContext(),
                            androidPackageId
                        );
                }
            }
            intent.removeExtra("offer_id");
        }

        // Only records that the in-progress tab could have been shown; it neither changes the page
        // nor removes this extra.
        if (intent.getBooleanExtra("show_in_progress_if_has_actions", false)) {
            List<CalendarizedOfferDatum> data = alraRelApplication.getOfferDataSource().getItemsUnlockedInLastDay();
            boolean unlockedItem = false;
            String unlockedOfferId = "";
            for (CalendarizedOfferDatum datum : data) {
                // Picks the first incomplete offer unlocked in the last day whose id lacks the
                // "eio" prefix; its id goes into the count.
                if (!datum.isComplete() && !datum.getOfferId().startsWith("eio")) {
                    unlockedItem = true;
                    unlockedOfferId = datum.getOfferId();
                    break;
                }
            }

            if (unlockedItem) {
                alraRelApplication.getAlraRelClient().count(
                    alraRelApplication.getAlraRelClient().getSessionId(),
                    alraRelApplication.getString(R.string.k1_drop_to_calendar_in_progress),
                    1,
                    alraRelApplication.getString(R.string.k2_would_have_resumed_to_in_prog), unlockedOfferId);
            }
        }
    }

    /**
     * Removes one extra from the activity's intent, so it is not acted on again.
     */
    public void clearExtra(String key) {
        if (activity != null && activity.getIntent() != null) {
            activity.getIntent().removeExtra(key);
        }
    }

    /**
     * Reads the "finish" extra and, when it is true, starts the splash screen and finishes this
     * activity; nothing happens if the activity is missing or already finishing.
     */
    public void handleFinishExtra() {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // Restart from the splash screen when the intent asks to finish.
        boolean toFinish = activity
            .getIntent()
            .getBooleanExtra("finish", false);
        if (toFinish) {
            activity.startActivity(new Intent(activity, SplashActivity.class));
            activity.finish();
        }
    }
}
