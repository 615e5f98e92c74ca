/*
 * Shows a notice that lists the offer titles given in the "offer_titles" argument, one per line,
 * under a fixed description. The builder and the dialog are both marked not cancelable, and
 * outside taps do not close it; the OK button dismisses it.
 */
package com.alrarel.app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;

import java.util.ArrayList;

public class CpeUninstallDialog extends BaseAlraRelDialogFragment {

    public static String TAG = CpeUninstallDialog.class.getSimpleName();
    Activity activity;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlraRelApplication.logToCrashlytics("onCreateDialog: " + TAG);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_cpe_uninstall, null);

        // The arguments must carry this list, because the loop below iterates it directly.
        ArrayList<String> offerTitles = getArguments().getStringArrayList("offer_titles");
        String uninstallDescription = getString(R.string.cpe_uninstall_dialog_description_multiple);
        TextView descriptionText = (TextView) view.findViewById(R.id.uninstall_description);
        descriptionText.setText(uninstallDescription);

        // Each title gets a trailing newline. For example, ["A", "B"] gives "A\nB\n", and an empty
        // list leaves the text empty.
        String titleList = "";
        for (String title : offerTitles) {
            titleList += title + "\n";
        }
        TextView titleListText = (TextView) view.findViewById(R.id.title_list);
        titleListText.setText(titleList);

        builder.setTitle(R.string.Sorry)
               .setView(view)
               .setCancelable(false)
               .setPositiveButton(R.string.OK_I_Understand,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                });
        Dialog dialog = builder.create();
        // Set on the created dialog because the builder has no option for outside touches.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }
}
