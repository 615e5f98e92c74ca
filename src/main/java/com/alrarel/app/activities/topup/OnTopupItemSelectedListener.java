/*
 * Callback that receives the TopUpSKU picked from a list; TopUpCatalogActivity implements it.
 */
package com.alrarel.app.activities.topup;

import com.alrarel.client.model.TopUpSKU;

public interface OnTopupItemSelectedListener {
    void onItemSelectedListener(TopUpSKU topUpSKU);
}
