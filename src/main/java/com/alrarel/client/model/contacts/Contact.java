package com.alrarel.client.model.contacts;

import org.json.JSONObject;

/**
 * A contact of the member (phone number or email address) as the settings reply lists it. Whether
 * it is confirmed comes from the section it is listed in, which sets the status after
 * construction; "primary" marks the member's main contact of its kind.
 */
public abstract class Contact {
    public enum Status {
        CONFIRMED,
        UNCONFIRMED
    }

    private Status status;
    private boolean primary;

    protected Contact(JSONObject data) {
        this.primary = data.optBoolean("primary", false);
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public boolean getPrimary() {
        return primary;
    }
}
