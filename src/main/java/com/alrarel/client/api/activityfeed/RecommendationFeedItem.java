/*
 * A feed item whose subclasses must supply a recommendation name and a package id.
 */
package com.alrarel.client.api.activityfeed;

public abstract class RecommendationFeedItem extends ActivityFeedItem {
    public abstract String getRecommendationName();
    public abstract String getPackageId();
}
