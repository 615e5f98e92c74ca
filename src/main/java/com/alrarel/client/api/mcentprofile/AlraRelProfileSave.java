/*
 * Reuses the profile fetch request but sends name, gender and birthday, with nulls turned into
 * empty strings.
 */
package com.alrarel.client.api.mcentprofile;

import com.google.common.base.Strings;
import com.alrarel.client.api.ApiRequest;

public class AlraRelProfileSave extends AlraRelProfileFetch {
	public AlraRelProfileSave(String name, String gender, String birthday) {
		super();
		setMethod(ApiRequest.RequestMethod.POST);
		getParams().put("name", Strings.nullToEmpty(name));
		getParams().put("gender", Strings.nullToEmpty(gender));
		getParams().put("birthday", Strings.nullToEmpty(birthday));
		// Set after the parent constructor, replacing its fetch endpoint.
		setEndpoint("profile/save");
	}
}
