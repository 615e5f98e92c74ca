/*
 * Fills reward card holders for the adapter and reacts to their clicks. Expanding an offer card
 * collapses every other offer card, marks the offer expanded on the Offer object itself, sets
 * fetchingOffer and sends an offer detail request. The request's callbacks either attach
 * directions and a start button through showOfferDirectives or remove the card from the adapter,
 * then clear fetchingOffer. While fetchingOffer is true, further offer clicks are ignored. The
 * page fragment calls setUp with its RecyclerView before setting the adapter; while recyclerView
 * is null, both click handlers do nothing.
 */
package com.alrarel.app.utilities.tabs.rewards;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.Html;
import android.view.View;

import com.android.volley.Request;
import com.appboy.Appboy;
import com.appboy.models.outgoing.AppboyProperties;
import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.activities.BaseAlraRelActionBarActivity;
import com.alrarel.app.dialogs.sendtoplaystore.SendToPlayStoreDialog;
import com.alrarel.app.utilities.StartOfferHelper;
import com.alrarel.app.utilities.tabs.TabsData;
import com.alrarel.app.utilities.tabs.rewards.models.Header;
import com.alrarel.app.utilities.tabs.rewards.view.PromoCardViewItem;
import com.alrarel.app.utilities.tabs.rewards.view.RewardsView;
import com.alrarel.client.Client;
import com.alrarel.client.AlraRelRequest;
import com.alrarel.client.AlraRelResponse;
import com.alrarel.client.api.exceptions.AlraRelError;
import com.alrarel.client.api.exceptions.NetworkConnectionError;
import com.alrarel.client.api.offers.GetOfferDetail;
import com.alrarel.client.api.offers.GetOfferDetailResponse;
import com.alrarel.client.interfaces.CardViewItem;
import com.alrarel.client.model.MemberCampaignStatus;
import com.alrarel.client.model.Offer;

import java.util.HashMap;
import java.util.Map;

/**
 * Binds reward cards and handles their expand and collapse clicks. It also tracks whether an offer
 * detail request is in flight. The rewards settings and experiment members come from the
 * utilities RewardsHelper it extends, so the one helper the application hands out has both.
 */
public class RewardsHelper extends com.alrarel.app.utilities.RewardsHelper {

    /**
     * True from loadItem with a non-null offer until the request's callback, or the
     * completed-offer branch, clears it. Every offer-card bind and every promo expand also set it
     * false, so a rebind during a request re-enables clicks.
     */
    private boolean fetchingOffer;
    private AlraRelApplication alraRelApplication;
    /**
     * Milliseconds between showing the Play Store dialog and starting the offer.
     */
    private static final long DELAY_SEND_TO_PLAY_STORE_DURATION = 2000;

    public RewardsHelper(AlraRelApplication alraRelApplication) {
        super(alraRelApplication);
        this.alraRelApplication = alraRelApplication;
    }

    /**
     * Returns true for every tab; data is not read.
     */
    public boolean showTab(TabsData data) {
        return true;
    }

    public void populateAppCardView(final RewardsView.AppViewHolder appViewHolder, final Offer offer) {
        setFetchingOffer(false);
        String title = offer.getTitle();
        double possiblecompensation = offer.getMaxCompensation();
        // Amounts above 1 are rounded down and smaller ones keep their fraction: 3.75 shows as 3,
        // 0.5 stays 0.5, and exactly 1 stays 1.
        if (possiblecompensation > 1) {
            possiblecompensation = Math.floor(possiblecompensation);
        }
        String currencyCode = offer.getCompensationCurrencyCode();
        String compensationText = alraRelApplication.getCompensationString((float) possiblecompensation, currencyCode);
        String tagLine = offer.getHeadline();
        // The title has its HTML removed through Html.fromHtml; the headline is passed twice, once
        // with a trailing newline added.
        appViewHolder.setDetails(Html.fromHtml(title).toString(), String.format("%s\n", tagLine), tagLine, compensationText);
        appViewHolder.setLogo(alraRelApplication, offer.getLogoUrl(), R.drawable.default_app_icon);
        appViewHolder.setCardClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOfferDetailClick(offer, appViewHolder);
            }
        });
        // Expanded state is read from the Offer, not the holder, so a recycled holder takes the
        // state of the item now bound to it; directives are rebuilt only for expanded cards.
        if (offer.isUIDetailsExpanded()) {
            populateOfferDirectives(appViewHolder, offer);
            RewardsHelper.expandItem(appViewHolder, true);
        } else {
            RewardsHelper.collapseItem(appViewHolder);
        }
    }

    /**
     * Does nothing; the header row keeps its inflated layout.
     */
    public void populateHeaderView(final RewardsView.HeaderViewHolder headerHolder, final Header viewItem) {

    }

    public void populatePromoCardView(final RewardsView.PromoViewHolder promoViewHolder, final PromoCardViewItem viewItem) {
        promoViewHolder.setUp(viewItem);
        promoViewHolder.setCardClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPromoDetailClick(promoViewHolder);
            }
        });
        promoViewHolder.setPromoAction(alraRelApplication, viewItem);
        // As with offer cards, the expanded state comes from the item, so recycling does not carry
        // it across promos.
        if (viewItem.isExpanded()) {
            RewardsHelper.expandItem(promoViewHolder, true);
        } else {
            RewardsHelper.collapseItem(promoViewHolder);
        }
    }

    public void onPromoDetailClick(RewardsView.PromoViewHolder promoViewHolder) {
        if (recyclerView != null) {
            // expanded is read before the toggle, so fireExpandedCallback receives the new state
            // !expanded. Expanding goes through loadItem with no offer, which expands the card,
            // sends no request and sets fetchingOffer to false.
            final boolean expanded = promoViewHolder.isExpanded();
            if (expanded) {
                RewardsHelper.collapseItem(promoViewHolder);
            } else { // expand
                recyclerView.scrollToPosition(promoViewHolder.getAdapterPosition());
                loadItem(promoViewHolder, null);
            }
            promoViewHolder.fireExpandedCallback(!expanded);
        }
    }

    public void onOfferDetailClick(final Offer offer, final RewardsView.AppViewHolder appViewHolder) {
        // A click while fetchingOffer is true is dropped entirely, including any collapsing.
        if (recyclerView != null && !isFetchingOffer()) {
            final RewardsAdapter adapter = (RewardsAdapter) recyclerView.getAdapter();
            // Handle collapsing other cards, only allow one expanded card at a time.
            int viewHolderPosition = -1;
            // The counter starts at -1 and is incremented before the type check, so it always
            // equals the index of viewItem in the dataset.
            for (CardViewItem viewItem : adapter.getDataset()) {
                viewHolderPosition++;
                if (viewItem.getItemViewType() == CardViewItem.OFFER_CARD) { // app card
                    final Offer otherOffer = (Offer) viewItem;
                    if (!otherOffer.equals(offer)) {
                        // The flag is cleared even for off-screen cards;
                        // findViewHolderForAdapterPosition returns null for them, and they
                        // collapse when next bound because populateAppCardView reads this flag.
                        otherOffer.setUIDetailsExpanded(false);
                        final RewardsView.AppViewHolder otherAppViewHolder =
                                (RewardsView.AppViewHolder) recyclerView.findViewHolderForAdapterPosition(viewHolderPosition);
                        if (otherAppViewHolder != null) {
                            collapseItem(otherAppViewHolder);
                        }
                    }
                }
            }

            // Toggle this card
            boolean isExpanded = offer.isUIDetailsExpanded();
            // The flag flips before the UI work so any rebind during the expand sees the new
            // state.
            offer.setUIDetailsExpanded(!isExpanded);
            if (isExpanded) {
                RewardsHelper.collapseItem(appViewHolder);
            } else {
                // Directives are rebuilt, then loadItem sets fetchingOffer, expands the card with
                // isRepopulating false and requests fresh details.
                populateOfferDirectives(appViewHolder, offer);
                loadItem(appViewHolder, offer);
                // Scroll to the item after a 50 ms delay so it can expand first.
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.scrollToPosition(appViewHolder.getAdapterPosition());
                    }
                }, 50);

                // The view-details counter fires only on expand, never on collapse.
                alraRelApplication.getRemainingStorageHelper().fireRemainingStorageCounter(
                        alraRelApplication.getString(R.string.k1_storage_stats_view_details), offer.getOfferId());
            }
        }
    }

    private void populateOfferDirectives(RewardsView.AppViewHolder appViewHolder, Offer offer) {
        // Clearing first keeps repeated expands from stacking duplicate directives.
        appViewHolder.clearDirectives();
        appViewHolder.addOfferDirectives(alraRelApplication, offer);
    }

    /**
     * isRepopulating is true when bind or detach restores a saved state, and false for the
     * user-driven expand in loadItem.
     */
    public static void expandItem(RewardsView.ExpandableRewardsViewHolder viewHolder, boolean isRepopulating) {
        viewHolder.expand(isRepopulating);
    }

    public static void collapseItem(RewardsView.ExpandableRewardsViewHolder viewHolder) {
        viewHolder.collapse();
    }

    private void loadItem(RewardsView.ExpandableRewardsViewHolder viewHolder, Offer offer) {
        // Only an offer load marks a fetch in progress; the promo path passes null, which clears
        // the flag and skips the cast to AppViewHolder.
        setFetchingOffer(offer != null);

        viewHolder.expand(false);

        if (offer != null) {
            loadOffer(offer, (RewardsView.AppViewHolder) viewHolder);
        }
    }

    /**
     * Configures the given AppViewHolder with directives from the current offer.
     *
     * @param appViewHolder The AppViewHolder to show directives for
     * @param fetchedOffer The offer under consideration currently
     */
    public void showOfferDirectives(final RewardsView.AppViewHolder appViewHolder, final Offer fetchedOffer) {
        final Activity activity = alraRelApplication.getCurrentVisibleActivity();
        // With no visible activity, nothing is attached and the directives are not shown.
        if (activity != null) {
            appViewHolder.addStartClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Always open dialog to send user to play store
                    final SendToPlayStoreDialog sendToPlayStoreDialog = new SendToPlayStoreDialog();
                    // The activity is cast to BaseAlraRelActionBarActivity both here and when the
                    // offer starts; any other activity type would throw ClassCastException.
                    alraRelApplication.getDialogManager().showModalDialog((BaseAlraRelActionBarActivity) activity, sendToPlayStoreDialog);
                    final Handler delayedSendToPlayStoreHandler = new Handler();
                    Runnable delayedSendToPlayStoreRunnable = new Runnable() {
                        @Override
                        public void run() {
                            StartOfferHelper startOfferHelper = alraRelApplication.getStartOfferHelper();
                            startOfferHelper.setUp((BaseAlraRelActionBarActivity) activity);
                            startOfferHelper.startOffer(fetchedOffer);
                        }
                    };

                    // The campaign_start event is logged when the button is pressed, before the
                    // delayed start runs.
                    AppboyProperties appboyProperties = new AppboyProperties();
                    appboyProperties.addProperty("campaign_id", fetchedOffer.getCampaignId()).addProperty("app_name", fetchedOffer.getTitle()).addProperty("android_package_id", fetchedOffer.getAndroidPackageId()).addProperty("total_compensation", fetchedOffer.getMaxCompensation().doubleValue()).addProperty("cpi_compensation", fetchedOffer.getCompensationAmount().doubleValue()).addProperty("compensation_currency_code", fetchedOffer.getCompensationCurrencyCode());
                    Appboy.getInstance(alraRelApplication).logCustomEvent("campaign_start", appboyProperties);

                    // The Handler is created inside onClick, which Android runs on the main
                    // thread, so the offer starts on the main thread 2000 ms after the dialog
                    // appears.
                    delayedSendToPlayStoreHandler.postDelayed(delayedSendToPlayStoreRunnable, DELAY_SEND_TO_PLAY_STORE_DURATION);
                }
            });

            // runOnUiThread keeps the view update on the UI thread whichever thread delivers the
            // response.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    boolean isValidOffer = true;

                    // A null offer comes from the network-error path in loadOffer and makes the
                    // holder show its directives as invalid.
                    if (fetchedOffer == null) { // Offer is null when its details could not be fetched.
                        isValidOffer = false;
                    }

                    appViewHolder.showOfferDirectives(alraRelApplication, isValidOffer);
                }
            });
        }
    }

    /**
     * Fetches the up-to-date offer corresponding to the given offer so that its directions can be shown on the card.
     * @param targetOffer The offer under consideration currently
     * @param appViewHolder The AppViewHolder to populate
     */
    private void loadOffer(final Offer targetOffer, final RewardsView.AppViewHolder appViewHolder) {
        // The stored referrer code is sent only while the first-view tracking flag is set; the
        // success path removes that flag, so only the first successful detail fetch carries it.
        // Otherwise an empty code is sent.
        String referrerCode = "";
        final SharedPreferences sharedPreferences = alraRelApplication.getSharedPreferences();
        final Client alraRelClient = alraRelApplication.getAlraRelClient();

        if (sharedPreferences.getBoolean("com.alrarel.app.first_offer_view_details_referrer_track", false)) {
            referrerCode = sharedPreferences.getString("com.alrarel.app.referrer_code", "");
        }

        final String finalReferrerCode = referrerCode;
        final Map<String, String> offerIdStateMap = new HashMap<>();
        final String sourceString = targetOffer.getSource();

        // The state map is filled by the app detection manager for this offer before it goes into
        // the request.
        alraRelApplication.getAppDetectionManager().updateOfferIDStateMap(targetOffer, offerIdStateMap);

        if (!MemberCampaignStatus.COMPLETED.equals(targetOffer.getMemberCampaignStatus())) { // Do not show directions for a completed offer
            AlraRelResponse.ResponseCallback successCallback = new AlraRelResponse.ResponseCallback() {
                @Override
                public void onResponse(AlraRelResponse response) {
                    GetOfferDetailResponse offerDetailResponse = (GetOfferDetailResponse) response.getApiResponse();
                    Offer fetchedOffer = offerDetailResponse.getOffer();

                    // A null offer in a successful response is counted as an error and the card is
                    // removed; if the holder has left the adapter, its position is -1 and
                    // removeItemAtPosition ignores it.
                    if (fetchedOffer != null) {
                        sharedPreferences.edit().remove("com.alrarel.app.first_offer_view_details_referrer_track").apply();
                        showOfferDirectives(appViewHolder, fetchedOffer);
                    } else {
                        // Unable to get offer details from the server, hide the item.
                        alraRelClient.count(alraRelApplication.getString(R.string.k2_engagement_offer_details),
                                alraRelApplication.getString(R.string.k3_error), alraRelApplication.getString(R.string.k4_offer_is_null));
                        RewardsAdapter adapter = (RewardsAdapter) recyclerView.getAdapter();
                        adapter.removeItemAtPosition(appViewHolder.getAdapterPosition());
                    }

                    // Cleared in both branches, after the directives are shown or the card is
                    // removed.
                    setFetchingOffer(false);
                }
            };

            AlraRelResponse.ErrorResponseCallback failureCallback = new AlraRelResponse.ErrorResponseCallback() {
                @Override
                public void onErrorResponse(AlraRelError error) {
                    // Network errors keep the card and show it with invalid directives plus a
                    // toast; any other error removes the card.
                    if (NetworkConnectionError.class.isAssignableFrom(error.getClass())) {
                        showOfferDirectives(appViewHolder, null);
                        alraRelApplication.getToastHelper().showGenericNoInternetToast(alraRelApplication.getCurrentVisibleActivity());
                    } else {
                        // Unable to get offer details from the server, hide the item.
                        RewardsAdapter adapter = (RewardsAdapter) recyclerView.getAdapter();
                        adapter.removeItemAtPosition(appViewHolder.getAdapterPosition());
                    }
                    setFetchingOffer(false);
                }
            };

            AlraRelRequest getOfferDetail = new AlraRelRequest<>(
                    new GetOfferDetail(targetOffer.getOfferId(),
                            finalReferrerCode,
                            offerIdStateMap,
                            null,
                            sourceString),
                    successCallback,
                    failureCallback);
            // IMMEDIATE is Volley's highest request priority.
            getOfferDetail.setPriority(Request.Priority.IMMEDIATE);
            alraRelApplication.logAndHandleAPIRequest(getOfferDetail);
        } else {
            // A completed offer sends no request; the card stays expanded from loadItem and only
            // the flag is cleared.
            setFetchingOffer(false);
        }
    }

    public boolean isFetchingOffer() {
        return fetchingOffer;
    }

    public void setFetchingOffer(boolean fetchingOffer) {
        this.fetchingOffer = fetchingOffer;
    }
}
