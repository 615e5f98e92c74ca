/*
 * Runs the invite screen: contact selection, sending invites by SMS or email, and a grid of share
 * apps. setUp binds the description views and fetches the share manager. attachListener registers
 * this object with the contact list and creates an empty selection. Both must run before contacts
 * are selected or sendInvites is called. Selecting a contact toggles it in a map keyed by lookup
 * key and enables or fades the send button. sendInvites splits the selection into phone numbers
 * for one SMS intent and addresses for one email intent. showShareBottomSheet lists share apps and
 * launches the one picked with referral text and analytics counts.
 */
package com.alrarel.app.utilities;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cocosw.bottomsheet.BottomSheet;
import com.google.common.base.Strings;
import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.activities.NewShareActivity;
import com.alrarel.app.constants.SharedPreferenceKeys;
import com.alrarel.app.customviews.contactselector.ContactListView;
import com.alrarel.app.customviews.contactselector.ContactSelectorAdapter;
import com.alrarel.app.customviews.contactselector.ContactSelectorEditText;
import com.alrarel.app.model.Contact;
import com.alrarel.app.utilities.facebook.FacebookHelper;
import com.alrarel.app.utilities.localytics.LocalyticsManager;
import com.alrarel.client.Client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewShareHelper extends BaseHelper implements ContactSelectorAdapter.ContactSelectListener,
        ContactSelectorEditText.ImeBackListener {

    private NewShareActivity activity;
    private ShareManager shareManager;
    private ContactListView contactListView;
    /**
     * Keyed by contact lookup key, so a second select of the same contact removes it. The map is
     * null until attachListener creates it.
     */
    private Map<String, Contact> selectedContacts;
    private LocalyticsManager localyticsManager;
    private TextView sendInvites;
    private SharedPreferences sharedPreferences;
    private Client alraRelClient;

    public NewShareHelper(AlraRelApplication alraRelApplication) {
        super(alraRelApplication);
        this.localyticsManager = alraRelApplication.getLocalyticsManager();
        this.sharedPreferences = alraRelApplication.getSharedPreferences();
        this.alraRelClient = alraRelApplication.getAlraRelClient();
    }

    public void setUp(NewShareActivity activity, ContactListView contactListView,
                      TextView sendInvites, TextView shareDetailDescription, TextView reactivationReferralDescription) {
        this.activity = activity;
        this.contactListView = contactListView;
        this.sendInvites = sendInvites;
        // The share manager is fetched here, not in the constructor, so showShareBottomSheet and
        // getShareText need setUp to have run first.
        shareManager = alraRelApplication.getShareManager();
        shareDetailDescription.setText(shareManager.getNewShareActivityDescription());
        String reactivationReferralTxt = shareManager.getReactivationReferralText();
        // Hidden first so the view never keeps stale text. It is shown only when
        // Strings.isNullOrEmpty returns false for the reactivation text.
        reactivationReferralDescription.setVisibility(View.GONE);
        if (!Strings.isNullOrEmpty(reactivationReferralTxt)) {
            reactivationReferralDescription.setText(reactivationReferralTxt);
            reactivationReferralDescription.setVisibility(View.VISIBLE);
        }
    }

    public void attachListener() {
        contactListView.attachListener(this, true, true, true, false,
                alraRelApplication);
        // A new map on each call drops any earlier selection. The send button is then disabled and
        // faded to match the empty selection.
        selectedContacts = new HashMap<String, Contact>();
        sendInvites.setClickable(false);
        sendInvites.setTextColor(activity.getResources().getColor(R.color.white_more_faded));
        // Removes the action bar shadow under the screen's header, only on Lollipop (API 21) and
        // later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if(activity != null && activity.getSupportActionBar() != null) {
                activity.getSupportActionBar().setElevation(0.0F);
            }
        }
    }

    public void showShareBottomSheet() {
        // Counts the tap before the sheet is built, so it is recorded even if no app is then
        // chosen.
        alraRelClient.count(getString(R.string.k2_new_share), getString(R.string.k3_share_icon_tapped));

        BottomSheet.Builder builder = new BottomSheet.Builder(activity).grid();

        final PackageManager pm = activity.getPackageManager();
        final List<ResolveInfo> sharingApps = shareManager.getShareActivities();


        // Each sheet item id is its index in sharingApps, which lets the click listener's which
        // argument index back into the same list.
        for(int i = 0; i < sharingApps.size(); i++) {
            builder.sheet(i, sharingApps.get(i).loadIcon(pm),
                    sharingApps.get(i).loadLabel(pm));
        }

        // Read once when the sheet is built and defaults to 0.0 if never stored. The listener
        // reports it as text, e.g. "0.0".
        final Float narAmountUsd = sharedPreferences.getFloat(SharedPreferenceKeys.NAR_AMOUNT_USD, 0.0f);

        builder.listener(new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                alraRelApplication.getFacebookHelper().loadIncentiveData(FacebookHelper.ConnectPromptSource.REFERRAL_SENT);

                String error = null;
                // This local shadows the activity field, which is why the field is reached below
                // through NewShareHelper.this.activity.
                ActivityInfo activity = sharingApps.get(which).activityInfo;

                String packageName = activity.packageName;
                ComponentName name = new ComponentName(packageName, activity.name);


                Intent sendIntent = shareManager.getShareIntent();
                sendIntent.setComponent(name);
                // The traffic code depends on the chosen app's package and tags the referral event
                // with its source.
                String trafficCode = shareManager.getShareSourceTrafficCode(packageName);

                sendIntent.putExtra(Intent.EXTRA_TEXT, getShareText(packageName));
                ArrayList<String> appsRequiringSubject = shareManager.getAppsRequiringSubject();
                // indexOf returns -1 when absent, so only listed packages get the subject extra.
                if (appsRequiringSubject.indexOf(packageName) > -1) {
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_text_subject));
                }

                sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

                // The referral counts, Localytics event and Fabric share event run only if
                // startActivity returns without throwing. Otherwise the exception's simple name is
                // kept in error.
                try {
                    NewShareHelper.this.activity.startActivity(sendIntent);
                    alraRelClient.count(getString(R.string.k2_referral), getString(R.string.k3_referrer),
                            getString(R.string.k4_from_new_share_screen), getString(R.string.k5_initiate_share),
                            narAmountUsd.toString());
                    alraRelClient.count(sharedPreferences.getString(SharedPreferenceKeys.AUTH_TOKEN_KEY, ""),
                            getString(R.string.k1_referral), 1, getString(R.string.k2_referrer_initiate_share), "kraken",
                            getString(R.string.k4_from_new_share_screen), shareManager.getShareSourceTrafficCode(packageName),
                            narAmountUsd.toString());
                    localyticsManager.registerReferralStartEvent(trafficCode, narAmountUsd);

                    FabricService.shareEvent(shareManager.getShareSourceTrafficCode(packageName), getString(R.string.share_source_new_activity));
                } catch (ActivityNotFoundException e) {
                    error = "ActivityNotFoundException";
                } catch (SecurityException e) {
                    error = "SecurityException";
                }

                // error stays null on success, so the error count and toast happen only after one
                // of the two caught exceptions.
                if (!Strings.isNullOrEmpty(error)) {
                    Resources mResources = NewShareHelper.this.activity.getResources();
                    alraRelClient.count(mResources.getString(R.string.k2_new_share), mResources.getString(R.string.k3_error),
                            packageName, error);
                    alraRelApplication.getToastHelper().showError(NewShareHelper.this.activity);
                }

            }
        });

        builder.limit(R.integer.bs_initial_grid_row);
        builder.show();
    }

    /**
     * Builds the referral link from the package's traffic code and the stored member code (null if
     * none), then wraps it in referral text. When showReferralCode holds and the share manager's
     * member code is non-empty, " ", the manual code label and the code are appended.
     */
    private String getShareText(String packageName) {
        String memberCode = sharedPreferences.getString(SharedPreferenceKeys.MEMBER_CODE, null);
        String trafficCode = shareManager.getShareSourceTrafficCode(packageName);
        String link = shareManager.getGateWayToMarketPlace(trafficCode, memberCode, null);
        String shareText = shareManager.getReferralShareText(false, link, packageName, null, null);
        if (showReferralCode() && !shareManager.getMemberCode().isEmpty()) {
            shareText = shareText + " " +getString(R.string.manual_referral_input_code) + shareManager.getMemberCode();
        }
        return shareText;
    }

    @Override
    public void textChanged(String text) {
    }

    @Override
    public void selectContact(EditText searchContact, Contact contact, ContactSelectorAdapter.ContactViewHolder holder) {
        // Toggles the contact and its checkbox together, so the map and the visible state stay in
        // step.
        if (selectedContacts.containsKey(contact.getLookupKey())) {
            selectedContacts.remove(contact.getLookupKey());
            holder.getSelectContact().setChecked(false);
        } else {
            selectedContacts.put(contact.getLookupKey(), contact);
            holder.getSelectContact().setChecked(true);
        }

        // The send button is clickable and white only while at least one contact is selected.
        if (selectedContacts.size() > 0) {
            sendInvites.setClickable(true);
            sendInvites.setTextColor(activity.getResources().getColor(R.color.white));

        } else {
            sendInvites.setClickable(false);
            sendInvites.setTextColor(activity.getResources().getColor(R.color.white_more_faded));
        }
    }

    @Override
    public void checkContactStatus(Contact contact, ContactSelectorAdapter.ContactViewHolder holder) {
        // Called as a row is bound, so a selected contact's checkbox is ticked again after
        // scrolling.
        if (selectedContacts.containsKey(contact.getLookupKey())) {
            holder.getSelectContact().setChecked(true);
        }
    }

    @Override
    public void onImeBack(ContactSelectorEditText editText, String text) {
    }

    /**
     * A contact with a phone number goes to SMS even if it also has an email address. A contact
     * with neither is skipped.
     */
    public void sendInvites() {

        String toNumbers = "";
        List<String> toEmails = new ArrayList<>();
        // Numbers are joined with a trailing ";", e.g. "555;666;", and the last ";" is removed
        // before the SMS intent is built.
        for (Contact value : selectedContacts.values()) {
            if (!Strings.isNullOrEmpty(value.getPhoneNumber())) {
                toNumbers += value.getPhoneNumber() + ";";
            } else if (!Strings.isNullOrEmpty(value.getEmailAddress())) {
                toEmails.add(value.getEmailAddress());
            }
        }

        // The first count is selected minus emailed contacts. For example, 3 selected with 1 email
        // gives "2" and "1". Contacts with neither field fall into the first number.
        alraRelClient.count(activity.getResources().getString(R.string.k2_new_share), activity.getResources().getString(R.string.k3_send_invites),
                Integer.toString(selectedContacts.size()-toEmails.size()), Integer.toString(toEmails.size()));

        if (toEmails.size() > 0) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_text_subject));
            // Both the email and the SMS text use the messaging package id, so they share one
            // traffic code and link.
            intent.putExtra(Intent.EXTRA_TEXT, getShareText(activity.getString(R.string.package_id_messaging)));
            intent.putExtra(Intent.EXTRA_EMAIL, toEmails.toArray(new String[toEmails.size()]));
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                alraRelApplication.getToastHelper().showError(activity);
            }
        }

        if (!Strings.isNullOrEmpty(toNumbers)) {
            // Strips the trailing separator, e.g. "555;666;" becomes "555;666".
            toNumbers = toNumbers.substring(0, toNumbers.length() - 1);
            Log.d(NewShareHelper.class.getSimpleName(), toNumbers);

            Uri sendSmsTo = Uri.parse("smsto:" + toNumbers);

            Intent intent = new Intent(Intent.ACTION_SENDTO, sendSmsTo);
            intent.putExtra("sms_body", getShareText(activity.getString(R.string.package_id_messaging)));
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                alraRelApplication.getToastHelper().showError(activity);
            }
        }
    }

    /**
     * The manual referral code is shown only to Chinese members while the manual referral code
     * feature flag is on.
     */
    private boolean showReferralCode() {
        boolean featureEnabled = alraRelApplication.getExperimentManager()
                .isFeatureFlagEnabled(activity.getString(R.string.manual_referral_code_switch));
        return alraRelApplication.getLocaleManager().isChineseMember() && featureEnabled;
    }
}
