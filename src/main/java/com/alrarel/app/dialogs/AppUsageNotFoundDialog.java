/*
 * Shows a plain titled dialog with a fixed layout and no buttons, built with AlertDialog.Builder
 * on top of the base dialog fragment.
 */
package com.alrarel.app.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;

public class AppUsageNotFoundDialog extends BaseAlraRelDialogFragment {
    public static final String TAG = AppUsageNotFoundDialog.class.getSimpleName();
    AlraRelApplication mApplication;
    private AlertDialog alertDialog;
    private View layoutView;


    /**
     * This override does not call super.onCreateDialog, so the base class does not register itself
     * as this dialog's show listener and its shown flag is not set by onShow.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlraRelApplication.logToCrashlytics("onCreateDialog: " + TAG);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = this.getActivity().getLayoutInflater();
        layoutView = inflater.inflate(R.layout.dialog_app_usage_not_found, null);

        mApplication = (AlraRelApplication) this.getActivity().getApplication();

        // Set the layout for the dialog
        dialogBuilder
                .setView(layoutView)
                .setTitle(R.string.app_usage_not_found_title);

        alertDialog = dialogBuilder.create();

        return alertDialog;
    }
}
