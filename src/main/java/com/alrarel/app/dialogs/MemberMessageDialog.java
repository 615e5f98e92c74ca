/*
 * Shows one text message passed in the arguments under messageKey, with a single OK button that
 * dismisses it. Each time the dialog is created, the message text is reported through the client's
 * count call.
 */
package com.alrarel.app.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.client.Client;

public class MemberMessageDialog extends BaseAlraRelDialogFragment {
    public static String TAG = MemberMessageDialog.class.getSimpleName();
    /**
     * Callers put the message text under this key. A missing key gives null, and a null text is
     * still passed to the text view and to count.
     */
    public static String messageKey = "member_message";
    AlraRelApplication mAlraRelApplication;
    Client mAlraRelClient;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlraRelApplication.logToCrashlytics("onCreateDialog: " + TAG);
        mAlraRelApplication = (AlraRelApplication) getActivity().getApplication();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_member_message, null);

        Bundle args = getArguments();
        final String messageText = args.getString(messageKey);

        TextView memberMessage = (TextView) view.findViewById(R.id.member_message_text);
        // The view is filled only if the layout has it. Otherwise the dialog shows just the
        // button.
        if (memberMessage != null) {
            memberMessage.setText(messageText);
        }


        builder.setView(view)
               .setNeutralButton(
                   mAlraRelApplication.getString(R.string.ok),
                   new DialogInterface.OnClickListener() {
                       @Override
                       public void onClick(DialogInterface dialog, int which) {
                           dialog.dismiss();
                       }
                   }
               );

        Dialog dialog = builder.create();

        mAlraRelClient = mAlraRelApplication.getAlraRelClient();
        // Runs on every call to onCreateDialog, including when the dialog is re-created, and sends
        // the raw message text as the last value.
        mAlraRelClient.count(
            getString(R.string.k2_member_message),
            getString(R.string.k3_dialog_created),
            messageText
        );

        return dialog;
    }
}
