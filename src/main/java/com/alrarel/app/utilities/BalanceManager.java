/*
 * Keeps the member's balance in shared preferences and tells registered views when it changes.
 * Data comes from a server request or, for eWallet members, from the wallet SDK; either way
 * updateBalanceData writes it to preferences. The preference-change listener then calls each
 * attached listener's updateBalanceViews, and those listeners read the values back through
 * getBalance. Listeners are held in a map keyed by their tag.
 */
package com.alrarel.app.utilities;

import android.content.SharedPreferences;
import android.util.Log;

import com.ralvonix.ewallet.sdk.WalletSDK;
import com.ralvonix.ewallet.sdk.database.model.Balance;
import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.client.AlraRelRequest;
import com.alrarel.client.AlraRelResponse;
import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.member.GetBalance;
import com.alrarel.client.model.MemberBalance;

import java.util.ConcurrentModificationException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BalanceManager {
    private static final String TAG = "BalanceManager";

    private AlraRelApplication alraRelApplication;
    private SharedPreferences sharedPreferences;


    /**
     * Keyed by getTag, so at most one listener is kept per tag.
     */
    private ConcurrentHashMap<String, UpdateBalanceViewsListener> updateBalanceViewsListeners = new ConcurrentHashMap<String, UpdateBalanceViewsListener>();

    public BalanceManager(AlraRelApplication alraRelApplication) {
        this.alraRelApplication = alraRelApplication;
        this.sharedPreferences = this.alraRelApplication.getSharedPreferences();
        // Instance field initializers run before the constructor body, so the listener field is
        // already set when it is registered here.
        this.sharedPreferences.registerOnSharedPreferenceChangeListener(this.listener);
    }

    /*
        Attach a BaseActivity (or a BaseActivity Helper/Manager) to this listener for updating balance views
     */
    public void attachListener(UpdateBalanceViewsListener updateBalanceViewsListener) {
        // Attaching a listener whose tag is already present replaces the earlier one.
        this.updateBalanceViewsListeners.put(updateBalanceViewsListener.getTag(), updateBalanceViewsListener);
    }

    /**
     * Update MemberBalance data
     */
    public void updateBalanceData() {
        updateBalanceData(null);
    }

    /**
     * The response's balance is used when a response is given; for eWallet members the wallet
     * balance overrides it.
     */
    public void updateBalanceData(ApiResponse response) {
        MemberBalance balance = null;

        if(null != response) {
            balance = response.getBalance();
        }
        if(alraRelApplication.getEWalletHelper().isEWalletUser()) {
            Balance ewalletBalance = WalletSDK.getBalance(this.alraRelApplication);
            // Constructor order, as in getBalance: next payout 0, the wallet amount, the wallet
            // currency, and both flags false.
            balance = new MemberBalance(Float.valueOf(0), ewalletBalance.getBalance().floatValue(), ewalletBalance.getCurrency(), Boolean.valueOf(false), Boolean.valueOf(false));
        }
        // Nothing is written when neither source yields a balance. Views refresh through the
        // member_balance preference listener, and Android reports a key only when its stored value
        // changes.
        if(null != balance) {
            this.sharedPreferences.edit()
                    .putFloat("com.alrarel.app.member_balance", balance.getAmount())
                    .putString("com.alrarel.app.member_currency_code", balance.getCurrencyCode())
                    .putFloat("com.alrarel.app.next_payout_amount", balance.getNextPayoutAmount())
                    .putBoolean("com.alrarel.app.payout_available", balance.isPayoutAvailable())
                    .putBoolean("com.alrarel.app.pending_phones", balance.isPendingPhones())
                    .putLong("com.alrarel.app.last_balance_auto_update_ms", System.currentTimeMillis())
                    .apply();
        }
    }

    /**
     * Asks the server for the member's balance and stores it; an eWallet member's balance comes
     * from the wallet instead.
     */
    public void fetchMemberBalance() {
        // Wallet members skip the server request entirely.
        if (alraRelApplication.getEWalletHelper().isEWalletUser()) {
            updateBalanceData();
            return;
        }
        alraRelApplication.logAndHandleAPIRequest(new AlraRelRequest<>(new GetBalance(),
                new AlraRelResponse.ResponseCallback() {
                    @Override
                    public void onResponse(AlraRelResponse response) {
                        updateBalanceData(response.getApiResponse());
                    }
                }));
    }

    /**
     * Recreate MemberBalance object using saved data
     * @return the saved member balance
     */
    public MemberBalance getBalance() {
        // When nothing is stored, this yields 0 amounts, an empty currency code and false flags.
        return new MemberBalance(Float.valueOf(this.sharedPreferences.getFloat("com.alrarel.app.next_payout_amount", 0f)),
                Float.valueOf(this.sharedPreferences.getFloat("com.alrarel.app.member_balance", 0f)),
                this.sharedPreferences.getString("com.alrarel.app.member_currency_code", ""),
                Boolean.valueOf(this.sharedPreferences.getBoolean("com.alrarel.app.payout_available", false)),
                Boolean.valueOf(this.sharedPreferences.getBoolean("com.alrarel.app.pending_phones", false)));
    }

    /**
     * Checks to see if this object is attached to this "listener"
     * @param updateBalanceViewsListener the listener you want to check
     * @return true if the listener is attached, otherwise false
     */
    public boolean isAttached(UpdateBalanceViewsListener updateBalanceViewsListener) {
        // ConcurrentHashMap.contains checks values, so this compares the listener object itself,
        // not its tag.
        return this.updateBalanceViewsListeners.contains(updateBalanceViewsListener);
    }

    /**
     * Listening to preferences for balance updates
     */
    private SharedPreferences.OnSharedPreferenceChangeListener listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // While the signing-out flag is true, no listener is notified.
            boolean isSigningOut = sharedPreferences.getBoolean("com.alrarel.appis_signing_out", false);
            if (!isSigningOut) {
                // Only the member_balance key triggers a refresh, even though other balance keys
                // are written in the same edit.
                if ("com.alrarel.app.member_balance".equals(key)) {
                    try {
                        for(Map.Entry<String, UpdateBalanceViewsListener> entry : updateBalanceViewsListeners.entrySet()) {
                            // This should retrieve all the new data and reflect the change in balance for the views.
                            entry.getValue().updateBalanceViews();
                        }
                    } catch(ConcurrentModificationException e) {
                        // Logs and counts the failure under two metric keys instead of rethrowing;
                        // listeners not yet reached in that pass are not called.
                        Log.d(TAG, "ConcurrentModificationException...Balance Listeners updated while accessed in loop");
                        String key2 = alraRelApplication.getString(R.string.k2_balance_shared_pref_update);
                        String key3 = alraRelApplication.getString(R.string.k3_concurrent_modification_error);
                        alraRelApplication.getAlraRelClient().count(key2, key3);
                    }
                }
            }
        }
    };

    /**
     * Makes implementing classes handle updating balance views
     */
    public interface UpdateBalanceViewsListener {
        /**
         * Used as the key under which attachListener stores the listener.
         */
        String getTag();

        /**
         * Called on each change to the stored member_balance while not signing out.
         */
        void updateBalanceViews();
    }
}
