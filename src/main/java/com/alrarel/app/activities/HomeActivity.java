/*
 * Runs the home screen. onActivityCreate inflates the layout and pulls the shared helpers from
 * mApplication. Each resume hands those helpers this activity, wires tab and back-press listeners,
 * registers on the Otto bus and applies tab-switch extras; onResumeFragments then shows any
 * pending dialogs. A PostOfferFetchedEvent, or a resume that follows a pause which dropped an
 * unstarted job, queues one worker task of follow-up work, guarded by fetchedOffers and
 * offerTaskStarted. Pause undoes the bus registration and clears dialogs. onNewIntent copies
 * selected extras into the current intent so the next resume acts on them.
 */
package com.alrarel.app.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.alrarel.app.R;
import com.alrarel.app.constants.OttoEvents;
import com.alrarel.app.dialogs.SelectLanguageDialog;
import com.alrarel.app.utilities.AddressBookManager;
import com.alrarel.app.utilities.BackPressedManager;
import com.alrarel.app.utilities.BalanceButtonHelper;
import com.alrarel.app.utilities.DrawerNavHelper;
import com.alrarel.app.utilities.ExtrasHelper;
import com.alrarel.app.utilities.LollipopStatusBarHelper;
import com.alrarel.app.utilities.MemberMessageHelper;
import com.alrarel.app.utilities.NPSHelper;
import com.alrarel.app.utilities.NoInternetNotificationManager;
import com.alrarel.app.utilities.NotificationHelper;
import com.alrarel.app.utilities.OfferNotAvailableHelper;
import com.alrarel.app.utilities.ProgrammaticHelper;
import com.alrarel.app.utilities.ReengagementNotificationHelper;
import com.alrarel.app.utilities.RemainingStorageHelper;
import com.alrarel.app.utilities.ReviewPromptHelper;
import com.alrarel.app.utilities.SessionKeepAliveHelper;
import com.alrarel.app.utilities.SharedPreferenceClearedCounterHelper;
import com.alrarel.app.utilities.SocialShareHelper;
import com.alrarel.app.utilities.StillInstalledHelper;
import com.alrarel.app.utilities.UpdateKrakenNudgeHelper;
import com.alrarel.app.utilities.UsageAccessHelper;
import com.alrarel.app.utilities.UserResearchHelper;
import com.alrarel.app.utilities.airtimegifting.AirtimeGiftingHelper;
import com.alrarel.app.utilities.airtimegifting.GiftingReferralHelper;
import com.alrarel.app.utilities.appusage.AppUsageManager;
import com.alrarel.app.utilities.homemenu.HomeMenuHelper;
import com.alrarel.app.utilities.location.LocationHelper;
import com.alrarel.app.utilities.tabs.TabsManager;
import com.alrarel.app.utilities.tabs.activityfeed.ActivityFeedHelper;
import com.alrarel.app.utilities.tabs.calendarinprogress.CalendarInProgressHelper;
import com.alrarel.app.utilities.tabs.topup.TopUpManager;
import com.alrarel.app.utilities.tabs.topup.TopUpPageFragment;
import com.alrarel.app.utilities.toolbar.ToolbarManager;
import com.alrarel.client.utils.ThreadPoolUtils;
import com.squareup.otto.Subscribe;

/**
 * The home screen; hosts the offer tabs and sets up the helpers
 * that show dialogs, handle extras and track user activity.
 */
public class HomeActivity extends BaseAlraRelActionBarActivity
        implements ActivityResumeActions, SelectLanguageDialog.SelectLanguageListener{
    public static final String TAG = HomeActivity.class.getSimpleName();

    /**
     * Bundle key that onSaveInstanceState and onRestoreInstanceState use to keep the selected tab
     * index across recreation.
     */
    private static final String CURRENT_TAB_KEY = "curTab";

    /**
     * True once the post-offer worker task has been queued, so postOffersFetched does not queue a
     * second one. onActivityPause clears it only when the task was queued but had not yet started.
     */
    private boolean fetchedOffers = false;

    /**
     * Set by the worker task once it begins running.
     */
    private volatile boolean offerTaskStarted = false;

    /**
     * Set when a pause cancels the worker task before it began, so the next resume queues it
     * again.
     */
    private boolean offerTaskPending = false;

    /**
     * Filled from mApplication in onActivityCreate and null before then, so every later callback
     * depends on that method having run first.
     */
    AddressBookManager addressBookManager;
    ToolbarManager toolbarManager;
    DrawerNavHelper drawerNavHelper;
    TabsManager tabsManager;
    BackPressedManager backPressedManager;
    LollipopStatusBarHelper lollipopStatusBarHelper;
    ExtrasHelper extrasHelper;
    NPSHelper npsHelper;
    SocialShareHelper socialShareHelper;
    ReviewPromptHelper reviewPromptHelper;
    NotificationHelper notificationHelper;
    UpdateKrakenNudgeHelper updateKrakenNudgeHelper;
    SessionKeepAliveHelper sessionKeepAliveHelper;
    AirtimeGiftingHelper airtimeGiftingHelper;
    UsageAccessHelper usageAccessHelper;
    LocationHelper locationHelper;
    GiftingReferralHelper giftingReferralHelper;
    ProgrammaticHelper programmaticHelper;
    ActivityFeedHelper activityFeedHelper;
    UserResearchHelper userResearchHelper;
    ReengagementNotificationHelper reengagementNotificationHelper;
    AppUsageManager appUsageManager;
    OfferNotAvailableHelper offerNotAvailableHelper;
    NoInternetNotificationManager noInternetNotificationManager;
    StillInstalledHelper stillInstalledHelper;
    BalanceButtonHelper balanceButtonHelper;
    MemberMessageHelper memberMessageHelper;
    TopUpManager topUpManager;
    RemainingStorageHelper remainingStorageHelper;
    CalendarInProgressHelper calendarInProgressHelper;
    SharedPreferenceClearedCounterHelper sharedPreferenceClearedCounterHelper;
    HomeMenuHelper homeMenuHelper;
    
    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);

        setContentView(R.layout.activity_home);
        // ButterKnife binds to views of the inflated layout, so it must come after setContentView.
        ButterKnife.bind(this);

        fetchedOffers = false;

        addressBookManager = mApplication.getAddressBookManager();
        lollipopStatusBarHelper = mApplication.getLollipopStatusBarHelper();
        toolbarManager = mApplication.getToolbarManager();
        tabsManager = mApplication.getTabsManager();
        backPressedManager = mApplication.getBackPressedManager();
        extrasHelper = mApplication.getExtrasHelper();
        npsHelper = mApplication.getNpsHelper();
        socialShareHelper = mApplication.getSocialShareHelper();
        reviewPromptHelper = mApplication.getReviewPromptHelper();
        notificationHelper = mApplication.getNotificationHelper();
        updateKrakenNudgeHelper = mApplication.getUpdateKrakenNudgeHelper();
        sessionKeepAliveHelper = mApplication.getSessionKeepAliveHelper();
        airtimeGiftingHelper = mApplication.getAirtimeGiftingHelper();
        usageAccessHelper = mApplication.getUsageAccessHelper();
        locationHelper = mApplication.getLocationHelper();
        giftingReferralHelper = mApplication.getGiftingReferralHelper();
        programmaticHelper = mApplication.getProgrammaticHelper();
        activityFeedHelper = mApplication.getActivityFeedHelper();
        userResearchHelper = mApplication.getUserResearchHelper();
        reengagementNotificationHelper = mApplication.getReengagementNotificationHelper();
        drawerNavHelper = mApplication.getDrawerNavHelper();
        appUsageManager = mApplication.getAppUsageManager();
        offerNotAvailableHelper = mApplication.getOfferNotAvailableHelper();
        noInternetNotificationManager = mApplication.getNoInternetNotificationManager();
        stillInstalledHelper = mApplication.getStillInstalledHelper();
        balanceButtonHelper = mApplication.getBalanceButtonHelper();
        memberMessageHelper = mApplication.getMemberMessageHelper();
        topUpManager = mApplication.getTopUpManager();
        remainingStorageHelper = mApplication.getRemainingStorageHelper();
        calendarInProgressHelper = mApplication.getCalendarInProgressHelper();
        sharedPreferenceClearedCounterHelper = mApplication.getSharedPreferenceClearedCounterHelper();
        homeMenuHelper = mApplication.getHomeMenuHelper();

        // Runs once per created instance, unlike the helpers below that get setUp on every resume.
        tabsManager.setUp(this);
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();

        // Repeated on every resume so each helper works with this live instance rather than one
        // from an earlier resume.
        extrasHelper.setUp(this);
        socialShareHelper.setUp(this);
        notificationHelper.setUp(this);
        updateKrakenNudgeHelper.setUp(this);
        usageAccessHelper.setUp(this);
        locationHelper.setUp(this);
        backPressedManager.setUp(this);
        lollipopStatusBarHelper.setUp(this);
        offerNotAvailableHelper.setUp(this);
        memberMessageHelper.setUp(this);

        // Tab changes from here on reach the gifting, toolbar and activity feed helpers.
        tabsManager.addTabChangeListener(airtimeGiftingHelper);
        tabsManager.addTabChangeListener(toolbarManager);
        tabsManager.addTabChangeListener(activityFeedHelper);

        // Lets the drawer helper take part in the back handling that onBackPressed hands to
        // backPressedManager.
        backPressedManager.registerBackPressedListener(drawerNavHelper);

        calendarInProgressHelper.sendToInProgressTab(this);
        npsHelper.setUp(this);
        reviewPromptHelper.setUp(this);

        // Runs setUp only when no balance manager is attached, so repeated resumes do not redo it.
        if(!topUpManager.isBalanceManagerAttached()){
            topUpManager.setUp();
        }
        userResearchHelper.researchUser();

        // android.R.id.content is the platform frame that holds the setContentView layout, so
        // child 0 is the root of activity_home.
        ViewGroup layout = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        noInternetNotificationManager.registerActivity(this, layout);

        // Paired with getBus().unregister(this) in onActivityPause, so it runs once per resume and
        // pause cycle.
        mApplication.getBus().register(this);
        // Requeues the worker task that a pause dropped before it ran. The event argument is never
        // read, so null is enough, and fetchedOffers is false here, so the guard lets it through.
        if (offerTaskPending) {
            offerTaskPending = false;
            postOffersFetched(null);
        }
        // onNewIntent rewrites this flag from each new launch, with false when the extra is
        // absent, so only the latest intent decides whether tab 1 is selected.
        if (getIntent().getBooleanExtra("show_in_progress_tab", false)){
            tabsManager.setCurrentPage(1);
        }
        // Index 0 is also what getFragmentIndex gives when the Top-up tab isn't shown.
        if (getIntent().getBooleanExtra("top_up_tab", false)) {
            // For example, if the Top-up tab is third, this gives 2 and the pager moves there.
            int topUpTab = tabsManager.getFragmentIndex(TopUpPageFragment.class);
            if (topUpTab != 0) {
                tabsManager.setCurrentPage(topUpTab);
            }
        }

        mApplication.getEWalletHelper().logOutIfEWalletMigrationFlag();


    }


    @Override
    public void onResumeFragments() {
        super.onResumeFragments();

        // Each helper shown here was handed this activity by setUp in onActivityResume.
        offerNotAvailableHelper.showDialog();
        socialShareHelper.showDialog();
        reviewPromptHelper.showDialog();
        updateKrakenNudgeHelper.showDialog();
        memberMessageHelper.getMemberMessageAndDisplay();
        npsHelper.showNPSDialog();
        usageAccessHelper.showDialog();
        // handleExtras runs here and again inside the worker task in postOffersFetched.
        extrasHelper.handleExtras();

        remainingStorageHelper.fireRemainingStorageCounterOncePerDayOnStart();

    }

    @Subscribe
    public void postOffersFetched(OttoEvents.PostOfferFetchedEvent event) {
        // Reached from the bus only between register in resume and unregister in pause, or
        // directly from onActivityResume.
        if (!fetchedOffers) {
            // Captured because inside the anonymous Runnable, this refers to the Runnable and not
            // the activity.
            final HomeActivity activity = this;
            ThreadPoolUtils.createWorkerTask("post_get_offer_requests", new Runnable() {
                @Override
                public void run() {
                    // Set first, so a pause that comes after this point leaves fetchedOffers true
                    // and does not queue the work again.
                    offerTaskStarted = true;
                    programmaticHelper.prefetch();
                    npsHelper.updateFollowupResponse();
                    extrasHelper.handleExtras();
                    deepLinkingHelper.handleHomeActivityLinks(activity);

                    locationHelper.lookupLocationData();
                    mApplication.getYadupManager().uiTiedUpdateSendCleanup(false);
                    appUsageManager.saveAndSendAppUsage(false);

                    reengagementNotificationHelper.recordUserActivity();
                    mApplication.getCellularSeparatedDataUsageHelper().sendReportIfNeeded();
                }
            });
            // Set right after queuing, on the calling thread, without waiting for the task to run.
            fetchedOffers = true;
        }
    }

    @Override
    public void postResumeTask() {
        stillInstalledHelper.fireCounter();
        balanceButtonHelper.handleNewIndicatorOnHomeResume();
        notificationHelper.handleNotifications();
        extrasHelper.handleFinishExtra();

        sharedPreferenceClearedCounterHelper.checkIfSharedPrefsReset();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Called after super.onDestroy on the tabs manager taken from mApplication, not on
        // anything this activity owns.
        tabsManager.refreshOffersOnResume();
    }

    @Override
    public void onActivityPause() {
        noInternetNotificationManager.unregisterActivity();
        super.onActivityPause();

        // Dialogs are cleared on each pause, so onResumeFragments must show them again after the
        // next resume.
        mApplication.getDialogManager().clearDialogs();
        mApplication.getBus().unregister(this);
        ThreadPoolUtils.cancelAll();
        // Example: an event queues the task, setting fetchedOffers to true, but pause comes before
        // run() sets offerTaskStarted. The flags flip so the next resume calls postOffersFetched
        // again.
        if (fetchedOffers && !offerTaskStarted) {
            fetchedOffers = false;
            offerTaskPending = true;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        com.alrarel.profiler.ProfilingWrapper.setTrace();
        super.onWindowFocusChanged(hasFocus);
        // Both the toolbar and the foreground preference follow window focus, so they switch on
        // gaining focus and off on losing it.
        toolbarManager.showToolbarOnFocus(hasFocus);
        sessionKeepAliveHelper.setAppInForegroundSharedPreference(hasFocus);
        com.alrarel.profiler.ProfilingWrapper.stopTrace();

    }

    @Override
    public void onBackPressed() {
        // super is not called, so the default finish-on-back only happens if backPressedManager
        // does it.
        backPressedManager.backPressed();
    }

    @Override
    protected void onActivityResult(final int requestCode,
                                    final int resultCode,
                                    final Intent data) {
        com.alrarel.profiler.ProfilingWrapper.setTrace();
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code is passed on; resultCode and data are not used here.
        usageAccessHelper.handleAppUsagePermissionResult(requestCode);
        com.alrarel.profiler.ProfilingWrapper.stopTrace();

    }

    /**
     * Called when the running activity is launched again. onResume
     * follows, so we just need to update the intent for the
     * current activity.
     *
     * @param intent The new intent passed to the activity
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Updates the existing intent rather than replacing it, so extras not listed below stay as
        // they were.
        Intent oldIntent = getIntent();
        // A missing extra is copied as null or false. For example, a relaunch without top_up_tab
        // clears an earlier true value.
        oldIntent.putExtra("offer_id", intent.getStringExtra("offer_id"));
        oldIntent.putExtra("offer_logo_url", intent.getStringExtra("offer_logo_url"));
        oldIntent.putExtra("show_offer_not_available_dialog", intent.getBooleanExtra("show_offer_not_available_dialog", false));
        oldIntent.putExtra("top_up_tab", intent.getBooleanExtra("top_up_tab", false));
        oldIntent.putExtra("show_in_progress_tab", intent.getBooleanExtra("show_in_progress_tab", false));
        oldIntent.setData(intent.getData());
        setIntent(oldIntent);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stored after super so the tab index sits beside the platform's own saved state.
        outState.putInt(CURRENT_TAB_KEY, tabsManager.getCurrentPage());
    }

    @Override
    public void onRestoreInstanceState(Bundle inState) {
        super.onRestoreInstanceState(inState);
        // Falls back to tab 0 when the key is absent.
        tabsManager.setCurrentPage(inState.getInt(CURRENT_TAB_KEY, 0));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // If inflateMenu returns false, super is skipped and false is returned, so the platform
        // shows no menu.
        return homeMenuHelper.inflateMenu(this, menu) && super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item goes to the helper; super.onOptionsItemSelected is never consulted.
        return homeMenuHelper.itemSelected(item);
    }

    @Override
    public void onChangeLanguageComplete(DialogInterface dialogInterface) {
        dialogInterface.dismiss();
        homeMenuHelper.forceOfferRefresh();
        // Finishing and then starting the same intent builds a fresh home screen, keeping the
        // extras that onNewIntent copied in.
        finish();
        startActivity(getIntent());
    }

    @Override
    public void onChangeLanguageError(DialogInterface dialogInterface) {
        // On error the dialog is only dismissed; the screen and its offers stay as they are.
        dialogInterface.dismiss();
    }
}
