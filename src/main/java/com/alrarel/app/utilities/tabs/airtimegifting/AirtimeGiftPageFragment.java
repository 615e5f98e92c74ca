/*
 * Shows the airtime gifting tab page: the layout is inflated and its views bound on creation, then
 * on each resume all bound views are handed to the application's AirtimeGiftingHelper, which runs
 * the screen from then on. onAttachActivity must run before onResumeFragment, because resume uses
 * the application and helper that it stores. From resume until onPause the fragment is registered
 * on the application's Otto bus, so contact-cache updates reach the helper. Selecting the page
 * asks for contacts permission.
 */
package com.alrarel.app.utilities.tabs.airtimegifting;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.activities.BaseAlraRelActionBarActivity;
import com.alrarel.app.constants.OttoEvents;
import com.ralvonix.ewallet.sdk.view.KeyValueSpinner;
import com.alrarel.app.customviews.contactselector.ContactSelectorView;
import com.alrarel.app.utilities.airtimegifting.AirtimeGiftingHelper;
import com.alrarel.app.utilities.permissions.PermissionsHelper;
import com.alrarel.app.utilities.tabs.BasePageFragment;
import com.alrarel.app.utilities.tabs.FragmentPageSelectedActions;
import com.alrarel.app.utilities.tabs.FragmentResumeActions;
import com.squareup.otto.Subscribe;

public class AirtimeGiftPageFragment extends BasePageFragment implements FragmentPageSelectedActions, FragmentResumeActions {

    public static final String TAG = "AirtimeGiftFragment";

    /**
     * Set in onAttachActivity and null until then; the helper is taken from the application rather
     * than created here.
     */
    BaseAlraRelActionBarActivity activity;
    AirtimeGiftingHelper airtimeGiftingHelper;
    AlraRelApplication alraRelApplication;

    /**
     * Filled by the generated binding when onCreateFragmentView calls ButterKnife.bind, and null
     * before that, so onResumeFragment must come after view creation.
     */
    @BindView(R.id.airtime_gifting_progress_bar) View progressBar;
    @BindView(R.id.airtime_gifting_content_container) View contentContainer;
    @BindView(R.id.phone_number) EditText phoneNumber;
    @BindView(R.id.gift_denomination_spinner) KeyValueSpinner<CharSequence> giftDenominationSpinner;
    @BindView(R.id.airtime_gifting_button) Button airtimeGiftingButton;

    @BindView(R.id.airtime_gifting_response_container) View responseContainer;
    @BindView(R.id.airtime_gifting_response_image) ImageView responseImage;
    @BindView(R.id.airtime_gifting_response_title) TextView responseTitle;
    @BindView(R.id.airtime_gifting_response_message) TextView responseText;

    @BindView(R.id.airtime_gifting_message_container) View messageContainer;
    @BindView(R.id.airtime_gifting_message_text) TextView messageText;

    @BindView(R.id.contact_selector) ContactSelectorView contactSelectorView;
    @BindView(R.id.contact_candidates_wrapper) LinearLayout contactCandidatesWrapper;
    @BindView(R.id.airtime_gifting_response_retry) TextView tryAgainText;
    @BindView(R.id.airtime_send_message) EditText sendComment;
    @BindView(R.id.non_alrarel_member_text) TextView nonMemberText;


    @Override
    public void onAttachActivity(Activity activity) {
        // The cast assumes the host is a BaseAlraRelActionBarActivity. Any other host throws
        // ClassCastException here.
        this.activity = (BaseAlraRelActionBarActivity) activity;
        this.alraRelApplication = (AlraRelApplication) activity.getApplication();
        airtimeGiftingHelper = alraRelApplication.getAirtimeGiftingHelper();
    }

    @Override
    public View onCreateFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_airtime_gift, container, false);
        ButterKnife.bind(this,fragmentView);
        return fragmentView;
    }

    @Override
    public void onResumeFragment() {
        // Undone in onPause, so bus events reach this fragment only while it is resumed.
        alraRelApplication.getBus().register(this);

        // The views are handed over again on each resume, so the helper works with the views bound
        // to the current layout; the last argument is passed as null.
        airtimeGiftingHelper.setupViews(activity,
            contentContainer,
            progressBar,
            phoneNumber,
            giftDenominationSpinner,
            airtimeGiftingButton,
            responseContainer,
            responseImage,
            responseTitle,
            responseText,
            messageContainer,
            messageText,
            contactSelectorView,
            contactCandidatesWrapper,
            tryAgainText,
            sendComment,
            nonMemberText,
            null
        );
    }

    @Override
    public void postResumeFragmentTask() {
        // Runs after the resume work; when the cache changes, the bus event handled by
        // contactsUpdated tells the helper.
        airtimeGiftingHelper.cacheContacts();
    }

    @Override
    public void onPause(){
        super.onPause();
        // Otto throws IllegalArgumentException when unregistering an object that is not
        // registered, so each pause needs a matching onResumeFragment before it.
        alraRelApplication.getBus().unregister(this);
    }

    /**
     * Otto calls this for every ContactsUpdatedEvent posted while the fragment is registered; the
     * event's contents are not used.
     */
    @Subscribe
    public void contactsUpdated(final OttoEvents.ContactsUpdatedEvent event){
        airtimeGiftingHelper.onContactsCacheUpdated();
    }

    @Override
    public void onPageSelected() {
        // Runs every time the page is selected, not once per fragment.
        PermissionsHelper.requestContactsPermission(activity);
    }
}
