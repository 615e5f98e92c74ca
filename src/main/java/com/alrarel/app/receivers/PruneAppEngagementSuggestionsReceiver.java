/*
 * A periodic job that, every six hours, deletes stored app engagement suggestions older than
 * thirty days through the offer data source.
 */
package com.alrarel.app.receivers;

import android.content.Context;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.datasource.OfferDataSource;

public class PruneAppEngagementSuggestionsReceiver extends PeriodicJobReceiver {
    @SuppressWarnings("unused")
    private static final String TAG = "PruneAppEngagementSuggestionsReceiver";

    private static final String INTENT_ACTION =
        "com.alrarel.app.PRUNE_APP_ENGAGEMENT_SUGGESTIONS_HEART_BEAT";

    @Override
    public Class getReceiverClass() {
        return PruneAppEngagementSuggestionsReceiver.class;
    }

    @Override
    public String getIntentAction() {
        return INTENT_ACTION;
    }

    @Override
    public long getJobInterval(Context context, AlraRelApplication app) {
        // Six hours, in milliseconds
        return 21600000L;
    }

    @Override
    public void performPeriodicJob(Context context, AlraRelApplication app) {
        // Clear all suggestions > 30 days old
        long thirtyDaysAgo = (System.currentTimeMillis()/1000) - (3600 * 24 * 30);
        OfferDataSource offerDataSource = app.getOfferDataSource();
        // The cutoff is in seconds (now/1000 minus 2,592,000), while the job interval is in
        // milliseconds; at now = 3,000,000 s the cutoff is 408,000 s.
        offerDataSource.deleteOldAppEngagementSuggestions(thirtyDaysAgo);
    }
}
