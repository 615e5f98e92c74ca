/*
 * Keeps per-feature checksum strings from a server Checksum in SharedPreferences and sends them
 * back on later requests. storeCheckSumData writes each non-blank checksum under a fixed key.
 * getChecksumDataAsJson reads the same eight keys back into a JSON object. appendChecksumToRequest
 * adds that JSON as the cksums request parameter. The key strings used for writing and reading
 * must match exactly, or a stored checksum is never sent.
 */
package com.alrarel.app.utilities.configurations;

import android.content.SharedPreferences;

import com.alrarel.app.utilities.ExperimentManager;
import com.alrarel.app.utilities.Strings;
import com.alrarel.client.AlraRelRequest;
import com.alrarel.client.model.Checksum;

import org.json.JSONException;
import org.json.JSONObject;

public class ChecksumHelper {

	/**
	 * Store all the checksum data
	 * 
	 * @param sharedPreferences
	 * @param checkSum
	 */
	public static void storeCheckSumData(SharedPreferences sharedPreferences, Checksum checkSum) {
		// A null Checksum writes nothing and leaves all stored values as they were.
		if (checkSum != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();

			// Blank values are skipped rather than written, so the checksum stored earlier for
			// that feature survives when the server leaves it out.
			if (!Strings.isBlank(checkSum.getAirtimeGiftingChecksum())) {
				editor.putString("airtime_gift_data", checkSum.getAirtimeGiftingChecksum());
			}

			if (!Strings.isBlank(checkSum.getCheckinChecksum())) {
				editor.putString("checkin_data", checkSum.getCheckinChecksum());
			}

			if (!Strings.isBlank(checkSum.getExperimentChecksum())) {
				editor.putString("experiment_data", checkSum.getExperimentChecksum());
			}

			if (!Strings.isBlank(checkSum.getMessagingCompensationChecksum())) {
				editor.putString("messaging_compensations", checkSum.getMessagingCompensationChecksum());
			}

			if (!Strings.isBlank(checkSum.getMessengerContactsChecksum())) {
				editor.putString("messenger_contacts", checkSum.getMessengerContactsChecksum());
			}

			if (!Strings.isBlank(checkSum.getMrpChecksum())) {
				editor.putString("mrp_settings", checkSum.getMrpChecksum());
			}

			if (!Strings.isBlank(checkSum.getNarChecksum())) {
				editor.putString("new_activation_referrals", checkSum.getNarChecksum());
			}

			if (!Strings.isBlank(checkSum.getReviewPromptChecksum())) {
				editor.putString("review_prompt_data", checkSum.getReviewPromptChecksum());
			}

			// apply() writes every put at once and asynchronously, but the in-memory preferences
			// already hold the new values for reads made right after.
			editor.apply();
		}
	}

	/**
	 * Get all the stored checksum data as json
	 * 
	 * @param sharedPreferences
	 * @return
	 */
	public static JSONObject getChecksumDataAsJson(SharedPreferences sharedPreferences) {
		JSONObject codeValues = new JSONObject();
		// A missing key defaults to an empty string, which the blank checks below treat the same
		// as absent.
		String experimentChecksum = sharedPreferences.getString("experiment_data", "");
		String narChecksum = sharedPreferences.getString("new_activation_referrals", "");
		String messagingCompensationChecksum = sharedPreferences.getString("messaging_compensations", "");
		String checkinChecksum = sharedPreferences.getString("checkin_data", "");
		String airtimeGiftingChecksum = sharedPreferences.getString("airtime_gift_data", "");
		String reviewPromptChecksum = sharedPreferences.getString("review_prompt_data", "");
		String mrpChecksum = sharedPreferences.getString("mrp_settings", "");
		String messengerContactsChecksum = sharedPreferences.getString("messenger_contacts", "");

		// Only non-blank values become JSON fields, so with nothing stored the result is an empty
		// object, never null.
		try {
			if (!Strings.isBlank(experimentChecksum))
				codeValues.put("experiment_data", experimentChecksum);

			if (!Strings.isBlank(narChecksum))
				codeValues.put("new_activation_referrals", narChecksum);

			if (!Strings.isBlank(messagingCompensationChecksum))
				codeValues.put("messaging_compensations", messagingCompensationChecksum);

			if (!Strings.isBlank(checkinChecksum))
				codeValues.put("checkin_data", checkinChecksum);

			if (!Strings.isBlank(airtimeGiftingChecksum))
				codeValues.put("airtime_gift_data", airtimeGiftingChecksum);

			if (!Strings.isBlank(reviewPromptChecksum))
				codeValues.put("review_prompt_data", reviewPromptChecksum);

			if (!Strings.isBlank(mrpChecksum))
				codeValues.put("mrp_settings", mrpChecksum);

			if (!Strings.isBlank(messengerContactsChecksum))
				codeValues.put("messenger_contacts", messengerContactsChecksum);
		} catch (JSONException e) {
		}

		return codeValues;
	}

	/**
	 * Append the checksum to the request params.
	 * 
	 * @param sharedPreferences
	 * @param experimentManager
	 * @param alraRelRequest
	 */
	public static void appendChecksumToRequest(SharedPreferences sharedPreferences, ExperimentManager experimentManager,
			AlraRelRequest alraRelRequest) {

		// Only requests that report updating experiment data carry checksums; every other request
		// is left unchanged.
		boolean updatesExperimentData = alraRelRequest.updatesExperimentData();
		if (updatesExperimentData) {
			JSONObject jsonObject = getChecksumDataAsJson(sharedPreferences);
			// An empty object serialises to {}, which is not blank, so the length check is what
			// keeps an empty cksums parameter off the request.
			if (jsonObject.length() > 0 && !Strings.isBlank(jsonObject.toString())) {
				alraRelRequest.getRequest().getParams().put("cksums", jsonObject.toString());
			}
		}
	}
}
