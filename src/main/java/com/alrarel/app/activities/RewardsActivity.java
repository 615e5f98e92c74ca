/*
 * Shows the rewards page. Locally stored reward settings decide whether to stay, and RewardsHelper
 * string ids supply the headline and body. A GetRewardsData request then adds one row per reward
 * level and a progress section. All of this is rebuilt on every resume. The level container is
 * emptied and the progress section hidden before each request, so repeated resumes don't stack
 * rows. If either the local settings or the server response report rewards as disabled,
 * HomeActivity is started instead.
 */
package com.alrarel.app.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrarel.app.R;
import com.alrarel.app.utilities.RewardsHelper;
import com.alrarel.client.AlraRelRequest;
import com.alrarel.client.AlraRelResponse;
import com.alrarel.client.api.exceptions.AlraRelError;
import com.alrarel.client.api.member.GetRewardsData;
import com.alrarel.client.api.member.GetRewardsDataResponse;
import com.alrarel.client.model.RewardHistory;
import com.alrarel.client.model.RewardLevel;
import com.alrarel.client.model.RewardSettings;

import java.util.List;

public class RewardsActivity extends BaseAlraRelActionBarActivity {

    RewardsHelper rewardsHelper;

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);

        rewardsHelper = mApplication.getRewardsHelper();

        setContentView(R.layout.activity_alrarel_rewards);
        getSupportActionBar().setTitle(R.string.alrarel_rewards_page_title);
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();

        // Runs on every resume, so returning to this screen always reloads the settings and sends
        // a fresh request.
        RewardSettings rewardSettings = rewardsHelper.loadRewardSettings();
        loadRewardsData(rewardSettings);
    }

    @Override
    public void onBackPressed() {
        // HomeActivity is started first and super.onBackPressed then finishes this activity, so
        // back always lands on home rather than on whatever screen came before.
        sendToHome();
        super.onBackPressed();
    }

    /**
     * With FLAG_ACTIVITY_CLEAR_TOP, if HomeActivity already exists in the task, every activity
     * above it is finished and that instance comes forward.
     */
    private void sendToHome() {
        Intent homeActivity = new Intent(RewardsActivity.this, HomeActivity.class);
        homeActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        RewardsActivity.this.startActivity(homeActivity);
    }

    private void loadRewardsData(final RewardSettings rewardSettings) {
        // When local settings are disabled, no views are filled and no request is sent.
        if (!rewardSettings.isEnabled()) {
            sendToHome();
            return;
        }

        TextView viewRewardsHeadlineView = (TextView) findViewById(R.id.alrarel_rewards_headline);
        TextView viewRewardsBodyView = (TextView) findViewById(R.id.alrarel_rewards_body);

        viewRewardsHeadlineView.setText(rewardsHelper.getNavTextId());

        Integer activityLeadTextId = rewardsHelper.getActivityLeadTextId();
        Integer activityDetailTextId = rewardsHelper.getActivityDetailTextId();

        // Each null id is skipped. Both ids give "Lead Detail", only the detail id gives "Detail",
        // and both null give an empty body.
        StringBuilder bodyText = new StringBuilder();
        if (activityLeadTextId != null) {
            bodyText.append(mApplication.getString(activityLeadTextId)).append(" ");
        }
        if (activityDetailTextId != null) {
            bodyText.append(mApplication.getString(activityDetailTextId));
        }
        viewRewardsBodyView.setText(bodyText, TextView.BufferType.NORMAL);

        final LinearLayout rewardLevelsContainer = (LinearLayout) findViewById(R.id.reward_levels_container);
        final Integer rewardLevelTextId = rewardsHelper.getActivityRewardLevelTextId();
        final LayoutInflater layoutInflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Removes rows left from an earlier resume; without this each resume would append another
        // full set of levels.
        if (rewardLevelsContainer.getChildCount() > 0) {
            rewardLevelsContainer.removeAllViews();
        }

        // Kept hidden until a successful response fills it; on error it stays hidden.
        findViewById(R.id.reward_progress_container).setVisibility(View.GONE);

        final AlraRelRequest<GetRewardsData> getRewardsDataRequest = new AlraRelRequest<GetRewardsData>(new GetRewardsData(),
                new AlraRelResponse.ResponseCallback() {
                    @Override
                    public void onResponse(AlraRelResponse alraRelResponse) {
                        final GetRewardsDataResponse rewardsDataResponse = (GetRewardsDataResponse) alraRelResponse.getApiResponse();
                        final RewardSettings rewardSettings = rewardsDataResponse.getAlraRelRewardSettings();

                        // The server's settings are checked again, since they can turn rewards off
                        // even when the local settings allowed the request.
                        if (!rewardSettings.isEnabled()) {
                            sendToHome();
                            return;
                        }

                        final RewardHistory rewardHistory = rewardsDataResponse.getHistory();

                        List<RewardLevel> rewardLevels = rewardSettings.getRewardLevels();
                        for (RewardLevel rewardLevel : rewardLevels) {
                            // attachToRoot is false so the row gets layout params from the
                            // container without being added twice; addView below attaches it.
                            final View rewardLevelView = layoutInflater.inflate(R.layout.template_rewards_level, rewardLevelsContainer, false);

                            // Each row starts showing only the available marker. It switches to
                            // the complete marker when the history contains this level.
                            rewardLevelView.findViewById(R.id.level_complete).setVisibility(View.GONE);

                            if (rewardHistory.contains(rewardLevel)) {
                                rewardLevelView.findViewById(R.id.level_available).setVisibility(View.GONE);
                                rewardLevelView.findViewById(R.id.level_complete).setVisibility(View.VISIBLE);
                            }

                            String compensationAmount = mApplication.getCompensationString(rewardLevel.getAmount(), rewardLevel.getCurrencyCode());
                            // The level text resource is formatted with two arguments, the level's
                            // offer count and its formatted compensation, and then rendered as
                            // HTML.
                            String rewardLevelText = mApplication.getString(rewardLevelTextId, rewardLevel.getOffers(), compensationAmount);
                            TextView rewardLevelTextView = (TextView) rewardLevelView.findViewById(R.id.level_description);
                            rewardLevelTextView.setText(Html.fromHtml(rewardLevelText));

                            rewardLevelsContainer.addView(rewardLevelView);
                        }

                        Integer offersCompleted = rewardHistory.getOffersCompleted();
                        // RewardsHelper picks the progress string from the completed count. A null
                        // id skips the line, leaving the text view's existing content.
                        Integer rewardProgressStringId = rewardsHelper.getActivityRewardProgressId(offersCompleted);
                        if (rewardProgressStringId != null) {
                            String rewardProgressText = mApplication.getString(rewardProgressStringId, offersCompleted);
                            TextView rewardProgressTextView = (TextView) findViewById(R.id.app_install_progress);
                            rewardProgressTextView.setText(Html.fromHtml(rewardProgressText));
                        }

                        Integer rewardProgressInfoStringId = rewardsHelper.getActivityRewardProgressInfoId();
                        if (rewardProgressInfoStringId != null) {
                            TextView rewardProgressInfoView = (TextView) findViewById(R.id.app_install_progress_info);
                            rewardProgressInfoView.setText(mApplication.getString(rewardProgressInfoStringId));
                        }

                        // Shown after every successful response, even when both progress strings
                        // were skipped.
                        findViewById(R.id.reward_progress_container).setVisibility(View.VISIBLE);

                        hideProgressWheel();
                    }
                }, new AlraRelResponse.ErrorResponseCallback() {
                    @Override
                    public void onErrorResponse(AlraRelError alraRelError) {
                        // On error only the spinner is hidden; the level container stays empty and
                        // the progress section hidden.
                        hideProgressWheel();
                    }
                }
        );
        mApplication.logAndHandleAPIRequest(getRewardsDataRequest);
    }

    private void hideProgressWheel() {
        findViewById(R.id.progress_wheel).setVisibility(View.GONE);
    }
}
