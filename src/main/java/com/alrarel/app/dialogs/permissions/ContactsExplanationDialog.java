/*
 * Shows an explanation before the contacts read permission is requested. Once the dialog is shown,
 * the OK button's handler is replaced, so a tap requests READ_CONTACTS through PermissionsHelper
 * with the stored callback and then dismisses the dialog itself.
 */
package com.alrarel.app.dialogs.permissions;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.activities.BaseAlraRelActionBarActivity;
import com.alrarel.app.dialogs.BaseAlraRelDialogFragment;
import com.alrarel.app.utilities.permissions.PermissionCallback;
import com.alrarel.app.utilities.permissions.PermissionsHelper;

/**
 * setCallback must be called before OK is tapped. It is not kept in the fragment's saved state.
 * OK asks for the permission from the activity that hosts the dialog.
 */
public class ContactsExplanationDialog extends BaseAlraRelDialogFragment {
    public static final String TAG = ContactsExplanationDialog.class.getSimpleName();

    private BaseAlraRelActionBarActivity activity;
    private PermissionCallback callback;
    private AlertDialog alertDialog;
    private View layoutView;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlraRelApplication.logToCrashlytics("onCreateDialog: " + TAG);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        layoutView = getActivity().getLayoutInflater().inflate(R.layout.dialog_contacts_explanation, null);

        // A null listener here only creates the button. Its real handler is attached in onShow,
        // because getButton returns the button only after the dialog is shown.
        dialogBuilder
                .setView(layoutView)
                .setTitle(R.string.contacts_permission_title)
                .setPositiveButton(R.string.ok, null);

        alertDialog = dialogBuilder.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The host activity must be a BaseAlraRelActionBarActivity or this cast
                        // throws. A callback that is still null at this point is passed on as
                        // null.
                        PermissionsHelper.acquirePermission((BaseAlraRelActionBarActivity) getActivity(),
                                new String[]{Manifest.permission.READ_CONTACTS},
                                true, null, callback);
                        // Dismissing is done here because the replaced listener no longer triggers
                        // the dialog's automatic dismiss.
                        alertDialog.dismiss();
                    }
                });
            }
        });

        return alertDialog;
    }

    public void setActivity(BaseAlraRelActionBarActivity activity) { this.activity = activity; }

    public void setCallback(PermissionCallback callback) { this.callback = callback; }
}
