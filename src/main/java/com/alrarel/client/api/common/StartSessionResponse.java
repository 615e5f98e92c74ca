/*
 * Reads a session-start reply into six nullable fields. parseResponse runs the base parsing first,
 * and only when that sets no error does it copy session country, language, session id, pcid,
 * reg_flow and original_country. Any JSON read error in this step is recorded as an
 * AlrarelJsonError named after this class.
 */
package com.alrarel.client.api.common;

import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.exceptions.AlrarelJsonError;
import com.alrarel.client.api.knowndevices.IRegFlowContainer;

import org.json.JSONException;
import org.json.JSONObject;

public class StartSessionResponse extends ApiResponse implements IRegFlowContainer {

	String mSessionCountry = null;
	String mSessionLanguage = null;
	String mSessionId = null;
	String mPcId = null;
	Integer mRegFlow = null;
	String originalCountry;

	@Override
	public void parseResponse(final JSONObject response) {
		try {
			super.parseResponse(response);

			// If the base parse set an error, every field stays null.
			if (this.getError() == null) {

				// isNull is true for both a missing key and a JSON null, so either case leaves the
				// field unset instead of throwing.
				if (!response.isNull("session_country")) {
					this.mSessionCountry = response.getString("session_country");
				}

				if (!response.isNull("session_language")) {
					this.mSessionLanguage = response.getString("session_language");
				}

				if (!response.isNull("session_id")) {
					this.mSessionId = response.getString("session_id");
				}

				if (!response.isNull("pcid")) {
					this.mPcId = response.getString("pcid");
				}

				if (!response.isNull("reg_flow")) {
					// A reg_flow that cannot be read as an int throws, and the catch sets the
					// error while keeping fields already read.
					this.mRegFlow = response.getInt("reg_flow");
				}

				if (!response.isNull("original_country")) {
					this.originalCountry = response.getString("original_country");
				}
			}
		} catch (final JSONException e) {
			this.setError(new AlrarelJsonError(this.getClass().getSimpleName()));
		}
	}

	@Override
	public String getSessionId() {
		return this.mSessionId;
	}

	public String getPcId() {
		return this.mPcId;
	}

	public String getSessionCountry() {
		return this.mSessionCountry;
	}

	public String getSessionLanguage() {
		return this.mSessionLanguage;
	}

	@Override
	public Integer getRegFlow() {
		return this.mRegFlow;
	}

	public String getOriginalCountry() {
		return this.originalCountry;
	}
}
