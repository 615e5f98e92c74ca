/*
 * Asks the user to review the app in the store. The positive button opens the market listing for
 * the production package id and stores a personalized has-reviewed flag, and both buttons count
 * their choice with the prompt source. The source arrives through newInstance's arguments and is
 * read in onCreateDialog. showDialog records the show time on the review prompt helper and reports
 * an app state derived from the source, and onStart passes the dialog to that helper.
 */
package com.alrarel.app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.utilities.ReviewPromptHelper;
import com.alrarel.app.utilities.SharedPreferenceManager;
import com.alrarel.app.utilities.Strings;
import com.alrarel.client.Client;

import java.util.Locale;

public class ReviewPromptDialog extends BaseAlraRelDialogFragment {

	public static String TAG = ReviewPromptDialog.class.getSimpleName();

  String promptSource;

	AlraRelApplication alraRelApplication;
	Client alraRelClient;

  /**
   * Storing the source in the fragment arguments makes it available when onCreateDialog runs,
   * including after the framework recreates the fragment.
   */
  public static ReviewPromptDialog newInstance(String promptSource){
    ReviewPromptDialog fragment = new ReviewPromptDialog();
    Bundle args = new Bundle();
    args.putString("prompt_source", promptSource);
    fragment.setArguments(args);
    return fragment;
  }

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlraRelApplication.logToCrashlytics("onCreateDialog: " + TAG);

    promptSource = getArguments().getString("prompt_source");
    alraRelApplication = (AlraRelApplication) getActivity().getApplication();
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    LayoutInflater inflater = getActivity().getLayoutInflater();
    alraRelClient = alraRelApplication.getAlraRelClient();

    // Resolved once here so the click listeners capture final strings.
    final String packageId = getString(R.string.production_package_id);
    final String k2 = getString(R.string.k2_review_prompt);
    final String k3Positive = getString(R.string.k3_prompt_positive);
    final String k3Negative = getString(R.string.k3_prompt_negative);

    View layout = inflater.inflate(R.layout.dialog_review_prompt, null);

    builder.setTitle(R.string.dialog_review_prompt_header)
      .setIcon(R.drawable.ic_playstore)
      .setView(layout)
      .setPositiveButton(R.string.dialog_review_prompt_positive_button, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int id) {
          alraRelClient.count(k2, k3Positive, promptSource);

          try {
            // startActivity throws when no app handles market URIs; the catch logs it, and the
            // has-reviewed flag is written only after a successful start.
            getActivity().startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + packageId)));

            alraRelApplication.getSharedPreferences().edit().putBoolean(SharedPreferenceManager.personalizedPrefKey("com.alrarel.app.has_reviewed_app"), true).apply();
          }
          catch (Exception e) {
            AlraRelApplication.logToCrashlytics(TAG + ": could not open store listing: " + e);
          }

          dialog.dismiss();
        }
      })
      .setNegativeButton(R.string.dialog_review_prompt_negative_button, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int id) {
          // The negative button relies on AlertDialog's own dismissal after its click listener
          // runs.
          alraRelClient.count(k2, k3Negative, promptSource);
        }
      });

	return builder.create();
	}

	@Override
	public void onStart() {
		super.onStart();
		// onCreateDialog runs before onStart, so alraRelApplication is set by now.
		alraRelApplication.getReviewPromptHelper().handleDialogOnStart(this);
	}

	public String getPromptSource(){
		return promptSource;
	}
	@Override
	public void showDialog(boolean modal, boolean useTransaction, Activity activity, String promptSource){
		super.showDialog(modal, useTransaction, activity, promptSource);
		// alraRelApplication is set only in onCreateDialog, which may not have run yet when
		// showDialog is called, so the activity's application is used instead.
		AlraRelApplication application = alraRelApplication;
		if (alraRelApplication == null)
			application = (AlraRelApplication) activity.getApplication();
		ReviewPromptHelper reviewPromptHelper = application.getReviewPromptHelper();
		// Without a helper, nothing is recorded beyond the base showDialog.
		if (reviewPromptHelper != null){
			reviewPromptHelper.updateLastShown();
			ReviewPromptHelper.AppState promptState = ReviewPromptHelper.AppState.DEFAULT;
			try{
				// This reads the field, not the promptSource parameter. A null field becomes empty
				// and falls back to DEFAULT. Locale.ENGLISH keeps case mapping independent of the
				// device locale, for example "abc" becomes "ABC" even on a Turkish device. The
				// uppercased value goes to the parameter; the field keeps its value.
				promptSource = Strings.nullToEmpty(getPromptSource()).toUpperCase(Locale.ENGLISH);
				promptState = ReviewPromptHelper.AppState.valueOf(promptSource);
			} catch (IllegalArgumentException e){
				// If the source is not a known app state, the default app state is used
			}
			// Reached whether or not the source matched, so the helper always gets a state,
			// DEFAULT at worst.
			reviewPromptHelper.onPostDialogShow(promptState);
		}
	}
}
