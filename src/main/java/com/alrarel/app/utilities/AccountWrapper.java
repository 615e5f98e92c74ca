package com.alrarel.app.utilities;

import android.accounts.Account;

public class AccountWrapper {
    private final Account account;

    public AccountWrapper(Account account) {
        this.account = account;
    }

    public String getAccountType() {
        return account.type;
    }
}
