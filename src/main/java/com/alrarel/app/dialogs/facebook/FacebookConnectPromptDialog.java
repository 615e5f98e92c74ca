/*
 * Builds a dialog that asks the member to connect a Facebook account, with a login button, an
 * opt-out checkbox and a cancel button. newInstance stores the prompt source in the arguments.
 * onCreateDialog first fills the shared application, helper and client fields, then reads the
 * source back, wires the button through the helper, and picks the title and text from the helper's
 * current incentive. Login results reach this fragment's onActivityResult, which hands them to the
 * same helper, so onCreateDialog must have run first to set that field.
 */
package com.alrarel.app.dialogs.facebook;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.facebook.login.widget.LoginButton;
import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.dialogs.BaseAlraRelDialogFragment;
import com.alrarel.app.utilities.facebook.FacebookHelper;
import com.alrarel.client.Client;

public class FacebookConnectPromptDialog extends BaseAlraRelDialogFragment {

    public static String TAG = FacebookConnectPromptDialog.class.getSimpleName();

    AlraRelApplication alraRelApplication;
    FacebookHelper facebookHelper;
    Client client;
    FacebookHelper.ConnectPromptSource source;

    /**
     * Fills each field only while it is null, taking it from the hosting activity's application.
     * It therefore needs an attached activity, and repeated calls keep the first objects.
     */
    private void initCommonProps() {
        if (alraRelApplication == null) {
            alraRelApplication = (AlraRelApplication) getActivity().getApplication();
        }

        if (facebookHelper == null) {
            facebookHelper = alraRelApplication.getFacebookHelper();
        }

        if (client == null) {
            client = alraRelApplication.getAlraRelClient();
        }
    }


    public static FacebookConnectPromptDialog newInstance(FacebookHelper.ConnectPromptSource source) {
        FacebookConnectPromptDialog f = new FacebookConnectPromptDialog();
        Bundle args = new Bundle();
        // The enum is stored in its string form because onCreateDialog reads it back through
        // ConnectPromptSource.get.
        args.putString("source", source.toString());
        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        initCommonProps();

        // If the arguments lack the key, the source falls back to PROFILE.
        source = FacebookHelper.ConnectPromptSource.get(getArguments().getString("source",
                FacebookHelper.ConnectPromptSource.PROFILE.toString()));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final View layoutView = getActivity().getLayoutInflater().inflate(R.layout.dialog_fb_connect_prompt, null);

        LoginButton connectButton = (LoginButton) layoutView.findViewById(R.id.connect_button);

        // Binding the button to this fragment makes the login flow return its result to this
        // fragment's onActivityResult below.
        connectButton.setFragment(this);
        
        TextView descriptionText = (TextView) layoutView.findViewById(R.id.fb_connect_description);
        final CheckBox blockPrompt = (CheckBox) layoutView.findViewById(R.id.block_fb_connect_prompt_checkbox);
        blockPrompt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only checking the box blocks the prompt; unchecking it afterwards does not undo
                // the block.
                if(blockPrompt.isChecked()) {
                    facebookHelper.setBlockIncentivePrompt();
                }
            }
        });

        facebookHelper.setUpConnectButton(connectButton, source);

        int titleId = R.string.facebook_connect_title;
        String description = alraRelApplication.getString(R.string.facebook_connect_description);

        FacebookHelper.FacebookConnectIncentive incentive = facebookHelper.getCurrentIncentive();
        // With a valid incentive the title becomes the bonus title and the text names the amount.
        // A source not listed in the switch keeps the plain description.
        if(incentive.isValid()) {
            titleId = R.string.earn_a_bonus;

            String incentiveDisplay = incentive.getIncentiveAmountDisplay();

            switch(incentive.getSource()) {
                case OFFER_START:
                    description = alraRelApplication.getString(R.string.fb_connect_bonus_offer_start, incentiveDisplay);
                    break;
                case TOP_UP_START:
                    description = alraRelApplication.getString(R.string.fb_connect_bonus_topup_start, incentiveDisplay);
                    break;
                case AIRTIME_GIFT_SENT:
                    description = alraRelApplication.getString(R.string.fb_connect_bonus_gift_start, incentiveDisplay);
                    break;
                case REFERRAL_SENT:
                    description = alraRelApplication.getString(R.string.fb_connect_bonus_referral_start, incentiveDisplay);
                    break;
            }
        }

        descriptionText.setText(description);

        builder.setTitle(titleId)
                .setView(layoutView)
                .setNegativeButton(R.string.facebook_share_dialog_cancel_text,new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancel only records a count event; the AlertDialog then dismisses itself
                        // as it does for any negative button.
                        client.count(getString(R.string.k2_fb_connect),
                                getString(R.string.k4_negative_click));
                    }
                });

        facebookHelper.clearActivePromptLocation();

        return builder.create();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        facebookHelper.onActivityResult(requestCode, resultCode, data);
    }
}
