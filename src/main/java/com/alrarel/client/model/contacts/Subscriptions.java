/*
 * Reads notification opt-ins for phone and email from a JSON object into four flags that default
 * to false.
 */
package com.alrarel.client.model.contacts;

import org.json.JSONException;
import org.json.JSONObject;

public class Subscriptions {

	boolean smsNotifications;
	boolean emailSurveyNotifications;
	boolean emailOffersNotifications;
	boolean emailGeneralNotifications;

	public Subscriptions(JSONObject data) {
		try {

			// isNull is true both for an absent key and for a JSON null, so either case leaves the
			// flag false.
			if (!data.isNull("phone")) {
				this.smsNotifications = data.getJSONObject("phone").getBoolean(
						"sms");
			}
			// A failure in the phone part, such as "phone" not being an object, skips the email
			// part entirely, since the exception ends parsing silently.
			if (!data.isNull("email")) {
				JSONObject emailData = data.getJSONObject("email");
				if (!emailData.isNull("surveys")) {
					this.emailSurveyNotifications = emailData
							.getBoolean("surveys");
				}
				if (!emailData.isNull("offers")) {
					this.emailOffersNotifications = emailData
							.getBoolean("offers");
				}
				if (!emailData.isNull("general")) {
					this.emailGeneralNotifications = emailData
							.getBoolean("general");
				}
			}
		} catch (JSONException e) {
		}
	}

	public boolean isSmsNotificationOn() {
		return smsNotifications;
	}

	public boolean isEmailSurveyNotificationOn() {
		return emailSurveyNotifications;
	}

	public boolean isEmailOffersNotificationOn() {
		return emailOffersNotifications;
	}

	public boolean isEmailGeneralNotificationOn() {
		return emailGeneralNotifications;
	}
}
