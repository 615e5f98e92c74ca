/*
 * Records a registration request's country, language and outcome, and flattens them into a string
 * map for analytics.
 */
package com.alrarel.app.utilities.localytics.events;

import com.google.common.collect.Maps;

import java.util.HashMap;

public class RegistrationRequestEvent {

    public String country;
    public String language;
    public boolean success;

    public RegistrationRequestEvent(String country, String language, Boolean success) {
        this.country = country;
        this.language = language;
        // Auto-unboxes the Boolean argument, so passing null throws a NullPointerException here.
        this.success = success;
    }

    public HashMap unpackEvent() {
        HashMap<String, String> values = Maps.newHashMap();
        values.put("country", this.country);
        values.put("language", this.language);
        values.put("success", String.valueOf(this.success));
        return values;
    }
}
