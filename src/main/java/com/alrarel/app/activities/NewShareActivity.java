/*
 * Runs the invite and referral screen. After ButterKnife binds the views, they are handed to the
 * application's shared NewShareHelper, which handles the contact search box and sending invites.
 * Each resume attaches the helper's listener and starts a referral view event, which pause stops.
 * A menu item opens the helper's share sheet, and the copy handlers put the member's referral code
 * or link on the clipboard.
 */
package com.alrarel.app.activities;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.BindView;

import com.alrarel.app.R;
import com.alrarel.app.constants.SharedPreferenceKeys;
import com.alrarel.app.customviews.contactselector.ContactListView;
import com.alrarel.app.utilities.NewShareHelper;
import com.alrarel.app.utilities.ShareManager;
import com.alrarel.app.utilities.localytics.LocalyticsManager;

public class NewShareActivity extends BaseAlraRelActionBarActivity {

    private static final String TAG = "NewShareActivity";

    /**
     * These views are injected by ButterKnife.bind in onActivityCreate and are null before that
     * call.
     */
    @BindView(R.id.contact_search_box) ContactListView contactSearchBox;
    @BindView(R.id.share_send_invites) TextView sendInvites;
    @BindView(R.id.share_activity_detail_description) TextView shareDetailDescription;
    @BindView(R.id.reactivation_referral_description) TextView reactivationReferralDescription;
    private ShareManager shareManager;

    private NewShareHelper newShareHelper;

    private LocalyticsManager localyticsManager;

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);
        setContentView(R.layout.activity_new_share);

        ButterKnife.bind(this);

        newShareHelper = mApplication.getNewShareHelper();
        // setUp must run after binding, because it receives the bound views.
        newShareHelper.setUp(this, contactSearchBox, sendInvites, shareDetailDescription,
                reactivationReferralDescription);

        localyticsManager = mApplication.getLocalyticsManager();
        shareManager = mApplication.getShareManager();

    }

    @Override
    protected void onActivityResume() {
        super.onActivityResume();
        newShareHelper.attachListener();
        // The referral amount in USD comes from shared preferences and defaults to 0 when it has
        // never been stored.
        localyticsManager.startReferralViewEvent(mSharedPreferences.getFloat(SharedPreferenceKeys.NAR_AMOUNT_USD, 0F));
    }

    @Override
    protected void onActivityPause() {
        super.onActivityPause();
        // Stopping here pairs with the start in onActivityResume, giving one view event per
        // foreground period.
        localyticsManager.stopReferralViewEvent();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.share, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_share_share:
                newShareHelper.showShareBottomSheet();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void onSendInvitesClick(View v) {
        newShareHelper.sendInvites();
    }


    /**
     * On devices below Honeycomb, both copy handlers do nothing and show no toast.
     */
    public void copyCode(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            copyCodeToClipboard(view);
        }
    }

    public void copyLink(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            copyLinkToClipboard(view);
        }
    }

    private void copyCodeToClipboard(View view) {
        copyToClipboard("ref_code", shareManager.getMemberCode());
    }

    private void copyLinkToClipboard(View view) {
        copyToClipboard("ref_link", shareManager.getMemberLink());
    }

    /**
     * The lint check is suppressed because ClipboardManager from android.content and ClipData need
     * Honeycomb, and both public callers check the SDK version first.
     */
    @SuppressLint("NewApi")
    private void copyToClipboard(String name, String text) {
        ClipboardManager clipboard;
        clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip label is either "ref_code" or "ref_link", and the confirmation toast is shown
        // after the clip is set.
        ClipData clip = ClipData.newPlainText(name, text);
        clipboard.setPrimaryClip(clip);
        mApplication.getToastHelper().showMessage(this, R.string.copied_to_clipboard);
    }

}
