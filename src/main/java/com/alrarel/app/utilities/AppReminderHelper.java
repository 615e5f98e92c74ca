/*
 * Builds in-app and push app reminders from stored app engagement suggestions for the member whose
 * ID is read from shared preferences. On the grid path, suggestions are kept only for installed
 * apps flagged as grid suggestions. setUpGridAppReminders then logs at most two, sets their text,
 * and returns a header plus those reminders only when the IN_APP_REMINDER variant is above zero.
 * On the push path, the highest-paying installed push suggestion in a window around now is logged,
 * relayed to NotificationIntentService under the same variant test, and deleted. The application
 * must be set before any other method runs.
 */
package com.alrarel.app.utilities;

import android.content.Intent;
import android.content.SharedPreferences;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.constants.Experiments;
import com.alrarel.app.datasource.OfferDataSource;
import com.alrarel.app.services.NotificationIntentService;
import com.alrarel.client.Client;
import com.alrarel.client.interfaces.CardViewItem;
import com.alrarel.client.model.AppEngagementSuggestion;
import com.alrarel.client.model.GridAppReminder;
import com.alrarel.client.model.NewAppsGridHeader;
import com.alrarel.client.model.Offer;

import java.util.List;

public class AppReminderHelper {

    /**
     * Caps how many grid reminders are logged, given text and returned.
     */
    private static int NUM_GRID_APP_REMINDERS = 2;
    private AlraRelApplication alraRelApplication;

    // Used for filtering, specified in seconds.
    private Integer APP_REMINDER_START_BUFFER = 600;
    /**
     * 7,200 s: push lookups reach this far past now, while grid lookups end at now.
     */
    private Integer APP_REMINDER_NOTIFICATION_END_BUFFER = 60 * 60 * 2;

    /**
     * Leaves the application unset; setAlraRelApplication must be called before any other method.
     */
    public AppReminderHelper(){};

    public AppReminderHelper(AlraRelApplication app){
        alraRelApplication = app;
    }

    public void setAlraRelApplication(AlraRelApplication app){
        alraRelApplication = app;
    }

    /**
     * Returns an empty list when no reminders match or the variant is zero or below; either way,
     * the first reminders are still logged and get their text set.
     */
    public List<CardViewItem> setUpGridAppReminders(List<Offer> startedOffers) {
        List<CardViewItem> appReminderCardViewItems = Lists.newArrayList();

        List<GridAppReminder> ret = getGridAppReminders(startedOffers);

        if (ret != null && !ret.isEmpty()) {
            // Add header
            NewAppsGridHeader header = new NewAppsGridHeader();
            header.setText(alraRelApplication.getString(R.string.reminders));

            // Log to k2 and figure out if we should display in app reminders
            int groupId = alraRelApplication.getExperimentManager().getExperimentVariant(Experiments.IN_APP_REMINDER);
            // This flag only decides whether items are added; the count below runs regardless and
            // records "1" or "0".
            Boolean displayReminders = groupId > 0;
            if(displayReminders) {
                appReminderCardViewItems.add(header);
            }
            // With three reminders the limit is 2, so the third is neither logged nor returned.
            int limit = Math.min(ret.size(), NUM_GRID_APP_REMINDERS);
            Client mClient = alraRelApplication.getAlraRelClient();
            for (GridAppReminder appReminder : ret.subList(0, limit)) {
                mClient.count(alraRelApplication.getString(R.string.k2_in_app_reminders),
                        alraRelApplication.getString(R.string.k3_has_app_reminder),
                        appReminder.getOfferId(),
                        displayReminders ? "1" : "0",
                        appReminder.getCampaignId());
                // Parse the compensation into currency format
                String compensationCurrencyCode = appReminder.getCompensationCurrencyCode();
                String compensationText = alraRelApplication.getStringFormatManager().formatAmount(
                        (float) appReminder.getCompensation(), compensationCurrencyCode);
                String textCompensation = alraRelApplication.getString(R.string.earn) + " " + compensationText;

                // Gives text like "suggestion text - <earn label> <formatted amount>".
                String fullText = appReminder.getSuggestionText() + " - " + textCompensation;
                appReminder.setReminderText(fullText);
                if(displayReminders) {
                    appReminderCardViewItems.add(appReminder);
                }
            }
        }
        return appReminderCardViewItems;
    }

    /**
     * When started offers are given, the query is limited to them; otherwise it covers all of the
     * member's suggestions. Both queries pass a start 600 s before now and an end of now.
     */
    public List<GridAppReminder> getGridAppReminders(List<Offer> startedOffers) {
        List<GridAppReminder> ret = Lists.newArrayList();
        SharedPreferences prefs = alraRelApplication.getSharedPreferences();
        String memberId = prefs.getString("com.alrarel.app.id", "");
        OfferDataSource offerDataSource = alraRelApplication.getOfferDataSource();
        List<AppEngagementSuggestion> suggestions;
        final long currentTimeInSeconds = System.currentTimeMillis() / 1000;
        long suggestionStartTimeCutoff = currentTimeInSeconds - APP_REMINDER_START_BUFFER;

        if(startedOffers != null && !startedOffers.isEmpty()){
           suggestions = offerDataSource.getAppEngagementSuggestionsForMemberOffers(memberId,
                   startedOffers, suggestionStartTimeCutoff, currentTimeInSeconds);
        }else{
            suggestions = offerDataSource.getAppEngagementSuggestionsForMember(memberId, suggestionStartTimeCutoff, currentTimeInSeconds);
        }

        // Result order follows the data source; only grid suggestions for installed packages
        // become reminders.
        for (AppEngagementSuggestion suggestion : suggestions) {
            if (alraRelApplication.isAppInstalled(suggestion.getAndroidPackageId()) &&
                    suggestion.isGridSuggestion()) {
                GridAppReminder appReminder = new GridAppReminder(suggestion);
                ret.add(appReminder);
            }
        }
        return ret;
    }

    /**
     * Returns 0 when no send has been recorded.
     */
    public long getLastSentTimestamp(){
        SharedPreferences prefs = alraRelApplication.getSharedPreferences();
        return prefs.getLong("com.alrarel.app.app_reminder_notification_last_sent", 0);
    }

    /**
     * Writes the same key that getLastSentTimestamp reads; apply stores it asynchronously.
     */
    public void setLastFetchDate(long newLastFetchDate){
        SharedPreferences prefs = alraRelApplication.getSharedPreferences();
        prefs.edit().putLong("com.alrarel.app.app_reminder_notification_last_sent",
                newLastFetchDate).apply();
    }

    private void relayToService(AppEngagementSuggestion pushSuggestion) {
        Intent intent = new Intent(alraRelApplication.getBaseContext(),
            NotificationIntentService.class);
        intent.putExtra("message_key",
                "app_reminder_notification");

        // These extras are added after message_key, so a params entry with that key would replace
        // it.
        intent.putExtras(pushSuggestion.getNotificationParams());
        alraRelApplication.getBaseContext().startService(intent);
    }

    public List<AppEngagementSuggestion> getAppEngagementSuggestionsForNotifications(){
        List<AppEngagementSuggestion> ret = Lists.newArrayList();
        SharedPreferences prefs = alraRelApplication.getSharedPreferences();
        String memberId = prefs.getString("com.alrarel.app.id", "");
        OfferDataSource offerDataSource = alraRelApplication.getOfferDataSource();
        final long currentTimeInSeconds = System.currentTimeMillis()/1000;
        long suggestionStartTimeCutoff = currentTimeInSeconds - APP_REMINDER_START_BUFFER;
        // E.g. now = 10,000 s gives a window from 9,400 to 17,200 s.
        long suggestionEndTimeCutoff = currentTimeInSeconds + APP_REMINDER_NOTIFICATION_END_BUFFER;
        List<AppEngagementSuggestion> appEngagementSuggestions = offerDataSource
                .getAppEngagementSuggestionsForMember(memberId, suggestionStartTimeCutoff,
                        suggestionEndTimeCutoff);
        // filter the list for only push suggestions of installed apps.
        for (AppEngagementSuggestion suggestion : appEngagementSuggestions) {
            // Keeps only push suggestions whose package is installed.
            if (suggestion.isPushSuggestion() &&
                    alraRelApplication.isAppInstalled(suggestion.getAndroidPackageId())) {
                ret.add(suggestion);
            }
        }

        return ret;
    }
    public void sendAppReminderNotification(){
        // Get the push suggestions from shortly before now up to two hours ahead
        List<AppEngagementSuggestion> appEngagementSuggestions = getAppEngagementSuggestionsForNotifications();

        // Pick the highest compensating app and send the notification
        if(appEngagementSuggestions != null && !appEngagementSuggestions.isEmpty()){
            // Starting at 0.0 with a strict greater-than, the first of equal top amounts wins, and
            // if no amount exceeds zero nothing is logged, sent or deleted.
            Double highestComp = 0.0;
            AppEngagementSuggestion pushSuggestion = null;
            for(AppEngagementSuggestion appEngagementSuggestion : appEngagementSuggestions){
                if(appEngagementSuggestion.getCompensationAmount() > highestComp){
                    highestComp = appEngagementSuggestion.getCompensationAmount();
                    pushSuggestion = appEngagementSuggestion;
                }
            }
            // The raw variant is logged below; only values above zero relay the notification.
            int groupId = alraRelApplication.getExperimentManager().getExperimentVariant(Experiments.IN_APP_REMINDER);
            if(pushSuggestion != null) {
                Client client = alraRelApplication.getAlraRelClient();
                client.count(alraRelApplication.getString(R.string.k2_push_app_reminders),
                        alraRelApplication.getString(R.string.k3_has_app_reminder),
                            Strings.nullToEmpty(pushSuggestion.getOfferId()),
                            String.valueOf(groupId),
                            Strings.nullToEmpty(pushSuggestion.getCampaignId())
                    );

                // The chosen suggestion is deleted after this step whether or not it was relayed.
                if(groupId > 0) {
                    relayToService(pushSuggestion);
                }
                //Remove notification from DB
                alraRelApplication.getOfferDataSource().deleteAppEngagementSuggestion(pushSuggestion);
            }
        }
    }
}
