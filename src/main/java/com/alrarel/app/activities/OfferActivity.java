/*
 * Shows an offer's detail screen by handing its bound views to helpers fetched from the
 * application object, which do the loading, rendering and offer-start work. onActivityCreate sets
 * the layout, binds the views, then calls each helper's setUp with this activity and the views
 * that helper drives. The activity registers on the application's Otto bus in onActivityResume and
 * unregisters in onActivityPause. The @Subscribe handlers therefore run only between those two
 * calls. They pass start-offer progress and error events to StartOfferHelper, and a load-complete
 * event finishes the resume work on the UI thread.
 */
package com.alrarel.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.BindView;

import com.alrarel.app.R;
import com.alrarel.app.constants.OttoEvents;
import com.alrarel.app.constants.SharedPreferenceKeys;
import com.alrarel.app.customviews.DirectivesView;
import com.alrarel.app.customviews.StartOfferProgressBar;
import com.alrarel.app.utilities.ExtrasHelper;
import com.alrarel.app.utilities.LollipopStatusBarHelper;
import com.alrarel.app.utilities.NARShareHelper;
import com.alrarel.app.utilities.NotificationHelper;
import com.alrarel.app.utilities.OfferDetailManager;
import com.alrarel.app.utilities.OpenAppHelper;
import com.alrarel.app.utilities.ProgrammaticHelper;
import com.alrarel.app.utilities.StartOfferHelper;
import com.alrarel.app.utilities.SupportActionBarHelper;
import com.alrarel.app.utilities.localytics.LocalyticsManager;
import com.alrarel.app.utilities.offer_tutorial.OfferTutorialHelper;
import com.alrarel.profiler.TraceRunnable;
import com.squareup.otto.Subscribe;

public class OfferActivity extends BaseAlraRelActionBarActivity {

    public static final String TAG = "OfferActivity";

    /**
     * Helper fields are assigned from mApplication in onActivityCreate and stay null until then,
     * so no lifecycle or bus method may touch them before creation.
     */
    LollipopStatusBarHelper lollipopStatusBarHelper;
    SupportActionBarHelper supportActionBarHelper;
    OfferDetailManager offerDetailManager;
    StartOfferHelper startOfferHelper;
    OpenAppHelper openAppHelper;
    NARShareHelper narShareHelper;
    LocalyticsManager localyticsManager;
    NotificationHelper notificationHelper;
    ProgrammaticHelper programmaticHelper;
    OfferTutorialHelper offerTutorialHelper;
    ExtrasHelper extrasHelper;

    /**
     * Filled by ButterKnife.bind from R.layout.activity_offer; these bindings are not marked
     * optional, so each id must exist in that layout.
     */
    @BindView(R.id.offer_title) TextView title;
    @BindView(R.id.rating_bar) RatingBar ratingBar;
    @BindView(R.id.download_size) TextView downloadSize;
    @BindView(R.id.offer_headline) TextView headline;
    @BindView(R.id.offer_description) TextView description;
    @BindView(R.id.directives) DirectivesView directivesView;
    @BindView(R.id.offer_logo) ImageView logo;
    @BindView(R.id.animated_offer_notification) View offerNotificationView;
    @BindView(R.id.webview_view) WebView webViewHiddenBlock;

    @BindView(R.id.start_offer_button) Button startOfferButton;
    @BindView(R.id.start_offer_button_background) View startOfferButtonBackground;
    @BindView(R.id.start_offer_button_inner_wrapper) View startOfferButtonTransparentBackground;
    @BindView(R.id.start_offer_progress_bar_wrapper) StartOfferProgressBar startOfferProgressBar;
    @BindView(R.id.start_offer_progress_bar_connecting_stage_wrapper) RelativeLayout startOfferProgressBarConnectingStageWrapper;

    @BindView(R.id.loading_screen) LinearLayout loadingScreen;
    @BindView(R.id.relativeLayout) RelativeLayout relativeLayout;
    @BindView(R.id.offer_details_open_app_button) Button openAppButton;

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);

        // ButterKnife.bind below looks views up in this layout, so the layout must be set first
        // or every required view lookup fails.
        setContentView(R.layout.activity_offer);

        ButterKnife.bind(this);

        // These fetches come after ButterKnife.bind because the setUp calls below receive the
        // bound views as arguments.
        lollipopStatusBarHelper = mApplication.getLollipopStatusBarHelper();
        supportActionBarHelper = mApplication.getSupportActionBarHelper();
        offerDetailManager = mApplication.getOfferDetailManager();
        startOfferHelper = mApplication.getStartOfferHelper();
        openAppHelper = mApplication.getOpenAppHelper();
        narShareHelper = mApplication.getNarShareHelper();
        notificationHelper = mApplication.getNotificationHelper();
        localyticsManager = mApplication.getLocalyticsManager();
        programmaticHelper = mApplication.getProgrammaticHelper();
        offerTutorialHelper = mApplication.getOfferTutorialHelper();
        extrasHelper  = mApplication.getExtrasHelper();

        // The setUp calls give every helper a reference to this activity before
        // checkIfShouldRefreshOffers and the tutorial setup run.
        localyticsManager.setUp(this);
        lollipopStatusBarHelper.setUp(this);
        supportActionBarHelper.setUp(this);
        offerDetailManager.setUp(this, title, ratingBar, downloadSize, headline, description, logo, directivesView,
                offerNotificationView, loadingScreen, relativeLayout, openAppButton);
        startOfferHelper.setUp(this, startOfferButton, startOfferButtonBackground, startOfferButtonTransparentBackground,
                startOfferProgressBar, startOfferProgressBarConnectingStageWrapper, webViewHiddenBlock);
        narShareHelper.setUp(this);
        notificationHelper.setUp(this);

        checkIfShouldRefreshOffers();

        // Tutorial setup also runs again in onOfferLoaded, once the offer data has arrived.
        offerTutorialHelper.setUpOfferActivity(this);
    }

    /**
     * Copies a one-shot intent flag into shared preferences. A "refresh_on_resume" extra of true
     * sets AUTO_REFRESH_ON_RESUME to true. A missing or false extra leaves the stored value
     * unchanged, because this method never writes false. apply() saves asynchronously.
     */
    private void checkIfShouldRefreshOffers() {
        Intent intent = getIntent();

        boolean shouldRefresh = intent.getBooleanExtra("refresh_on_resume", false);
        if (shouldRefresh) {
            getSharedPreferences().edit().putBoolean(SharedPreferenceKeys.AUTO_REFRESH_ON_RESUME, true).apply();
        }
    }

    @Override
    protected void onActivityResume() {
        super.onActivityResume();

        // Registration here pairs with the unregister in onActivityPause, so bus events reach the
        // handlers below only while the activity is resumed.
        mApplication.getBus().register(this);
        programmaticHelper.prefetch();
        notificationHelper.handleNotifications();
        // Resume work is split in two: handleResume starts it here, and completeOnResume finishes
        // it when LoadOfferCompleteEvent arrives.
        offerDetailManager.handleResume();
    }

    @Override
    protected void onActivityPause() {
        super.onActivityPause();
        // handlePause runs before the bus unregister, so the detail manager pauses while this
        // activity can still receive events.
        offerDetailManager.handlePause();
        mApplication.getBus().unregister(this);
        localyticsManager.stopOfferDetailEvent();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.offer_detail, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Navigates to the parent activity declared for this activity in the manifest; the
                // shared return true below marks the item as handled.
                NavUtils.navigateUpFromSameTask(this);
                break;
            case R.id.menu_share_offer:
                narShareHelper.showNARShareDialog();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onActivityStop() {
        offerDetailManager.stopGoogleIndexView();
    }

    /**
     * Both forwarding handlers pass the event fields unchanged; StartOfferHelper decides what the
     * offerId, progress, message and destination mean.
     */
    @Subscribe
    public void startOfferProgressUpdated(OttoEvents.StartOfferProgressEvent event) {
        startOfferHelper.startOfferProgressUpdated(event.offerId, event.progress);
    }

    @Subscribe
    public void startOfferErrorReceived(OttoEvents.GoToActivityEvent event) {
        startOfferHelper.startOfferErrorReceived(event.offerId, event.message, event.destination);
    }

    /**
     * Otto calls handlers on the thread that posted the event, so the work is moved onto the UI
     * thread. `this` inside the Runnable would refer to the Runnable itself, which is why the
     * activity is captured first.
     */
    @Subscribe
    public void onOfferLoaded(OttoEvents.LoadOfferCompleteEvent event) {
      final OfferActivity activity = this;

      runOnUiThread(TraceRunnable.trace(new Runnable() {
            @Override
            public void run() {
              // These run in order after loading completes: finish the detail resume, start the
              // analytics detail event that onActivityPause stops, redo the tutorial setup, and
              // drop the "offer_id" extra.
              offerDetailManager.completeOnResume();
              localyticsManager.startOfferDetailEvent();
              offerTutorialHelper.setUpOfferActivity(activity);
              extrasHelper.clearExtra("offer_id");
            }
        }));
    }

}
