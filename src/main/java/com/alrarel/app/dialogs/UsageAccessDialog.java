/*
 * Shows a dialog asking for usage access and hands its single button press to the application's
 * UsageAccessHelper. The title is a welcome right after registration and a required-setting notice
 * otherwise. onAttach fetches the helper before the dialog is built, so the listener is set by the
 * time the button can be tapped.
 */
package com.alrarel.app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.utilities.UsageAccessHelper;

public class UsageAccessDialog extends BaseAlraRelDialogFragment {
    public static String TAG = UsageAccessDialog.class.getSimpleName();
    AlraRelApplication alraRelApplication;

    /**
     * Set in onAttach from the application; the button callback uses it without a null check.
     */
    UsageAccessDialogListener usageAccessDialogListener;

    public interface UsageAccessDialogListener {
        public void onAppUsageSettingsClick(DialogInterface dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlraRelApplication.logToCrashlytics("onCreateDialog: " + TAG);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View layoutView = inflater.inflate(R.layout.dialog_usage_access, null);

        // Bundle.getBoolean returns false when the key is absent, so a missing flag gives the
        // setting_required title.
        boolean justRegistered = getArguments().getBoolean(UsageAccessHelper.JUST_REGISTERED_INTENT_KEY);
        int titleResId = justRegistered ? R.string.welcome_to_alrarel : R.string.setting_required;

        builder.setView(layoutView)
                .setTitle(titleResId)
                .setPositiveButton(R.string.app_usage_perm_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                       // The listener receives the dialog, so whether it is dismissed is left to
                       // the helper.
                       usageAccessDialogListener.onAppUsageSettingsClick(dialog);
                    }
                });

        return builder.create();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        alraRelApplication  = (AlraRelApplication)activity.getApplication();
        usageAccessDialogListener = alraRelApplication.getUsageAccessHelper();
    }
}
