/*
 * Shows three task fragments in a tabbed pager under a toolbar with a balance header. The header
 * is filled from the accounts database in onCreate. It is filled again whenever a
 * BalanceUpdatedBusEvent arrives on the Otto bus, and the activity is registered with that bus
 * only between onResume and onPause. Each header update also asks CurrencyHelper to refresh the
 * balance if it is stale, and every page change hides the soft keyboard.
 */
package com.ralvonix.ewallet.sdk.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.ralvonix.ewallet.sdk.R;
import com.ralvonix.ewallet.sdk.busevent.BalanceUpdatedBusEvent;
import com.ralvonix.ewallet.sdk.core.FormatUtils;
import com.ralvonix.ewallet.sdk.database.accounts.AccountsDao;
import com.ralvonix.ewallet.sdk.database.model.Balance;
import com.ralvonix.ewallet.sdk.fragment.task.BaseTaskFragment;
import com.ralvonix.ewallet.sdk.fragment.task.ManageNumberTaskFragment;
import com.ralvonix.ewallet.sdk.fragment.task.TopupTaskFragment;
import com.ralvonix.ewallet.sdk.fragment.task.TransactionHistoryFragment;
import com.ralvonix.ewallet.sdk.helper.BusHelper;
import com.ralvonix.ewallet.sdk.helper.CurrencyHelper;
import com.ralvonix.ewallet.sdk.helper.PermissionHelper;
import com.squareup.otto.Subscribe;

/**
 * The activity is its own page-change listener, which it uses only to hide the keyboard.
 */
public class EWalletMainActivity extends android.support.v7.app.AppCompatActivity implements ViewPager.OnPageChangeListener {
    private static final String TAG = EWalletMainActivity.class.getSimpleName();

    private ViewPager viewPager;
    private TextView balanceView;
    private TabLayout tabLayout;
    private Toolbar toolbar;

    private MainPagerAdapter pagerAdapter;
    /**
     * Created with the activity and passed to the adapter as the same array, not a copy; the array
     * order is the tab order.
     */
    private BaseTaskFragment[] taskFragments = new BaseTaskFragment[]{
            new TopupTaskFragment(),
            new TransactionHistoryFragment(),
            new ManageNumberTaskFragment()
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ewallet_activity_main);

        // Views must be bound first, because setupViewPager and setupToolbar both use them.
        bindViews();
        setupViewPager();
        setupToolbar();

        // Called directly with a null event, which is fine because updateBalance never reads its
        // argument; the bus is not registered yet at this point.
        updateBalance(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Events posted while the activity is paused are not received, and onResume does not
        // re-read the balance itself.
        BusHelper.getBus().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BusHelper.getBus().unregister(this);
    }

    private void setupToolbar() {
        toolbar.setTitle(R.string.app_name);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The up arrow this enables is handled in onOptionsItemSelected as a back press.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Defaults to true so the home item counts as handled; other items defer to the
        // superclass.
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private void bindViews() {
        toolbar = (Toolbar) findViewById(R.id.activity_main_toolbar);
        tabLayout = (TabLayout) findViewById(R.id.home_view_pager_tab_strip);
        viewPager = (ViewPager) findViewById(R.id.activity_main_view_pager);
        balanceView = (TextView) findViewById(R.id.activity_main_header_balance);
    }

    /**
     * Shows the stored balance in the header.
     */
    @Subscribe
    @Keep
    public void updateBalance(BalanceUpdatedBusEvent event) {
        // The balance is re-read from the database for the currency CurrencyHelper reports; if
        // none is stored, the header text is cleared.
        Balance balance = AccountsDao.getInstance(this).getBalance(CurrencyHelper.getCurrencyCode(this));
        if (null == balance) {
            balanceView.setText(null);
        } else {
            balanceView.setText(FormatUtils.formatAmount(balance.getBalance(), balance.getCurrency()));
        }
        // Runs after every header update, including the first one from onCreate, whether or not a
        // balance was found.
        CurrencyHelper.refreshBalanceIfStale(this, CurrencyHelper.getCurrencyCode(this));
    }

    private void setupViewPager() {
        pagerAdapter = new MainPagerAdapter(this, getSupportFragmentManager(), taskFragments);
        viewPager.setAdapter(pagerAdapter);

        // Called after setAdapter so the tabs are built from the adapter's page titles.
        tabLayout.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Hides the keyboard so one opened on one tab does not stay over the next.
        hideKeyboard();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private void hideKeyboard() {
        final View view = getCurrentFocus();
        if (null != view) {
            final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Forwards permission results to the permission helper.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results go straight to PermissionHelper; the superclass method is not called.
        PermissionHelper.dispatchPermissionResult(requestCode, permissions, grantResults);
    }

    /**
     * Being static, it holds no reference to the activity, so it keeps a Context for getString.
     */
    private static class MainPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
        protected Context context;
        protected BaseTaskFragment[] fragments;

        public MainPagerAdapter(Context context, FragmentManager fm, BaseTaskFragment[] fragments) {
            super(fm);
            this.context = context;
            // Keeps the caller's array as given, so it shares the activity's taskFragments.
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return (position > fragments.length) ? null : fragments[position];
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Each tab title comes from its fragment's getTitleRes; positions above the array
            // length fall back to the superclass title.
            return (position > fragments.length)
                    ? super.getPageTitle(position)
                    : context.getString(fragments[position].getTitleRes());
        }
    }
}
