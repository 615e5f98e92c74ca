package com.alrarel.app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.customviews.AutoResizeTextView;
import com.alrarel.app.utilities.SharedPreferenceManager;
import com.alrarel.app.utilities.StringFormatManager;

public class PrecreditDialog extends BaseAlraRelDialogFragment {
    @BindView(R.id.currency_circle_text_precredit) AutoResizeTextView autoResizeTextView;
    public static String TAG = "PrecreditDialog";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View layoutView = inflater.inflate(R.layout.dialog_precredit_on_register, null);

        // Binding has to happen before the Runnable below runs, or autoResizeTextView is still
        // null when the text is set.
        ButterKnife.bind(this, layoutView);

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(layoutView)

                // Add action buttons
                .setPositiveButton(R.string.ok_thanks_precredit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int id) {
                        // The seen flag is written only from the positive button, so other ways of
                        // closing leave the dialog eligible to show again.
                        AlraRelApplication alraRelApplication = (AlraRelApplication) getActivity().getApplication();
                        SharedPreferences sharedPreferences = alraRelApplication.getSharedPreferences();
                        sharedPreferences.edit()
                                .putBoolean(SharedPreferenceManager.personalizedPrefKey("com.alrarel.app.precredit_on_register_dialog_seen"), true)
                                .apply();

                        dialogInterface.dismiss();
                    }
                })
                .setTitle(R.string.welcome_to_alrarel_precredit)
                .setCancelable(true);

        Dialog dialog = builder.create();
        // Outside touches do not close the dialog, but back still does because the builder is
        // cancelable. That path skips the seen flag.
        dialog.setCanceledOnTouchOutside(false);

        // set the amount precredited
        final Activity activity = getActivity();
        final AlraRelApplication alraRelApplication = (AlraRelApplication) activity.getApplication();
        final StringFormatManager stringFormatManager = new StringFormatManager(alraRelApplication);
        final SharedPreferences sharedPreferences = alraRelApplication.getSharedPreferences();
        // The 2.00 default applies only when no amount is stored. PrecreditDialogHelper wants a
        // stored value above 0 before it shows this dialog.
        final float amountToPrecredit = sharedPreferences.getFloat(SharedPreferenceManager.personalizedPrefKey("com.alrarel.app.precredit_on_register_amount_precredited"), 2.00f);
        // runOnUiThread runs the Runnable at once when called on the main thread, where
        // onCreateDialog runs, so the amount is set before the dialog returns.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                autoResizeTextView.setText(stringFormatManager.formatAmount(amountToPrecredit));
            }
        });

        return dialog;
    }
}
