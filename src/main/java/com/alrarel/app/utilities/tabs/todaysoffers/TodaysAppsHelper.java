package com.alrarel.app.utilities.tabs.todaysoffers;

import android.content.Intent;
import android.text.Html;
import android.view.View;

import com.google.common.base.Strings;
import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.activities.HomeActivity;
import com.alrarel.app.constants.Experiments;
import com.alrarel.app.utilities.ExperimentManager;
import com.alrarel.app.utilities.RecyclerViewHelper;
import com.alrarel.app.utilities.tabs.TabsData;
import com.alrarel.app.utilities.tabs.newapps.NewAppsGridPageFragment;
import com.alrarel.app.utilities.tabs.todaysoffers.models.Header;
import com.alrarel.client.model.Offer;
import com.squareup.picasso.Picasso;

public class TodaysAppsHelper extends RecyclerViewHelper{
    private AlraRelApplication alraRelApplication;
    private ExperimentManager experimentManager;

    public TodaysAppsHelper(AlraRelApplication alraRelApplication){
        this.alraRelApplication = alraRelApplication;
        this.experimentManager = alraRelApplication.getExperimentManager();
    }

    /**
     * Checks if the Today's Apps tab is enabled in either Today's Apps experiment
     * @return true - Today's Apps tab enabled; false - Today's Apps tab disabled
     */
    public boolean isTodaysAppsTabEnabled(){
        // Variant 0 means the tab is off; any other variant turns it on.
        Boolean isTodaysAppsTabEnabledInOriginalExperiment = experimentManager.getExperimentVariant(Experiments.TODAYS_APPS_TAB,true) != 0;
        Boolean isTodaysAppsTabEnabledInOtherGeos = experimentManager.getExperimentVariant(Experiments.TODAYS_APPS_TAB_OTHER_GEOS,true) != 0;

        // Either experiment is enough to enable the tab.
        boolean todaysAppsTabEnabled = isTodaysAppsTabEnabledInOriginalExperiment
                || isTodaysAppsTabEnabledInOtherGeos;
        return todaysAppsTabEnabled;
    }

    /**
     * Helper method for determining tab rendering on List of Offers page
     * @return false for the New Apps tab when Today's Apps is enabled and for the Today's Apps tab when it is
     *         disabled; true otherwise
     */
    public boolean showTab(TabsData tabsData){
        // The New Apps and Today's Apps tabs are mutually exclusive. New Apps shows only when
        // Today's Apps is disabled, and Today's Apps only when it is enabled. Every other tab
        // always shows.
        return (!tabsData.getFragmentClass().equals(NewAppsGridPageFragment.class) || !isTodaysAppsTabEnabled())
                && (!tabsData.getFragmentClass().equals(TodaysAppsPageFragment.class) || isTodaysAppsTabEnabled());
    }

    public void populateAppCardView(final TodaysAppsAdapter.AppViewHolder appViewHolder, Offer viewItem){
        String title = viewItem.getTitle();
        // Final so the click listener below can capture it.
        final String offerId = viewItem.getOfferId();
        double possibleCompensation = viewItem.getMaxCompensation();
        // Amounts above 1.0 are floored to whole units, so 2.75 becomes 2.0. Amounts of 1.0 or
        // less keep their fraction, so 0.75 is not shown as 0.
        if(possibleCompensation > 1.0)
            possibleCompensation = Math.floor(possibleCompensation);
        String currencyCode = viewItem.getCompensationCurrencyCode();
        // The floored value is narrowed to float before formatting.
        String compensationText = alraRelApplication.getCompensationString(Float.valueOf((float) possibleCompensation), currencyCode);
        String tagLine = viewItem.getHeadline();

        // The title may carry HTML markup or entities. They are reduced to plain text here.
        appViewHolder.title.setText(Html.fromHtml(title).toString());
        appViewHolder.earnAmountText.setText(compensationText);
        appViewHolder.subTitle.setText(tagLine);

        // Without a logo URL, the default icon is set. With one, Picasso shows the placeholder
        // until the logo loads.
        if(!Strings.isNullOrEmpty(viewItem.getLogoUrl())){
            Picasso.with(alraRelApplication)
                    .load(viewItem.getLogoUrl())
                    .placeholder(R.drawable.placeholder_logo)
                    .fit()
                    .into(appViewHolder.logo);
        }
        else{
            appViewHolder.logo.setImageResource(R.drawable.default_app_icon);
        }

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOfferDetailClick(offerId);
            }
        };

        appViewHolder.card.setOnClickListener(clickListener);
    }

    /**
     * Populate header view
     * @param headerHolder header of the cardview
     * @param viewItem header model holding the earn potential and its currency
     */
    public void populateHeaderView(TodaysAppsAdapter.HeaderViewHolder headerHolder, Header viewItem){
        // The earn potential arrives already floored by the fragment when it is above 1.0.
        headerHolder.earnPotential.setText(alraRelApplication.getString(R.string.earn_potential, alraRelApplication.getCompensationString(Double.valueOf(viewItem.getEarnPotential()), viewItem.getCurrencyCode())));
    }

    /**
     * Handler for click events on any offer in the listing
     * @param offerId id of the clicked offer
     */
    public void onOfferDetailClick(String offerId){
        // The storage counter fires before navigation.
        alraRelApplication.getRemainingStorageHelper().fireRemainingStorageCounter(alraRelApplication.getString(R.string.k1_storage_stats_view_details), offerId);
        Intent intent = new Intent(alraRelApplication, HomeActivity.class);
        // NEW_TASK is required because the activity is started from the application context, not
        // from an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("offer_id", offerId);
        alraRelApplication.startActivity(intent);
    }
}
