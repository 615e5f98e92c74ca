/*
 * Drives the in-progress offers list and the in-progress grid cards. setUpViews must run first: it
 * stores the views, registers this helper with GetOffersManager and fills the list from the
 * STARTED offers in the offer data source. A pull to refresh turns the spinner on and asks
 * GetOffersManager for offers. The listener callbacks then post to the UI thread, where they turn
 * the spinner off and either rebuild the list from the pulled started offers or show an error
 * message. Separately, setUpInProgressGrid builds header-plus-card lists, and
 * populateInProgressItem binds one card and, if it is stale, refetches the offer detail and binds
 * the card again.
 */
package com.alrarel.app.utilities;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.activities.BaseAlraRelActionBarActivity;
import com.alrarel.app.activities.InProgressActivity;
import com.alrarel.app.utilities.tabs.TabsData;
import com.alrarel.app.utilities.tabs.inprogress.BaseInProgressAdapter;
import com.alrarel.app.utilities.tabs.inprogress.InProgressAdapter;
import com.alrarel.app.utilities.tabs.inprogress.InProgressPageFragment;
import com.alrarel.client.AlraRelRequest;
import com.alrarel.client.AlraRelResponse;
import com.alrarel.client.api.offers.GetOfferDetail;
import com.alrarel.client.api.offers.GetOfferDetailResponse;
import com.alrarel.client.api.offers.GetOffersResponse;
import com.alrarel.client.interfaces.CardViewItem;
import com.alrarel.client.api.exceptions.AlraRelError;
import com.alrarel.client.model.InProgressGridCardViewItem;
import com.alrarel.client.model.MemberCampaignStatus;
import com.alrarel.client.model.NewAppsGridHeader;
import com.alrarel.client.model.Offer;
import com.alrarel.client.model.OfferStatus;
import com.alrarel.client.utils.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class InProgressHelper extends BaseHelper implements GetOffersManager.GetOffersListener {

    /**
     * Returned by getTag, which names this helper as a GetOffersManager listener.
     */
    private String TAG = InProgressHelper.class.getSimpleName();
    /**
     * These view and manager fields stay null until setUpViews runs; the callbacks check only
     * activity for that.
     */
    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefreshLayout;
    TextView emptyMessage;
    GetOffersManager getOffersManager;
    BaseAlraRelActionBarActivity activity;



    public InProgressHelper(AlraRelApplication alraRelApplication) {
        super(alraRelApplication);
    }

    /**
     * Only the InProgressPageFragment tab depends on the experiment, and it is shown only when the
     * variant is 0; every other tab is always shown.
     */
    public boolean showTab(TabsData tab){
        if(tab.getFragmentClass().equals(InProgressPageFragment.class)){
            Integer experimentVariant = alraRelApplication.getExperimentManager().getExperimentVariant(R.string.remove_in_progress_tab);
            if(experimentVariant == 0) {
                return true;
            }else {
                return false;
            }
        }
        return true;
    }


    public void setUpViews(InProgressActivity activity, RecyclerView recyclerView, SwipeRefreshLayout swipeRefreshLayout, TextView emptyMessage) {
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.swipeRefreshLayout = swipeRefreshLayout;
        this.emptyMessage = emptyMessage;
        getOffersManager = alraRelApplication.getGetOffersManager();
        // Registering here routes updateAfterOfferPull and updateAfterOfferError to this helper.
        getOffersManager.attachListener(this);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                doRefresh();
            }
        });

        swipeRefreshLayout.setColorSchemeResources(R.color.alrarel_red);
        RecyclerView.LayoutManager layoutManager =
                new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);

        // Passing null makes the first fill read the STARTED offers from the offer data source,
        // not from a pull.
        populateRecyclerView(null);
    }

    /**
     * With a null list it loads STARTED offers from the data source; otherwise it uses the list it
     * was given, such as the started offers from a pull.
     */
    private void populateRecyclerView(List<Offer> startedOffers) {
        if(alraRelApplication != null) {
            List<Offer> offers;
            if (startedOffers == null) {
                offers = alraRelApplication.getOfferDataSource().getAllOffersByStatus(OfferStatus.STARTED);
            } else {
                offers = startedOffers;
            }

            List<CardViewItem> inProgressCards = new ArrayList<CardViewItem>();

            // The offers are copied into a CardViewItem list because that is the type the adapter
            // takes.
            inProgressCards.addAll(offers);

            // A new adapter replaces the old one on every fill rather than the old one being
            // updated.
            RecyclerView.Adapter<InProgressAdapter.InProgressViewHolder> inProgressAdapter =
                    new InProgressAdapter(alraRelApplication, inProgressCards, alraRelApplication.getDataUsageManager());
            // An empty list shows the no-apps text; a non-empty list hides the message, which also
            // clears an error shown by an earlier failed refresh.
            setEmptyMessage(R.string.no_in_progress_apps, offers.isEmpty());
            recyclerView.setAdapter(inProgressAdapter);
        }
    }

    private void doRefresh(){
        // The spinner is turned off again by updateAfterOfferPull or updateAfterOfferError.
        swipeRefreshLayout.setRefreshing(true);
        getOffersManager.getOffers(activity, false);
    }

    public void setEmptyMessage(int stringResource, boolean enable){
        if(enable){
            emptyMessage.setText(alraRelApplication.getString(stringResource));
            emptyMessage.setVisibility(View.VISIBLE);
        }else{
            emptyMessage.setVisibility(View.GONE);
        }
    }

    @Override
    public void updateAfterOfferPull(Pair<List<Offer>, List<Offer>> offerList, GetOffersResponse response) {
        // A callback that arrives before setUpViews has set the activity is ignored.
        if(activity != null) {
            // The second list of the pair is used as the started offers; the first is not used
            // here.
            final List<Offer> startedOffers = offerList.second;
            // All view changes are posted to the UI thread through the activity.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(false);
                    populateRecyclerView(startedOffers);
                }
            });
        }
    }

    @Override
    public void updateAfterOfferError(AlraRelError error) {
        // On error the current adapter stays in place; only the spinner stops and the error text
        // is shown.
        if(activity != null)
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
                setEmptyMessage(R.string.something_went_wrong, true);
            }
        });
    }

    @Override
    public String getTag() {
        return TAG;
    }


    /**
     * It returns an empty list unless the variant is 6 and there are offers; otherwise it returns
     * a header followed by one card per kept offer.
     */
    public List<CardViewItem> setUpInProgressGrid(List<Offer> offers) {
        List<CardViewItem> inProgressOffers = Lists.newArrayList();
        Integer experimentNumber = alraRelApplication.getExperimentManager().getExperimentVariant(R.string.remove_in_progress_tab);
        if(experimentNumber != 6) {
            return inProgressOffers;
        }
        if(offers == null || offers.isEmpty()){
            return inProgressOffers;
        }


        NewAppsGridHeader header = new NewAppsGridHeader();

        header.setText(alraRelApplication.getString(R.string.in_progress));
        inProgressOffers.add(header);

        for(Offer offer: offers){
            // An offer in a completed state is skipped unless its member campaign status is still
            // IN_PROGRESS, so a completed offer marked IN_PROGRESS still gets a card.
            if(offer.inCompletedState() && !MemberCampaignStatus.IN_PROGRESS.equals(offer.getMemberCampaignStatus())) {
                continue;
            }
            inProgressOffers.add(new InProgressGridCardViewItem(offer));
        }
        return inProgressOffers;
    }

    /**
     * Binds the title, directives, detail click and open-app button, then refetches the offer if
     * it is stale.
     */
    public void populateInProgressItem(final InProgressAdapter.OfferViewHolder viewHolder, final Offer offer){
        String title = offer.getTitle();
        final String offerId = offer.getOfferId();

        // The offer id is stored on the card under the offer_id key.
        viewHolder.setCardTag(R.id.offer_id, offer.getOfferId());

        viewHolder.setUpTitle(title);

        viewHolder.setDirectives(offer);

        viewHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // offerId is captured as a final local so the listener keeps the id of the offer
                // bound here.
                BaseInProgressAdapter.onOfferDetailClick(offerId);
            }
        });

        alraRelApplication.getOpenAppHelper().setupOpenAppButton(
                offer,
                alraRelApplication.getApplicationContext(),
                viewHolder.getOpenAppButton(),
                R.string.k4_in_progress_tab);

        // Only stale offers trigger a detail request; fresh ones are shown from the data already
        // bound.
        boolean isOfferStale = BaseInProgressAdapter.isOfferStale(offer.getOfferId());
        if(isOfferStale) {
            repopulateViews(viewHolder, alraRelApplication.getDataUsageManager(), offer);
        }
    }

    /**
     * Sends a GetOfferDetail request with the offer's state map, its data usage as a string and
     * its source. On success it saves the returned offer and binds the same view holder again on
     * the main thread; a null offer is only counted.
     */
    private void repopulateViews(final InProgressAdapter.OfferViewHolder offerViewHolder, DataUsageManager dataUsageManager, final Offer offer) {
        String offerId = offer.getOfferId();
        Map<String, String> offerIdStateMap = Maps.newHashMap();
        // The map starts empty and is filled by updateOfferIDStateMap for this offer.
        alraRelApplication.getAppDetectionManager().updateOfferIDStateMap(offer, offerIdStateMap);
        String dataUsage = String.valueOf(dataUsageManager.getDataUsageForPackageId(offer.getAndroidPackageId()));
        String source = offer.getSource();
        alraRelApplication.logAndHandleAPIRequest(new AlraRelRequest(new GetOfferDetail(
                offerId,
                "",
                offerIdStateMap,
                dataUsage,
                source), new AlraRelResponse.ResponseCallback() {
            @Override
            public void onResponse(AlraRelResponse alraRelResponse) {
                GetOfferDetailResponse offerDetailResponse = (GetOfferDetailResponse) alraRelResponse.getApiResponse();
                // This offer is the one from the response and hides the method's parameter from
                // here on.
                Offer offer = offerDetailResponse.getOffer();
                if(offer == null) {
                    alraRelApplication.getAlraRelClient().count(alraRelApplication.getString(R.string.k2_engagement_offer_details),
                            alraRelApplication.getString(R.string.k3_error),
                            alraRelApplication.getString(R.string.k4_offer_is_null));
                } else {
                    if(offer.inCompletedState()) {
                    }
                    // The data source is updated before the view is bound again, so the stored
                    // offer matches what is shown.
                    alraRelApplication.getOfferDataSource().updateOffer(offer, offer.getStatus());
                    // update the view
                    ThreadPoolUtils.startMainThreadTask(new Runnable() {
                        @Override
                        public void run() {
                            populateInProgressItem(offerViewHolder, offer);
                        }
                    });
                }
            }
        }));
    }
}
