/*
 * Asks for opt-in consent on the splash screen, showing a message, an optional bullet list and an
 * optional privacy footer taken from the "message", "bullets" and "privacy_msg" arguments.
 * onAttach must run first, since the show and click handlers use the application, client, listener
 * and SplashActivity it stores. The positive button hands the dialog to the consent helper. The
 * negative button first turns the dialog into an "are you sure" ask and, on a second press,
 * finishes the activity, and each step is counted through the client.
 */
package com.alrarel.app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.activities.SplashActivity;
import com.alrarel.app.utilities.Strings;
import com.alrarel.client.Client;
import com.alrarel.profiler.TraceRunnable;

import java.util.concurrent.TimeUnit;

public class OptInConsentDialog extends BaseAlraRelDialogFragment {

	public static String TAG = OptInConsentDialog.class.getSimpleName();

	public interface OptInConsentDialogListener {
		public void onOptInConsentClick(DialogInterface dialog, SplashActivity activity);
		public void onAppUsageSettingsClick(DialogInterface dialog, SplashActivity activity);
	}

	private AlraRelApplication alraRelApplication;
	private Client alraRelClient;
	private OptInConsentDialogListener optInConsentDialogListener;
	/**
	 * False until the first denial; it decides whether a negative press asks again or finishes the
	 * activity.
	 */
	private boolean isSecondAsk;
	/**
	 * Set by a cast in onAttach, so a host that is not a SplashActivity throws ClassCastException
	 * there.
	 */
	private SplashActivity activity;

	@BindView(R.id.message)
	TextView messageTextView;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlraRelApplication.logToCrashlytics("onCreateDialog: " + TAG);

		final Bundle arguments = getArguments();
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View layout = inflater.inflate(R.layout.dialog_consent_opt_in, null);
		String message = arguments.getString("message");
		final String[] bulletPoints = arguments.getStringArray("bullets");
        	final String privacyMessage = arguments.getString("privacy_msg");
		// Binding must come before setMessage, which writes into the bound messageTextView.
		ButterKnife.bind(this, layout);
		setMessage(message);
		builder.setView(layout)
				.setTitle(R.string.welcome_to_alrarel);

		// No click listener here; onShow replaces it with a View listener, so a press does not
		// dismiss the dialog by itself.
		builder.setPositiveButton(R.string.ok, null);

		final AlertDialog dialog = builder.create();
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {
				// Counted on every show, before the footer and bullets are filled in.
				alraRelClient.count(alraRelApplication.getString(R.string.k2_opt_in_consent),
						alraRelApplication.getString(R.string.k3_dialog_shown));
        if (!Strings.isBlank(privacyMessage)) {
            TextView messageFooter = (TextView) dialog.findViewById(R.id.message_footer);
            if (messageFooter != null) {
                messageFooter.setText(privacyMessage);
                messageFooter.setVisibility(View.VISIBLE);
            }
        }
				Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
				// A null or empty bullets array leaves the bullet container as the layout defines
				// it.
				if (bulletPoints != null && bulletPoints.length > 0) {
					LinearLayout bulletLayout = (LinearLayout) dialog.findViewById(R.id.bullets);
					if (bulletLayout != null) {

						// Bullets get ids 0, 1, 2 and so on in array order, so the third bullet
						// ends with id 2.
						int bulletCount = 0;

						Activity activity = getActivity();
						// With no activity to inflate into, the bullets are skipped and only the
						// event is counted.
						if (activity == null) {
							alraRelClient.count(alraRelApplication.getString(R.string.k2_opt_in_consent),
									alraRelApplication.getString(R.string.k3_activity_not_found));
						} else {
							for (String bullet : bulletPoints) {
								// Inflating into the container returns the container; the new bullet's text view
								// is the only one still carrying the layout id, since earlier ones were renumbered.
								LinearLayout bulletElement = (LinearLayout) View.inflate(activity, R.layout.bullet_point, bulletLayout);
								TextView bulletView = (TextView) bulletElement.findViewById(R.id.bullet_text);
								bulletView.setText(bullet);
								bulletView.setId(bulletCount++);
							}
							bulletLayout.setVisibility(View.VISIBLE);
						}
					}
				}
				positiveButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (optInConsentDialogListener != null) {
							alraRelClient.count(alraRelApplication.getString(R.string.k2_opt_in_consent),
									alraRelApplication.getString(R.string.k3_accepted));
							// On API 21 and later the helper is sent to app usage settings, and
							// older versions take the plain consent path. Here activity is the
							// SplashActivity field, because the local one above is scoped to the
							// bullet block.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
								optInConsentDialogListener.onAppUsageSettingsClick(dialog, activity);
							} else {
								optInConsentDialogListener.onOptInConsentClick(dialog, activity);
							}
						}
					}
				});

				final Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
				negativeButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (isSecondAsk) {
							alraRelClient.count(alraRelApplication.getString(R.string.k2_opt_in_consent),
									alraRelApplication.getString(R.string.k3_denied_second_ask));
							activity.finish();
						} else {
							alraRelClient.count(alraRelApplication.getString(R.string.k2_opt_in_consent),
									alraRelApplication.getString(R.string.k3_denied_first_ask));
							isSecondAsk = true;
							dialog.setTitle(R.string.are_you_sure);
							setMessage(alraRelApplication.getString(R.string.opt_in_consent_messaging_sure));
							// Disabled for one second (1000 ms), so a repeat press within that
							// time can't take the second-ask branch and finish the activity.
							negativeButton.setEnabled(false);
							Handler enableButtonHandler = new Handler();
							enableButtonHandler.postDelayed(TraceRunnable.trace(new Runnable() {
								@Override
								public void run() {
									negativeButton.setEnabled(true);
								}
							}), TimeUnit.SECONDS.toMillis(1));
						}
					}
				});
			}
		});
		return dialog;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (SplashActivity) activity;
		alraRelApplication = (AlraRelApplication) activity.getApplication();
		optInConsentDialogListener = alraRelApplication.getOptInConsentHelper();
		alraRelClient = alraRelApplication.getAlraRelClient();
	}

	private void setMessage(String message) {
		messageTextView.setText(message);
	}
}
