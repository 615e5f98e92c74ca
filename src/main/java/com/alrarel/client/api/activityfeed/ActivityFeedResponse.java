/*
 * Parses a reply's "items" array into ActivityFeedItem objects after the shared sections are
 * parsed. Items with an unknown type, or that fail to build or validate, are skipped. A malformed
 * entry, or one without "type", stops the loop and sets a JSON error, keeping the items already
 * added.
 */
package com.alrarel.client.api.activityfeed;

import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.exceptions.AlrarelJsonError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityFeedResponse extends ApiResponse {
	private List<ActivityFeedItem> activityFeedItems = new ArrayList<ActivityFeedItem>();

	@Override
	public void parseResponse(JSONObject response) {
		super.parseResponse(response);
		// Items are read only when the base sections recorded no error, so any earlier error
		// leaves the list empty.
		if (this.getError() == null) {
			if (!(response.isNull("items"))) {
				try {
					JSONArray itemsArray = response.getJSONArray("items");
					for (int i = 0; i < itemsArray.length(); i++) {
						JSONObject activityFeedItemObject = itemsArray.getJSONObject(i);
						String type = activityFeedItemObject.getString("type");
						ActivityFeedItemType activityFeedItemType = ActivityFeedItemType.getEnumConstant(type);
						if (activityFeedItemType != null) {
							ActivityFeedItem activityFeedItem = activityFeedItemType.getActivityFeedItem(activityFeedItemObject);
							if (activityFeedItem != null) {
								activityFeedItems.add(activityFeedItem);
							}
						}
					}
				} catch (JSONException e) {
					this.setError(new AlrarelJsonError(this.getClass().getSimpleName()));
				}
			}
		}
	}

	public List<ActivityFeedItem> getActivityFeedItems() {
		return activityFeedItems;
	}
}
