package com.alrarel.app.utilities;

import com.android.volley.Request;
import com.google.common.base.Strings;
import com.alrarel.app.AlraRelApplication;
import com.alrarel.client.AlraRelRequest;
import com.alrarel.client.AlraRelResponse;
import com.alrarel.client.api.exceptions.AlraRelError;
import com.alrarel.client.api.precreditonregister.PrecreditOnRegisterRequest;
import com.alrarel.client.api.precreditonregister.PrecreditOnRegisterResponse;

public class PrecreditOnRegisterHelper extends BaseHelper {
    public static final String TAG = "PrecreditOnRegisterHelper";

    private AlraRelRequest<PrecreditOnRegisterRequest> fetchAmountPrecredited;

    public PrecreditOnRegisterHelper(AlraRelApplication alraRelApplication) {
        super(alraRelApplication);
    }

    /**
     * Stores the server's precredit amount under the per-user key that PrecreditDialog and
     * PrecreditDialogHelper read. It sends nothing when no auth token is stored.
     */
    public void doApiCall() {
        fetchAmountPrecredited = new AlraRelRequest<>(new PrecreditOnRegisterRequest(),
                new AlraRelResponse.ResponseCallback() {
                    @Override
                    public void onResponse(AlraRelResponse response) {
                        PrecreditOnRegisterResponse precreditOnRegisterResponse = (PrecreditOnRegisterResponse)response.getApiResponse();
                        // Cast to float because SharedPreferences stores no doubles, so amounts
                        // not exact in float are rounded.
                        sharedPreferences.edit().putFloat(
                                SharedPreferenceManager.personalizedPrefKey("com.alrarel.app.precredit_on_register_amount_precredited"),
                                (float)precreditOnRegisterResponse.getAmountPrecredited()
                        ).apply();
                    }
                },
                new AlraRelResponse.ErrorResponseCallback() {
                    // Errors are dropped, so whatever amount was stored before, or none, stays in
                    // place.
                    @Override
                    public void onErrorResponse(AlraRelError error) {
                    }
                });

        // Only fetch when the user is signed in
        if (!Strings.isNullOrEmpty(sharedPreferences.getString("com.alrarel.app.auth_token", ""))) {
            fetchAmountPrecredited.setPriority(Request.Priority.IMMEDIATE);
            alraRelApplication.logAndHandleAPIRequest(fetchAmountPrecredited);
        }
    }
}
