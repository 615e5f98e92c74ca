/*
 * Builds a read-only member record from a JSON object, copying each key only when it is present
 * and non-null. Absent keys leave fields null, or false for the e-wallet flag. The nested balance
 * object is handed to MemberBalance.
 */
package com.alrarel.client.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Member {


	private String id;
	private String memberCode;
	private String name;
	private String language;
	private String country;
	private MemberBalance balance;
	private String confirmDate;
	private boolean isEWalletUser;

	/**
	 * A JSONException stops parsing at the failing key: fields read before it keep their values
	 * and the rest keep their defaults.
	 */
	public Member(JSONObject memberJsonObj) {
		try {
			if (!memberJsonObj.isNull("id")) {
				this.id = memberJsonObj.getString("id");
			}
			if (!memberJsonObj.isNull("member_code")) {
				this.memberCode = memberJsonObj.getString("member_code");
			}

			if (!memberJsonObj.isNull("name")) {
				JSONObject nameJsonObj = memberJsonObj.getJSONObject("name");
				// Both parts present gives "Ann Lee"; only name_first gives "Ann " with a trailing
				// space; only name_last gives "Lee"; neither gives an empty string.
				this.name = "";
				if (!nameJsonObj.isNull("name_first")) {
					this.name = nameJsonObj.getString("name_first") + " ";
				}

				if (!nameJsonObj.isNull("name_last")) {
					this.name += nameJsonObj.getString("name_last");
				}
			}

			if (!memberJsonObj.isNull("language")) {
				this.language = memberJsonObj.getString("language");
			}

			if (!memberJsonObj.isNull("country")) {
				this.country = memberJsonObj.getString("country");
			}

			if (!memberJsonObj.isNull("balance")) {
				this.balance = new MemberBalance(memberJsonObj.getJSONObject("balance"));
			}

			if (!memberJsonObj.isNull("confirm_date")) {
				this.confirmDate = memberJsonObj.getString("confirm_date");
			}

			// Only the presence of the key matters; the id value itself is not kept.
			if(!memberJsonObj.isNull("ewallet_user_id")) {
				this.isEWalletUser = true;
			}

		} catch (JSONException e) {

		}
	}

	public String getId() {
		return id;
	}

	public String getMemberCode() {
		return memberCode;
	}

	public String getCountry() {
		return country;
	}

	public MemberBalance getBalance() {
		return balance;
	}

	public String getLanguage() {
		return language;
	}

	public String getName() {
		return name;
	}

	public String getConfirmDate() {
		return confirmDate;
	}
	
	public boolean isEWalletUser() {
		return isEWalletUser;
	}
	
}
