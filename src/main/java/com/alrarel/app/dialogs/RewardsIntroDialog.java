/*
 * Introduces the rewards program, with text chosen by the weekly or monthly period in the loaded
 * reward settings. The body shows how much can be earned, taken from the last reward level,
 * followed by an underlined, link-colored learn more text; tapping the body opens RewardsActivity.
 * The got it button and the learn more button both mark the intro as seen, and learn more also
 * opens RewardsActivity. Closing with the back key does neither. The host activity saved in
 * onAttach is what starts RewardsActivity.
 */
package com.alrarel.app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.common.collect.Maps;
import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.activities.RewardsActivity;
import com.alrarel.app.utilities.RewardsHelper;
import com.alrarel.client.model.RewardLevel;
import com.alrarel.client.model.RewardSettings;

import java.util.List;
import java.util.Map;

public class RewardsIntroDialog extends BaseAlraRelDialogFragment {

	public static String TAG = RewardsIntroDialog.class.getSimpleName();
	/**
	 * Set in onAttach, which runs before onCreateDialog, so the click handlers can start
	 * activities from it.
	 */
	Activity activity;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlraRelApplication.logToCrashlytics("onCreateDialog: " + TAG);

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());

		final AlraRelApplication application = ((AlraRelApplication)getActivity().getApplication());
		final RewardsHelper rewardsHelper = application.getRewardsHelper();

		final LayoutInflater inflater = getActivity().getLayoutInflater();
		View layoutView = inflater.inflate(R.layout.dialog_rewards_intro, null);

		RewardSettings rewardSettings = rewardsHelper.loadRewardSettings();
		Map<String,Integer> dialogStringIds = getDialogStringIds(rewardSettings.getTimePeriod());

		((TextView)layoutView.findViewById(R.id.alrarel_rewards_intro_headline))
				.setText(dialogStringIds.get("headline"));

		StringBuilder bodyText = new StringBuilder(application.getString(dialogStringIds.get("body")));

		List<RewardLevel> rewardLevels = rewardSettings.getRewardLevels();
		// The last level is taken as the largest reward, so the levels must be non-empty and
		// ordered with the largest last. An empty list throws here.
		RewardLevel largestReward = rewardLevels.get(rewardLevels.size() - 1);
		String largestRewardStr = application.getCompensationString(
				largestReward.getAmount(), largestReward.getCurrencyCode());
		// The compensation string fills the earn-up-to format, which is the monthly format when
		// the period is MONTHLY.
		String earnUpTo = application.getString(dialogStringIds.get("earn_up_to"), largestRewardStr);
		SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
		spannableStringBuilder.append(earnUpTo);

		TextView bodyTextView = (TextView) layoutView.findViewById(R.id.alrarel_rewards_intro_body);
		// The whole body view is the click target, not just the learn more text.
		bodyTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent rewardsNewsFeedIntent = new Intent(view.getContext(), RewardsActivity.class);
				activity.startActivity(rewardsNewsFeedIntent);
			}
		});

		String learnMore = getString(R.string.learn_more);
		SpannableString learnMoreSpannableString = new SpannableString(learnMore);
		// Both spans cover exactly the learn more text, and SPAN_EXCLUSIVE_EXCLUSIVE keeps them
		// from spreading to text inserted at either edge.
		learnMoreSpannableString.setSpan(new UnderlineSpan(), 0, learnMore.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		learnMoreSpannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.alrarel_in_app_link_color)), 0, learnMore.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Two spaces separate the earn-up-to sentence from the link text, and SPANNABLE keeps the
		// spans when the text is set.
		spannableStringBuilder.append("  ").append(learnMoreSpannableString);
		bodyTextView.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);

		dialogBuilder.setTitle(dialogStringIds.get("title"))
				.setView(layoutView)
				.setCancelable(true)
				.setPositiveButton(R.string.got_it, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						if (dialog != null) {
							dialog.dismiss();
							// Seen is recorded only through the buttons, after the dialog is
							// dismissed.
							rewardsHelper.markIntroSeen();
						}
					}
				})
				.setNegativeButton(R.string.learn_more, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						if (dialog != null) {
							dialog.dismiss();
							// The intent takes the application as its context but is started from
							// the host activity.
							Intent rewardsNewsFeedIntent = new Intent(activity.getApplication(),
									RewardsActivity.class);
							activity.startActivity(rewardsNewsFeedIntent);
							rewardsHelper.markIntroSeen();
						}
					}
				});

		Dialog dialog = dialogBuilder.create();
		dialog.setCanceledOnTouchOutside(false);

		return dialog;
	}

	/**
	 * The weekly ids are the default. MONTHLY replaces all four, and any other period keeps the
	 * weekly ones.
	 */
	private Map<String, Integer> getDialogStringIds(RewardSettings.TimePeriod timePeriod) {
		// Set weekly values as default
		int titleTextId = R.string.alrarel_rewards_title_weekly;
		int headlineTextId = R.string.alrarel_rewards_intro_headline_weekly;
		int bodyTextId = R.string.alrarel_rewards_intro_dialog_body_weekly;
		int earnUpToTextId = R.string.alrarel_rewards_intro_earn_weekly;

		switch (timePeriod) {
			case MONTHLY:
				titleTextId = R.string.alrarel_rewards_title_monthly;
				headlineTextId = R.string.alrarel_rewards_intro_headline_monthly;
				bodyTextId = R.string.alrarel_rewards_intro_dialog_body_monthly;
				earnUpToTextId = R.string.alrarel_rewards_intro_earn_monthly;
				break;
		}

		Map<String,Integer> stringsIds = Maps.newHashMap();
		stringsIds.put("title", titleTextId);
		stringsIds.put("headline", headlineTextId);
		stringsIds.put("body", bodyTextId);
		stringsIds.put("earn_up_to", earnUpToTextId);
		return stringsIds;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}
}
