/*
 * Reads a messaging compensation's amount, counts, started flag and message progress from a JSON
 * object once, at construction, and exposes them through getters.
 */
package com.alrarel.client.model.messaging;

import org.json.JSONException;
import org.json.JSONObject;

public class MessagingCompensationData {

    private double compensationAmount;

    private int timesCompensated;

    private int numberOfAllowedCompensations;

    private int messagesPerCompensation;

    private boolean compensationStarted;

    private int messagesProgress;


    /**
     * A key that is absent or JSON null leaves its field at the default, because isNull is true in
     * both cases. A present key holding the wrong type throws JSONException.
     */
    public MessagingCompensationData(JSONObject json) throws JSONException {

        // Defaults are set first, so any skipped key leaves 0, 0.0 or false.
        this.compensationAmount = 0.0;
        this.timesCompensated = 0;
        this.numberOfAllowedCompensations = 0;
        this.messagesPerCompensation = 0;
        this.compensationStarted = false;
        this.messagesProgress = 0;


        // The amount is nested, so {"compensation": {"amount": 2.5}} yields 2.5. A compensation
        // object without "amount" throws.
        if (!json.isNull("compensation"))
            this.compensationAmount = json.getJSONObject("compensation").getDouble("amount");

        if (!json.isNull("times_compensated"))
            this.timesCompensated = json.getInt("times_compensated");

        if (!json.isNull("number_of_allowed_compensations"))
            this.numberOfAllowedCompensations = json.getInt("number_of_allowed_compensations");

        if (!json.isNull("messages_per_compensation"))
            this.messagesPerCompensation = json.getInt("messages_per_compensation");

        if (!json.isNull("started"))
            this.compensationStarted = json.getBoolean("started");

        if (!json.isNull("messages_progress"))
            this.messagesProgress = json.getInt("messages_progress");

    }


    /**
     * Boxes the primitive, so the result is never null; an absent amount returns 0.0.
     */
    public Double getCompensationAmount() {
        return compensationAmount;
    }

    public int getTimesCompensated() {
        return timesCompensated;
    }

    public int getNumberOfAllowedCompensations() {
        return numberOfAllowedCompensations;
    }

    public int getMessagesPerCompensation() {
        return messagesPerCompensation;
    }

    public boolean getCompensationStarted() {
        return compensationStarted;
    }

    /**
     * Widens the stored int to long.
     */
    public long getMessagesProgress() {
        return messagesProgress;
    }

}
