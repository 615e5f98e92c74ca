/*
 * Its reason is one of two enum constants, each pairing a server reason string with a message
 * resource. Built from JSON, it reads the type from name and converts reason through fromReason.
 * setReason updates both the reason and the message id, but only for a recognised reason.
 */
package com.alrarel.client.api.exceptions;

import com.alrarel.client.R;

import org.json.JSONObject;

public class SMSPermissionFailed extends AlraRelError {

    public enum ErrorReason {
        SMS_DAILY_LIMIT("sms_perday_limit_reached" , R.string.sms_perday_limit_reached),
        SMS_INTERVAL_VIOLATION("interval_between_sms_enforced", R.string.interval_between_sms_enforced);

        private String reason;
        private int messageId;

        ErrorReason(String reason, int strResource) {
            this.reason = reason;
            this.messageId = strResource;
        }

        public String getReason() {
            return this.reason;
        }

        public int getMessageId() {
            return this.messageId;
        }

        /**
         * Compares the string against each constant's reason. An unrecognised string returns null,
         * and a null argument throws NullPointerException.
         */
        public static ErrorReason fromReason(String reason) {
            ErrorReason er = null;

            if (reason.equals(SMS_DAILY_LIMIT.getReason())) {
                er = SMS_DAILY_LIMIT;
            } else if (reason.equals(SMS_INTERVAL_VIOLATION.getReason())) {
                er = SMS_INTERVAL_VIOLATION;
            }

            return er;
        }
    }

    ErrorReason reason;

    public SMSPermissionFailed(Object errorObject) {
        if (JSONObject.class.isAssignableFrom(errorObject.getClass())) {
            JSONObject errorObj = (JSONObject)errorObject;

            // An unknown reason string leaves reason null and the message at the generic client
            // error, because setReason ignores null.
            try {
                if (errorObj.has("name")) {
                    setErrorType(errorObj.getString("name"));
                }

                if ((errorObj.has("reason"))) {
                    ErrorReason reason = ErrorReason.fromReason(errorObj.getString("reason"));
                    setReason(reason);
                }

            } catch (Exception e) {
                //NO-OP
            }
        }
    }

    public SMSPermissionFailed(ErrorReason reason) {
        this.reason = reason;
        // A null reason throws NullPointerException here. Any reason other than the daily limit
        // gets the interval message, which matches getMessageId for both current constants.
        if (reason.getReason().equals(ErrorReason.SMS_DAILY_LIMIT.getReason())) {
            setMessageId(R.string.sms_perday_limit_reached);
        } else {
            setMessageId(R.string.interval_between_sms_enforced);
        }
    }

    public void setReason(ErrorReason reason) {
        if (reason != null) {
            this.reason = reason;
            setMessageId(reason.getMessageId());
        }
    }

    public ErrorReason getReason() {
        return this.reason;
    }
}
