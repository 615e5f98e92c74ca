/*
 * Wires the action-bar refer button to the share screen and keeps its label in step with the
 * referral bonus text. setUp either hides the button for e-wallet users or installs the click
 * handler, sets the label and registers this object with the share manager. Later
 * updatedReferralData callbacks relabel the button on the activity's UI thread.
 */
package com.alrarel.app.utilities;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.activities.BaseAlraRelActionBarActivity;
import com.alrarel.app.customviews.TooltipButton;
import com.alrarel.client.Client;

public class ReferButtonHelper implements BaseShareManager.ReferralDataUpdatedListener {

    AlraRelApplication alraRelApplication;
    TooltipButton referralButton;
    BaseAlraRelActionBarActivity activity;
    ShareManager shareManager;

    public static final String TAG = "ReferButtonHelper";

    public ReferButtonHelper(AlraRelApplication alraRelApplication) {
        this.alraRelApplication = alraRelApplication;
        shareManager = alraRelApplication.getShareManager();
    }

    /*
    * Hides the Refer/NAR button for e-Wallet users, otherwise wires it to the share screen.
    */
    public void setUp(final BaseAlraRelActionBarActivity activity, TooltipButton referralButton) {
        // In the hidden case no fields are stored and no listener is attached, so
        // updatedReferralData does nothing for that button.
        if (alraRelApplication.getEWalletHelper().isEWalletUser()) {
            referralButton.setVisibility(View.GONE);
        } else {
            referralButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent shareIntent = new Intent(activity, alraRelApplication.getShareManager().getShareActivityClass());
                    Client alraRelClient = alraRelApplication.getAlraRelClient();
                    activity.startActivity(shareIntent);
                    // The click counter is sent after the share activity has been started.
                    alraRelClient.count(alraRelApplication.getString(R.string.k2_main_referral_click));
                }
            });
            addReferText(referralButton);
            this.referralButton = referralButton;
            shareManager.attachListener(this);
            this.activity = activity;
        }
    }

    private void addReferText(Button referralButton) {
        // Falls back to the plain refer label when the share manager gives blank bonus text.
        String referText = shareManager.getNarBonusString(true);
        if (Strings.isBlank(referText)) {
            referText = alraRelApplication.getString(R.string.actionbar_refer);
        }
        referralButton.setText(referText);
    }

    @Override
    public void updatedReferralData() {
        // Skips the update until setUp has stored a button and an activity, and while the activity
        // does not report isValidForDialog. runOnUiThread keeps setText on the main thread,
        // whatever thread the callback arrives on.
        if (referralButton != null && activity != null && activity.isValidForDialog()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    addReferText(referralButton);
                }
            });
        }
    }


}
