package com.alrarel.app.dialogs.referearn;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.constants.SharedPreferenceKeys;
import com.alrarel.app.dialogs.BaseAlraRelDialogFragment;
import com.alrarel.app.utilities.SharedPreferenceManager;
import com.alrarel.app.utilities.tabs.TabsData;
import com.alrarel.client.Client;

/**
 * Subclasses supply only the layout. Both views looked up here must exist in it, or setText or
 * setOnClickListener is called on null.
 */
public abstract class ReferEarnDialogParent extends BaseAlraRelDialogFragment {
    public static String TAG = ReferEarnDialogParent.class.getSimpleName();

    /**
     * Handles the work of button clicking and linking them to layouts
     *
     */

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        //Getting Activity and Application Context
        final Activity activity = getActivity();
        final AlraRelApplication alraRelApplication = (AlraRelApplication) getContext().getApplicationContext();
        final SharedPreferences sharedPreferences = alraRelApplication.getSharedPreferences();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflate and set the layout for the dialog
        View layoutView = inflater.inflate(getLayout(), null);
        final TextView offerReferralRatioView = (TextView) layoutView.findViewById(R.id.offer_refer_ratio_view);
        // Shows the personalized refill value, or 3 when that key has never been stored.
        offerReferralRatioView.setText(activity.getString(R.string.offer_referral_ratio_string, sharedPreferences.getInt(SharedPreferenceManager.personalizedPrefKey(SharedPreferenceKeys.REFER_EARN_REFERRAL_REFILL),3)));
        final Button earnMoreReferralsButton = (Button) layoutView.findViewById(R.id.earn_more_referrals_button);

        //If Back is pressed on the dialog, then it will return to the app
        builder.setView(layoutView)
                .setCancelable(true);

        // Create dialog box
        final Dialog dialog = builder.create();
        // Back and taps outside both close the dialog without counting a click.
        dialog.setCanceledOnTouchOutside(true);
        //If the button is clicked, then will open the new apps tab
        earnMoreReferralsButton.setOnClickListener(new View.OnClickListener() {
            // Set after create() because the listener captures dialog in order to dismiss it.
            @Override
            public void onClick(View v) {
                // Log the click and switch to the new apps tab
                Resources resources = alraRelApplication.getResources();
                Client client = alraRelApplication.getAlraRelClient();
                client.count(
                        client.getSessionId(),
                        resources.getString(R.string.k1_worker_referrals),
                        1,
                        resources.getString(R.string.k2_worker_referral_user_a),
                        resources.getString(R.string.k3_worker_referral_dialog),
                        resources.getString(R.string.k4_worker_referral_view_offers_clicked));
                // The tab is switched before dismiss, so the new apps tab is already current when
                // the dialog closes.
                alraRelApplication.getTabsManager().setCurrentPage(TabsData.NEW_APPS.getPosition());

                // Close the dialog
                dialog.dismiss();
            }
        });
        return dialog;

    }
    /**
     * Inflated on every onCreateDialog call.
     */
    protected abstract int getLayout();
}
