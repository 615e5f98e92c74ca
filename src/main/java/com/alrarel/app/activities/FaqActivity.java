/*
 * Shows the FAQ screen with an HTML-formatted support line and a tappable row that opens a support
 * request through the application. Each resume logs the screen to Crashlytics, counts a view and
 * tracks it in Google Analytics. Back always starts SplashActivity before finishing, while the
 * action bar's Up button rebuilds the parent task stack.
 */
package com.alrarel.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.utilities.GoogleAnalytics;

public class FaqActivity extends BaseAlraRelActionBarActivity {

    public static final String SKIP_ACTION_BAR_SET_UP = "kSkipActionBarSetUp";
	private static final String TAG = "FaqActivity";

    @Override
	protected void onActivityCreate(Bundle savedInstanceState) {
		super.onActivityCreate(savedInstanceState);
		
		setContentView(R.layout.activity_faq);
		
    	TextView faqSupportEmail = (TextView) findViewById(R.id.faq_support_email);
    	// The HTML text is applied only if the layout contains the support view.
    	if (faqSupportEmail != null) {
    		String supportText = getString(R.string.faq_contact_support);
    		faqSupportEmail.setText(Html.fromHtml(supportText));
    	}

        // Up is enabled only when restoring from saved state that lacks the skip flag; on a first
        // launch savedInstanceState is null, so this branch is skipped.
        if(savedInstanceState != null && !savedInstanceState.getBoolean(SKIP_ACTION_BAR_SET_UP, false)) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    	
    	RelativeLayout supportEmailLink = (RelativeLayout) findViewById(R.id.faq_support_email_link);
        supportEmailLink.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View view) {
                onSupportClick();
        	}
        });
	}

    private void onSupportClick() {
        // The FAQ key string is passed as the origin of the support request.
        mApplication.launchSupportRequest(getString(R.string.k2_faq), this);
    }
    
    @Override
    public void onBackPressed() {
        // Splash is started before super.onBackPressed finishes this activity, so back leads to
        // the splash screen rather than the previous activity.
        Intent splashIntent = new Intent(this, SplashActivity.class);
        startActivity(splashIntent);
        super.onBackPressed();
    }

    @Override
    protected void onActivityResume() {
        super.onActivityResume();

        // These run on every resume, so returning from the support request or another screen
        // records another view.
        AlraRelApplication.logToCrashlytics(getString(R.string.scr_faqs));
        mAlraRelClient.count(getString(R.string.k2_faq), getString(R.string.k3_view));
        GoogleAnalytics.trackView(this, R.string.scr_faqs);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean bResult = false;
        switch (item.getItemId()) {
        case android.R.id.home:
            // This is called when the Home (Up) button is pressed in the action bar.
            // Create a simple intent that starts the hierarchical parent activity and
            // use NavUtils in the Android Support Package to ensure proper navigation up.
            Intent upIntent = NavUtils.getParentActivityIntent(this);
            TaskStackBuilder.create(this).addNextIntentWithParentStack(upIntent).startActivities();
            // Up is reported as handled; all other items are left to the base class.
            bResult = true;
            break;
        default:
        	bResult = super.onOptionsItemSelected(item);
        	break;
        }
        
        return bResult;
    }
}
