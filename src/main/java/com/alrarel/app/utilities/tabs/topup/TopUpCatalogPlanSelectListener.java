/*
 * Click handler that opens the top-up catalog screen for the phone number chosen in the network
 * spinner. Each click first records a usage count through the app client. It then starts
 * TopUpCatalogActivity for a result on the parent activity, so that activity's onActivityResult
 * receives the choice under SKU_CATALOG_SELECT_REQUEST.
 */
package com.alrarel.app.utilities.tabs.topup;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.activities.topup.TopUpCatalogActivity;
import com.ralvonix.ewallet.sdk.view.KeyValueSpinner;
import com.alrarel.client.Client;

public class TopUpCatalogPlanSelectListener implements View.OnClickListener {
    private final AlraRelApplication alraRelApplication;
    private final KeyValueSpinner<CharSequence> phoneNetworkSpinner;
    private final Activity parentActivity;

    public TopUpCatalogPlanSelectListener(AlraRelApplication alraRelApplication,
                                          KeyValueSpinner<CharSequence> phoneNetworkSpinner,
                                          Activity parentActivity) {
        this.alraRelApplication = alraRelApplication;
        this.phoneNetworkSpinner = phoneNetworkSpinner;
        this.parentActivity = parentActivity;
    }

    @Override
    public void onClick(View v) {
        Client client = alraRelApplication.getAlraRelClient();
        // The count is recorded before launching, so a click is counted even if the activity then
        // fails to start.
        client.count(client.getSessionId(), 1, alraRelApplication.getString(R.string.k1_topup_activity),
                alraRelApplication.getString(R.string.k2_browse_plan_select));
        Intent intent = new Intent(alraRelApplication, TopUpCatalogActivity.class);
        // The spinner's key is taken as the phone number, and this cast throws ClassCastException
        // if a non-String key is stored.
        String phoneNumber = (String) phoneNetworkSpinner.getKey();
        intent.putExtra("phone_number", phoneNumber);
        parentActivity.startActivityForResult(intent, TopUpCatalogActivity.SKU_CATALOG_SELECT_REQUEST);
    }
}
