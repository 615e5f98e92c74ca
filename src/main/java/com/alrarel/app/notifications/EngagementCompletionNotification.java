/*
 * Shared base for engagement-type offer completions that supplies the texts used when several
 * completions are grouped, plus a default inbox line and the single-notification title. Every
 * method reads resources through the service from getService, so that service must be set before
 * any text is requested. Each text is a formatted resource string filled with getFormattedAmount
 * output, the app title or the notification count.
 */
package com.alrarel.app.notifications;

import android.content.res.Resources;

import com.alrarel.app.R;
import com.alrarel.app.utilities.Strings;

public abstract class EngagementCompletionNotification extends BaseOfferCompletionNotification {

    public EngagementCompletionNotification() {
        super();
    }

    /**
     * Example: with 3 pending completions the info resource is formatted with 3.
     */
    @Override
    public String getNotificationInfo(int totalNotifications) {
        Resources resources = getService().getApplication().getResources();
        return resources.getString(R.string.notification_multiple_offer_info, totalNotifications);
    }

    @Override
    public String getNotificationMultipleTitle(float totalAmount, int totalNotifications) {
        Resources resources = getService().getApplication().getResources();
        String formattedAmount = getFormattedAmount(totalAmount);
        return resources.getString(R.string.notification_multiple_offer_title_v2, formattedAmount);
    }

    @Override
    public String getNotificationMultipleSummary(int totalNotifications) {
        Resources resources = getService().getApplication().getResources();
        return resources.getString(R.string.notification_multiple_engagement_text_v2, totalNotifications);
    }

    /**
     * Default inbox line with amount and title, or amount alone when the title is blank; both
     * subclasses shown override it with their own counts.
     */
    @Override
    public String getNotificationInboxText() {
        Resources resources = getService().getApplication().getResources();
        String bigText;
        String formattedAmount = getFormattedAmount(getAmount());
        if (!Strings.isBlank(getAppTitle())) {
            bigText = resources.getString(R.string.notification_multiple_engagement_big_text, formattedAmount, getAppTitle());
        }
        else {
            bigText = resources.getString(R.string.notification_multiple_engagement_big_text_no_goal, formattedAmount);
        }
        return bigText;
    }

    @Override
    public String getNotificationSingleTitle() {
        Resources resources = getService().getApplication().getResources();
        String formattedAmount = getFormattedAmount(getAmount());
        return resources.getString(R.string.notification_single_offer_title, formattedAmount);
    }
}
