/*
 * Builds a dialog that asks the user to keep the apps of an offer bundle installed, listing up to
 * three of them with a title and a logo. onCreateDialog formats the description from the
 * "num_apps" and "earn_text" arguments. It then fills one fixed row for each entry of the
 * "offer_titles" list, using the entry at the same index of the "logos" list, and hides the rows
 * past the list's end. Only the dialog's button can close it. As in the tutorial dialog, onStart
 * clears the stored uninstalled-offers preference each time the fragment starts.
 */
package com.alrarel.app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.constants.SharedPreferenceKeys;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class BundleUninstallDialog extends BaseAlraRelDialogFragment {
    public static String TAG = BundleUninstallDialog.class.getSimpleName();

    Activity activity;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlraRelApplication.logToCrashlytics("onCreateDialog: " + TAG);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View layoutView = inflater.inflate(R.layout.dialog_bundle_uninstall, null);

        Bundle arguments = getArguments();
        int num_apps = arguments.getInt("num_apps");
        String earnText = arguments.getString("earn_text");
        TextView description = (TextView) layoutView.findViewById(R.id.uninstall_description);

        // Only a count of exactly one takes the singular wording; zero and larger counts use the
        // plural string, formatted with the count and the earn text.
        if (num_apps == 1) {
            description.setText(getString(R.string.please_keep_the_app, earnText));
        } else {
            description.setText(getString(R.string.please_keep_all_apps, num_apps, earnText));
        }

        // The loop below reads both lists by the same index, so the logo list needs at least as
        // many entries as the title list or get(i) throws.
        ArrayList<String> offerTitles = arguments.getStringArrayList("offer_titles");
        ArrayList<String> offerLogos = arguments.getStringArrayList("logos");
        assert offerTitles != null;
        assert offerLogos != null;

        TextView titleView;
        ImageView logoView;
        LinearLayout ll;
        int i;

        // Only indices 0 to 2 have rows of their own in this switch.
        for (i = 0; i < offerTitles.size(); i++) {
            switch (i) {
                case 0:
                    titleView = (TextView) layoutView.findViewById(R.id.title_view_one);
                    logoView = (ImageView) layoutView.findViewById(R.id.logo_view_one);
                    ll = (LinearLayout) layoutView.findViewById(R.id.uninstalled_view_one);
                    break;
                case 1:
                    titleView = (TextView) layoutView.findViewById(R.id.title_view_two);
                    logoView = (ImageView) layoutView.findViewById(R.id.logo_view_two);
                    ll = (LinearLayout) layoutView.findViewById(R.id.uninstalled_view_two);
                    break;
                case 2:
                    titleView = (TextView) layoutView.findViewById(R.id.title_view_three);
                    logoView = (ImageView) layoutView.findViewById(R.id.logo_view_three);
                    ll = (LinearLayout) layoutView.findViewById(R.id.uninstalled_view_three);
                    break;
                // A fourth or later title has no row, so it is written into row one and replaces
                // the first title and logo. Each time this happens, both list sizes are reported
                // through the offer bundle helper with the flag "true".
                default:
                    titleView = (TextView) layoutView.findViewById(R.id.title_view_one);
                    logoView = (ImageView) layoutView.findViewById(R.id.logo_view_one);
                    ll = (LinearLayout) layoutView.findViewById(R.id.uninstalled_view_one);
                    AlraRelApplication app = (AlraRelApplication) getContext().getApplicationContext();
                    app.getOfferBundleHelper().count(
                            getString(R.string.k2_bundle_dialog_uninstall_error),
                            Integer.toString(offerTitles.size()),
                            Integer.toString(offerLogos.size()),
                            "true",
                            null
                    );
                    break;
            }
            titleView.setText(offerTitles.get(i));
            // Picasso shows the placeholder drawable in the row's image view until the logo for
            // this entry has loaded.
            Picasso.with(getContext())
                    .load(offerLogos.get(i))
                    .placeholder(R.drawable.placeholder_logo)
                    .into(logoView);
            ll.setVisibility(View.VISIBLE);
        }

        // In case of dialog with 1 / 2 uninstall offers, remove the empty view(s)
        if (offerTitles.size() < 3) {
            // With two titles only row three is hidden (i = 2); with one title, rows two and
            // three; with an empty list, all three rows, leaving only the description.
            for (i = offerTitles.size(); i < 3; i++) {
                switch (i) {
                    case 0:
                        ll = (LinearLayout) layoutView.findViewById(R.id.uninstalled_view_one);
                        break;
                    case 1:
                        ll = (LinearLayout) layoutView.findViewById(R.id.uninstalled_view_two);
                        break;
                    case 2:
                        ll = (LinearLayout) layoutView.findViewById(R.id.uninstalled_view_three);
                        break;
                    default:
                        ll = (LinearLayout) layoutView.findViewById(R.id.uninstalled_view_one);
                        AlraRelApplication app = (AlraRelApplication) getContext().getApplicationContext();
                        app.getOfferBundleHelper().count(
                                getString(R.string.k2_bundle_dialog_uninstall_error),
                                Integer.toString(offerTitles.size()),
                                Integer.toString(offerLogos.size()),
                                "false",
                                null
                        );
                        break;
                }
                // GONE rather than INVISIBLE, so hidden rows take no space in the dialog.
                ll.setVisibility(View.GONE);
            }
        }

        // Cancelable false, together with no cancel on touch outside, means back presses and
        // outside taps leave the dialog open; the button is the only way to close it.
        builder.setView(layoutView)
                .setCancelable(false)
                .setPositiveButton(R.string.OK_I_Understand, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });

        final Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);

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
        // Runs on every start of the fragment, so the preference is cleared again each time the
        // dialog comes back on screen.
        sharedPreferences.edit().remove(SharedPreferenceKeys.OFFER_BUNDLE_OFFERS_UNINSTALLED).apply();
    }
}
