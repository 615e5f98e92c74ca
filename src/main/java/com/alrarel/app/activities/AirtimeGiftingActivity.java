/*
 * Runs the airtime gifting screen. On create it inflates the layout, binds the views with
 * ButterKnife and takes the AirtimeGiftingHelper from the application; the helper does the
 * screen's actual work. On each resume it registers on the application's event bus and passes
 * every bound view and the launching intent to the helper's setupViews. Registration is undone in
 * onActivityPause, so contactsUpdated events, which are forwarded to the helper's
 * onContactsCacheUpdated, arrive only while the screen is resumed. postResumeTask fills the
 * helper's contact cache and asks for the contacts permission.
 */
package com.alrarel.app.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.constants.OttoEvents;
import com.ralvonix.ewallet.sdk.view.KeyValueSpinner;
import com.alrarel.app.customviews.contactselector.ContactSelectorView;
import com.alrarel.app.utilities.airtimegifting.AirtimeGiftingHelper;
import com.alrarel.app.utilities.permissions.PermissionsHelper;
import com.squareup.otto.Subscribe;

public class AirtimeGiftingActivity extends BaseAlraRelActionBarActivity implements ActivityResumeActions {

    private static final String TAG = "AirtimeGiftingActivity";
    @BindView(R.id.airtime_gifting_progress_bar) View progressBar;
    @BindView(R.id.airtime_gifting_content_container) View contentContainer;
    @BindView(R.id.airtime_gifting_message_container) View messageContainer;
    @BindView(R.id.airtime_gifting_message_text) TextView messageText;
    @BindView(R.id.phone_number) EditText phoneNumber;
    @BindView(R.id.gift_denomination_spinner) KeyValueSpinner<CharSequence> giftDenominationSpinner;
    @BindView(R.id.airtime_send_message) EditText sendComment;
    @BindView(R.id.airtime_gifting_button) Button airtimeGiftingButton;
    @BindView(R.id.airtime_gifting_response_container) View responseContainer;
    @BindView(R.id.airtime_gifting_response_image) ImageView responseImage;
    @BindView(R.id.airtime_gifting_response_title) TextView responseTitle;
    @BindView(R.id.airtime_gifting_response_message) TextView responseText;
    @BindView(R.id.airtime_gifting_response_retry) TextView tryAgainText;
    @BindView(R.id.non_alrarel_member_text) TextView nonMemberText;
    @BindView(R.id.contact_selector) ContactSelectorView contactSelectorView;
    @BindView(R.id.contact_candidates_wrapper) LinearLayout contactCandidatesWrapper;

    AirtimeGiftingHelper airtimeGiftingHelper;
    AlraRelApplication alraRelApplication;

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);
        setContentView(R.layout.activity_airtime_gifting);
        // ButterKnife.bind has to come after setContentView, because the views it looks up by id
        // exist only once the layout is inflated; setupViews later receives these fields.
        ButterKnife.bind(this);
        // The application is cast and cached here, before onActivityResume, because
        // onActivityResume and onActivityPause both use it to reach the bus.
        alraRelApplication = (AlraRelApplication) getApplication();
        airtimeGiftingHelper = alraRelApplication.getAirtimeGiftingHelper();
    }

    @Override
    protected void onActivityResume() {
        super.onActivityResume();
        // The matching unregister is in onActivityPause, so each resume/pause cycle registers and
        // unregisters this activity once.
        alraRelApplication.getBus().register(this);
        // setupViews runs on every resume, not once at creation, so the helper gets the views and
        // the current intent again each time the screen comes back to the foreground.
        airtimeGiftingHelper.setupViews(AirtimeGiftingActivity.this, contentContainer, progressBar,
                phoneNumber, giftDenominationSpinner, airtimeGiftingButton, responseContainer, responseImage,
                responseTitle, responseText, messageContainer, messageText, contactSelectorView, contactCandidatesWrapper,
                tryAgainText, sendComment, nonMemberText, getIntent());
    }

    @Override
    public void postResumeTask() {
        // The cache refresh is started before the permission request.
        airtimeGiftingHelper.cacheContacts();
        PermissionsHelper.requestContactsPermission(this);
    }

    @Override
    protected void onActivityPause() {
        super.onActivityPause();
        alraRelApplication.getBus().unregister(this);
    }

    @Subscribe
    public void contactsUpdated(OttoEvents.ContactsUpdatedEvent contactsUpdatedEvent){
        // The event's content is not read; any ContactsUpdatedEvent just tells the helper to
        // reload from its cache.
        airtimeGiftingHelper.onContactsCacheUpdated();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        // Only the home/up item is handled, by acting like Back; for every other item this returns
        // false without calling super.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            handled = true;
        }

        return handled;
    }

}
