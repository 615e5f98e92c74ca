/*
 * Runs the contact list screen. On create it binds the search box and progress bar and hands them
 * to the ContactListHelper from the application, and that helper then handles menu actions,
 * contact pulls and new contacts. Each resume registers the no-internet manager and a
 * contacts-updated listener keyed by TAG, re-attaches the list, sets the missing-permission
 * prompt, and may pull contacts once per intent. Each pause removes both registrations. Update
 * callbacks from the messenger manager or the event bus re-attach the list and hide loading on the
 * UI thread.
 */
package com.alrarel.app.activities.layermessenger;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import butterknife.ButterKnife;
import butterknife.BindView;

import com.alrarel.app.R;
import com.alrarel.app.activities.BaseAlraRelActionBarActivity;
import com.alrarel.app.constants.OttoEvents;
import com.alrarel.app.constants.SharedPreferenceKeys;
import com.alrarel.app.customviews.contactselector.ContactListView;
import com.alrarel.app.dialogs.permissions.ContactsExplanationDialog;
import com.alrarel.app.utilities.NoInternetNotificationManager;
import com.alrarel.app.utilities.messenger.ContactListHelper;
import com.alrarel.app.utilities.messenger.LayerMessengerManager;
import com.alrarel.app.utilities.permissions.PermissionCallback;
import com.alrarel.app.utilities.permissions.PermissionsHelper;
import com.squareup.otto.Subscribe;

import java.util.Map;

public class ContactListActivity extends BaseAlraRelActionBarActivity implements LayerMessengerManager.ContactsUpdatedListener {
    private static final String TAG = ContactListActivity.class.getSimpleName();


    @BindView(R.id.contact_search_box) ContactListView contactSearchBox;
    @BindView(R.id.progress_bar) ProgressBar progressBar;
    /**
     * onActivityResult handles only results that carry this code, so results from other requests
     * are ignored.
     */
    public static final int CONTACT_ADD_REQUEST_CODE = 100;

    private ContactListHelper contactListHelper;
    private NoInternetNotificationManager noInternetNotificationManager;

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);

        setContentView(R.layout.activity_contact_list);
        ButterKnife.bind(this);
        contactListHelper = mApplication.getContactListHelper();
        contactListHelper.setUp(this, contactSearchBox, progressBar);

        noInternetNotificationManager = mApplication.getNoInternetNotificationManager();
    }

    //gives dialog to set permission if not set already
    private void checkContactPermissions()
    {
        // When READ_CONTACTS is already granted, nothing is shown and the prompt is left as
        // onActivityResume set it.
        if (!PermissionsHelper.hasPermission(ContactListActivity.this, Manifest.permission.READ_CONTACTS))
        {
            PermissionCallback permissionCallback = new PermissionCallback() {
                @Override
                public void onPermissionsResult(Map<String, Boolean> permissionResults) {
                    // A granted result hides the missing-permission prompt and a denied one shows
                    // it, so the prompt follows whatever the user answered.
                    Boolean permissionGranted = permissionResults.get(Manifest.permission.READ_CONTACTS);
                    if (permissionGranted){
                        contactSearchBox.setMissingPermissionsPrompt(View.GONE);
                    }
                    else
                    {
                        contactSearchBox.setMissingPermissionsPrompt(View.VISIBLE);
                    }
                }
            };
            // The explanation dialog and the permission request get the same callback, so the
            // prompt updates the same way whichever path reports the outcome.
            ContactsExplanationDialog dialog = new ContactsExplanationDialog();
            dialog.setActivity(ContactListActivity.this);
            dialog.setCallback(permissionCallback);
            PermissionsHelper.acquirePermission(ContactListActivity.this, new String[]{Manifest.permission.READ_CONTACTS}, dialog, permissionCallback);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.contact_list_menu, menu);
        return true;
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
        // The first child of the content frame is the root of the inflated layout, and the
        // no-internet manager is registered against that view.
        ViewGroup layout = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        noInternetNotificationManager.registerActivity(this, layout);
        mApplication.getLayerMessengerManager().registerContactsUpdatedListener(TAG, this);
        // The list is re-attached on every resume with false as its flag, while the group
        // messaging picker passes true.
        contactListHelper.attachListener(false);

        if(PermissionsHelper.hasPermission(this, Manifest.permission.READ_CONTACTS)){
            contactSearchBox.setMissingPermissionsPrompt(View.GONE);

            if(mApplication.getExperimentManager().isFeatureFlagEnabled(R.string.contact_list_pull_ff)
                    && getIntent().getBooleanExtra("should_pull_contacts",false)) {
                // Removing the extra before pulling means the pull happens once per intent,
                // because later resumes read the default false.
                getIntent().removeExtra("should_pull_contacts");
                contactListHelper.pullContacts();
            }
        }
        else{
            contactSearchBox.setMissingPermissionsPrompt(View.VISIBLE);
        }

        // The flag is written before the permission flow starts, so the automatic request appears
        // only on the first resume ever, even if the user dismisses it. After that, only the
        // prompt set above remains.
        if (!mApplication.getSharedPreferences().getBoolean(SharedPreferenceKeys.HAS_SEEN_CONTACT_LIST_PERMISSION, false)){
            mApplication.getSharedPreferences().edit().putBoolean(SharedPreferenceKeys.HAS_SEEN_CONTACT_LIST_PERMISSION, true).apply();
            checkContactPermissions();
        }
    }

    @Override
    public void onActivityPause() {
        // This undoes the registrations from onActivityResume: the no-internet manager here, and
        // the contacts listener by the same TAG below.
        noInternetNotificationManager.unregisterActivity();
        super.onActivityPause();
        mApplication.getLayerMessengerManager().unregisterContactsUpdatedListener(TAG);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
       return contactListHelper.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        if(requestCode==CONTACT_ADD_REQUEST_CODE){
            if(resultCode == Activity.RESULT_OK){
                // The bus registration happens only when a contact was actually returned, so
                // newContactSaved can receive the save event. That handler unregisters again after
                // one event.
                mApplication.getBus().register(this);
                Uri contactData = data.getData();

                contactListHelper.handleNewContact(contactData);
            }
        }
    }

    @Subscribe
    public void newContactSaved(OttoEvents.NewContactSaved newContactSavedEvent) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                contactListHelper.attachListener(false);
                contactListHelper.setLoadingStateVisible(false);
                // This pairs with the registration in onActivityResult, so each successful add
                // listens for exactly one save event.
                mApplication.getBus().unregister(ContactListActivity.this);
            }
        });
    }

    @Override
    public void onContactsUpdated() {
        // The list and progress bar are views, so the refresh is posted to the UI thread whatever
        // thread the manager calls from.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                contactListHelper.attachListener(false);
                contactListHelper.setLoadingStateVisible(false);
            }
        });
    }
}
