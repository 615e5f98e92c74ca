/*
 * Shows the top-up SKUs for a phone number as a vertical list and returns the one the user picks
 * to the activity that started it. The caller passes the number under PHONE_NUM_INTENT_DATA_KEY.
 * The layout and RecyclerView are bound once on create, while the SKU list and adapter are rebuilt
 * on every resume. A pick stores the SKU's product id in shared preferences and sends it back
 * under SELECTED_SKU_KEY before the activity finishes.
 */
package com.alrarel.app.activities.topup;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alrarel.app.R;
import com.alrarel.app.activities.BaseAlraRelActionBarActivity;
import com.alrarel.app.utilities.ExperimentManager;
import com.alrarel.app.utilities.SharedPreferenceManager;
import com.alrarel.app.utilities.tabs.topup.TopUpManager;
import com.alrarel.app.utilities.topup.TopUpCatalogAdapter;
import com.alrarel.client.model.TopUpSKU;

public class TopUpCatalogActivity extends BaseAlraRelActionBarActivity implements OnTopupItemSelectedListener {
    public static final int SKU_CATALOG_SELECT_REQUEST = 1;  // The request code corresponding to starting this activity on another activity for result.
    public static final String SELECTED_SKU_KEY = "selected_sku_key";  // The name of the return intent key for sending back the selected sku product Id
    public static final String PHONE_NUM_INTENT_DATA_KEY = "phone_number";   // The name of the Intent data key that holds the phone number to use to query for top-up skus

    @BindView(R.id.topup_catalog_view) RecyclerView catalogView;

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);

        setContentView(R.layout.activity_topup_catalog);
        // Must come after setContentView, because binding looks up topup_catalog_view in the
        // layout just set; catalogView is unusable until this runs.
        ButterKnife.bind(this);

        // Show recycler view
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        catalogView.setLayoutManager(layoutManager);
    }

    @Override
    protected void onActivityResume() {
        super.onActivityResume();
        // Sends a count of 1 for the current session on every resume, tagged with this screen's
        // key and the view-on-screen key.
        mAlraRelClient.count(mAlraRelClient.getSessionId(), 1, mApplication.getString(R.string.k1_topup_catalog_activity), mApplication.getString(R.string.k2_view_on_screen));

        // Set up the Recycler View adapter
        final String phone_number = this.getIntent().getStringExtra(PHONE_NUM_INTENT_DATA_KEY);
        final TopUpManager topUpManager = mApplication.getTopUpManager();
        // getStringExtra gives null when the caller left out the number. The SKU list is fetched
        // again on each resume, and this activity is handed to the adapter along with the
        // operating mode.
        TopUpCatalogAdapter adapter = new TopUpCatalogAdapter(
                topUpManager.getTopUpSkusForPhoneNumber(phone_number),
                this,
                mApplication,
                getCatalogOperatingMode(mApplication.getExperimentManager()));
        catalogView.setAdapter(adapter);
        catalogView.addItemDecoration(new ItemBottomBorderDecoration(getApplicationContext()));
    }

    private TopUpCatalogAdapter.OperatingMode getCatalogOperatingMode(ExperimentManager experimentManager)
    {
        // The catalog always operates in FULL mode
        return TopUpCatalogAdapter.OperatingMode.FULL;
    }

    private void updateSelectedSkuIdPref(String selectedSkuProductId)
    {
        String key = SharedPreferenceManager.personalizedPrefKey(".selected_topup_sku");
        SharedPreferences mPreferences = mApplication.getSharedPreferences();
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // finishing right after does not wait on storage.
        mPreferences.edit().putString(key, selectedSkuProductId).apply();
    }

    /*****************************
     * OnTopupItemSelectedListener
     * ***************************/

    @Override
    public void onItemSelectedListener(TopUpSKU topUpSKU) {
        mAlraRelClient.count(mAlraRelClient.getSessionId(), 1, mApplication.getString(R.string.k1_topup_catalog_activity), mApplication.getString(R.string.k2_topup_sku_select));
        updateSelectedSkuIdPref(topUpSKU.getProductId());
        Intent returnIntent = new Intent();
        returnIntent.putExtra(SELECTED_SKU_KEY, topUpSKU.getProductId());
        // The result must be set before finish so the caller's onActivityResult gets RESULT_OK and
        // the product id.
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    /********
     * ActionBar stuff
     * *******/
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation finishes without setResult, so the caller gets RESULT_CANCELED and
                // no SELECTED_SKU_KEY extra.
                finish();
                return true;

           default:
                return super.onOptionsItemSelected(item);
        }
    }
}
