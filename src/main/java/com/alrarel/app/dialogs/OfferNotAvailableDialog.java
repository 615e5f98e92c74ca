/*
 * Tells the user an offer is not available, showing the offer's logo from the "offer_logo_url"
 * argument or a bundled default icon, and counts a view event with the "offer_id" argument each
 * time the dialog is shown. The activity field is set in onAttach and refilled in onResume if
 * still null. It gates the show and button handlers, which return early when the fragment is
 * detached or the activity is finishing.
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

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.utilities.Strings;
import com.alrarel.client.Client;
import com.squareup.picasso.Picasso;

public class OfferNotAvailableDialog extends BaseAlraRelDialogFragment {

	public static final String TAG = OfferNotAvailableDialog.class.getSimpleName();

	Activity activity;
	AlraRelApplication alraRelApplication;
	SharedPreferences sharedPreferences;
	Client alraRelClient;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlraRelApplication.logToCrashlytics("onCreateDialog: " + TAG);
		super.onCreate(savedInstanceState);

        alraRelApplication = (AlraRelApplication) getActivity().getApplication();
        sharedPreferences = alraRelApplication.getSharedPreferences();
        alraRelClient = alraRelApplication.getAlraRelClient();

		final LayoutInflater inflater = getActivity().getLayoutInflater();

		// Inflate the layout.
		View layout = inflater.inflate(R.layout.dialog_offer_not_available, null);

		final ImageView offerLogo = (ImageView) layout.findViewById(R.id.offer_logo);

		// Captured for onShow, which reads the logo URL and offer id keys from it when the dialog
		// appears.
		final Bundle extras = getArguments();

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder
				.setView(layout)
				.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						if (!isAdded()) {return;}

						if (activity == null || activity.isFinishing()) {
							return;
						}

						// Unlike dismiss, cancel also runs any cancel listener before the dialog
						// closes.
						dialog.cancel();
					}
				});

		final Dialog dialog = builder.create();

		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				if (!isAdded()) {return;}

                if (activity == null || activity.isFinishing()) {
                    return;
                }

                // A blank URL uses the bundled icon; otherwise Picasso shows the placeholder until
                // the image loads, and fit scales the image to the ImageView's bounds.
                if (!Strings.isBlank(extras.getString("offer_logo_url"))) {
                    Picasso.with(alraRelApplication)
                            .load(extras.getString("offer_logo_url"))
                            .placeholder(R.drawable.placeholder_logo)
                            .fit()
                            .into(offerLogo);
                } else {
                    offerLogo.setImageResource(R.drawable.default_app_icon);
                }
        		alraRelClient.count(alraRelApplication.getString(R.string.k2_offer_not_available_dialog_view), extras.getString("offer_id"));
			}
		});

		return dialog;
	}

  @SuppressWarnings("deprecation")
  @Override
  public void onAttach(Activity activity) {
      AlraRelApplication.logToCrashlytics("onAttach: " + TAG);
      super.onAttach(activity);

      this.activity = activity;
  }

	@SuppressWarnings("deprecation")
	@Override
	public void onResume() {
		AlraRelApplication.logToCrashlytics("onResume: " + TAG);
		super.onResume();
		// Only fills the field when onAttach left it null, so an activity set there is kept.
		if (activity == null) {
			activity = getActivity();
		}
    }
}
