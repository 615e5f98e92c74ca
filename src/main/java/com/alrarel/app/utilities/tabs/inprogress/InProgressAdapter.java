/*
 * Binds a list of card items to RecyclerView rows. Offer items get an inflated card showing title,
 * directives and an open-app button, and other types get an empty View. Binding an offer also
 * checks a per-offer timestamp in SharedPreferences and, once ten minutes have passed since the
 * last fetch, requests fresh offer details from the server. The response is written to the offer
 * data source on a background thread and, if the card still shows that offer, the card is bound
 * again. The offer id stored as a tag on the card links an asynchronous response to the row still
 * displaying it.
 */
package com.alrarel.app.utilities.tabs.inprogress;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.BindView;

import com.google.common.collect.Maps;
import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.activities.OfferActivity;
import com.alrarel.app.constants.Constants;
import com.alrarel.app.customviews.DirectivesView;
import com.alrarel.app.utilities.DataUsageManager;
import com.alrarel.app.utilities.OpenAppHelper;
import com.alrarel.client.Client;
import com.alrarel.client.AlraRelRequest;
import com.alrarel.client.AlraRelResponse;
import com.alrarel.client.api.offers.GetOfferDetail;
import com.alrarel.client.api.offers.GetOfferDetailResponse;
import com.alrarel.client.interfaces.CardViewItem;
import com.alrarel.client.model.Offer;
import com.alrarel.profiler.TraceRunnable;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class InProgressAdapter extends RecyclerView.Adapter<InProgressAdapter.InProgressViewHolder> {

    /**
     * Held by reference, not copied, so positions and counts follow whatever list the caller
     * passed in.
     */
    private List<CardViewItem> dataset;
    /**
     * Position of the most recently bound row, exposed through getCurrPosition.
     */
    private int currPosition;
    private AlraRelApplication alraRelApplication;
    private Client alraRelClient;
    private DataUsageManager dataUsageManager;
    private OpenAppHelper openAppHelper;

    public InProgressAdapter(AlraRelApplication alraRelApplication, List<CardViewItem> dataset,DataUsageManager dataUsageManager) {
        this.alraRelApplication = alraRelApplication;
        this.dataset = dataset;
        this.dataUsageManager = dataUsageManager;
        alraRelClient = alraRelApplication.getAlraRelClient();
        openAppHelper = alraRelApplication.getOpenAppHelper();
    }

    public static class InProgressViewHolder extends RecyclerView.ViewHolder {

        public InProgressViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Views are bound from the inflated card layout in the constructor; populateOfferCard reads
     * the fields directly rather than through the setter helpers.
     */
    public static class OfferViewHolder extends InProgressViewHolder {

        @BindView(R.id.offer_title) TextView title;
        @BindView(R.id.card_view) CardView card;
         @BindView(R.id.directives) DirectivesView directivesView;
        @BindView(R.id.open_app_button) Button openAppButton;

        public OfferViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void setCardTag(int key, Object tag) {
            card.setTag(key, tag);
        }

        public void setUpTitle(String text) {
            title.setText(text);
        }

        public void setDirectives(Offer offer) {
            directivesView.setOfferDirectives(offer);
        }

        public void setOnClickListener(View.OnClickListener listener) {
            card.setOnClickListener(listener);
        }

        public Button getOpenAppButton() {
            return openAppButton;
        }
    }

    public void populateOfferCard(OfferViewHolder offerViewHolder, DataUsageManager dataUsageManager, Offer offer) {

        String title = offer.getTitle();
        final String offerId = offer.getOfferId();

        // Marks which offer this possibly recycled card now shows, so a late detail response for a
        // different offer can be ignored.
        offerViewHolder.card.setTag(R.id.offer_id, offer.getOfferId());

        offerViewHolder.title.setText(title);

        offerViewHolder.directivesView.setOfferDirectives(offer);

        offerViewHolder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOfferDetailClick(offerId);
            }
        });

        // A marquee only scrolls while the TextView is selected, so both calls are needed for long
        // titles to scroll.
        offerViewHolder.title.setSelected(true);
        offerViewHolder.title.setEllipsize(TextUtils.TruncateAt.MARQUEE);

        openAppHelper.setupOpenAppButton(offer, alraRelApplication.getApplicationContext(), offerViewHolder.openAppButton, R.string.k4_in_progress_tab);

        // The re-bind triggered by a detail response comes back through this check; because
        // isOfferStale has just stored the current time, it returns false and no second request is
        // made.
        if(isOfferStale(offer.getOfferId())) {
            repopulateViews(offerViewHolder, dataUsageManager, offer);
        }
    }


    // Returns true at most once per ten minutes per offer and records the fetch time when it does
    private boolean isOfferStale(String offerId) {
        SharedPreferences prefs = alraRelApplication.getSharedPreferences();
        // The key is built per offer id; with no stored value the default 0 makes the first check
        // for an offer stale.
        long lastFetchTimestamp = prefs.getLong(".in_progress_offer_fetch_timestamp." + offerId, 0);
        long now = new Date().getTime();
        // For example, with a stored time t the offer is fresh for any now below t + TEN_MINUTES;
        // at exactly that sum or later it is stale and the stored time is replaced by now.
        if ((lastFetchTimestamp + Constants.TEN_MINUTES) > now) {
            return false;
        } else {
            alraRelApplication.getSharedPreferences().edit().putLong(".in_progress_offer_fetch_timestamp." + offerId, now).apply();
            return true;
        }
    }

    /**
     * To update offer status and other static content.
     */
    private void repopulateViews(final OfferViewHolder offerViewHolder, final DataUsageManager dataUsageManager, final Offer offer) {
        final String offerId = offer.getOfferId();

        Map<String,String> offerIdStateMap = Maps.newHashMap();
        //Collect data on current offer state
        alraRelApplication.updateOfferIDStateMap(offer, offerIdStateMap);
        String dataUsage = String.valueOf(dataUsageManager.getDataUsageForPackageId(offer.getAndroidPackageId()));
        AlraRelRequest<GetOfferDetail> getOffer = new AlraRelRequest<GetOfferDetail>(new GetOfferDetail(offerId, "", offerIdStateMap, dataUsage, offer.getSource()),
                new AlraRelResponse.ResponseCallback() {
                    @Override
                    public void onResponse(AlraRelResponse response) {
                        GetOfferDetailResponse offerDetailResponse = (GetOfferDetailResponse) response.getApiResponse();
                        // This shadows the outer offer: from here on it refers to the offer
                        // returned by the server.
                        final Offer offer = offerDetailResponse.getOffer();

                        if (offer != null) {
                            if (offer.inCompletedState()) {
                            }
                            // The offer data source update runs on its own thread so the callback
                            // does not wait for it.
                            new Thread(TraceRunnable.trace(new Runnable() {
                                @Override
                                public void run() {
                                    alraRelApplication.getOfferDataSource().updateOffer(offer, offer.getStatus());
                                }
                            })).start();
                            // The holder may have been recycled for another offer while the
                            // request was pending; only a card still tagged with this offer id is
                            // refreshed.
                            if (offerId.equals(offerViewHolder.card.getTag(R.id.offer_id))) {
                                populateOfferCard(offerViewHolder, dataUsageManager, offer);
                            }
                        } else {
                            // A response without an offer is counted as an error event and leaves
                            // the card unchanged.
                            alraRelClient.count(alraRelApplication.getString(R.string.k2_engagement_offer_details),
                                    alraRelApplication.getString(R.string.k3_error),
                                    alraRelApplication.getString(R.string.k4_offer_is_null));
                        }
                    }
                });
        alraRelApplication.logAndHandleAPIRequest(getOffer);
    }

    /**
     * Opens the offer detail screen for the given id under the "offer_id" extra; NEW_TASK is
     * required since the application context, not an Activity, starts it.
     */
    private void onOfferDetailClick(String offerId) {
        Intent myIntent = new Intent(alraRelApplication, OfferActivity.class);
        myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        myIntent.putExtra("offer_id", offerId);
        alraRelApplication.startActivity(myIntent);
    }

    public static class BlankViewHolder extends InProgressViewHolder {

        public BlankViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Only OFFER_CARD gets the inflated card layout; any other type, including -1 for a null item,
     * gets a bare View with no content.
     */
    @Override
    public InProgressViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v;
        InProgressViewHolder viewHolder;
        switch (viewType) {
            case CardViewItem.OFFER_CARD :
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.template_in_progress_card, viewGroup, false);
                viewHolder = new OfferViewHolder(v);
                break;
            default :
                v = new View(viewGroup.getContext());
                viewHolder = new BlankViewHolder(v);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(InProgressViewHolder viewHolder, int position) {
        CardViewItem inProgressCard = dataset.get(position);
        // Blank rows need no binding, so only offer cards are populated; the item is cast to
        // Offer, so an item reporting OFFER_CARD must be an Offer.
        switch (getItemViewType(position)) {
            case CardViewItem.OFFER_CARD :
                populateOfferCard((OfferViewHolder) viewHolder, dataUsageManager, (Offer) inProgressCard);
                break;
            default :
                break;
        }
        // Recorded after binding, so it holds the last position bound.
        currPosition = position;
    }

    @Override
    public int getItemViewType(int position) {
        CardViewItem inProgressCard = dataset.get(position);
        // A null entry maps to -1, which onCreateViewHolder turns into a blank row.
        return inProgressCard != null ? inProgressCard.getItemViewType() : -1;
    }

    @Override
    public int getItemCount() {
        return dataset.size();
    }

    public int getCurrPosition() {
        return currPosition;
    }
}
