/*
 * Builds the dialog that introduces free messaging. Its text comes from the per-user compensation
 * amount and message count in shared preferences and from an experiment variant. Showing the
 * dialog records that it was seen and logs a count event. The start button claims the compensation
 * and closes the dialog.
 */
package com.alrarel.app.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.constants.SharedPreferenceKeys;
import com.alrarel.app.utilities.messenger.MessagingCompensationHelper;

public class FreeMessagingDialog extends BaseAlraRelDialogFragment {
	public static final String TAG = FreeMessagingDialog.class.getSimpleName();

	AlraRelApplication mApplication;
	private AlertDialog alertDialog;
	private View layoutView;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlraRelApplication.logToCrashlytics("onCreateDialog: " + TAG);

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());

		layoutView = getActivity().getLayoutInflater().inflate(
				R.layout.dialog_free_messaging, null);

		// Title text for this dialog
		TextView title = (TextView) layoutView.findViewById(R.id.free_messaging_text);
		TextView subtitle = (TextView) layoutView.findViewById(R.id.free_messaging_subtext);

		mApplication = ((AlraRelApplication)getActivity().getApplication());

		// The stored float is scaled by 100 and truncated to an int, so 0.25 becomes 25. An unset
		// value gives 0, as does an unset message count.
		int amount = (int) (100*mApplication.getSharedPreferences()
				.getFloat(mApplication.personalizedPrefKey(SharedPreferenceKeys.FREE_MESSAGING_COMEPENSATION_AMOUNT), 0.f));
		int numMessages = mApplication.getSharedPreferences()
				.getInt(mApplication.personalizedPrefKey(SharedPreferenceKeys.FREE_MESSAGING_NUMBER_OF_MESSAGES_PER_COMPENSATION), 0);

		Integer variant = mApplication.getExperimentManager()
				.getExperimentVariant(R.string.messaging_compensation_v2_wording);

		// The variant 0 texts are set first as defaults and the switch below only overrides them,
		// so any variant other than 1, 2 or 3 keeps these.
		title.setText(R.string.free_messaging_dialog_text_v0);
		subtitle.setText(mApplication.getString(R.string.free_messaging_dialog_subtext_v0, numMessages, amount));

		// Variants 1 and 2 change only the title and keep the default subtitle. Variant 3 changes
		// both and passes the amount before the message count.
		switch(variant) {
			case 1:
				title.setText(R.string.free_messaging_dialog_text_v1);
				break;
			case 2:
				title.setText(R.string.free_messaging_dialog_text_v2);
				break;
			case 3:
				title.setText(mApplication.getString(R.string.free_messaging_dialog_text_v3, amount, numMessages));
				subtitle.setText(R.string.free_messaging_dialog_subtext_v3);
				break;
		}

		dialogBuilder.setView(layoutView)
				.setPositiveButton(R.string.start_now, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// alertDialog is assigned below before the dialog can be shown, so it is
						// set by the time this click runs.
						new MessagingCompensationHelper(mApplication).claimCompensation();
						alertDialog.dismiss();
					}
				});

		alertDialog = dialogBuilder.create();

		alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override public void onShow(DialogInterface dialog) {
				// commit writes the seen flag synchronously each time the dialog is shown, before
				// the view count is sent.
				mApplication.getSharedPreferences().edit()
						.putBoolean(mApplication.personalizedPrefKey(SharedPreferenceKeys.FREE_MESSAGING_DIALOG_SEEN), true)
						.commit();
				mApplication.getAlraRelClient().count(
						mApplication.getString(R.string.k2_messaging),
						mApplication.getString(R.string.k3_free_messaging),
						mApplication.getString(R.string.k4_intro_dialog_shown)
				);
			}
		});

		return alertDialog;
	}
}
