/*
 * Shows a notice dialog built from the shutdown layout and title, with one OK button that reports
 * an event through the client and then dismisses the dialog.
 */
package com.alrarel.app.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.client.Client;

public class ShuttingDownDialog extends BaseAlraRelDialogFragment {
    public static String TAG = ShuttingDownDialog.class.getSimpleName();
    AlraRelApplication mAlraRelApplication;
    Client mAlraRelClient;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlraRelApplication.logToCrashlytics("onCreateDialog: " + TAG);
        mAlraRelApplication = (AlraRelApplication) getActivity().getApplication();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Get the layout inflater
        final LayoutInflater inflater = getActivity().getLayoutInflater();
        // The final local shadows the field of the same name; both point to the application's
        // client, and the button listener uses the local.
        final Client mAlraRelClient = this.mAlraRelClient = mAlraRelApplication.getAlraRelClient();

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        final View dialogView = inflater.inflate(R.layout.dialog_alrarel_shtdown, null);

        // Both strings are resolved once here and captured by the listener, so the click handler
        // does not call getString.
        final String k2_shutdown_dialog = getString(R.string.k2_shutdown_dialog);
        final String k3_ok = getString(R.string.k3_ok);

        builder.setTitle(R.string.alrarel_shutdown_title)
                .setView(dialogView)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The count call runs before the dismiss, so the event is recorded even
                        // though the dialog then closes.
                        mAlraRelClient.count(k2_shutdown_dialog, k3_ok);

                        dialog.dismiss();
                    }
                });
        return builder.create();
    }
}
