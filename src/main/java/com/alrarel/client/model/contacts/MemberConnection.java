/*
 * Parses a connection record, made of the connected member's id and phone plus an update time,
 * from JSON. It reads one object at a time, or a whole array through fromJSONArray. The time
 * string is handed to CassandraDateTime.parseDate for conversion to a Date.
 */
package com.alrarel.client.model.contacts;

import android.util.Log;

import com.alrarel.client.api.common.CassandraDateTime;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberConnection {

	private static String TAG = "MemberConnection";
	private String connectedMemberId;
	private String connectedMemberPhone;
	private Date updatedAt;

	public MemberConnection(JSONObject memberConnection) {
		try {
			this.connectedMemberId = memberConnection
					.getString("connected_member_id");
			this.connectedMemberPhone = memberConnection
					.getString("connected_member_phone");
			String updatedAtString = memberConnection.getString("updated_at");
			this.updatedAt = CassandraDateTime.parseDate(updatedAtString);
		} catch (JSONException e) {
			// A missing or mistyped key resets all three fields to null, even those read before
			// the failure.
			Log.e(TAG, e.getMessage());
			this.connectedMemberId = null;
			this.connectedMemberPhone = null;
			this.updatedAt = null;
		}
	}

	public static MemberConnection[] fromJSONArray(JSONArray jsonArray) {
		final int arrayLen = jsonArray.length();
		MemberConnection[] memberConnections = new MemberConnection[arrayLen];
		for (int i = 0; i < arrayLen; i++) {
			try {
				memberConnections[i] = new MemberConnection(
						jsonArray.getJSONObject(i));
			} catch (JSONException e) {
				// One non-object element replaces the whole result with an empty array, so callers
				// get all connections or none.
				memberConnections = new MemberConnection[0];
				break;
			}
		}
		return memberConnections;
	}

	public String getConnectedMemberId() {
		return connectedMemberId;
	}

	public String getConnectedMemberPhone() {
		return connectedMemberPhone;
	}

	public Date getUpdatedAt() {
		return updatedAt;
	}
}
