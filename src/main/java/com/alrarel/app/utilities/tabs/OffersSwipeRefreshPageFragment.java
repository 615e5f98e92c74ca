/*
 * Base class for offer-list tabs. It binds the shared offer layout, connects pull-to-refresh to an
 * offer fetch, and attaches itself to the GetOffersManager at attach time, so results and errors
 * come back through the GetOffersListener methods. A refresh marks every swipe-refresh tab as
 * refreshing and then asks the manager for offers. A successful pull repopulates each
 * RewardsPageFragment tab on the UI thread; an error swaps in a new adapter and shows a message.
 * Automatic refresh runs only on an initial load or after more than Constants.ONE_HOUR since the
 * last load, unless a one-shot deep-link flag blocks it.
 */
package com.alrarel.app.utilities.tabs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alrarel.app.R;
import com.alrarel.app.constants.Constants;
import com.alrarel.app.constants.FeatureFlags;
import com.alrarel.app.datasource.OfferDataSource;
import com.alrarel.app.dialogs.ShuttingDownDialog;
import com.alrarel.app.utilities.AdTrackingEncouragementHelper;
import com.alrarel.app.utilities.CpeUninstallHelper;
import com.alrarel.app.utilities.DataUsageManager;
import com.alrarel.app.utilities.GetOffersManager;
import com.alrarel.app.utilities.LocaleManager;
import com.alrarel.app.utilities.ShareManager;
import com.alrarel.app.utilities.Strings;
import com.alrarel.app.utilities.tabs.rewards.RewardsPageFragment;
import com.alrarel.app.utilities.toolbar.ToolbarManager;
import com.alrarel.client.api.exceptions.AlraRelError;
import com.alrarel.client.api.exceptions.NetworkConnectionError;
import com.alrarel.client.api.offers.GetOffersResponse;
import com.alrarel.client.model.Offer;
import com.alrarel.profiler.TraceRunnable;

import java.util.Date;
import java.util.List;

public abstract class OffersSwipeRefreshPageFragment extends BaseSwipeRefreshPageFragment implements  GetOffersManager.GetOffersListener {

    public static final String TAG = "SwipeRefreshFragment";
    protected ToolbarManager toolbarManager;
    protected OfferDataSource offerDataSource;
    protected AdTrackingEncouragementHelper adTrackingEncouragementHelper;
    protected CpeUninstallHelper cpeUninstallHelper;
    protected DataUsageManager dataUsageManager;
    protected LocaleManager localeManager;
    protected TabsManager tabsManager;
    protected GetOffersManager getOffersManager;

    @BindView(R.id.recycler_view) protected RecyclerView recyclerView;
    @BindView(R.id.swipe_refresh_layout) protected SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.empty_message) protected TextView emptyMessage;
    @BindView(R.id.no_offers_nar_prompt_button) protected Button noOffersReferralPromptButton;
    @BindView(R.id.no_offers_nar_prompt_subtext) protected TextView noOffersReferralPromptSubtext;

    public OffersSwipeRefreshPageFragment() {}

    public abstract void populateRecyclerView();

    public abstract void populateRecyclerView(List<Offer> availableOffers);

    /**
     * Subclasses that have no use for the started offers get this default, which drops them and
     * shows only the available list.
     */
    public void populateRecyclerView(List<Offer> availableOffers, List<Offer> startedOffers) { populateRecyclerView(availableOffers); }

    /**
     * Called on each fetch error; the adapter it returns replaces the one the list currently
     * shows.
     */
    protected abstract RecyclerView.Adapter getNewAdapter();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_offer_swipe_refresh, container, false);

        // The Context comes from container, so this assumes a non-null parent.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(container.getContext());
        // Binding must come before the listener and layout setup below, which use the bound
        // fields.
        ButterKnife.bind(this, view);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                doRefresh();
            }
        });
        swipeRefreshLayout.setColorSchemeResources(R.color.alrarel_red);

        recyclerView.setLayoutManager(layoutManager);
        // toolbarManager is set in onAttachActivity, and attach comes before view creation in the
        // fragment lifecycle.
        recyclerView.setOnScrollListener(toolbarManager.getHideShowToolbarListener());

        return view;
    }

    @Override
    public void onAttachActivity(Activity activity) {
        // This runs first because it sets alraRelApplication, which every line below reads.
        super.onAttachActivity(activity);
        toolbarManager = alraRelApplication.getToolbarManager();
        dataUsageManager = alraRelApplication.getDataUsageManager();
        localeManager = alraRelApplication.getLocaleManager();
        offerDataSource = alraRelApplication.getOfferDataSource();
        adTrackingEncouragementHelper = alraRelApplication.getAdTrackingEncouragementHelper();
        cpeUninstallHelper = alraRelApplication.getCpeUninstallHelper();
        tabsManager = alraRelApplication.getTabsManager();
        getOffersManager = alraRelApplication.getGetOffersManager();
        // Attaches this fragment to the manager, whose GetOffersListener callbacks are
        // updateAfterOfferPull and updateAfterOfferError below.
        getOffersManager.attachListener(this);
    }

    public void onResumeFragment(){
        super.onResumeFragment();
        // Repopulates from current data first; a forced refresh below may then clear and reload
        // it.
        populateRecyclerView();

        // The flag is reset before refreshing, so one request forces exactly one clear-and-reload;
        // a missing key reads as false.
        if (sharedPreferences.getBoolean("com.alrarel.app.auto_refresh_on_resume", false)) {
            sharedPreferences.edit().putBoolean("com.alrarel.app.auto_refresh_on_resume", false).apply();
            offerDataSource.clearAllOffers();
            doRefresh();
        }

        // Shows ShuttingDownDialog on every resume while FeatureFlags.DAVEY_JONES is enabled, but
        // only when an activity is attached.
        if (activity != null && alraRelApplication.getExperimentManager().isFeatureFlagEnabled(FeatureFlags.DAVEY_JONES)) {
            ShuttingDownDialog shuttingDownDialog = new com.alrarel.app.dialogs.ShuttingDownDialog();
            alraRelApplication.getDialogManager().showDialog(activity, shuttingDownDialog);
        }
    }

    /**
     * Hiding always happens; showing sets nothing visible here and only hides both views again
     * when the referral amount cannot be shown.
     */
    public void showNoOffersReferralPrompt(boolean show) {
        if (!show) {
            noOffersReferralPromptButton.setVisibility(View.GONE);
            noOffersReferralPromptSubtext.setVisibility(View.GONE);
        } else {
            ShareManager shareManager = alraRelApplication.getShareManager();
            String referral_amount = shareManager.getNarBonusString();
            float refAmountFloat = shareManager.getReferralData().getAmount();

            handleNoNewAppsRefPrompt(noOffersReferralPromptButton, noOffersReferralPromptSubtext, referral_amount, refAmountFloat);
        }

    }

    public void handleNoNewAppsRefPrompt(Button noOffersReferralPromptButton, TextView noOffersReferralPromptSubtext, String referral_amount, float refAmountFloat) {
        // Example: a blank bonus string, or an amount of 0 or -1.5, hides both prompt views;
        // otherwise their visibility is left as it was.
        if (Strings.isBlank(referral_amount) || refAmountFloat <= 0) {
            noOffersReferralPromptButton.setVisibility(View.GONE);
            noOffersReferralPromptSubtext.setVisibility(View.GONE);
        }
    }

    /**
     * Needs an attached activity, since it reads the activity's intent.
     */
    public boolean isTimeToAutoRefresh() {
        boolean isInitialLoad = false;

        if (activity.getIntent().getBooleanExtra(alraRelApplication.getString(R.string.offer_load_initial), false)) {
            isInitialLoad = true;
        }

        boolean timeToRefresh = false;

        Date now = new Date();

        // A missing last-load time reads as 0, so the elapsed value becomes the whole current
        // epoch time in milliseconds.
        if ((now.getTime() - sharedPreferences.getLong("com.alrarel.app.last_offer_load_time", 0)) > Constants.ONE_HOUR) {
            timeToRefresh = true;
        }

        // The deep-link flag is removed once read, so it blocks only one auto-refresh decision.
        boolean doNotUpdateLastOfferLoad = sharedPreferences.getBoolean("com.alrarel.app.deep_link_blocking_offer_update", false);

        if (doNotUpdateLastOfferLoad) {
            sharedPreferences.edit().remove("com.alrarel.app.deep_link_blocking_offer_update").apply();
        }

        // True when the flag was not set and either the initial-load extra is true or more than
        // Constants.ONE_HOUR has passed; e.g. flag unset, extra false and a recent load gives
        // false.
        return doNotUpdateLastOfferLoad || (!isInitialLoad && !timeToRefresh) ? false : true;
    }

    public void autoRefresh(){
        if (isTimeToAutoRefresh()) {
            // Offers are cleared first so the reload starts from an empty data source.
            offerDataSource.clearAllOffers();
            doRefresh();
        }
    }

    @Override
    protected void doRefresh() {
        // The spinner change is posted to the view's queue, and the fetch request below is sent
        // without waiting for it.
        swipeRefreshLayout.post(TraceRunnable.trace(new Runnable() {
            @Override
            public void run() {
                setAllRefreshing(true);
            }
        }));
        getOffersManager.getOffers(activity, false);
    }

    @Override
    public void updateAfterOfferPull(Pair<List<Offer>, List<Offer>> listPair, GetOffersResponse response) {
        // Both fields are set at attach; if either is missing, the result is dropped.
        if (activity != null && alraRelApplication != null) {
            final List<Fragment> allFragments = tabsManager.getAllFragments();
            final Intent activityIntent = activity.getIntent();
            if (activityIntent != null) {
                try {
                    // The initial-load extra is removed once offers arrive, so later
                    // isTimeToAutoRefresh calls no longer treat the launch as an initial load; a
                    // failure here is only counted through the client.
                    if (activityIntent.hasExtra(alraRelApplication.getString(R.string.offer_load_initial))){
                        activityIntent.removeExtra(alraRelApplication.getString(R.string.offer_load_initial));
                    }
                } catch (Exception e) {
                    alraRelApplication.getAlraRelClient().count(alraRelApplication.getString(R.string.k2_exception_remove_extra));
                }
            }
            final List<Offer> availableOffers = listPair.first;
            final List<Offer> startedOffers = listPair.second;
            // runOnUiThread runs the block at once when already on the UI thread and posts it
            // otherwise.
            activity.runOnUiThread(TraceRunnable.trace(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(false);
                    for (Fragment fragment : allFragments) {
                        // Only RewardsPageFragment tabs are repopulated, and the cast to this
                        // class means RewardsPageFragment must extend it.
                        if (fragment instanceof RewardsPageFragment) {
                            OffersSwipeRefreshPageFragment frag = (OffersSwipeRefreshPageFragment) fragment;
                            frag.populateRecyclerView(availableOffers, startedOffers);
                        }
                    }
                    setAllRefreshing(false);
                    // An empty result leaves the empty message as it was; only a non-empty list
                    // hides it.
                    if (availableOffers.size() > 0) {
                        setEmptyMessage(R.string.something_went_wrong, false);
                    }
                }
            }));
        }
    }

    @Override
    public void updateAfterOfferError(final AlraRelError error) {
        if (activity != null) {
            activity.runOnUiThread(TraceRunnable.trace(new Runnable() {
                @Override
                public void run() {
                    setAllRefreshing(false);
                    RecyclerView.Adapter adapter = getNewAdapter();
                    int errorString;
                    // NetworkConnectionError gets its own message, and every other error shows the
                    // generic one.
                    if (error instanceof NetworkConnectionError) {
                        errorString = R.string.network_connection_error_available_offers;
                    } else {
                        errorString = R.string.something_went_wrong;
                    }
                    setEmptyMessage(errorString, true);
                    recyclerView.setAdapter(adapter);
                }
            }));
        }
    }
}
