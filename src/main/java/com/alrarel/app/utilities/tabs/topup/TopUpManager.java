/*
 * Fetches the top-up product list through the app's API client and caches it in lookup maps keyed
 * by phone number and product id, which screens read and use to buy a product. setUp sends the
 * first request and subscribes to balance updates, and each balance update asks for the data
 * again. A reply clears the cache, rebuilds every map through processTopUpRequest, then notifies
 * each attached UpdateTopUpViewListener through a main-thread task. A shared-preferences timestamp
 * and the responseCached flag gate new requests, so once a reply is cached no further request goes
 * out until clearCachedData runs.
 */
package com.alrarel.app.utilities.tabs.topup;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.utilities.BalanceManager;
import com.alrarel.app.utilities.FabricService;
import com.alrarel.app.utilities.Strings;
import com.alrarel.client.AlraRelRequest;
import com.alrarel.client.AlraRelResponse;
import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.exceptions.AlraRelError;
import com.alrarel.client.api.member.TopUpPurchase;
import com.alrarel.client.api.member.TopUpsAvailable;
import com.alrarel.client.api.member.TopUpsAvailableResponse;
import com.alrarel.client.model.TopUpDenomination;
import com.alrarel.client.model.TopUpSKU;
import com.alrarel.client.utils.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TopUpManager implements BalanceManager.UpdateBalanceViewsListener {
    public static final String TAG = "TopUpManager";
    private AlraRelApplication alraRelApplication;
    private BalanceManager balanceManager;

    /**
     * Listeners are notified in insertion order after each reply. attachListener does not check
     * for duplicates, so a listener added twice is called twice.
     */
    private ArrayList<UpdateTopUpViewListener> updateTopUpViewListeners = new ArrayList<>();

    /**
     * Maps a phone number to the top-up method sent with each purchase for that number.
     */
    private HashMap<String, String> topUpMethods = new HashMap<>();
    private LinkedHashMap<String, String> topUpPhoneNetworkValues = new LinkedHashMap<>();
    /**
     * Maps a phone number to the product id of the first SKU listed for it, chosen by position.
     */
    private LinkedHashMap<String, String> phoneNumberToMinProductId = new LinkedHashMap<>();
    /**
     * Maps a phone number to an ordered map of product id to label, with a select-prompt entry
     * first.
     */
    private Map<String, Map<String, String>> topUpSKUMapOfValues = new HashMap<>();
    /**
     * Holds product ids from the reply's available list; only these make getTopUpAvailability
     * return AVAILABLE.
     */
    private Set<String> availableProductIds = new HashSet<>();
    private Map<String, TopUpSKU> productIdToSku = new HashMap<>();
    private Map<String, String> productIdToDescription = new HashMap<>();
    private Map<String, List<TopUpSKU>> skusByPhoneNumber = new HashMap<>();
    private boolean skusAvailable = false;
    private boolean responseCached = false;
    /**
     * Smallest SKU amount across all shown denominations; it is null when no SKU has been
     * processed since the last clear.
     */
    private Float lowestDenomination = null;

    /**
     * A 2000 ms window during which a started request is treated as still in progress.
     */
    private long TWO_SECONDS_IN_MILLIS = 1000 * 2;

    public TopUpManager(AlraRelApplication alraRelApplication) {
        this.alraRelApplication = alraRelApplication;
        this.balanceManager = alraRelApplication.getBalanceManager();
    }

    /**
     * The request is sent before attaching, so the first balance update finds the call already
     * stamped as in progress, or its reply already cached.
     */
    public void setUp() {
        requestTopUpInfo();
        balanceManager.attachListener(this);
    }

    public void updateTopUpViews() {
        for (UpdateTopUpViewListener updateTopUpViewsListener : updateTopUpViewListeners) {
            updateTopUpViewsListener.updateTopUpViews();
        }
    }

    public boolean isBalanceManagerAttached() {
        return balanceManager.isAttached(this);
    }

    /**
     * Returns without sending when a request started under two seconds ago or a reply is already
     * cached. Otherwise it stamps the start time in shared preferences before sending, so a second
     * call right after sees the first as in progress. The no-argument overload passes null as
     * errorCallback.
     */
    public void requestTopUpInfo(AlraRelResponse.ErrorResponseCallback errorCallback) {
        if (isResponseInProgress() || isResponseCached()) {
            return;
        }
        alraRelApplication.getSharedPreferences().edit()
                .putLong("com.alrarel.app.top_up_call_processing", System.currentTimeMillis())
                .apply();
        AlraRelRequest<TopUpsAvailable> topUpsAvailable = new AlraRelRequest<>(new TopUpsAvailable(), new AlraRelResponse.ResponseCallback() {
            @Override
            public void onResponse(AlraRelResponse alraRelResponse) {
                // The cache is cleared first because processTopUpRequest only adds entries;
                // without this, products from an earlier reply would remain.
                clearCachedData();
                // processTopUpRequest always returns true, so any reply that gets through
                // processing marks the data as cached.
                responseCached = processTopUpRequest(alraRelResponse);
                ThreadPoolUtils.startMainThreadTask(new Runnable() {
                    @Override
                    public void run() {
                        updateTopUpViews();
                    }
                });
            }
        }, errorCallback);

        alraRelApplication.logAndHandleAPIRequest(topUpsAvailable);
    }

    public void requestTopUpInfo() {
        requestTopUpInfo(null);
    }

    /**
     * Reads two lists from the reply. Product ids from the available list go into
     * availableProductIds, and the full list drives every display map. If two denominations share
     * a mobile number, the later one overwrites the earlier one in each phone-keyed map.
     */
    public boolean processTopUpRequest(AlraRelResponse alraRelResponse) {
        TopUpsAvailableResponse topUpsAvailableResponse = (TopUpsAvailableResponse) alraRelResponse.getApiResponse();
        List<TopUpDenomination> available = topUpsAvailableResponse.getAvailable();
        List<TopUpDenomination> denominationsToShow = topUpsAvailableResponse.getFull();
        for (TopUpDenomination availableDenomination : available) {
            for (TopUpSKU sku : availableDenomination.getSKUs()) {
                availableProductIds.add(sku.getProductId());
            }
        }
        for (TopUpDenomination topUpDenomination : denominationsToShow) {
            // An empty denomination adds nothing, so skusAvailable stays false when every
            // denomination is empty.
            if (topUpDenomination.getSKUs().size() == 0) {
                continue;
            }
            skusAvailable = true;
            Map<String, String> topUpSKUValues = new LinkedHashMap<>();
            topUpPhoneNetworkValues.put(
                    topUpDenomination.getMobileNumber(),
                    topUpDenomination.getMobileNumberBrandString()
            );
            topUpMethods.put(
                    topUpDenomination.getMobileNumber(),
                    topUpDenomination.getTopUpMethod()
            );

            phoneNumberToMinProductId.put(
                    topUpDenomination.getMobileNumber(),
                    topUpDenomination.getSKUs().get(0).getProductId()
            );

            // This entry is inserted first so the prompt heads this LinkedHashMap's iteration
            // order, ahead of the product entries.
            topUpSKUValues.put(
                    "",
                    alraRelApplication.getString(R.string.recharge_dialog_select)
            );
            skusByPhoneNumber.put(topUpDenomination.getMobileNumber(), topUpDenomination.getSKUs());
            for (TopUpSKU topUpSKU : topUpDenomination.getSKUs()) {
                productIdToSku.put(topUpSKU.getProductId(), topUpSKU);
                // Keeps a running minimum: with amounts 5.0, then 2.5, then 10.0,
                // lowestDenomination ends at 2.5.
                if (lowestDenomination == null) {
                    lowestDenomination = topUpSKU.getAmount();
                } else if (topUpSKU.getAmount() < lowestDenomination) {
                    lowestDenomination = topUpSKU.getAmount();
                }
                String productType = topUpSKU.getProductType();
                // A non-blank product type is appended in parentheses, so type Data adds " (Data)"
                // after the formatted amount; a blank type adds nothing.
                if (!Strings.isBlank(productType)) {
                    productType = " (" + productType + ")";
                } else {
                    productType = "";
                }
                topUpSKUValues.put(
                        topUpSKU.getProductId(),
                        alraRelApplication.getCompensationString(
                                topUpSKU.getAmount(),
                                topUpSKU.getCurrencyCode())
                                + productType
                );
                productIdToDescription.put(topUpSKU.getProductId(), topUpSKU.getProductDescription());
            }
            topUpSKUMapOfValues.put(topUpDenomination.getMobileNumber(), topUpSKUValues);
        }
        return true;
    }

    /**
     * Sends a purchase of productId for phoneNumber, using the top-up method cached for that
     * number, which is null if the number is not cached. On success it passes the SKU to
     * FabricService, updates balances from the reply and reports success to responder on the main
     * thread. On error it reports failure directly from the error callback.
     */
    public void purchaseTopUp(final TopUpPurchaseResponder responder, final String productId,
                              final String phoneNumber, final String mobileBrandId,
                              String amountRequested) {
        AlraRelRequest<TopUpPurchase> topUpPurchase = new AlraRelRequest<>(
                new TopUpPurchase(productId, topUpMethods.get(phoneNumber),
                        phoneNumber),
                new AlraRelResponse.ResponseCallback() {
                    @Override
                    public void onResponse(AlraRelResponse alraRelResponse) {
                        FabricService.topupPurchase(getSkuByProductId(productId));
                        ApiResponse topUpResponse = alraRelResponse.getApiResponse();
                        balanceManager.updateBalanceData(topUpResponse);
                        ThreadPoolUtils.startMainThreadTask(new Runnable() {
                            @Override
                            public void run() {
                                responder.showTopUpResponse(false);
                            }
                        });
                    }
                }, new AlraRelResponse.ErrorResponseCallback() {
            @Override
            public void onErrorResponse(AlraRelError alraRelError) {
                responder.showTopUpResponse(true);
            }
        });
        alraRelApplication.logAndHandleAPIRequest(topUpPurchase);
    }

    /**
     * The getters return the live maps, so callers see them emptied by clearCachedData and
     * refilled by the next reply.
     */
    public LinkedHashMap<String, String> getTopUpPhoneNetworkValues() {
        return topUpPhoneNetworkValues;
    }

    public Map<String, Map<String, String>> getTopUpSKUMapOfValues() {
        return topUpSKUMapOfValues;
    }

    public Map<String, String> getTopupMethods() {
        return topUpMethods;
    }

    public Map<String, String> getPhoneNumberToMinProductId() {
        return phoneNumberToMinProductId;
    }

    public Float getLowestDenomination() {
        return lowestDenomination;
    }

    public boolean isSkusAvailable() {
        return skusAvailable;
    }

    public void attachListener(UpdateTopUpViewListener updateTopUpViewListener) {
        updateTopUpViewListeners.add(updateTopUpViewListener);
    }

    /**
     * Resets every cached field, including responseCached, so the next requestTopUpInfo can fetch
     * again unless a request started under two seconds ago.
     */
    public void clearCachedData() {
        responseCached = false;
        skusAvailable = false;
        lowestDenomination = null;
        topUpMethods.clear();
        topUpPhoneNetworkValues.clear();
        topUpSKUMapOfValues.clear();
        phoneNumberToMinProductId.clear();
        availableProductIds.clear();
        productIdToSku.clear();
        productIdToDescription.clear();
        skusByPhoneNumber.clear();
    }

    public boolean isResponseCached() {
        return responseCached;
    }

    /**
     * Compares the current time with the stored start stamp. A stamp of 10000 checked at 11500
     * gives 1500, within 2000, so the result is true. With no stamp the default 0 makes the gap
     * huge, so the result is false. The stamp is not cleared when a reply arrives, so a finished
     * request still blocks new ones for two seconds.
     */
    public boolean isResponseInProgress() {
        long mils = alraRelApplication.getSharedPreferences().getLong("com.alrarel.app.top_up_call_processing", 0);
        long diff = System.currentTimeMillis() - mils;
        return diff <= TWO_SECONDS_IN_MILLIS;
    }

    /**
     * Splits on colons and needs exactly three parts: x:5:y gives x, while x:5 gives null.
     * String.split drops trailing empty parts, so x:5: also gives null.
     */
    public String getMobileBrandIDFromProductId(String productId) {
        String[] parts = productId.split(":");
        return parts.length == 3 ? parts[0] : null;
    }

    /**
     * Applies the same three-part rule and returns the middle part.
     */
    public String getTopupAmountFromProductId(String productId) {
        String[] parts = productId.split(":");
        return parts.length == 3 ? parts[1] : null;
    }

    public String getCurrencyCodeFromProductId(String productId) {
        String[] parts = productId.split(":");
        return parts.length == 3 ? parts[2] : null;
    }

    public String getDescriptionFromProductId(String productId) {
        return productIdToDescription.get(productId);
    }

    public Set<String> getAvailableProductIds() {
        return availableProductIds;
    }

    /**
     * A SKU shown in the full list but missing from the available list is UNAVAILABLE.
     */
    public TopUpAvailability getTopUpAvailability(TopUpSKU topUpSKU) {
        return availableProductIds.contains(topUpSKU.getProductId())
                ? TopUpAvailability.AVAILABLE
                : TopUpAvailability.UNAVAILABLE;
    }

    /**
     * This balance listener hook is registered in setUp. It re-requests, which does nothing while
     * a reply is cached or a call started in the last two seconds.
     */
    @Override
    public void updateBalanceViews() {
        requestTopUpInfo();
    }

    @Override
    public String getTag() {
        return TAG;
    }

    /**
     * Returns null for a phone number that was not in the last reply.
     */
    public List<TopUpSKU> getTopUpSkusForPhoneNumber(String phoneNumber) {
        return skusByPhoneNumber.get(phoneNumber);
    }

    public TopUpSKU getSkuByProductId(String productId) {
        return productIdToSku.get(productId);
    }

    public interface UpdateTopUpViewListener {
        void updateTopUpViews();

        String getTag();
    }

    public interface TopUpPurchaseResponder {
        void showTopUpResponse(boolean error);
    }

}
