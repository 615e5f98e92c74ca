/*
 * Handles a forced return to the login flow. It records the bounce, logs which cause applied and
 * clears member data. It then starts a login if the app is active, or records that it was
 * inactive. Every step runs inside one try block, so any exception becomes an error count carrying
 * the exception's class name instead of escaping the receiver.
 */
package com.alrarel.app.receivers;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.client.Client;

public class BounceToLoginReceiver extends AlraRelBroadCastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (!isContextValid(context)) {
            return;
        }

        final AlraRelApplication alraRelApplication = (AlraRelApplication) context.getApplicationContext();
        final Resources res = alraRelApplication.getResources();
        final Client alraRelClient = alraRelApplication.getAlraRelClient();

        try {
            if (alraRelClient != null) {
                alraRelClient.count(res.getString(R.string.k2_bounce_to_login_receiver),
                        res.getString(R.string.k3_back_to_login));
            }

            int errorMessage;
            // Only the invalid confirmation token action gets its own message; any other action,
            // including a null one, falls back to the unauthorized access message.
            if ("com.alrarel.app.INVALID_CONFIRMATION_TOKEN".equals(intent.getAction())) {
                errorMessage = R.string.invalid_confirmation_token_redirect;
            } else {
                errorMessage = R.string.unauthorized_access_redirect;
            }

            AlraRelApplication.logToCrashlytics(res.getString(errorMessage));
            // Member data is cleared before login begins, whether or not the app is active.
            alraRelApplication.clearMemberSpecificData();

            // If the app is active, perform the login.
            if (alraRelApplication.isActive()) {
                alraRelApplication.getEWalletHelper().performLogin(alraRelApplication.getCurrentVisibleActivity(), null);
            } else if (alraRelClient != null) {
                alraRelClient.count(res.getString(R.string.k2_bounce_to_login_receiver),
                        res.getString(R.string.k3_application_inactive));
            }
        } catch (Exception ex) {
            if (alraRelClient != null) {
                alraRelClient.count(res.getString(R.string.k2_bounce_to_login_receiver),
                        res.getString(R.string.k3_error), ex.getClass().getCanonicalName());
            }
        }
    }
}
