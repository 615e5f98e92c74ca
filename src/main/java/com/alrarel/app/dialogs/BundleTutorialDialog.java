/*
 * Builds a cancelable dialog that explains an offer bundle. Its title and its bullet-pointed body
 * are both formatted from the "earn_text" argument, and the "num_apps" argument picks the body
 * wording. onCreateDialog inflates a left-aligned body layout, turns each newline-separated line
 * of the chosen string into a bullet, and adds an OK button that only dismisses the dialog. Each
 * time the dialog starts, onStart clears the stored uninstalled-offers preference.
 */
package com.alrarel.app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.BulletSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.constants.SharedPreferenceKeys;

public class BundleTutorialDialog extends BaseAlraRelDialogFragment {
    public static String TAG = BundleTutorialDialog.class.getSimpleName();

    Activity activity;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlraRelApplication.logToCrashlytics("onCreateDialog: " + TAG);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        Bundle arguments = getArguments();

        String earnText = arguments.getString("earn_text");
        int num_apps = arguments.getInt("num_apps");

        LayoutInflater inflater = getActivity().getLayoutInflater();

        View layoutView = inflater.inflate(R.layout.dialog_simple_body_left_aligned, null);
        TextView body = (TextView) layoutView.findViewById(R.id.dialog_body);
        SpannableString text;
        // Any count above one takes the plural string, formatted with both the count and the earn
        // text; a count of one, zero or below takes the singular string, which takes only the earn
        // text.
        if (num_apps > 1) {
            String rawText = getString(R.string.bundle_tutorial_dialog_plural, num_apps, earnText);
            String splits[] = rawText.split("\n");
            text= new SpannableString(rawText);
            int i = 0;
            for (String split : splits) {
                // Each span runs from the start of a line through the character after it, which is
                // the newline that split removed. i then moves past that newline, so for a first
                // line of 10 characters the span covers 0 to 11 and the second line starts at 11.
                text.setSpan(new BulletSpan(16), i, i + split.length() + 1, 0);
                i += split.length() + 1;
            }
        } else {
            String rawText = getString(R.string.bundle_tutorial_dialog_singular, earnText);
            String splits[] = rawText.split("\n");
            text= new SpannableString(rawText);
            int i = 0;
            for (String split : splits) {
                text.setSpan(new BulletSpan(16), i, i + split.length() + 1, 0);
                i += split.length() + 1;
            }
        }
        body.setText(text);
        builder.setView(layoutView)
                .setCancelable(true)
                .setTitle(getString(R.string.bundle_offer_tutorial_headline, earnText))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if(dialog != null){
                            dialog.dismiss();
                        }
                    }
                });

        final Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onStart() {
        super.onStart();
        AlraRelApplication alraRelApplication = (AlraRelApplication) getContext().getApplicationContext();
        SharedPreferences sharedPreferences = alraRelApplication.getSharedPreferences();
        // The key is removed on every start of the fragment, not only the first, and apply saves
        // the change without blocking the UI thread.
        sharedPreferences.edit().remove(SharedPreferenceKeys.OFFER_BUNDLE_OFFERS_UNINSTALLED).apply();
    }
}
