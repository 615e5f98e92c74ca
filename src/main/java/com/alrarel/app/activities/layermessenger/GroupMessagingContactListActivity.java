/*
 * Contact picker for group messaging. It uses the same ContactListHelper as ContactListActivity,
 * but with a MessengerContactListView and the list attached with true. Unlike that screen, it
 * clears the contacts UI helper once on create and sets up the list helper on every resume. It
 * also starts the contacts permission request on every resume while the permission is missing. It
 * stays on the event bus from resume to pause, for new-contact and contact-cache events.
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
import com.alrarel.app.customviews.contactselector.MessengerContactListView;
import com.alrarel.app.utilities.NoInternetNotificationManager;
import com.alrarel.app.utilities.messenger.ContactListHelper;
import com.alrarel.app.utilities.messenger.LayerMessengerManager;
import com.alrarel.app.utilities.permissions.PermissionCallback;
import com.alrarel.app.utilities.permissions.PermissionsHelper;
import com.squareup.otto.Subscribe;

import java.util.Map;

@SuppressWarnings("unused") public class GroupMessagingContactListActivity extends BaseAlraRelActionBarActivity
        implements LayerMessengerManager.ContactsUpdatedListener {
    private static final String TAG = GroupMessagingContactListActivity.class.getSimpleName();

    /**
     * This uses the same value, 100, as ContactListActivity.CONTACT_ADD_REQUEST_CODE.
     */
    public static final int CONTACT_ADD_REQUEST_CODE = 100;

    @BindView(R.id.messenger_contact_list) MessengerContactListView messengerContactListView;
    @BindView(R.id.progress_bar_messaging_contacts) ProgressBar progressBar;

    private NoInternetNotificationManager noInternetNotificationManager;
    private ContactListHelper contactListHelper;


    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);

        setContentView(R.layout.activity_messaging_contact_list);
        ButterKnife.bind(this);

        // This runs once per activity creation, not on each resume.
        mApplication.getContactsUIHelper().clear();

        noInternetNotificationManager = mApplication.getNoInternetNotificationManager();
    }

    //gives dialog to set permission if not set already
    private void checkContactPermissions(){
        if (!PermissionsHelper.hasPermission(this, Manifest.permission.READ_CONTACTS))
        {
            PermissionCallback permissionCallback = new PermissionCallback() {
                @Override
                public void onPermissionsResult(Map<String, Boolean> permissionResults) {
                    Boolean permissionGranted = permissionResults.get(Manifest.permission.READ_CONTACTS);
                    if (permissionGranted){
                        messengerContactListView.setMissingPermissionsPrompt(View.GONE);
                    }
                    else
                    {
                        messengerContactListView.setMissingPermissionsPrompt(View.VISIBLE);
                    }
                }
            };
            // Unlike ContactListActivity, no explanation dialog is passed; the request goes
            // through PermissionsHelper with only the callback.
            PermissionsHelper.acquirePermission(this, new String[]{Manifest.permission.READ_CONTACTS}, permissionCallback);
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
        ViewGroup layout = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        noInternetNotificationManager.registerActivity(this, layout);
        mApplication.getLayerMessengerManager().registerContactsUpdatedListener(TAG, this);

        // Bus events reach newContactSaved and onContactCacheUpdated only between this call and
        // the matching unregister in onActivityPause.
        mApplication.getBus().register(this);

        if(getSupportActionBar() != null) {
            // Zero elevation removes the action bar shadow. The null check covers screens without
            // a support action bar.
            getSupportActionBar().setElevation(0.0F);
        }

        // The helper is fetched and set up on every resume, so it is re-pointed at this screen's
        // list view and progress bar each time the screen returns.
        contactListHelper = mApplication.getContactListHelper();
        contactListHelper.setUp(this, messengerContactListView, progressBar);

        // There is no seen-flag here, so a missing permission is requested again on each resume.
        checkContactPermissions();
        contactListHelper.attachListener(true);

        // There is no else branch, so only the permission callback ever makes the prompt visible
        // on this screen.
        if(PermissionsHelper.hasPermission(this, Manifest.permission.READ_CONTACTS)){
            messengerContactListView.setMissingPermissionsPrompt(View.GONE);

            if(mApplication.getExperimentManager().isFeatureFlagEnabled(R.string.contact_list_pull_ff)
                    && getIntent().getBooleanExtra("should_pull_contacts",false)) {
                // Clearing the extra limits the pull to the first resume after this intent was
                // delivered.
                getIntent().removeExtra("should_pull_contacts");
                contactListHelper.pullContacts();
            }

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return contactListHelper.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        if(requestCode==CONTACT_ADD_REQUEST_CODE){
            if(resultCode == Activity.RESULT_OK){
                Uri contactData = data.getData();

                contactListHelper.handleNewContact(contactData);
            }
        }
    }

    @Override
    public void onActivityPause() {
        noInternetNotificationManager.unregisterActivity();
        super.onActivityPause();

        // This mirrors the registrations in onActivityResume, so no events or contact updates
        // arrive while paused.
        mApplication.getBus().unregister(this);
        mApplication.getLayerMessengerManager().unregisterContactsUpdatedListener(TAG);
    }

    @Override
    public void onContactsUpdated() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each refresh re-attaches with true, the same flag used on resume.
                contactListHelper.attachListener(true);
                contactListHelper.setLoadingStateVisible(false);
            }
        });
    }

    @Subscribe
    public void newContactSaved(OttoEvents.NewContactSaved newContactSavedEvent) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                contactListHelper.attachListener(true);
                contactListHelper.setLoadingStateVisible(false);
            }
        });
    }

    @Subscribe
    public void onContactCacheUpdated(OttoEvents.ContactCacheUpdated contactCacheUpdatedEvent){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // If the activity is already finishing, the re-attach is skipped so a closing
                // screen is not refreshed.
                if (!GroupMessagingContactListActivity.this.isFinishing()) {
                    GroupMessagingContactListActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            contactListHelper.attachListener(true);
                        }
                    });
                }
            }
        });
    }
}
