/*
 * Event classes passed between components. Classes with fields carry their data in public fields
 * set by their constructors. Empty classes signal only by their type, so a receiver tells them
 * apart by class alone.
 */
package com.alrarel.app.constants;

import com.alrarel.client.api.activityfeed.ActivityFeedItem;
import com.alrarel.client.model.Offer;

import java.util.List;

public class OttoEvents {
    public static class StartOfferProgressEvent {
        public String offerId;
        public int progress;

        public StartOfferProgressEvent(String offerId, int progress) {
            this.offerId = offerId;
            this.progress = progress;
        }
    }

    public static class LoadOfferCompleteEvent {
        public Offer offer;

        public LoadOfferCompleteEvent(Offer offer) {
            this.offer = offer;
        }
    }

    /**
     * destination accepts any Class, and offerId and message are stored as given, including null.
     */
    public static class GoToActivityEvent {
        public Class<?> destination;
        public String offerId;
        public String message;

        public GoToActivityEvent(Class<?> destination, String offerId, String message) {
            this.destination = destination;
            this.offerId = offerId;
            this.message = message;
        }
    }

    public static class InternetConnectivityStateChangeEvent {

    }
    public static class ContactsUpdatedEvent {}

    public static class FeedCachePulled{
        public List<ActivityFeedItem> feedItems;
        public int newItemsCount;
        /**
         * Keeps a reference to the caller's list rather than a copy, so later changes to that list
         * are visible to anyone holding the event.
         */
        public FeedCachePulled(List<ActivityFeedItem> feedItems, int newItemsCount){
            this.feedItems = feedItems;
            this.newItemsCount = newItemsCount;
        }
    }

    public static class PostOfferFetchedEvent{}

    public static class FacebookConnectInitializedEvent{}
    public static class FacebookSdkInitializedEvent{}
    public static class ContactCacheUpdated{}
    public static class NewContactSaved{}
    public static class LayerClientInitializedEvent{}
    public static class LayerClientAuthenticated{}
}
