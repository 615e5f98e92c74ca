package com.alrarel.app.activities;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alrarel.app.R;
import com.alrarel.app.utilities.account.AccountHelper;

/**
 * The member's account: the balance in the title and the list of transactions (earnings, top-ups,
 * gifts, bonuses), pulled down to refresh.
 */
public class AccountActivity extends BaseAlraRelActionBarActivity {
    private static final String TAG = "AccountActivity";

    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.empty_message)
    TextView emptyMessage;
    @BindView(R.id.error_message)
    TextView errorMessage;

    AccountHelper accountHelper;

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        ButterKnife.bind(this);
        accountHelper = mApplication.getAccountHelper();
        accountHelper.setUpViews(swipeRefreshLayout, recyclerView, emptyMessage, errorMessage);
    }

    @Override
    protected void onActivityResume() {
        super.onActivityResume();
        accountHelper.clearOfferCompleteNotification(this);
        accountHelper.doRefresh(false, swipeRefreshLayout, emptyMessage, errorMessage, recyclerView);
        deepLinkingHelper.handleLink(getIntent(), TAG);
    }

    /**
     * The title shows the balance rather than the screen's label.
     */
    @Override
    protected void refreshActionBar() {
        accountHelper = mApplication.getAccountHelper();
        accountHelper.refreshActionBar(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
