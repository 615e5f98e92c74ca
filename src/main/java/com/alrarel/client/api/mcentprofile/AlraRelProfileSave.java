package com.alrarel.client.api.mcentprofile;

import com.google.b.a.i;
import com.alrarel.client.api.ApiRequest;

public class AlraRelProfileSave extends AlraRelProfileFetch {
	public AlraRelProfileSave(String name, String gender, String birthday) {
		super();
		setMethod(ApiRequest.RequestMethod.POST);
		getParams().put("name", i.a(name));
		getParams().put("gender", i.a(gender));
		getParams().put("birthday", i.a(birthday));
		setEndpoint("profile/save");
	}
}
