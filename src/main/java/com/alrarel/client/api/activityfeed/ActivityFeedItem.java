package com.alrarel.client.api.activityfeed;

import com.alrarel.client.api.common.CassandraDateTime;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of every feed item. The server sends each item as {type, created_at, age, meta_data}: the
 * creation time as a Cassandra timestamp and the age in seconds at the time of the fetch.
 * Subclasses read their meta_data after calling loadJSONObject here. Items are cached with Java
 * serialization, so subclasses keep only serializable fields.
 */
public abstract class ActivityFeedItem implements Serializable {
    private ActivityFeedItemType activityFeedItemType;
    private Date createdDate;
    private Long age;
    private boolean isNewItem = false;

    /**
     * A missing or JSON-null created_at or age leaves the field null, and ActivityFeedItemType then
     * drops the item.
     */
    public void loadJSONObject(JSONObject activityFeedItemObject) throws JSONException {
        if (!activityFeedItemObject.isNull("created_at")) {
            this.createdDate = CassandraDateTime.parseDate(activityFeedItemObject.getString("created_at"));
        }
        if (!activityFeedItemObject.isNull("age")) {
            this.age = activityFeedItemObject.getLong("age");
        }
    }

    public ActivityFeedItemType getActivityFeedItemType() {
        return activityFeedItemType;
    }

    public void setActivityFeedItemType(ActivityFeedItemType activityFeedItemType) {
        this.activityFeedItemType = activityFeedItemType;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public Long getAge() {
        return age;
    }

    public void setAge(Long age) {
        this.age = age;
    }

    public boolean isNewItem() {
        return isNewItem;
    }

    public void setIsNewItem(boolean isNewItem) {
        this.isNewItem = isNewItem;
    }
}
