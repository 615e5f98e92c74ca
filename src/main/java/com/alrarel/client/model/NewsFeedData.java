/*
 * Holds a list of news feed entries, either passed in directly or parsed from a JSON object's
 * "entries" array. Each element becomes a NewsFeedEntry chosen by its "news_feed_type". Only
 * member events and top-apps events produce entries, and any other type is skipped. A
 * JSONException stops the parsing but keeps the entries built so far.
 */
package com.alrarel.client.model;

import com.google.common.collect.Lists;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsFeedData {

    private List<NewsFeedEntry> entries;

    /**
     * Stores the passed list itself, so changes the caller makes later show through getEntries.
     */
    public NewsFeedData(List<NewsFeedEntry> entries) {
        this.entries = entries;
    }

    public NewsFeedData(JSONObject data) {
        try{
            // The list is created before anything that can throw, so the JSON constructor always
            // leaves a non-null, possibly partial, list.
            this.entries = Lists.newArrayList();
            if(!data.isNull("entries")) {
                JSONArray entriesJson = data.getJSONArray("entries");

                for(int i = 0; i < entriesJson.length(); i++) {
                    JSONObject object = entriesJson.getJSONObject(i);

                    // The comparisons below call equals on the constant, so a null eventType falls
                    // through to the skip branch.
                    NewsFeedEntry.EventType eventType = NewsFeedEntry.EventType.getEnum(object.getString("news_feed_type"));

                    NewsFeedEntry entry;

                    if (NewsFeedEntry.EventType.MEMBER_EVENT_V1.equals(eventType)) {
                        // Every key read here must exist, or getString throws, which ends parsing
                        // of this entry and of all later ones.
                        entry = new NewsFeedEntry.NewsFeedEntryBuilder(object.getString("connected_member_id"))
                                .connectedPhoneNumber(object.getString("connected_member_phone"))
                                .description(object.getString("description"))
                                .title(object.getString("title"))
                                .eventType(eventType)
                                .offerId(object.getString("offer_id"))
                                .createdAt(object.getString("created_at"))
                                .build();
                    } else if (NewsFeedEntry.EventType.YOUR_TOP_APPS_EVENT_V1.equals(eventType)) {
                        // Top-apps entries have an empty id, title and description, and carry the
                        // "top_apps" array as their package ids.
                        entry = new NewsFeedEntry.NewsFeedEntryBuilder("")
                                .title("")
                                .description("")
                                .createdAt(object.getString("created_at"))
                                .eventType(eventType)
                                .packageIds(object.getJSONArray("top_apps"))
                                .build();
                    } else {
                        // Any other type is skipped without affecting the rest of the list.
                        continue;
                    }

                    entries.add(entry);
                }
            }
        } catch(JSONException e) {

        }
    }

    public List<NewsFeedEntry> getEntries(){
        return this.entries;
    }
}
