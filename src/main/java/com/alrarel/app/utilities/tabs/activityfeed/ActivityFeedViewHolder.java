/*
 * Base for the feed's RecyclerView holders. Each holder starts hidden and receives its feed item
 * and the application's services in setUp. Subclasses then fill their views in populateFeedItem
 * and reveal the row through one of the showFeedItem variants. Shared helpers look up a phone
 * number's contact name or profile picture through the address book manager. They also set a
 * layout's main image from a picture URL, initials or a default drawable, and record a count of
 * which choice was made. The signed-in member's id is cached in a static field shared by all
 * holders.
 */
package com.alrarel.app.utilities.tabs.activityfeed;

import android.app.Activity;
import android.content.SharedPreferences;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.customviews.ActivityFeedItemLayout;
import com.alrarel.app.datasource.ContactDataSource;
import com.alrarel.app.model.Contact;
import com.alrarel.app.utilities.StringFormatManager;
import com.alrarel.app.utilities.Strings;
import com.alrarel.app.utilities.appusage.AppUsageManager;
import com.alrarel.client.api.activityfeed.ActivityFeedItem;
import com.alrarel.client.api.activityfeed.ActivityFeedItemType;
import com.alrarel.profiler.TraceRunnable;

public abstract class ActivityFeedViewHolder extends RecyclerView.ViewHolder{

    /**
     * Static, so one value serves every holder; it is filled from preferences by the first setUp
     * that finds it blank and read by subclasses to tell whether an item concerns the member.
     */
    protected static String memberId;

    protected Activity activity;
    protected AlraRelApplication alraRelApplication;
    protected AppUsageManager appUsageManager;
    protected ActivityFeedAdapter activityFeedAdapter;
    protected ActivityFeedItem activityFeedItem;
    protected ContactDataSource contactDataSource;
    protected StringFormatManager stringFormatManager;
    protected SharedPreferences sharedPreferences;
    private View view;

    public ActivityFeedViewHolder(View view) {
        super(view);
        this.view = view;
        // The row stays hidden until a subclass calls a showFeedItem variant after filling it.
        view.setVisibility(View.GONE);
    }

    //shared setup
    public void setUp(AlraRelApplication alraRelApplication, ActivityFeedItem activityFeedItem, ActivityFeedAdapter activityFeedAdapter){
        // Must run before populateFeedItem, which reads activityFeedItem and the services set
        // here. Calling it again replaces the item and services, so a holder can be bound to
        // another item.
        this.alraRelApplication = alraRelApplication;
        this.activityFeedItem = activityFeedItem;
        this.activityFeedAdapter = activityFeedAdapter;
        this.sharedPreferences = alraRelApplication.getSharedPreferences();
        contactDataSource = alraRelApplication.getContactsDataSource();
        stringFormatManager = alraRelApplication.getStringFormatManager();
        appUsageManager = alraRelApplication.getAppUsageManager();
        activity = alraRelApplication.getActivityFeedHelper().getAttachedActivity();
        // An empty stored id leaves memberId blank, so the lookup is tried again on the next
        // setUp.
        if (Strings.isBlank(memberId))
            memberId = sharedPreferences.getString("com.alrarel.app.id", "");
    }

    protected void showFeedItem(ViewGroup viewGroup) {
        // Colors the given group rather than the holder's root view: a new item gets white, any
        // other the application background.
        viewGroup.setBackgroundResource(activityFeedItem.isNewItem() ? R.color.white : R.color.application_background);
        viewGroup.setVisibility(View.VISIBLE);
    }

    protected void showFeedItem(ActivityFeedItemLayout activityFeedItemLayout) {
        // Colors and reveals the root view itself, then passes the root view and item to the
        // layout's updateAge.
        view.setBackgroundResource(activityFeedItem.isNewItem() ? R.color.white : R.color.application_background);
        view.setVisibility(View.VISIBLE);
        activityFeedItemLayout.updateAge(view, activityFeedItem);
    }

    protected void showFeedItem() {
        // Only reveals the root view, leaving its background unchanged.
        view.setVisibility(View.VISIBLE);
    }

    public void setImageViewWithPhoneNumberAndSquaredCorner(final ActivityFeedItemLayout activityFeedItemLayout, String phoneNumber, final Boolean isMyPhoneNumber, final String activityFeedItemClass, final String identifier, final int defaultResourceId, final int cornerImageId) {
        // A blank phone number does nothing and records no count. isMyPhoneNumber must not be
        // null, since it is unboxed both in the URL lookup and in the posted task.
        if (!Strings.isBlank(phoneNumber)) {
            // The URL is looked up now, on the calling thread, and captured for the posted task.
            final String profilePicUrl = getProfilePicUrlFromPhoneNumberOrProfile(phoneNumber, isMyPhoneNumber);
            // Image work is posted to the view's message queue, wrapped by TraceRunnable, so it
            // runs after this call returns rather than inside it.
            view.post(TraceRunnable.trace(new Runnable() {
                @Override
                public void run() {
                    String resultKey = alraRelApplication.getString(R.string.k4_image_not_found);
                    // Order of choice: picture URL, then initials from identifier, then the
                    // default drawable with the squared image shown; the corner image is set only
                    // in the first two cases.
                    if (!Strings.isBlank(profilePicUrl)) {
                        activityFeedItemLayout.loadImageUrl(profilePicUrl, R.drawable.ic_action_person);
                        activityFeedItemLayout.setSquaredCornerImage(cornerImageId);
                        resultKey = alraRelApplication.getString(R.string.k4_image_found);
                    }
                    else {
                        if (!Strings.isBlank(identifier)) {
                            activityFeedItemLayout.setMainImageAsInitials(identifier);
                            activityFeedItemLayout.setSquaredCornerImage(cornerImageId);
                            resultKey = alraRelApplication.getString(R.string.k4_initials_found);
                        }
                        else {
                            activityFeedItemLayout.setMainImage(ContextCompat.getDrawable(ActivityFeedViewHolder.this.alraRelApplication, defaultResourceId));
                            activityFeedItemLayout.showSquaredImage();
                        }
                    }
                    // One count per posted task, keyed by the item-image label, whether the image
                    // was for the member or a connection, the result chosen above (image not found
                    // when the default drawable was used), and the caller's item class.
                    alraRelApplication.getAlraRelClient().count(alraRelApplication.getString(R.string.k2_activity_feed_item_image), isMyPhoneNumber ? alraRelApplication.getString(R.string.k3_image_for_me) : alraRelApplication.getString(R.string.k3_image_for_connection), resultKey, activityFeedItemClass);
                }
            }));
        }
    }

    protected String getProfilePicUrlFromPhoneNumber(String phoneNumber) {
        // Returns null when the number is blank or no contact matches it, otherwise the contact's
        // profile picture URI.
        if (!Strings.isBlank(phoneNumber)) {
            Contact contact = alraRelApplication.getAddressBookManager().getContactByPhone(phoneNumber);
            if (contact != null) {
                return contact.getProfilePicUri();
            }
        }
        return null;
    }

    public String getContactNameByPhoneNumber(String phoneNumber) {
        // Same lookup as the picture method but returns the contact's display name; null when the
        // number is blank or unmatched.
        if (!Strings.isBlank(phoneNumber)) {
            Contact contact = alraRelApplication.getAddressBookManager().getContactByPhone(phoneNumber);
            if (contact != null) {
                return contact.getDisplayName();
            }
        }
        return null;
    }

    public void fireClickCounter(String k2, String k3, String k4){
        int type = activityFeedItem.getActivityFeedItemType().getType();
        ActivityFeedItemType.getEnumConstant(type);
    }

    /**
     * Subclasses fill their views from activityFeedItem after setUp and then reveal the row.
     */
    public abstract void populateFeedItem();
    /**
     * Puts a holder's image views back to their base state; the subclasses here return their
     * layout to the simple image.
     */
    public abstract void resetImageViews();

    /**
     * Retrieve Uri of profile picture from a phone number or profile
     * @param phoneNumber Phone Number
     * @param isActivityAboutMember is this result about profile
     * @return Uri of profile picture
     */
    protected String getProfilePicUrlFromPhoneNumberOrProfile(String phoneNumber, boolean isActivityAboutMember) {
        // The flag does not change the result; the URL comes only from the phone number's contact.
        return getProfilePicUrlFromPhoneNumber(phoneNumber);
    }
}
