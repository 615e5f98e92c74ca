/*
 * Holds an optional member message from a reply: a has-message flag, the text, title and id, and
 * two display flags read from is_gcm and is_dialog. Each field is read only when the base parser
 * set no error and that key is non-null, so absent keys keep their defaults. The setters let
 * callers overwrite any field afterwards.
 */
package com.alrarel.client.api.member;

import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.exceptions.AlrarelJsonError;

import org.json.JSONException;
import org.json.JSONObject;

public class GetMemberMessageResponse extends ApiResponse {

	boolean hasMessage = false;
	String message = null;
	boolean is_gcm = false;
	boolean is_dialog = false;
	String gcm_title;
	String message_id = null;
	
	@Override
	public void parseResponse(JSONObject response) {
		try {
			super.parseResponse(response);
			
			if(getError() == null){
				// Keys are read one by one, so a wrongly typed key throws after earlier fields
				// were already set, leaving a partly filled object beside the JSON error.
				if(!response.isNull("has_message"))
					hasMessage = response.getBoolean("has_message");
				if(!response.isNull("message"))
					message = response.getString("message");
				if(!response.isNull("is_gcm"))
					is_gcm = response.getBoolean("is_gcm");
				if(!response.isNull("gcm_title"))
					gcm_title = response.getString("gcm_title");
				if(!response.isNull("is_dialog"))
					is_dialog = response.getBoolean("is_dialog");
				if(!response.isNull("message_id"))
					message_id = response.getString("message_id");
			}
			
		}	catch (JSONException e) {
			// The JSON error carries the exception text rather than the class name.
			setError(new AlrarelJsonError(e.toString()));
		}
		
	}

	public boolean hasMessage() {
		return hasMessage;
	}
	public void setHasMessage(boolean hasMessage) {
		this.hasMessage = hasMessage;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public boolean isGcm() {
		return is_gcm;
	}
	public void setIsGcm(boolean is_gcm) {
		this.is_gcm = is_gcm;
	}
	
	public boolean isDialog() {
		return is_dialog;
	}
	public void setIsDialog(boolean is_dialog) {
		this.is_dialog = is_dialog;
	}

	public String getGcmTitle() {
		return gcm_title;
	}

	public void setGcmTitle(String gcm_title) {
		this.gcm_title = gcm_title;
	}

	public String getMessageId() {
		return message_id;
	}

	public void setMessageId(String id) {
		this.message_id = id;
	}
}
