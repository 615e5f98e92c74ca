/*
 * Declares an ActivityFeedItem subtype that adds no fields or behaviour of its own.
 */
package com.alrarel.client.api.activityfeed.items;

import com.alrarel.client.api.activityfeed.ActivityFeedItem;

public class WidgetPromoActivityFeedItem extends ActivityFeedItem {
}
