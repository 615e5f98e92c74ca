/*
 * Shows the user the bonus earned in the current rewards period, with wording picked by whether
 * the period is weekly or monthly. On first creation it reads the earned amount and completed
 * offer count from the rewards helper, then clears them, so the bonus is reported once. The values
 * are kept in fields and saved to the instance state, so a recreated dialog shows the same
 * numbers. The single button only closes the dialog.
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

import com.google.common.collect.Maps;
import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.constants.SharedPreferenceKeys;
import com.alrarel.app.utilities.RewardsHelper;
import com.alrarel.client.model.RewardSettings;

import java.util.Map;

public class RewardsAlertDialog extends BaseAlraRelDialogFragment {

	public static String TAG = RewardsAlertDialog.class.getSimpleName();
	/**
	 * These are the bundle keys for the bonus values, written in onSaveInstanceState and read in
	 * onCreateDialog.
	 */
	private static final String STATE_BONUS_AMOUNT = "bonusAmount";
	private static final String STATE_BONUS_OFFERS = "bonusOffers";
	Activity activity;
	/**
	 * These are boxed so they can go into the bundle with putSerializable and come back by cast.
	 */
	private Float bonusAmount;
	private Integer bonusOffers;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlraRelApplication.logToCrashlytics("onCreateDialog: " + TAG);

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());

		final AlraRelApplication application = ((AlraRelApplication)getActivity().getApplication());
		final RewardsHelper rewardsHelper = application.getRewardsHelper();

		final LayoutInflater inflater = getActivity().getLayoutInflater();
		View layoutView = inflater.inflate(R.layout.dialog_rewards_alert, null);

		RewardSettings rewardSettings = rewardsHelper.loadRewardSettings();
		Map<String,Integer> dialogStringIds = getDialogStringIds(rewardSettings.getTimePeriod());
		String currencyCode = application.getSharedPreferences()
				.getString(SharedPreferenceKeys.MEMBER_CURRENCY_CODE, "");
		// Amount and offer count are captured before clearing, or restored after recreation. The
		// texts below use those copies.
		if (savedInstanceState != null && savedInstanceState.containsKey(STATE_BONUS_AMOUNT)) {
			bonusAmount = (Float) savedInstanceState.getSerializable(STATE_BONUS_AMOUNT);
			bonusOffers = (Integer) savedInstanceState.getSerializable(STATE_BONUS_OFFERS);
		} else {
			bonusAmount = rewardsHelper.getEarnedBonusAmount();
			bonusOffers = rewardsHelper.getEarnedBonusOffersCompleted();
			// Clearing happens only on this path. On recreation the helper has already been
			// cleared, so the bundle copy is the source.
			rewardsHelper.clearEarnedBonusData();
		}

		// Example: with monthly settings the headline uses the shared headline string, and the
		// body uses the monthly detail string with the offer count as its argument.
		String bonusText = application.getCompensationString(bonusAmount, currencyCode);
		String headlineText = application.getString(dialogStringIds.get("headline"), bonusText);
		((TextView)layoutView.findViewById(R.id.alrarel_rewards_alert_headline)).setText(headlineText);

		String bodyText = application.getString(dialogStringIds.get("body"), bonusOffers);
		((TextView)layoutView.findViewById(R.id.alrarel_rewards_alert_body)).setText(bodyText);

		dialogBuilder.setTitle(dialogStringIds.get("title"))
				.setView(layoutView)
				.setCancelable(true)
				.setPositiveButton(R.string.earn_more_airtime, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						if (dialog != null) {
							dialog.dismiss();
						}
					}
				});

		Dialog dialog = dialogBuilder.create();
		// setCancelable(true) lets the back key close the dialog, while this stops a touch outside
		// it from closing it.
		dialog.setCanceledOnTouchOutside(false);

		return dialog;
	}

	/**
	 * The weekly ids are the default and only MONTHLY overrides them, so any other period keeps
	 * the weekly ids. The headline id is the same for both periods; only the title and body
	 * differ.
	 */
	private Map<String, Integer> getDialogStringIds(RewardSettings.TimePeriod timePeriod) {
		// Set weekly values as default
		int titleTextId = R.string.alrarel_rewards_title_weekly;
		int headlineTextId = R.string.alrarel_rewards_alert_dialog_headline;
		int bodyTextId = R.string.alrarel_rewards_alert_dialog_detail_weekly_v2;

		switch (timePeriod) {
			case MONTHLY:
				titleTextId = R.string.alrarel_rewards_title_monthly;
				bodyTextId = R.string.alrarel_rewards_alert_dialog_detail_monthly_v2;
				break;
		}

		Map<String,Integer> stringsIds = Maps.newHashMap();
		stringsIds.put("title", titleTextId);
		stringsIds.put("headline", headlineTextId);
		stringsIds.put("body", bodyTextId);
		return stringsIds;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the values captured in onCreateDialog so a recreated dialog can restore them
		// instead of reading the cleared helper.
		outState.putSerializable(STATE_BONUS_AMOUNT, bonusAmount);
		outState.putSerializable(STATE_BONUS_OFFERS, bonusOffers);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}
}
