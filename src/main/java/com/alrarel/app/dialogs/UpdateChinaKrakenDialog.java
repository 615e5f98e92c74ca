/*
 * Prompts the user to download an updated app build through UpdateChinaKrakenHelper and logs which
 * button was chosen. onAttach must run first, because it sets the activity, application and client
 * fields that onCreateDialog and the click handlers use. The update button counts the positive
 * choice, starts the download and closes the dialog. The other button only counts the negative
 * choice.
 */
package com.alrarel.app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.utilities.UpdateChinaKrakenHelper;
import com.alrarel.client.Client;

/**
 * Dialog screen prompting the user to download an
 * updated apk in China.
 */
public class UpdateChinaKrakenDialog extends BaseAlraRelDialogFragment {
    public static String TAG = UpdateChinaKrakenDialog.class.getSimpleName();

    FragmentActivity activity;
    Client mAlraRelClient;
    AlraRelApplication mAlraRelApplication;
    UpdateChinaKrakenHelper updateChinaKrakenNudgeHelper;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlraRelApplication.logToCrashlytics("onCreateDialog: " + TAG);

        // activity, mAlraRelClient and mAlraRelApplication are set in onAttach, which runs before
        // onCreateDialog.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();

        // Fetched here and kept in a field for the update button's handler.
        updateChinaKrakenNudgeHelper = mAlraRelApplication.getUpdateChinaKrakenHelper();

        // retrieve layout from dialog_update_china_kraken.xml
        View layoutView = inflater.inflate(R.layout.dialog_update_china_kraken, null);

        // Resolved now into final locals so the click handlers can use them without calling
        // getString later.
        final String k2ChinaUpdateNudge = getString(R.string.k2_china_update_nudge);
        final String k3Positive = getString(R.string.k3_prompt_positive);
        final String k3Negative = getString(R.string.k3_prompt_negative);
        final String k2DownloadFailed = getString(R.string.k2_china_update_download_failed);

        // Set text content for the dialog screen
        ((TextView) layoutView.findViewById(R.id.china_unlock_description_detailed)).
                setText(R.string.update_china_kraken);

        dialogBuilder
                .setTitle(R.string.update_title)
                .setView(layoutView)
                .setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The positive count is sent before the download starts, so it is logged
                        // even when the download fails.
                        mAlraRelClient.count(k2ChinaUpdateNudge, k3Positive);

                        try {
                            updateChinaKrakenNudgeHelper.initiateUpdateDownload();
                        } catch (Exception e) {
                            mAlraRelClient.count(k2DownloadFailed);
                        }

                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.dialog_review_prompt_negative_button, new DialogInterface.OnClickListener()   {
                    public void onClick(DialogInterface dialog, int id) {
                        // There is no dismiss call here; AlertDialog closes itself after a button
                        // click.
                        mAlraRelClient.count(k2ChinaUpdateNudge, k3Negative);
                    }
                });

        return dialogBuilder.create();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must be a FragmentActivity, or this cast throws ClassCastException.
        this.activity = (FragmentActivity) activity;
        mAlraRelApplication = (AlraRelApplication) activity.getApplication();
        mAlraRelClient = mAlraRelApplication.getAlraRelClient();
    }
}
