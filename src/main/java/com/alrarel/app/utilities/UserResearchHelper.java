/*
 * Counts the accounts registered on the device through AccountManager, and how many of them have
 * type "com.google", then reports both numbers through the client's count call when the
 * COUNT_DEVICE_ACCOUNTS feature flag is on. A shared-preferences boolean records that the report
 * went out, so later calls to researchUser do nothing once it is set.
 */
package com.alrarel.app.utilities;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.constants.FeatureFlags;

import java.util.ArrayList;

public class UserResearchHelper extends BaseHelper {

    private ExperimentManager experimentManager;

    public UserResearchHelper(AlraRelApplication alraRelApplication) {
        super(alraRelApplication);
        this.experimentManager = alraRelApplication.getExperimentManager();
    }

    public void researchUser() {
        countDeviceAccounts();
    }

    private void countDeviceAccounts() {
        if(experimentManager.isFeatureFlagEnabled(FeatureFlags.COUNT_DEVICE_ACCOUNTS)
                && !sharedPreferences.getBoolean("com.alrarel.app.num_google_accounts_counted", false)) {
            alraRelApplication.getResources();
            // Index 0 holds the Google count and index 1 holds the total, the order in which
            // getAccountCountInfo adds them.
            ArrayList<Integer> accountInfo = getAccountCountInfo();
            client.count(client.getSessionId(), alraRelApplication.getString(R.string.k1_user_research), 1,
                    alraRelApplication.getString(R.string.k2_num_google_accounts), Integer.toString(accountInfo.get(0)),
                    alraRelApplication.getString(R.string.k4_num_total_accounts), Integer.toString(accountInfo.get(1)));
            // The flag is written only after count returns; if count throws, this line is skipped
            // and the report is attempted again on the next call.
            sharedPreferences.edit().putBoolean("com.alrarel.app.num_google_accounts_counted", true).apply();
        }
    }

    private ArrayList<Integer> getAccountCountInfo(){
        int numGoogleAccounts = 0;
        ArrayList<Integer> accountInfo = new ArrayList<Integer>();
        ArrayList<AccountWrapper> accounts = getAllAccounts();
        for(AccountWrapper account: accounts) {
            // Example: one "com.google" account and two accounts of other types give the list [1,
            // 3].
            if (account.getAccountType().equals("com.google")) numGoogleAccounts++;
        }
        accountInfo.add(numGoogleAccounts);
        accountInfo.add(accounts.size());
        return accountInfo;
    }

    public ArrayList<AccountWrapper> getAllAccounts() {
        ArrayList<AccountWrapper> wrappedAccounts = new ArrayList<AccountWrapper>();
        Account[] bareAccounts = AccountManager.get(alraRelApplication.getApplicationContext()).getAccounts();
        for(Account account: bareAccounts) {
            wrappedAccounts.add(new AccountWrapper(account));
        }
        return wrappedAccounts;
    }
}
