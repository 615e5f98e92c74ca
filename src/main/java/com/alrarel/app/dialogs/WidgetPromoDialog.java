/*
 * Builds a cancelable dialog that invites the user to add a widget. Its positive button opens
 * WidgetPromoActivity in a new task, and its negative button only closes the dialog. Both buttons
 * dismiss first and then send a count under the same widget-promo key. The counts differ only in
 * their second key and carry the experiment variant read when the dialog is built. formatButtons
 * shrinks both button labels once the dialog appears, and onStart notifies the application's
 * widget promo helper each time the fragment starts.
 */
package com.alrarel.app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.activities.WidgetPromoActivity;
import com.alrarel.client.Client;

public class WidgetPromoDialog extends BaseAlraRelDialogFragment {

    static public String TAG = WidgetPromoDialog.class.getSimpleName();

    // Text size applied to both dialog buttons
    int TEXT_SIZE = 12;

    Activity activity;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){

        // Use the Builder class for convenient dialog construction
        super.onCreateDialog(savedInstanceState);
        AlraRelApplication.logToCrashlytics("onCreateDialog: " + TAG);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        //get application object
        final AlraRelApplication alraRelApplication = (AlraRelApplication)getActivity().getApplication();

        //get client object
        final Client client = alraRelApplication.getAlraRelClient();

        //inflate the layout
        View layoutView = getActivity()
                .getLayoutInflater()
                .inflate(R.layout.dialog_widget_promo, null);

        // The variant is read once here and captured by both click listeners, so each count
        // reports, as a string, the variant that was in effect when the dialog was built.
        final int variant = alraRelApplication.getExperimentManager().getExperimentVariant(R.string.widget_promo_v3);

        builder.setTitle(alraRelApplication.getString(R.string.try_widget_preview_specific))
                .setView(layoutView)
                .setCancelable(true)
                .setPositiveButton(R.string.add_it, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if(dialog != null) {
                            //dismiss the dialog
                            dialog.dismiss();

                            //count
                            client.count(
                                    client.getSessionId(), alraRelApplication.getString(R.string.k1_widget_promo_v3), 1,
                                    alraRelApplication.getString(R.string.k2_clicked_add_it), Integer.toString(variant)
                            );
                            //start the widget promo activity
                            Intent widgetActivityIntent = new Intent(alraRelApplication, WidgetPromoActivity.class);
                            // The activity is started from the application context rather than
                            // from an activity, and Android requires FLAG_ACTIVITY_NEW_TASK in
                            // that case; without it startActivity throws.
                            widgetActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // Adds a boolean extra named fromDialog, set to true, for the started
                            // activity to read.
                            widgetActivityIntent.putExtra("fromDialog", true);
                            alraRelApplication.startActivity(widgetActivityIntent);
                        }
                    }
                })
                .setNegativeButton(alraRelApplication.getString(R.string.not_interested), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if(dialog != null) {
                            //dismiss the dialog
                            dialog.dismiss();

                            //count
                            client.count(
                                    client.getSessionId(), alraRelApplication.getString(R.string.k1_widget_promo_v3), 1,
                                    alraRelApplication.getString(R.string.k2_clicked_not_interested), Integer.toString(variant)
                            );

                        }
                    }
                });

        // Create the AlertDialog object and return it
        AlertDialog alert = builder.create();
        // Touches outside the dialog are ignored, but setCancelable(true) still lets the back key
        // cancel; cancelling fires neither button listener, so no count is sent.
        alert.setCanceledOnTouchOutside(false);

        return formatButtons(alert);
    }

    /**
     * Button sizing waits for an OnShowListener because AlertDialog creates its buttons only when
     * the dialog is shown, and getButton returns null before that. The same dialog is returned so
     * onCreateDialog can return it directly.
     */
    public AlertDialog formatButtons(final AlertDialog dialog) {
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setTextSize(TEXT_SIZE);

                button = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                button.setTextSize(TEXT_SIZE);
            }
        });

        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;

    }

    /**
     * Runs on every start of the fragment, including a return from another screen, so the helper
     * can be notified more than once for a single dialog.
     */
    @Override
    public void onStart() {
        super.onStart();
        AlraRelApplication alraRelApplication = (AlraRelApplication) getActivity().getApplication();
        alraRelApplication.getWidgetPromoHelper().onDialogShown();
    }

}
