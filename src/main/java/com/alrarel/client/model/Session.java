/*
 * Wraps session values returned as JSON: a token, a device hash code and a "pcid" string, each of
 * which can also be set afterwards.
 */
package com.alrarel.client.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Session {
	private String token;
	private Integer deviceHashCode;
	private String pcid;
	
	public static final String SESSION_TYPE = "kraken";
	
	public Session(JSONObject data) {
		// All three keys are required and are read in order. The first missing or mistyped one
		// ends parsing silently, leaving it and every later field null.
		try {
			token = data.getString("token");
			deviceHashCode = data.getInt("hash_code");
			pcid = data.getString("pcid");
		} catch (JSONException jsonexc) {
		}
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public Integer getDeviceHashCode() {
		return deviceHashCode;
	}

	public void setDeviceHashCode(Integer deviceHashCode) {
		this.deviceHashCode = deviceHashCode;
	}

	public String getPcid() {
		return pcid;
	}

	public void setPcid(String pcid) {
		this.pcid = pcid;
	}
}
