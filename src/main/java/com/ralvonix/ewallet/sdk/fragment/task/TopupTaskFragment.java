/*
 * Drives the topup screen: a spinner of enabled numbers and, below it, the topup packs for the
 * selected number's brand, with loading, empty and retry states. refreshNumbers fills the spinner
 * and restores the last chosen number from preferences. TopupSpinnerSelectionListener saves each
 * selection and calls refreshProducts, which shows stored packs while they are fresh and otherwise
 * has loadProducts request new ones through TopupProductUpdater, whose answer TopupLoadCallback
 * brings back to the main thread. Bus events redraw the screen, and choosing a pack opens a
 * confirmation dialog.
 */
package com.ralvonix.ewallet.sdk.fragment.task;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.ralvonix.apiclient.util.Clock;
import com.ralvonix.ewallet.sdk.R;
import com.ralvonix.ewallet.sdk.activity.EWalletAddNumberActivity;
import com.ralvonix.ewallet.sdk.adapter.TopupAdapter;
import com.ralvonix.ewallet.sdk.busevent.BalanceUpdatedBusEvent;
import com.ralvonix.ewallet.sdk.busevent.PhoneDetailsUpdatedBusEvent;
import com.ralvonix.ewallet.sdk.core.FormatUtils;
import com.ralvonix.ewallet.sdk.core.PrefsHelper;
import com.ralvonix.ewallet.sdk.database.accounts.AccountsDao;
import com.ralvonix.ewallet.sdk.database.model.MobileBrand;
import com.ralvonix.ewallet.sdk.database.model.PhoneNumber;
import com.ralvonix.ewallet.sdk.database.model.TopupProduct;
import com.ralvonix.ewallet.sdk.helper.BusHelper;
import com.ralvonix.ewallet.sdk.helper.PhoneNumberSync;
import com.ralvonix.ewallet.sdk.helper.TopupProductUpdater;
import com.ralvonix.ewallet.sdk.topupconfirm.TopupConfirmationDialog;
import com.ralvonix.ewallet.sdk.view.KeyViewSpinner;
import com.squareup.otto.Subscribe;

import java.util.LinkedHashMap;
import java.util.Map;

public class TopupTaskFragment extends BaseTaskFragment implements TopupAdapter.ProductSelectionListener {
    private static final String TAG = TopupTaskFragment.class.getSimpleName();

    /**
     * Package-visible so the selection listener, the retry path and the callbacks can read its
     * key, which is the phone number string.
     */
    KeyViewSpinner numberSpinner;

    private RecyclerView productList;
    private View loadingView;
    private View noProductsView;
    private View noNumbersView;
    /**
     * Created once in setupProductList with no products; refreshProducts later replaces its
     * contents through setProducts.
     */
    private TopupAdapter productAdapter;

    private TopupConfirmationDialog confirmationDialog;

    @Override
    public int getTitleRes() {
        return R.string.ew_tab_title_recharge;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.ewallet_fragment_task_topup;
    }

    private void bindViews(View root) {
        numberSpinner = (KeyViewSpinner) root.findViewById(R.id.fragment_task_topup_number_spinner);
        productList = (RecyclerView) root.findViewById(R.id.fragment_task_topup_product_recyclerview);
        loadingView = root.findViewById(R.id.fragment_task_topup_products_loading);
        noProductsView = root.findViewById(R.id.fragment_task_topup_products_none_found);
        noNumbersView = root.findViewById(R.id.fragment_task_topup_no_numbers);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BusHelper.getBus().register(this);
    }

    @Override
    public void onDestroy() {
        BusHelper.getBus().unregister(this);
        super.onDestroy();
    }

    /**
     * Stored under a fixed preferences key so the choice outlives this view. showNumbers reads it
     * back to restore the spinner.
     */
    void saveSelectedNumber(String number) {
        PrefsHelper.putString(getContext(), "com.ralvonix.ewallet.sdk.LAST_SELECTED_TOPUP_NUMBER", number);
    }

    private String loadSavedNumber() {
        return PrefsHelper.getString(getContext(), "com.ralvonix.ewallet.sdk.LAST_SELECTED_TOPUP_NUMBER");
    }

    @Subscribe
    @Keep
    public void onPhoneDetailsUpdated(PhoneDetailsUpdatedBusEvent event) {
        // Rebuilds the spinner first, then redraws products for whatever key the spinner reports
        // afterwards.
        refreshNumbers();
        refreshProducts();
    }

    @Subscribe
    @Keep
    public void onBalanceUpdated(BalanceUpdatedBusEvent event) {
        refreshProducts();
    }

    private void refreshNumbers() {
        Context context = getContext();
        if (context != null) {
            AccountsDao accountsDao = AccountsDao.getInstance(context);
            if (accountsDao != null) {
                // Only enabled numbers are offered for topup. With none, the spinner is hidden and
                // the no-numbers view is shown.
                PhoneNumber[] numbers = accountsDao.getEnabledPhoneNumbers();
                if (numbers.length > 0) {
                    showNumbers(context, numbers);
                } else {
                    showNoNumbers();
                }
            }
        }
    }

    private void showNoNumbers() {
        numberSpinner.setVisibility(View.GONE);
        noNumbersView.setVisibility(View.VISIBLE);
    }

    private void showNumbers(Context context, PhoneNumber[] numbers) {
        // LinkedHashMap keeps the DAO's order and puts the sentinel last. Two entries with the
        // same number string collapse into one, and the later entry wins.
        Map<String, PhoneNumber> map = new LinkedHashMap<>();
        for (PhoneNumber number : numbers) {
            map.put(number.getNumber(), number);
        }
        // Sentinel entry whose row opens the add-number screen. Both TopupSpinnerSelectionListener
        // and TopupNumberSpinnerAdapter test for this key.
        map.put("add_number", new PhoneNumber("add_number"));

        TopupNumberSpinnerAdapter adapter = new TopupNumberSpinnerAdapter(this, map, R.layout.ewallet_widget_topup_spinner_number, context);
        numberSpinner.setAdapter(adapter);
        numberSpinner.setVisibility(View.VISIBLE);
        noNumbersView.setVisibility(View.GONE);
        numberSpinner.setOnItemSelectedListener(new TopupSpinnerSelectionListener(this));

        // Restores the saved number when one exists. Otherwise it picks position 0, which is the
        // first enabled number because the sentinel is added last.
        if (!FormatUtils.isBlank(loadSavedNumber())) {
            numberSpinner.setSelectionByKey(loadSavedNumber());
        } else {
            numberSpinner.setSelection(0);
        }
    }

    final void openAddNumber() {
        Intent addIntent = new Intent(getContext(), EWalletAddNumberActivity.class);
        startActivity(addIntent);
    }

    private void setupRetryClick() {
        noProductsView.setOnClickListener(new TopupRetryClickListener(this));
    }

    /**
     * Chooses what the product area shows for the spinner's key: nothing when no number is
     * selected, the no-products view when the number is unknown, a fresh fetch when the number has
     * no brand or its brand's packs are missing or stale, and the stored packs otherwise.
     */
    final void refreshProducts() {
        Context context = getContext();
        if (context != null) {
            String idNumber = numberSpinner.getKey();
            // A blank key hides all three product views, leaving the area empty.
            if (FormatUtils.isBlank(idNumber)) {
                loadingView.setVisibility(View.GONE);
                noProductsView.setVisibility(View.GONE);
                productList.setVisibility(View.GONE);
            } else {
                AccountsDao accountsDao = AccountsDao.getInstance(context);
                PhoneNumber phoneNumber = accountsDao.getPhoneNumber(idNumber);
                if (phoneNumber == null) {
                    Log.w(TAG, "User selected number we don't know about");
                    showNoProducts();
                } else {
                    if (FormatUtils.isBlank(phoneNumber.getMobileBrand())) {
                        Log.i(TAG, "Selected number has no brand associated, updating packs");
                        loadProducts();
                    } else {
                        // Freshness test against the 259200000 ms limit. Packs updated 172800000
                        // ms (two days) ago are read from the database, while packs updated
                        // 345600000 ms (four days) ago, or a missing brand record, trigger
                        // loadProducts.
                        MobileBrand brand = accountsDao.getMobileBrand(phoneNumber.getMobileBrand());
                        // Stored packs are reused for up to three days.
                        if (brand != null && Clock.getInstance().currentTimeMillis() - brand.getProductsLastUpdated() <= 259200000L) {
                            TopupProduct[] products = accountsDao.getTopupProductsForBrand(phoneNumber.getMobileBrand());
                            // A fresh brand with zero stored packs shows the no-products view
                            // instead of fetching again.
                            if (products.length == 0) {
                                Log.i(TAG, "No packs found for brand " + phoneNumber.getMobileBrand());
                                showNoProducts();
                            } else {
                                productAdapter.setProducts(products);
                                showProducts();
                            }
                        } else {
                            loadProducts();
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows the loading view first, then requests packs for the current key. TopupLoadCallback
     * answers on the main thread with refreshProducts or showNoProducts.
     */
    final void loadProducts() {
        showLoading();
        TopupProductUpdater.updateProductsWithListener(
                getContext(),
                numberSpinner.getKey(),
                new TopupLoadCallback(this)
        );
    }

    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        noProductsView.setVisibility(View.GONE);
        productList.setVisibility(View.GONE);
    }

    private void showProducts() {
        loadingView.setVisibility(View.GONE);
        noProductsView.setVisibility(View.GONE);
        productList.setVisibility(View.VISIBLE);
    }

    final void showNoProducts() {
        loadingView.setVisibility(View.GONE);
        noProductsView.setVisibility(View.VISIBLE);
        productList.setVisibility(View.GONE);
    }

    /**
     * Starts with an empty product array so that productAdapter exists before any refreshProducts
     * call uses it.
     */
    private void setupProductList() {
        productAdapter = new TopupAdapter(getContext(), new TopupProduct[0], this);
        productList.setLayoutManager(new LinearLayoutManager(getContext()));
        productList.setAdapter(productAdapter);
    }

    @Override
    public void onTaskViewCreated(View view, Bundle savedInstanceState) {
        // Order matters: views are bound, and the product list and its adapter are set up, before
        // refreshNumbers can trigger a selection that calls refreshProducts.
        bindViews(view);
        setupProductList();
        refreshNumbers();
        setupRetryClick();
        PhoneNumberSync.syncIfStale(getContext());
    }

    @Override
    public void onProductSelected(TopupProduct product) {
        Log.i(TAG, "User selected product " + product.getProductId());
        showConfirmation(product);
    }

    private void showConfirmation(TopupProduct product) {
        // A new dialog is built only when none exists or the previous one is no longer added, so
        // repeated taps do not stack dialogs.
        if (confirmationDialog == null || !confirmationDialog.isAdded()) {
            FragmentManager fragmentManager = getFragmentManager();
            confirmationDialog = new TopupConfirmationDialog();
            Bundle args = new Bundle();
            // The dialog receives the chosen product as a Parcelable and the number key under
            // "phone_number". setCancelable(false) stops a back press or an outside touch from
            // dismissing it.
            args.putParcelable("selected_product", product);
            args.putString("phone_number", numberSpinner.getKey());
            confirmationDialog.setArguments(args);
            confirmationDialog.setCancelable(false);
            confirmationDialog.show(fragmentManager, "topup_confirmation_dialog");
        }
    }
}
