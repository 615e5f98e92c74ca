/*
 * Builds an update prompt whose message comes from the argument stored under messageKey. The
 * positive button counts a positive answer and opens the app store listing for the production
 * package, and the negative button counts a negative answer. The tracking keys and package name
 * are resolved once while the dialog is built and are captured by the button listeners.
 */
package com.alrarel.app.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.client.Client;

public class UpdateKrakenDialog extends BaseAlraRelDialogFragment {
    AlraRelApplication mAlraRelApplication;
    Client mAlraRelClient;
    public static String TAG = UpdateKrakenDialog.class.getSimpleName();
    /**
     * Argument key that callers use to pass the text shown in the dialog body.
     */
    public static String messageKey = "upgrade_message";


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlraRelApplication.logToCrashlytics("onCreateDialog: " + TAG);

        mAlraRelApplication = (AlraRelApplication)getActivity().getApplication();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        mAlraRelClient = mAlraRelApplication.getAlraRelClient();

        final View layoutView = inflater.inflate(R.layout.dialog_update_kraken, null);
        final String packageName = getString(R.string.production_package_id);
        final String k2Key = getString(R.string.k2_update_nudge);
        final String k3Positive = getString(R.string.k3_prompt_positive);
        final String k3Negative = getString(R.string.k3_prompt_negative);

        final Bundle arguments = getArguments();
        final String description = arguments.getString(messageKey);
        final TextView upgradeDesription = (TextView) layoutView.findViewById(R.id.unlock_description_detailed);

        // Skips the text when the layout has no view with this id, instead of failing.
        if (upgradeDesription != null){
           upgradeDesription.setText(description);
        }

        builder.setTitle(R.string.update_title)
                .setView(layoutView)
                .setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The count is sent before the store is opened, so the tap is recorded
                        // even when opening the store fails.
                        mAlraRelClient.count(k2Key, k3Positive);
                        // startActivity throws when no app handles the market: URI. The catch logs
                        // the error and shows a toast instead of crashing.
                        try {
                            getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                        } catch (Exception e) {
                            AlraRelApplication.logToCrashlytics("onClick: " + TAG + " could not open store: " + e);
                            Toast.makeText(getActivity(), "Could not open the store to update the app.", Toast.LENGTH_LONG).show();
                        }
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.dialog_review_prompt_negative_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Only counts the answer; the dialog closes through AlertDialog's default
                        // dismissal on a button press.
                        mAlraRelClient.count(k2Key, k3Negative);
                    }
                });
        return builder.create();
    }
}
