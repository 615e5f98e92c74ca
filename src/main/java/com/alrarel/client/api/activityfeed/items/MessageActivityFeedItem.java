package com.alrarel.client.api.activityfeed.items;

import android.view.View;

import com.alrarel.client.api.activityfeed.ActivityFeedItem;
import com.alrarel.client.api.activityfeed.ActivityFeedItemType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A row with a message and a button. The app builds it locally (its type is set here, since no
 * server type string is read for it); a server item of type MessageActivity carries the texts in
 * meta_data. The listener is not serialized with the cached feed.
 */
public class MessageActivityFeedItem extends ActivityFeedItem {
    private String message;
    private String buttonText;
    private transient View.OnClickListener buttonListener;

    public MessageActivityFeedItem() {
        setActivityFeedItemType(ActivityFeedItemType.MESSAGE_BUTTON_ACTIVITY);
    }

    public void loadJSONObject(JSONObject activityFeedItemObject) throws JSONException {
        super.loadJSONObject(activityFeedItemObject);

        if (!activityFeedItemObject.isNull("meta_data")) {
            JSONObject metaData = activityFeedItemObject.getJSONObject("meta_data");
            if (!metaData.isNull("message"))
                this.message = metaData.getString("message");
            if (!metaData.isNull("button_text"))
                this.buttonText = metaData.getString("button_text");
        }
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public View.OnClickListener getButtonListener() {
        return buttonListener;
    }

    public void setButtonListener(View.OnClickListener buttonListener) {
        this.buttonListener = buttonListener;
    }
}
