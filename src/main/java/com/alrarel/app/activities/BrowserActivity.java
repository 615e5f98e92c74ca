/*
 * Shows one web page in a full-screen WebView: the URL is read from the launching intent on
 * create, each resume builds a new WebView with the application's shared client and loads it, and
 * pause stops loading.
 */
package com.alrarel.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

public class BrowserActivity extends BaseAlraRelActionBarActivity {
	
	public static final String TAG = "BrowserActivity";
	
	private String campaignUrl;

	private WebView webView;

	@Override
	protected void onActivityCreate(Bundle savedInstanceState) {
		super.onActivityCreate(savedInstanceState);
		
		Intent intent = getIntent();
		campaignUrl = intent.getStringExtra("start_offer_campaign_url");
	}
	
	@Override
	protected void onActivityResume() {
		super.onActivityResume();

		// The old view is destroyed only after the new one is set as content, so the screen never
		// shows a destroyed view.
		WebView oldWebView = webView;
		webView = new WebView(this);
		webView.setWebViewClient(mApplication.getWebViewHelper().getWebViewClient());
		setContentView(webView);
		if (oldWebView != null) {
			oldWebView.destroy();
		}

		webView.loadUrl(campaignUrl);
	}
	
	@Override
	protected void onActivityPause() {
		super.onActivityPause();
		
		webView.stopLoading();
	} 
}
