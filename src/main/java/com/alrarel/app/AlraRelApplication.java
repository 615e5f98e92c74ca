/*
 * Sets up the app's process-wide state when the process starts and hands it to the rest of the app
 * through accessors. onCreate runs doApplicationInitialization in a fixed order: preferences and
 * SharedPreferenceManager, the ManagerRepository, cleanup after a version change, launch
 * bookkeeping, data sources, the API client, the profiler and the locale. Member methods fill and
 * clear member fields in shared preferences, and loadOffers filters server offers, records views
 * and saves them on a worker thread. updateDataUsage adds per-package data usage into stored APK
 * engagements. The class also tracks the visible activity through lifecycle callbacks and offers a
 * small wait/notify monitor.
 */
package com.alrarel.app;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.util.Pair;

import com.android.volley.Request;
import com.facebook.device.yearclass.YearClass;
import com.google.android.gms.common.api.GoogleApiClient;
import com.ralvonix.ewallet.sdk.WalletSDK;
import com.ralvonix.ewallet.sdk.database.model.Balance;
import com.alrarel.app.constants.Constants;
import com.alrarel.app.constants.FeatureFlags;
import com.alrarel.app.constants.SharedPreferenceKeys;
import com.alrarel.app.datasource.APKEngagementDataSource;
import com.alrarel.app.datasource.AddressBookDataSource;
import com.alrarel.app.datasource.BundledOfferDataSource;
import com.alrarel.app.datasource.MessengerContactsDataSource;
import com.alrarel.app.datasource.AppUsageDataSource;
import com.alrarel.app.datasource.ContactDataSource;
import com.alrarel.app.datasource.InstalledAPKDataSource;
import com.alrarel.app.datasource.OfferDataSource;
import com.alrarel.app.datasource.ReferralDataSource;
import com.alrarel.app.datasource.dailydatausage.DailyDataUsageDataSource;
import com.alrarel.app.datasource.mcentcontacts.AlraRelContactsDataSource;
import com.alrarel.app.datasource.yadup.YadupAppReportsDataSource;
import com.alrarel.app.datasource.yadup.YadupAppsDataSource;
import com.alrarel.app.knowndevices.KnownDeviceHelper;
import com.alrarel.app.model.APKEngagement;
import com.alrarel.app.model.InstalledAPK;
import com.alrarel.app.storage.InternalStorage;
import com.alrarel.app.utilities.AdTrackingEncouragementHelper;
import com.alrarel.app.utilities.AddressBookManager;
import com.alrarel.app.utilities.AppDetectionManager;
import com.alrarel.app.utilities.AppboyHelper;
import com.alrarel.app.utilities.BackPressedManager;
import com.alrarel.app.utilities.BalanceButtonHelper;
import com.alrarel.app.utilities.BalanceManager;
import com.alrarel.app.utilities.CellularSeparatedDataUsageHelper;
import com.alrarel.app.utilities.CpeUninstallHelper;
import com.alrarel.app.utilities.DataUsageManager;
import com.alrarel.app.utilities.DeepLinkingHelper;
import com.alrarel.app.utilities.DeveloperToolsHelper;
import com.alrarel.app.utilities.DialogManager;
import com.alrarel.app.utilities.DrawerNavHelper;
import com.alrarel.app.utilities.ExperimentManager;
import com.alrarel.app.utilities.ExtrasHelper;
import com.alrarel.app.utilities.FabricService;
import com.alrarel.app.utilities.GetOffersManager;
import com.alrarel.app.utilities.LocaleManager;
import com.alrarel.app.utilities.LogoutHelper;
import com.alrarel.app.utilities.LollipopStatusBarHelper;
import com.alrarel.app.utilities.ManagerRepository;
import com.alrarel.app.utilities.MemberMessageHelper;
import com.alrarel.app.utilities.NPSHelper;
import com.alrarel.app.utilities.NetworkConnectivityManager;
import com.alrarel.app.utilities.NoInternetNotificationManager;
import com.alrarel.app.utilities.NotificationHelper;
import com.alrarel.app.utilities.OfferNotAvailableHelper;
import com.alrarel.app.utilities.OptInConsentHelper;
import com.alrarel.app.utilities.PostOfferCompletionCheckHelper;
import com.alrarel.app.utilities.ProgrammaticHelper;
import com.alrarel.app.utilities.PushMessageHelper;
import com.alrarel.app.utilities.ReengagementNotificationHelper;
import com.alrarel.app.utilities.ReferButtonHelper;
import com.alrarel.app.utilities.ReferralHistoryHelper;
import com.alrarel.app.utilities.RemainingStorageHelper;
import com.alrarel.app.utilities.ReviewPromptHelper;
import com.alrarel.app.utilities.SessionKeepAliveHelper;
import com.alrarel.app.utilities.ShareManager;
import com.alrarel.app.utilities.SharedPreferenceClearedCounterHelper;
import com.alrarel.app.utilities.SharedPreferenceManager;
import com.alrarel.app.utilities.SocialShareHelper;
import com.alrarel.app.utilities.StartOfferHelper;
import com.alrarel.app.utilities.StillInstalledHelper;
import com.alrarel.app.utilities.StringFormatManager;
import com.alrarel.app.utilities.Strings;
import com.alrarel.app.utilities.SupportActionBarHelper;
import com.alrarel.app.utilities.ToastHelper;
import com.alrarel.app.utilities.UpdateKrakenNudgeHelper;
import com.alrarel.app.utilities.UsageAccessHelper;
import com.alrarel.app.utilities.UserResearchHelper;
import com.alrarel.app.utilities.YadupManager;
import com.alrarel.app.utilities.account.AccountHelper;
import com.alrarel.app.utilities.aggregatedfeeditemhelpers.AggregatedOfferCompleteActivityHelper;
import com.alrarel.app.utilities.airtimegifting.AirtimeGiftingHelper;
import com.alrarel.app.utilities.airtimegifting.GiftingReferralHelper;
import com.alrarel.app.utilities.appusage.AppUsageManager;
import com.alrarel.app.utilities.attribution.AttributionServiceHandler;
import com.alrarel.app.utilities.attribution.InstallReferrerHelper;
import com.alrarel.app.utilities.colors.ColorsManager;
import com.alrarel.app.utilities.configurations.ClientManager;
import com.alrarel.app.utilities.emulators.EmulatorsManager;
import com.alrarel.app.utilities.ewallet.EWalletHelper;
import com.alrarel.app.utilities.fancywelcome.FancyWelcomeHelper;
import com.alrarel.app.utilities.homemenu.HomeMenuHelper;
import com.alrarel.app.utilities.location.LocationHelper;
import com.alrarel.app.utilities.mcentcontacts.AlraRelContactsManager;
import com.alrarel.app.utilities.performance.PerformanceProfiler;
import com.alrarel.app.utilities.permissions.PermissionsHelper;
import com.alrarel.app.utilities.phoneinputmanagers.PhoneInputManagerAllCountries;
import com.alrarel.app.utilities.settings.SettingsHelper;
import com.alrarel.app.utilities.tabs.TabsManager;
import com.alrarel.app.utilities.tabs.activityfeed.ActivityFeedHelper;
import com.alrarel.app.utilities.tabs.calendarinprogress.CalendarInProgressHelper;
import com.alrarel.app.utilities.tabs.rewards.RewardsHelper;
import com.alrarel.app.utilities.tabs.topup.TopUpManager;
import com.alrarel.app.utilities.tabs.topup.TopUpPageHelper;
import com.alrarel.app.utilities.toolbar.ToolbarManager;
import com.alrarel.app.utilities.wechat.WeChatHelper;
import com.alrarel.app.utilities.widgets.datausage.DataUsageWidgetHelper;
import com.alrarel.app.utilities.widgets.preview.PreviewWidgetHelper;
import com.alrarel.app.utilities.widgets.preview.PromotedContentWidgetHelper;
import com.alrarel.app.utilities.widgets.topapps.TopAppsWidgetHelper;
import com.alrarel.app.utilities.yadup.YadupEventsManager;
import com.alrarel.app.utilities.yadup.YadupOfferChecksManager;
import com.alrarel.client.Client;
import com.alrarel.client.AlraRelRequest;
import com.alrarel.client.AlraRelResponse;
import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.exceptions.AlraRelError;
import com.alrarel.client.api.member.Logout;
import com.alrarel.client.api.member.LogoutResponse;
import com.alrarel.client.api.member.MemberCode;
import com.alrarel.client.api.member.MemberCodeResponse;
import com.alrarel.client.api.member.MemberId;
import com.alrarel.client.api.member.MemberIdResponse;
import com.alrarel.client.api.offers.GetOffersResponse;
import com.alrarel.client.api.offers.TrackOfferViews;
import com.alrarel.client.model.AppStatus;
import com.alrarel.client.model.Member;
import com.alrarel.client.model.MemberBalance;
import com.alrarel.client.model.Offer;
import com.alrarel.client.model.OfferStatus;
import com.alrarel.client.utils.ThreadPoolUtils;
import com.alrarel.profiler.Profiler;
import com.alrarel.profiler.ProfilingWrapper;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import com.alrarel.app.utilities.aggregatedfeeditemhelpers.AggregatedM2MAppRecommendationAnswerActivityHelper;
import com.alrarel.app.utilities.aggregatedfeeditemhelpers.AggregatedTopUpActivityHelper;
import com.alrarel.app.utilities.mcentprofile.AlraRelProfileHelper;
import com.alrarel.app.utilities.mcentprofile.AlraRelProfileSaveHelper;
import com.alrarel.app.utilities.AppRecommendationInstallHelper;
import com.alrarel.app.utilities.AppReminderHelper;
import com.alrarel.app.utilities.BundleBalanceButtonHelper;
import com.alrarel.app.utilities.messenger.ContactListHelper;
import com.alrarel.app.utilities.ContactsUIHelper;
import com.alrarel.app.utilities.mcentprofile.CropProfileImageHelper;
import com.alrarel.app.utilities.DailyBonusHelper;
import com.alrarel.app.utilities.facebook.FacebookAttributionHelper;
import com.alrarel.app.utilities.facebook.FacebookHelper;
import com.alrarel.app.utilities.InProgressHelper;
import com.alrarel.app.utilities.messenger.LayerConversationsListHelper;
import com.alrarel.app.utilities.messenger.LayerEventsListenerHelper;
import com.alrarel.app.utilities.messenger.LayerMessageActivityHelper;
import com.alrarel.app.utilities.messenger.LayerMessengerManager;
import com.alrarel.app.utilities.localytics.LocalyticsManager;
import com.alrarel.app.utilities.messenger.MessagingCompensationHelper;
import com.alrarel.app.utilities.messenger.MessengerContactsProvider;
import com.alrarel.app.utilities.MobileAppTrackerHelper;
import com.alrarel.app.utilities.NARShareHelper;
import com.alrarel.app.utilities.tabs.newapps.NewAppsGridHelper;
import com.alrarel.app.utilities.NewShareHelper;
import com.alrarel.app.utilities.OfferBundleHelper;
import com.alrarel.app.utilities.OfferDetailManager;
import com.alrarel.app.utilities.browser.OfferDownloadStatsHelper;
import com.alrarel.app.utilities.offer_tutorial.OfferTutorialHelper;
import com.alrarel.app.utilities.OpenAppHelper;
import com.alrarel.app.utilities.tabs.referearn.ReferEarnHelper;
import com.alrarel.app.utilities.registration.RegistrationConfirmHelper;
import com.alrarel.app.utilities.registration.RegistrationHelper;
import com.alrarel.app.utilities.concurrent.ThreadPoolManager;
import com.alrarel.app.utilities.tabs.todaysoffers.TodaysAppsHelper;
import com.alrarel.app.utilities.TopAppsHelper;
import com.alrarel.app.utilities.tutorial.TutorialHelper;
import com.alrarel.app.utilities.UpdateChinaKrakenHelper;
import com.alrarel.app.utilities.browser.WebManager;
import com.alrarel.app.utilities.browser.WebViewHelper;
import com.alrarel.app.utilities.WidgetPromoHelper;

/**
 * Registers itself as its own ActivityLifecycleCallbacks during initialization; those callbacks
 * only keep currentVisibleActivity current.
 */
public class AlraRelApplication
        extends Application
        implements Application.ActivityLifecycleCallbacks {

    /**
     * Log tag used by the error callbacks of the member id and member code requests.
     */
    private static final String TAG = "AlraRelApplication";
    /**
     * Assigned only after doApplicationInitialization returns without throwing, so it stays null
     * while onCreate runs and for the whole process if initialization failed.
     */
    private static AlraRelApplication mApplication = null;

    /**
     * The private "com.alrarel.app" preferences file, which holds member, offer and launch state;
     * setSharedPreferences can replace this field.
     */
    SharedPreferences sharedPreferences;
    Client alraRelClient;
    /**
     * Changed only through setClientReady; this class itself only stores and returns it.
     */
    boolean clientReady;
    /**
     * Plain flag read and written through isActive and setActive; nothing in this class changes it
     * otherwise.
     */
    boolean active;
    private ManagerRepository managerRepository;

    /**
     * One-way flag: markSessionCallbackReceived sets it to true and nothing here sets it back to
     * false.
     */
    boolean sessionCallbackReceived = false;

    /**
     * Each data source below is wrapped by proxyHelper during initialization, and each
     * synchronized getter calls open() before returning it.
     */
    private OfferDataSource offerDataSource;
    private APKEngagementDataSource apkEngagementDataSource;
    private InstalledAPKDataSource installedAPKDataSource;
    private ReferralDataSource referralDataSource;
    private AddressBookDataSource addressBookDataSource;
    private ContactDataSource contactsDataSource;
    private AppUsageDataSource appUsageDataSource;
    private DailyDataUsageDataSource dailyDataUsageDataSource;
    private YadupAppsDataSource yadupAppsDataSource;
    private YadupAppReportsDataSource yadupAppReportsDataSource;
    private AlraRelContactsDataSource alraRelContactsDataSource;
    private BundledOfferDataSource bundledOfferDataSource;
    private MessengerContactsDataSource messengerContactsDataSource;

    private AppboyHelper appboyHelper;

    private LocaleManager localeManager;
    private GoogleApiClient googleApiClient;

    FabricService fabricService;

    /**
     * Three monitors created with the application object, all starting unsignaled; see
     * WaitMonitor, waitFor and notifyWaiters.
     */
    private WaitMonitor[] testMonitor = new WaitMonitor[] { new WaitMonitor(), new WaitMonitor(), new WaitMonitor() };
    /**
     * Stays 0 until recordDeviceYear has run, so getDeviceYear returns 0 before then.
     */
    private int year = 0;
    /**
     * Becomes true only when doApplicationInitialization completes; isContextValid depends on it.
     */
    boolean initialized;
    private Bus bus;

    /**
     * Set by the started and resumed callbacks and cleared by the paused callback, so it is null
     * between an activity pausing and the next one starting.
     */
    private Activity currentVisibleActivity;

    /**
     * Returns false while onCreate is still running, and for the rest of the process if
     * initialization threw, because nothing sets initialized to true later.
     */
    public boolean isContextValid() {
        // Make sure that this has been initialized and that getResources() works.
        return initialized && getResources() != null;
    }

    /**
     * Applies the locale again after a configuration change. This needs localeManager, which is
     * assigned partway through doApplicationInitialization.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // resetLocale is called after super so that it runs once the framework has applied the new
        // configuration.
        localeManager.resetLocale();
    }

    /**
     * Returns null before onCreate finishes or if initialization threw, so callers that may run
     * early must handle null.
     */
    public static AlraRelApplication getInstance() {
        return mApplication;
    }

    /**
     * Starts the profiler timing and sets up Joda time and the wallet SDK before the main
     * initialization. Any exception from doApplicationInitialization is caught, so the process
     * keeps running with initialized false and no static instance.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        PerformanceProfiler.setup(this);
        // This timing is stopped at the end of doApplicationInitialization, so it covers the Joda
        // and wallet setup too; when initialization throws, the stop call is never reached.
        PerformanceProfiler.startKrakenTiming("tevent_application_oncreate");
        net.danlew.android.joda.JodaTimeAndroid.init(this);

        // The wallet SDK is set up with the fixed package name and the member can pick a language;
        // this happens before any member data is loaded, because loadMemberData reads the wallet
        // balance.
        WalletSDK.initialize(this, "com.alrarel.app");
        WalletSDK.applyLocale(this);
        WalletSDK.enableLanguageSelection(this, true);
        WalletSDK.setShowLoginDisclaimer(this, true);
        // Reset before the attempt so that a failed initialization leaves isContextValid returning
        // false.
        initialized = false;
        try {
            doApplicationInitialization();
            initialized = true;
            // Published only after success, so getInstance never returns a half-initialized
            // application.
            AlraRelApplication.mApplication = this;
        } catch (Exception e) {
            // The failure can only be counted if initSingletons already created the client; an
            // earlier failure is swallowed without a count. The counted value is the exception's
            // simple class name.
            if (alraRelClient != null) {
                alraRelClient.count("application_init_failed", e.getClass().getSimpleName());
            }
        }
    }

    /**
     * The order of these steps matters. Preferences must exist before the repository and before
     * any bookkeeping. The version check must come before registerAppLaunchPreferences, which
     * writes the new version. The client created in initSingletons must exist before
     * PerformanceProfiler.init receives it.
     */
    private void doApplicationInitialization() {
        // Hands the profiler a private "dexcache" directory inside the app's storage.
        Profiler.setDexCache(getDir("dexcache", Context.MODE_PRIVATE));

        // Decode the launcher icon once up front; the result is not kept.
        BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        // Registered early so activities started after this point update currentVisibleActivity.
        registerActivityLifecycleCallbacks(this);
        // ThreadEnforcer.ANY lets events be posted and subscribers registered from any thread, not
        // only the main thread.
        bus = new Bus(ThreadEnforcer.ANY);
        sharedPreferences = getSharedPreferences("com.alrarel.app", Context.MODE_PRIVATE);
        // SharedPreferenceManager's static methods (personalizedPrefKey, updateSharedPreferences,
        // clearSharedPreference below) then work on this same file.
        SharedPreferenceManager.init(sharedPreferences);
        // Every helper and manager accessor in this class delegates to this repository, so none of
        // them works until this line has run.
        managerRepository = new ManagerRepository(this);

        FabricService.start(this);
        // FabricService is started statically first, and then an instance listens for changes to
        // the preferences file.
        fabricService = new FabricService();
        fabricService.registerListener(sharedPreferences);

        // The stored version is compared with the current one before registerAppLaunchPreferences
        // overwrites it; in the other order the check would never detect an update.
        clearSharedPreferencesOnApplicationUpdate();
        registerAppLaunchPreferences();
        // Data sources are built before initSingletons and the repository users below, so their
        // getters never return null once initialization has passed this point.
        initializeDataSources();
        localeManager = managerRepository.getLocaleManager();
        // Creates alraRelClient; getExperimentManager and PerformanceProfiler.init on the next
        // lines rely on that client already existing.
        initSingletons(this);

        ExperimentManager experimentManager = getExperimentManager();
        PerformanceProfiler.init(alraRelClient, experimentManager);

        localeManager.setUp();
        PermissionsHelper.setUp(this);

        googleApiClient = new GoogleApiClient.Builder(this).addApi(com.google.android.gms.appindexing.AppIndex.API).build();

        // The member locale is applied when the experiment flag forces it, when an auth token
        // exists, or when a confirmation token shows a registration in progress; otherwise the
        // default set up by setUp stays.
        if (experimentManager.isFeatureFlagEnabled(FeatureFlags.ALWAYS_SET_MEMBER_LOCALE)
                || memberLoggedIn() || pendingRegistration()) {
            localeManager.setMemberLocale();
        }

        // Resets this last-fetched timestamp to 0 on every process start.
        sharedPreferences.edit()
                .putLong("com.alrarel.appALRAREL_CONTACTS_LAST_FETCHED", 0L)
                .apply();

        // Called once per process start, after the client and data sources exist.
        managerRepository.getStillInstalledHelper().fire();

        AttributionServiceHandler.onAppCreate(this);
        // The helper is created here and its lifecycle callbacks are registered on this
        // application.
        appboyHelper = new AppboyHelper(this);
        appboyHelper.registerAppboyLifecycleCallbacks();

        PerformanceProfiler.stopKrakenTiming("tevent_application_oncreate");
        // Deletes the "bundles.db" database file on every start; deleteDatabase simply returns
        // false when the file does not exist.
        deleteDatabase("bundles.db");
    }

    /**
     * Retrieves the unique Android ID of the device, or returns an empty string if no ID could be determined.
     * @return the unique Android ID
     */
    public String getAndroidId () {
        String id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        id = Strings.nullToEmpty(id);
        return id;
    }

    /**
     * Returns the year class cached by recordDeviceYear, or 0 if that has not run in this process.
     */
    public int getDeviceYear() {
        return year;
    }

    /**
     * Works out the device year class on every call, but the count is sent only once per install,
     * guarded by a boolean preference. When the client has no device info, device and SDK are sent
     * as empty strings; for example, a year of 2013 with no device info sends the values "2013",
     * "" and "".
     */
    public void recordDeviceYear() {
        year = YearClass.get(getApplicationContext());
        boolean recordedDeviceYear = sharedPreferences.getBoolean("com.alrarel.app.recorded_device_year", false);
        if (!recordedDeviceYear) {
            String device = "";
            Integer versionSDK = null;
            if (alraRelClient.getDeviceInfo() != null) {
                device = alraRelClient.getDeviceInfo().getDevice();
                versionSDK = alraRelClient.getDeviceInfo().getVersionSDKInt();
            }
            // A null SDK version stays null here and becomes an empty string through nullToEmpty
            // in the count call.
            String k4 = versionSDK != null ? versionSDK.toString() : null;
            alraRelClient.count(getString(R.string.k2_device_year), String.valueOf(year), Strings.nullToEmpty(device), Strings.nullToEmpty(k4));
            sharedPreferences.edit().putBoolean("com.alrarel.app.recorded_device_year", true).apply();
        }
    }

    public GoogleApiClient getGoogleApiClient() {
        return googleApiClient;
    }

    /**
     * Each data source gets this application as its context and is wrapped by proxyHelper, so
     * later calls go through the profiling proxy and not straight to the object.
     */
    private void initializeDataSources() {
        offerDataSource = proxyHelper(new OfferDataSource(this));
        installedAPKDataSource = proxyHelper(new InstalledAPKDataSource(this));
        referralDataSource = proxyHelper(new ReferralDataSource(this));
        apkEngagementDataSource = proxyHelper(new APKEngagementDataSource(this));
        appUsageDataSource = proxyHelper(new AppUsageDataSource(this));
        addressBookDataSource = proxyHelper(new AddressBookDataSource(this));
        contactsDataSource = proxyHelper(new ContactDataSource(this));
        dailyDataUsageDataSource = proxyHelper(new DailyDataUsageDataSource(this));
        yadupAppsDataSource = proxyHelper(new YadupAppsDataSource(this));
        yadupAppReportsDataSource = proxyHelper(new YadupAppReportsDataSource(this));
        alraRelContactsDataSource = proxyHelper(new AlraRelContactsDataSource(this));
        bundledOfferDataSource = proxyHelper(new BundledOfferDataSource(this));
        messengerContactsDataSource = proxyHelper(new MessengerContactsDataSource(this));
    }

    /**
     * Synchronized on the application, like the other opening getters and updateDataUsage. It
     * opens the source on every call and returns null only when the field is null, for example
     * after setOfferDataSource(null).
     */
    public synchronized OfferDataSource getOfferDataSource() {
        if (offerDataSource == null) {
            return null;
        }

        offerDataSource.open();
        return offerDataSource;
    }

    /**
     * Same open-then-return pattern as getOfferDataSource.
     */
    public synchronized InstalledAPKDataSource getInstalledAPKDataSource() {
        if (installedAPKDataSource == null) {
            return null;
        }
        installedAPKDataSource.open();
        return installedAPKDataSource;
    }

    public synchronized ReferralDataSource getReferralDataSource() {
        if (referralDataSource == null) {
            return null;
        }
        referralDataSource.open();
        return referralDataSource;
    }


    public synchronized APKEngagementDataSource getAPKEngagementDataSource() {
        if (apkEngagementDataSource == null) {
            return null;
        }
        apkEngagementDataSource.open();
        return apkEngagementDataSource;
    }

    public synchronized AppUsageDataSource getAppUsageDataSource() {
        if (appUsageDataSource == null) {
            return null;
        }
        appUsageDataSource.open();
        return appUsageDataSource;
    }

    public synchronized AddressBookDataSource getAddressBookDataSource() {
        if (addressBookDataSource == null) {
            return null;
        }
        addressBookDataSource.open();
        return addressBookDataSource;
    }


    /**
     * Unlike the other data source getters, this one is not synchronized and does not call open();
     * callers get the instance exactly as it was stored.
     */
    public ContactDataSource getContactsDataSource() {
        return contactsDataSource;
    }

    public synchronized AlraRelContactsDataSource getAlraRelContactDataSource() {
        if (alraRelContactsDataSource == null) {
            return null;
        }
        alraRelContactsDataSource.open();
        return alraRelContactsDataSource;
    }

    public synchronized DailyDataUsageDataSource getDailyDataUsageDataSource() {
        if (dailyDataUsageDataSource == null) {
            return null;
        }
        dailyDataUsageDataSource.open();
        return dailyDataUsageDataSource;
    }
  
    public synchronized YadupAppsDataSource getYadupAppsDataSource() {
        if (yadupAppsDataSource == null) {
            return null;
        }
        yadupAppsDataSource.open();
        return yadupAppsDataSource;
    }

    public synchronized YadupAppReportsDataSource getYadupAppReportsDataSource() {
        if (yadupAppReportsDataSource == null) {
            return null;
        }
        yadupAppReportsDataSource.open();
        return yadupAppReportsDataSource;
    }

    /**
     * The setters below replace the stored instance directly, without proxyHelper wrapping; the
     * matching getters then open whatever was set.
     */
    public void setOfferDataSource(OfferDataSource offerDataSource) {
        this.offerDataSource = offerDataSource;
    }

    public void setApkEngagementDataSource(APKEngagementDataSource apkEngagementDataSource) {
        this.apkEngagementDataSource = apkEngagementDataSource;
    }

    public void setInstalledAPKDataSource(InstalledAPKDataSource installedAPKDataSource) {
        this.installedAPKDataSource = installedAPKDataSource;
    }

    public void setReferralDataSource(ReferralDataSource referralDataSource) {
        this.referralDataSource = referralDataSource;
    }

    public void setAddressBookDataSource(AddressBookDataSource addressBookDataSource) {
        this.addressBookDataSource = addressBookDataSource;
    }

    public void setContactsDataSource(ContactDataSource contactsDataSource) {
        this.contactsDataSource = contactsDataSource;
    }

    public void setAppUsageDataSource(AppUsageDataSource appUsageDataSource) {
        this.appUsageDataSource = appUsageDataSource;
    }

    /**
     * Returns the current bus, which setBus can replace.
     */
    public Bus getBus() {
        return bus;
    }

    /**
     * Builds a ProfilingWrapper around the helper, giving this application as the single
     * constructor argument typed as AlraRelApplication, and returns its proxy cast back to the
     * helper's type.
     */
    @SuppressWarnings("unchecked")
    private <T> T proxyHelper(T helper) {
        return (T) new ProfilingWrapper<>(helper, new Object[]{this}, new Class[]{AlraRelApplication.class}).proxy();
    }

    /**
     * Runs on every start. It clears the last session start and session start failed markers,
     * stores the current version code, records the first launch time only once, and increments the
     * launch counter. All of this is written in a single apply.
     */
    private void registerAppLaunchPreferences() {
        int appVersion = getAppVersion(this);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove("com.alrarel.app.last_session_start")
                .remove("com.alrarel.app.session_start_failed")
                .putInt("com.alrarel.app.app_version", appVersion);

        Long firstAppLaunch = sharedPreferences.getLong("com.alrarel.app.first_app_launch", 0);
        // A stored value of 0 means no first launch has been recorded yet; once a timestamp is
        // stored this branch never runs again.
        if (firstAppLaunch.longValue() == 0L) {
            editor.putLong("com.alrarel.app.first_app_launch", Long.valueOf(System.currentTimeMillis()));
        }

        int appLaunchCount = sharedPreferences.getInt("com.alrarel.app.app_launch_count", 0);
        // Pre-increment stores the new count; for example, a stored 4 becomes 5.
        editor.putInt("com.alrarel.app.app_launch_count", ++appLaunchCount);
        editor.apply();
    }

    /**
     * Reports the installer only once per install; the boolean preference is set right after the
     * count.
     */
    public void countInstallerSource(Context context) {
        boolean installSourceTracked = sharedPreferences.getBoolean("com.alrarel.app.install_source", false);
        if (!installSourceTracked) {
            countInstallSource(context, R.string.k2_app_install_source);
            sharedPreferences.edit().putBoolean("com.alrarel.app.install_source", true).apply();
        }
    }

    /**
     * The installer is looked up for the fixed package name "com.alrarel.app". A blank installer is
     * reported as the unknown-source string.
     */
    public void countInstallSource(Context context, int srcKey) {
        String source = context.getPackageManager().getInstallerPackageName("com.alrarel.app");
        if (Strings.isBlank(source)) {
            source = getString(R.string.k3_app_install_source_unknown);
        }
        // The count carries the installer (or the unknown label), the client's Kraken version, the
        // build fingerprint and the default locale's country.
        alraRelClient.count(getString(srcKey), source, alraRelClient.getKrakenVersion(), Build.FINGERPRINT, Locale.getDefault().getCountry());
    }

    /**
     * Reads member id, member code and auth token before creating the client, marks a session
     * start as running and experiment data as updating, then creates the client through
     * ClientManager. Missing id or code is fetched from the server only when a non-blank auth
     * token exists.
     */
    protected void initSingletons(Context context) {
        String memberId = sharedPreferences.getString("com.alrarel.app.id", "");
        String memberCode = sharedPreferences.getString("com.alrarel.app.member_code", "");
        String authTokenKey = sharedPreferences.getString("com.alrarel.app.auth_token", null);
        // A session start failure flag left over from an earlier process is removed before the new
        // session start is marked as running.
        if (sharedPreferences.getBoolean("com.alrarel.app.session_start_failed", false)) {
            sharedPreferences.edit()
                    .remove("com.alrarel.app.session_start_failed")
                    .apply();
        }

        sharedPreferences.edit()
                .putBoolean("com.alrarel.app.session_start_running", true)
                .apply();
        ExperimentManager.setExperimentDataUpdating(sharedPreferences);
        // Every later request, including the two fetches below, goes through ClientManager, so
        // this must run before them.
        alraRelClient = ClientManager.init(this, context);

        // Example: token present and id blank causes saveAlrarelMemberId to run; with no token
        // neither fetch runs, because a logged-out member has nothing to fetch.
        if (Strings.isBlank(memberId) && !Strings.isBlank(authTokenKey)) {
            saveAlrarelMemberId();
        }

        if (Strings.isBlank(memberCode) && !Strings.isBlank(authTokenKey)) {
            saveAlrarelMemberCode();
        }
    }

    /**
     * Logged in means a non-blank auth token is stored; null and whitespace-only values both count
     * as logged out.
     */
    public boolean memberLoggedIn() {
        String authToken = sharedPreferences.getString("com.alrarel.app.auth_token", null);
        return !Strings.isBlank(authToken);
    }

    /**
     * A non-blank confirmation token means a registration was started but not finished.
     */
    public boolean pendingRegistration() {
        String confToken = sharedPreferences.getString("com.alrarel.app.confirmation_token", null);
        return !Strings.isBlank(confToken);
    }

    /**
     * The ApiResponse argument is ignored; this overload behaves exactly like the two-argument
     * one.
     */
    public void loadMemberData(Member memberDetails, ApiResponse apiResponse, String phoneNumber) {
        loadMemberData(memberDetails, phoneNumber);
    }

    /**
     * Copies the member's profile and balance into preferences in one apply, then applies the
     * member locale from the stored country and language. A null balance is replaced with a
     * default MemberBalance. For e-wallet users the server balance is replaced by one built from
     * the wallet SDK's balance and currency.
     */
    public void loadMemberData(Member memberDetails, String phoneNumber) {
        MemberBalance balance = memberDetails.getBalance();
        if (balance == null) {
            balance = new MemberBalance();
        }
        if (memberDetails.isEWalletUser()) {
            Balance walletBalance = WalletSDK.getBalance(this);
            balance = new MemberBalance(0f, walletBalance.getBalance().floatValue(), walletBalance.getCurrency(), false, false);
        }

        // A null phone number is stored as an empty string so the preference always exists after a
        // load.
        if (phoneNumber == null) {
            phoneNumber = "";
        }

        SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
        // A blank member name is stored as the default profile name string. The id is also written
        // to last_member_id, which clearMemberSpecificData does not remove, so it is kept after
        // the member data is cleared.
        prefsEditor.putString("com.alrarel.app.member_name", Strings.isBlank(memberDetails.getName()) ? getString(R.string.default_alrarel_profile_name) : memberDetails.getName())
                .putFloat("com.alrarel.app.member_balance", balance.getAmount())
                .putString("com.alrarel.app.member_currency_code", balance.getCurrencyCode())
                .putString("com.alrarel.app.member_country", memberDetails.getCountry())
                .putString("com.alrarel.app.member_language", memberDetails.getLanguage())
                .putFloat("com.alrarel.app.next_payout_amount", balance.getNextPayoutAmount())
                .putString("com.alrarel.app.id", memberDetails.getId())
                .putString("com.alrarel.app.last_member_id", memberDetails.getId())
                .putBoolean("com.alrarel.app.payout_available", balance.isPayoutAvailable())
                .putBoolean("com.alrarel.app.pending_phones", balance.isPendingPhones())
                .putString("com.alrarel.app.member_confirm_date", memberDetails.getConfirmDate())
                .putString("com.alrarel.app.member_code", memberDetails.getMemberCode())
                .putString("com.alrarel.app.member_phone_number", phoneNumber)
                .apply();
        // Runs after apply; SharedPreferences makes the new values readable in memory right away,
        // even before the disk write finishes.
        localeManager.setMemberLocale();
    }

    /**
     * A blank package id returns false without asking the package manager.
     */
    public boolean isOfferPackageInstalled (Offer offer) {
        String packageId = offer.getAndroidPackageId();
        return !Strings.isBlank(packageId) && isAppInstalled(packageId);
    }

    /**
     * Installed means getPackageInfo succeeds; a missing package throws NameNotFoundException,
     * which leaves the result false.
     */
    public boolean isAppInstalled(String packageId) {
        boolean appInstalled = false;
        try {
            getApplicationContext().getPackageManager().getPackageInfo(packageId, PackageManager.GET_PERMISSIONS);
            appInstalled = true;
        } catch (PackageManager.NameNotFoundException ignored) { }
        return appInstalled;
    }

    /**
     * From API 22 (LOLLIPOP_MR1) on, running means used within the last hour according to usage
     * stats; below that, the recent task list is checked.
     */
    public boolean isAppRunning(String packageId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            return isAppRunningUsageStatsService(packageId);
        } else {
            return isAppRunningActivityService(packageId);
        }
    }

    /**
     * Returns true if any daily usage-stats entry for the package has a last-used time inside the
     * past hour. For example, with now at T and last use at T minus 10 minutes the result is true;
     * at T minus 2 hours it is false. A null list gives false.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    public boolean isAppRunningUsageStatsService(String packageId){
        UsageStatsManager usm = (UsageStatsManager) getSystemService(USAGE_STATS_SERVICE);
        long time = System.currentTimeMillis();
        // check the event for the last 1 hour.
        long fromtime = time - Constants.ONE_HOUR;
        List<UsageStats> applist = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, fromtime,
                time);

        if (applist != null) {
            for (UsageStats usageStats : applist) {
                long lastUsed = usageStats.getLastTimeUsed();
                // Both bounds are checked because daily buckets can have last-used times outside
                // the queried window.
                if (packageId.equals(usageStats.getPackageName()) && (fromtime <= lastUsed) && (time >= lastUsed)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Gets the package name from each recent task's base intent string: the text between "cmp="
     * and the next "/". For example, "Intent { cmp=com.example.app/.Main }" gives
     * "com.example.app". Returns false if the service is missing or nothing matches.
     */
    public boolean isAppRunningActivityService(String packageId) {
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }

        List< ActivityManager.RecentTaskInfo > taskInfo = am.getRecentTasks(Integer.MAX_VALUE,1);
        if (taskInfo != null) {
            for (ActivityManager.RecentTaskInfo task : taskInfo) {
                // Concatenating with "" turns a null base intent into the text "null", which has
                // no "cmp=" and is skipped.
                String app = "" + task.baseIntent;
                int p0 = app.indexOf("cmp=") + 4;
                int p1 = app.indexOf("/", p0);
                // Without "cmp=", indexOf returns -1 so p0 is 3 and fails the p0 >= 4 check;
                // without a later "/", p1 is -1 and fails p0 < p1.
                if (p0 >= 4 && p0 < p1 && p1 <= app.length()) {
                    app = app.substring(p0, p1);
                    if (packageId.equals(app)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Rebuilds the offer store from a server response. It filters the available offers, records
     * views, filters the started offers (which may write APK engagements), saves completed,
     * started and available offers on a worker thread, updates offer-related preferences, then
     * runs app detection and updates the balance. Returns the filtered available and started
     * lists.
     */
    public Pair<List<Offer>, List<Offer>> loadOffers(final GetOffersResponse offersResponse) {
        OfferDataSource offerDataSource = getOfferDataSource();
        SharedPreferences sharedPreferences = getSharedPreferences();
        boolean forceShowAllHiddenOffers = sharedPreferences.getBoolean("com.alrarel.app.show_all_hidden_offers", false);
        // The stored offers are cleared here on the calling thread, but refilled only later by the
        // worker task, so readers in between see no offers.
        offerDataSource.clearAllOffers();
        List<Offer> availableOffers = new ArrayList<>();

        for (Offer curOffer : offersResponse.getAvailableOffers()) {
            boolean isInstalled = isOfferPackageInstalled(curOffer);
            boolean supportsCurrentDevice = curOffer.supportsThisAndroid();
            boolean isRetargeting = curOffer.isRetargeting();

            // When the show-all-hidden preference is set, the member's hidden status is ignored
            // for every offer in this pass.
            boolean hiddenStatus;
            // when all hidden offers are forced visible, ignore the user's hidden status
            if (forceShowAllHiddenOffers) {
                hiddenStatus = false;
            } else {
                hiddenStatus = curOffer.getUserHiddenStatus();
            }

            // An installed, non-retargeting offer is counted as hidden because it is currently
            // installed, and the next check keeps it out of the list.
            if(isInstalled && !isRetargeting) {
                alraRelClient.count(getString(R.string.k2_offers),
                        getString(R.string.k3_hidden),
                        getString(R.string.k4_cost_per_install),
                        curOffer.getOfferId(), getString(R.string.k6_currently_installed));
            }

            // An offer is shown only if it supports this Android version, is not hidden, and is
            // either not installed or retargeting. For example, an installed retargeting offer is
            // kept, while an installed normal offer is dropped.
            if(supportsCurrentDevice && !hiddenStatus && (!isInstalled || isRetargeting)) {
                availableOffers.add(curOffer);
            }

        }

        if (availableOffers.isEmpty()) {
            alraRelClient.count(getString(R.string.k2_offers), getString(R.string.k3_no_new_offers));
        }

        // Views are recorded only for offers that passed the filter above.
        trackViewedOffers(availableOffers);

        // Runs on the calling thread before the worker starts, so engagements it creates already
        // exist when detection runs below.
        final List<Offer> startedOffers = filterStartedOffers(offersResponse.getStartedOffers());
        final List<Offer> finalAllOffers = availableOffers;

        // save the offers on a worker thread
        ThreadPoolUtils.createWorkerTask("save_offers", new Runnable() {
            @Override
            public void run() {
                OfferDataSource offerDataSource = AlraRelApplication.this.getOfferDataSource();
                offerDataSource.saveOffers(offersResponse.getCompletedOffers(), OfferStatus.COMPLETED);
                offerDataSource.saveOffers(startedOffers, OfferStatus.STARTED, true);
                offerDataSource.saveOffers(finalAllOffers, OfferStatus.ALL);
                managerRepository.getPromotedContentWidgetHelper().loadPromotedOffers();
            }
        });

        // A non-zero stored count is kept; only a stored 0 is replaced by the server's count. For
        // example, stored 0 and response 3 stores 3 and removes the seen marker, while stored 2
        // and response 5 keeps 2.
        Integer newCompletedOfferCount = sharedPreferences.getInt("com.alrarel.app.new_completed_offer_count", 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (newCompletedOfferCount == 0) {
            newCompletedOfferCount = offersResponse.getNewCompletedOfferCount();
        }
        if (newCompletedOfferCount > 0) {
            editor.putInt("com.alrarel.app.new_completed_offer_count", newCompletedOfferCount)
                    .remove("com.alrarel.app.seen_completed_offers");
        }
        // The last update, last balance update and next-page markers come straight from the
        // response and replace the stored ones on every load.
        editor.putString("com.alrarel.app.last_offer_update", offersResponse.getLastUpdate());
        editor.putString("com.alrarel.app.last_balance_update", offersResponse.getLastBalanceUpdate());
        editor.putString("com.alrarel.app.history_first_offer_next_page", offersResponse.getFirstOfferNextPage());
        editor.apply();

        // Detection and balance updates run on the calling thread, while the worker save may still
        // be running.
        managerRepository.getAppDetectionManager().runInstalledAppDetection(startedOffers);
        managerRepository.getBalanceManager().updateBalanceData(offersResponse);
        return Pair.create(availableOffers, startedOffers);
    }

    /**
     * Keeps a started offer only if its engagement is attributed or the offer is CPE complete, and
     * the offer has not ended. Along the way, any started offer still marked INSTALL_NOT_DETECTED
     * whose package is now installed gets an engagement created or corrected, and each such case
     * is counted.
     */
    public List<Offer> filterStartedOffers(List<Offer> startedOffers) {
        List<Offer> filteredOffers = new ArrayList<>();
        APKEngagementDataSource apkEngagementDataSource = getAPKEngagementDataSource();
        // The member id may be null here; it is stored as is in any engagement created below.
        String mid = getSharedPreferences().getString("com.alrarel.app.id", null);
        Map<String, APKEngagement> apkEngagements = apkEngagementDataSource.getAPKEngagementsMap();
        for (Offer offer : startedOffers) {
            String packageId = offer.getAndroidPackageId();
            // Engagements are looked up by package id, so one stored engagement per package is
            // assumed.
            APKEngagement lookupEng = apkEngagements.get(packageId);
            if (offer.getAppStatus() != null
                    && offer.getAppStatus().equals(AppStatus.INSTALL_NOT_DETECTED)
                    && isOfferPackageInstalled(offer)) {
                String usedApkEngagement = getString(R.string.k3_no_apk_engagement);
                if (lookupEng == null) {
                    // The current data usage becomes the starting offset, so later updateDataUsage
                    // calls count only usage after this point; a failed snapshot stores -1.
                    long dataUsageOffset = getDataUsageSnapshot(packageId);
                    long now = new java.util.Date().getTime();
                    lookupEng = new APKEngagement(packageId, mid, offer.getOfferId(), dataUsageOffset, offer.getCampaignId(), now);
                    apkEngagementDataSource.saveAPKEngagement(lookupEng);
                } else {
                    // update the offer_id, campaign_id for the local APKEngagement
                    // in case there is a mismatch
                    lookupEng.setOfferId(offer.getOfferId());
                    lookupEng.setCampaignId(offer.getCampaignId());
                    apkEngagementDataSource.updateAPKEngagement(lookupEng);
                    usedApkEngagement = getString(R.string.k3_apk_engagement);
                }
                // The count shows whether an engagement already existed for the package or had to
                // be created.
                alraRelClient.count(getString(R.string.k2_started_not_detected), usedApkEngagement);
            }

            // An engagement created just above is included in this check, so a newly created one
            // counts only if it reports itself attributed.
            boolean completeOrAttributed = (lookupEng != null && lookupEng.isAttributedToKraken()) || offer.hasCpeComplete();
            boolean endDateNotReached = !offer.isEnded();
            // Only show started offers that are attributed or CPE-complete and have not ended
            if (completeOrAttributed && endDateNotReached) {
                filteredOffers.add(offer);
            }
        }
        return filteredOffers;
    }

    /**
     * On API 11 and above, offers the member hid are left out. Below that, each offer's hidden
     * status is set to false on the Offer object itself and every offer is sent. All entries go in
     * one TrackOfferViews request, and none is sent for an empty list.
     */
    public void trackViewedOffers(List<Offer> availableOffers) {
        boolean hideOffersBoolean = getHideOfferBoolean();
        List<Map<String, String>> viewedOfferData = new ArrayList<>();
        for (Offer viewedOffer : availableOffers) {
            boolean hidden = viewedOffer.getUserHiddenStatus();
            // loadOffers already drops hidden offers unless show-all-hidden is set, so in practice
            // this branch filters only in that forced case.
            if (hideOffersBoolean) {
                if (!hidden) {
                    viewedOfferData.add(TrackOfferViews.buildOfferData(viewedOffer));
                }
            } else {
                viewedOffer.setUserHiddenStatus(false);
                viewedOfferData.add(TrackOfferViews.buildOfferData(viewedOffer));
            }
        }

        if (!viewedOfferData.isEmpty()) {
            AlraRelRequest request = new AlraRelRequest<>(new TrackOfferViews(viewedOfferData));
            logAndHandleAPIRequest(request);
        }
    }

    /**
     * Uses the default of running the response callback in the background.
     */
    public void logAndHandleAPIRequest(AlraRelRequest alraRelRequest) {
        ClientManager.logAndHandleAPIRequest(alraRelRequest, true);
    }

    public void logAndHandleAPIRequest(AlraRelRequest alraRelRequest, boolean callbackRunInBackground) {
        ClientManager.logAndHandleAPIRequest(alraRelRequest, callbackRunInBackground);
    }

    public SharedPreferences getSharedPreferences() {
        return sharedPreferences;
    }

    /**
     * Returns the installed versionCode of the given context's own package. NameNotFoundException
     * is rethrown as a RuntimeException; during initialization, onCreate's catch handles it.
     */
    public static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Fetches the member id asynchronously and stores it as both the id and the last member id. A
     * failure is only logged, so the id stays blank and initSingletons asks again on the next
     * start while a token exists.
     */
    public void saveAlrarelMemberId() {
        AlraRelRequest alraRelRequest = new AlraRelRequest<>(new MemberId(), new AlraRelResponse.ResponseCallback() {
            @Override
            public void onResponse(AlraRelResponse response) {
                MemberIdResponse memberIdResponse = (MemberIdResponse)response.getApiResponse();

                sharedPreferences.edit()
                        .putString("com.alrarel.app.id", memberIdResponse.getMemberId())
                        .putString("com.alrarel.app.last_member_id", memberIdResponse.getMemberId())
                        .apply();
            }
        }, new AlraRelResponse.ErrorResponseCallback() {
            @Override
            public void onErrorResponse(AlraRelError error) {
                Log.e(TAG, "Member Id fetch request failed");
            }
        });
        logAndHandleAPIRequest(alraRelRequest);
    }

    /**
     * Same pattern as saveAlrarelMemberId, for the member code alone; a failed fetch is retried on
     * the next start under the same conditions.
     */
    public void saveAlrarelMemberCode() {
        AlraRelRequest alraRelRequest = new AlraRelRequest<>(new MemberCode(), new AlraRelResponse.ResponseCallback() {
            @Override
            public void onResponse(AlraRelResponse response) {
                MemberCodeResponse memberCodeResponse = (MemberCodeResponse) response.getApiResponse();

                sharedPreferences.edit()
                        .putString("com.alrarel.app.member_code", memberCodeResponse.getMemberCode())
                        .apply();
            }
        }, new AlraRelResponse.ErrorResponseCallback() {
            @Override
            public void onErrorResponse(AlraRelError error) {
                Log.e(TAG, "Member Code fetch request failed");
            }
        });
        logAndHandleAPIRequest(alraRelRequest);
    }

    /**
     * The Integer.MIN_VALUE default means a fresh install with no stored version also counts as an
     * update. In that case it removes the show-all-hidden, session and transaction refresh keys
     * and the notification preferences.
     */
    private void clearSharedPreferencesOnApplicationUpdate() {
        int registeredVersion = sharedPreferences.getInt("com.alrarel.app.app_version", Integer.MIN_VALUE);
        int currentVersion = getAppVersion(this);
        if (registeredVersion != currentVersion) {
            sharedPreferences.edit()
                    .remove("com.alrarel.app.show_all_hidden_offers")
                    .remove("com.alrarel.app.last_session_start")
                    .remove("com.alrarel.app.session_start_failed")
                    .remove("com.alrarel.app.last_transaction_list_refresh")
                    .apply();
            NotificationHelper.clearNotificationSharedPreferences(sharedPreferences);
        }
    }

    /**
     * True on Honeycomb (API 11) and above; it decides whether trackViewedOffers leaves out hidden
     * offers.
     */
    public boolean getHideOfferBoolean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public Client getAlraRelClient() {
        return alraRelClient;
    }

    /**
     * Sends the logout request with IMMEDIATE priority and stores the returned registration flow
     * through KnownDeviceHelper. No error callback is given, and this method does not clear local
     * member data; clearMemberSpecificData does that.
     */
    public void logOut() {
        AlraRelRequest alraRelRequest = new AlraRelRequest<>(new Logout(alraRelClient.getDeviceInfo()),
                new AlraRelResponse.ResponseCallback() {
                    @Override
                    public void onResponse(AlraRelResponse response) {
                        LogoutResponse logoutResponse = (LogoutResponse)response.getApiResponse();
                        getKnownDeviceHelper().storeRegistrationFlow(logoutResponse);
                    }
                });
        alraRelRequest.setPriority(Request.Priority.IMMEDIATE);
        logAndHandleAPIRequest(alraRelRequest);
    }

    public boolean isSessionCallbackReceived() {
        return sessionCallbackReceived;
    }

    public void markSessionCallbackReceived() {
        sessionCallbackReceived = true;
    }

    /**
     * Uses commit rather than apply, so this call blocks until the removal has been written.
     */
    public void clearLastBalanceUpdate() {
        getSharedPreferences().edit().remove("com.alrarel.app.last_balance_update").commit();
    }

    /**
     * A null amount returns an empty string; otherwise the value is narrowed to float and
     * formatted by the Float overload.
     */
    public String getCompensationString(Double amount, String currencyCode) {
        String result = "";
        if (amount != null) {
            result = getCompensationString(amount.floatValue(), currencyCode);
        }
        return result;
    }

    /**
     * Formats with the member's country and language. It returns an empty string for a null or
     * negative amount or a null currency; zero is allowed. For example, 1.5 with a currency code
     * gives the StringFormatManager output, and -0.01 gives "".
     */
    public String getCompensationString(Float amount, String currencyCode) {
        String memberCountry = localeManager.getMemberCountry();
        String memberLanguage = localeManager.getMemberLanguage();
        String result = "";
        if (amount != null && amount >= 0. && currencyCode != null) {
            result = StringFormatManager.formatAmount(amount, currencyCode, memberCountry, memberLanguage);
        }
        return result;
    }

    /**
     * Returns -1 when the snapshot throws IllegalStateException or when the package is not
     * found. A null direct-usage setting falls back to TrafficStats.
     */
    public long getDataUsageSnapshot(String packageId) {
        YadupManager yadupManager = getYadupManager();

        Boolean useDirect = yadupManager.useDirectDataUsage();
        long currentDataUsage = 0;
        try {
            // A null setting is treated like false and uses the TrafficStats path.
            if (useDirect != null && useDirect) {
                currentDataUsage = yadupManager.getDataUsageSnapshotDirect(packageId);
            } else {
                currentDataUsage = yadupManager.getDataUsageSnapshotTrafficStats(packageId);
            }
        } catch (IllegalStateException ignored) {
            currentDataUsage = -1L;
        } catch (PackageManager.NameNotFoundException e) {
            currentDataUsage = -1L;
        }
        return currentDataUsage;
    }

    /**
     * Adds each engagement's new data usage since its stored offset. If the counter fell below the
     * offset, the whole current value counts as new; for example, offset 1000 and current 1500
     * adds 500, while offset 1000 and current 300 adds 300. Packages whose snapshot failed (-1)
     * are skipped unchanged.
     */
    public synchronized void updateDataUsage(boolean isPoweringOff) {
        APKEngagementDataSource apkEngagementDataSource = getAPKEngagementDataSource();
        InstalledAPKDataSource installedAPKDataSource = getInstalledAPKDataSource();
        List<APKEngagement> apkEngagements = apkEngagementDataSource.getAllAPKEngagements();

        for (APKEngagement apkEngagement : apkEngagements) {
            String packageId = apkEngagement.getPackageId();
            long currentDataUsage = getDataUsageSnapshot(packageId);
            long lastDataUsageOffset = apkEngagement.getDataUsageOffset();
            if (currentDataUsage >= 0L) {
                long newUsage = currentDataUsage - lastDataUsageOffset;
                if (newUsage < 0L) {
                    newUsage = currentDataUsage;
                }
                long oldUsage = apkEngagement.getDataUsage();
                long totalUsage = oldUsage + newUsage;
                // A total below -2 can only come from a stored negative usage. Both total and
                // offset are then reset to 0; for example, old -10 plus new 5 gives -5, which
                // becomes 0.
                if (totalUsage < -2L) {
                    totalUsage = currentDataUsage = 0L;
                }
                // Any growth on an engagement linked to an offer marks the installed APK record as
                // not reported.
                if (newUsage > 0L && !Strings.isBlank(apkEngagement.getOfferId())) {
                    InstalledAPK installedAPK = installedAPKDataSource.getInstalledAPKByPackageId(packageId);
                    if (installedAPK != null) {
                        installedAPK.setReported(false);
                        installedAPKDataSource.updateInstalledAPK(installedAPK);
                    }
                }
                apkEngagement.setDataUsage(totalUsage);
                // When powering off, the offset becomes 0 instead of the current value, so the
                // next reading counts from zero.
                apkEngagement.setDataUsageOffset(isPoweringOff ? 0L : currentDataUsage);
                // record when the accumulated usage last changed
                if (totalUsage != oldUsage) {
                    // The timestamp moves only when the total actually changed, so it records the
                    // last time usage grew or was reset.
                    apkEngagement.setDataUsedLastTimestamp(new java.util.Date().getTime());
                }
                apkEngagementDataSource.updateAPKEngagement(apkEngagement);
            }
        }
    }

    /**
     * Removes the signed-in member's local state: stored offers and calendarized data,
     * notifications, the client's auth token, member, balance, referral and feed preferences,
     * notification preferences, gifting and top-up data, widget caches and the cached activity
     * feed file. Launch count, first launch, app version and last_member_id are not in the list
     * and stay.
     */
    public void clearMemberSpecificData() {
        final SharedPreferences sharedPreferences = getSharedPreferences();
        NotificationHelper notificationHelper = new NotificationHelper(this);
        {
            OfferDataSource offerDataSource = getOfferDataSource();
            offerDataSource.clearAllOffers();
            offerDataSource.clearCalendarizedData();
        }
        notificationHelper.clearAllNotifications();
        // The client's token is cleared before the stored auth token is removed, so later requests
        // stop authenticating even before the preference change is applied.
        getAlraRelClient().clearAuthToken();
        sharedPreferences.edit()
                .remove("com.alrarel.app.auth_token")
                .remove("com.alrarel.app.id")
                .remove("com.alrarel.app.member_code")
                .remove("com.alrarel.app.member_phone_number")
                .remove("com.alrarel.app.member_name")
                .remove("com.alrarel.app.member_balance")
                .remove("com.alrarel.app.member_country")
                .remove("com.alrarel.app.member_language")
                .remove("com.alrarel.app.member_currency_code")
                .remove("com.alrarel.app.next_payout_amount")
                .remove("com.alrarel.app.payout_available")
                .remove("com.alrarel.app.pending_phones")
                .remove("com.alrarel.app.last_offer_update")
                .remove("com.alrarel.app.last_balance_update")
                .remove("com.alrarel.app.last_auto_update_ms")
                .remove("com.alrarel.app.last_balance_amount")
                .remove("com.alrarel.app.last_balance_auto_update_ms")
                .remove("com.alrarel.app.expected_text_message_ids")
                .remove("com.alrarel.app.pending_text_message_confirmations")
                .remove("com.alrarel.app.new_activation_referrals_incentivized")
                .remove("com.alrarel.app.new_activation_referrals_amount")
                .remove("com.alrarel.app.new_activation_referrals_amount_usd")
                .remove("com.alrarel.app.new_activation_referrals_currency_code")
                .remove("com.alrarel.app.nar_experiment_name")
                .remove("com.alrarel.app.new_activation_referrals_member_earned")
                .remove("com.alrarel.app.new_activation_referrals_member_num_refs")
                .remove("com.alrarel.app.new_activation_referrals_offers_required")
                .remove("com.alrarel.app.new_activation_referrals_referrals_required")
                .remove("com.alrarel.app.nar_referrer_shared_comp_amount")
                .remove("com.alrarel.app.nar_referrer_shared_currency_code")
                .remove("com.alrarel.app.nar_referred_shared_comp_amount")
                .remove("com.alrarel.app.nar_referred_shared_currency_code")
                .remove(SharedPreferenceManager.personalizedPrefKey("com.alrarel.app.nar_eligible_multiple_offer_experiment."))
                .remove(SharedPreferenceManager.personalizedPrefKey("com.alrarel.app.nar_eligible_shared_compensation_experiment."))
                .remove("com.alrarel.app.show_all_hidden_offers")
                .remove("com.alrarel.app.member_confirm_date")
                .remove("com.alrarel.app.app_in_foreground")
                .remove("com.alrarel.app.history_first_offer_next_page")
                .remove("com.alrarel.app.daily_app_promotion_offer_id")
                .remove("com.alrarel.app.last_transaction_list_refresh")
                .remove("com.alrarel.app.airtime_gift_denominations")
                .remove("com.alrarel.applast_programmatic_prefetch_at")
                .remove("com.alrarel.appregistration_funnel_last_action_time")
                .remove(SharedPreferenceManager.personalizedPrefKey("com.alrarel.app.show_top_up_nudge"))
                .remove(SharedPreferenceManager.personalizedPrefKey("com.alrarel.app.last_activity_feed_fetch_timestamp"))
                .remove("com.alrarel.app.has_seen_contact_list_permission")
                .remove("com.alrarel.app.app_notification_count")
                .apply();
        NotificationHelper.clearNotificationSharedPreferences(sharedPreferences);
        managerRepository.getGiftingReferralHelper().clearSharedData();
        managerRepository.getTopUpManager().clearCachedData();
        managerRepository.getTopAppsWidgetHelper().clearTopAppsCache();
        managerRepository.getPromotedContentWidgetHelper().clearOffersCache();
        // The cached activity feed object is deleted from internal storage after the preference
        // cleanup.
        InternalStorage.cleanObject(this, "activity_feed.cache");
    }

    /**
     * Reads the flag set through setActive; nothing else in this class changes it.
     */
    public boolean isActive() {
        return active;
    }

    public void setActive(boolean mActive) {
        active = mActive;
    }

    public LocaleManager getLocaleManager() {
        return localeManager;
    }

    /**
     * This and the following accessors delegate to managerRepository; they only work after
     * doApplicationInitialization has created it.
     */
    public DialogManager getDialogManager() {
        return managerRepository.getDialogManager();
    }

    public DataUsageManager getDataUsageManager() {
        return managerRepository.getDataUsageManager();
    }

    public YadupManager getYadupManager() {
        return managerRepository.getYadupManager();
    }

    public YadupEventsManager getYadupEventsManager() {
        return managerRepository.getYadupEventsManager();
    }

    public YadupOfferChecksManager getYadupOfferChecksManager() {
        return managerRepository.getYadupOfferChecksManager();
    }

    public NetworkConnectivityManager getNetworkConnectivityManager() {
        return managerRepository.getNetworkConnectivityManager();
    }

    public AddressBookManager getAddressBookManager() {
        return managerRepository.getAddressBookManager();
    }

    public SupportActionBarHelper getSupportActionBarHelper() {
        return managerRepository.getSupportActionBarHelper();
    }

    public LollipopStatusBarHelper getLollipopStatusBarHelper() {
        return managerRepository.getLollipopStatusBarHelper();
    }

    public StartOfferHelper getStartOfferHelper() {
        return managerRepository.getStartOfferHelper();
    }

    public NotificationHelper getNotificationHelper() {
        return managerRepository.getNotificationHelper();
    }

    public ShareManager getShareManager() {
        return managerRepository.getShareManager();
    }

    public AppUsageManager getAppUsageManager() {
        return managerRepository.getAppUsageManager();
    }

    public ToolbarManager getToolbarManager() {
        return managerRepository.getToolbarManager();
    }

    public AdTrackingEncouragementHelper getAdTrackingEncouragementHelper() {
        return managerRepository.getAdTrackingEncouragementHelper();
    }

    public DrawerNavHelper getDrawerNavHelper() {
        return managerRepository.getDrawerNavHelper();
    }

    public TabsManager getTabsManager() {
        return managerRepository.getTabsManager();
    }

    public BackPressedManager getBackPressedManager() {
        return managerRepository.getBackPressedManager();
    }

    public ReferButtonHelper getReferButtonHelper() {
        return managerRepository.getReferButtonHelper();
    }

    public BalanceButtonHelper getBalanceButtonHelper() {
        return managerRepository.getBalanceButtonHelper();
    }

    public ExperimentManager getExperimentManager() {
        return managerRepository.getExperimentManager();
    }

    public UsageAccessHelper getUsageAccessHelper() {
        return managerRepository.getUsageAccessHelper();
    }

    public ExtrasHelper getExtrasHelper() {
        return managerRepository.getExtrasHelper();
    }

    public SocialShareHelper getSocialShareHelper() {
        return managerRepository.getSocialShareHelper();
    }

    public OfferNotAvailableHelper getOfferNotAvailableHelper() {
        return managerRepository.getOfferNotAvailableHelper();
    }

    public ReviewPromptHelper getReviewPromptHelper() {
        return managerRepository.getReviewPromptHelper();
    }

    public CpeUninstallHelper getCpeUninstallHelper() {
        return managerRepository.getCpeUninstallHelper();
    }

    public AirtimeGiftingHelper getAirtimeGiftingHelper() {
        return managerRepository.getAirtimeGiftingHelper();
    }

    public UpdateKrakenNudgeHelper getUpdateKrakenNudgeHelper() {
        return managerRepository.getUpdateKrakenNudgeHelper();
    }

    public SessionKeepAliveHelper getSessionKeepAliveHelper() {
        return managerRepository.getSessionKeepAliveHelper();
    }

    public BalanceManager getBalanceManager() {
        return managerRepository.getBalanceManager();
    }

    public TopUpPageHelper getTopUpPageHelper() {
        return managerRepository.getTopUpPageHelper();
    }

    public EmulatorsManager getEmulatorsManager() {
        return managerRepository.getEmulatorsManager();
    }

    public KnownDeviceHelper getKnownDeviceHelper() {
        return managerRepository.getKnownDeviceHelper();
    }

    public OptInConsentHelper getOptInConsentHelper() {
        return managerRepository.getOptInConsentHelper();
    }

    /**
     * Only this field changes; SharedPreferenceManager is not initialized again here.
     */
    public void setSharedPreferences(SharedPreferences sharedPreferences) {
        this.sharedPreferences = sharedPreferences;
    }

    public void setLocaleManager(LocaleManager localeManager) {
        this.localeManager = localeManager;
    }

    public ReferralHistoryHelper getReferralHistoryHelper() {
        return managerRepository.getReferralHistoryHelper();
    }

    public SettingsHelper getSettingsHelper() {
        return managerRepository.getSettingsHelper();
    }

    public TopAppsWidgetHelper getTopAppsWidgetHelper() {
        return managerRepository.getTopAppsWidgetHelper();
    }

    public PreviewWidgetHelper getPreviewWidgetHelper() {
        return managerRepository.getPreviewWidgetHelper();
    }

    /**
     * Returns the same PromotedContentWidgetHelper that loadOffers and clearMemberSpecificData use
     * through the repository.
     */
    public PromotedContentWidgetHelper getPromotedAppWidgetHelper() {
        return managerRepository.getPromotedContentWidgetHelper();
    }

    public PostOfferCompletionCheckHelper getPostOfferCompletionCheckHelper() {
        return managerRepository.getPostOfferCompletionCheckHelper();
    }

    public LocationHelper getLocationHelper() {
        return managerRepository.getLocationHelper();
    }

    public FancyWelcomeHelper getFancyWelcomeHelper() {
        return managerRepository.getFancyWelcomeHelper();
    }

    public ActivityFeedHelper getActivityFeedHelper() {
        return managerRepository.getActivityFeedHelper();
    }

    public UserResearchHelper getUserResearchHelper() {
        return managerRepository.getUserResearchHelper();
    }

    public StringFormatManager getStringFormatManager() {
        return managerRepository.getStringFormatManager();
    }

    public GiftingReferralHelper getGiftingReferralHelper() {
        return managerRepository.getGiftingReferralHelper();
    }

    public ReengagementNotificationHelper getReengagementNotificationHelper() {
        return managerRepository.getReengagementNotificationHelper();
    }

    public ProgrammaticHelper getProgrammaticHelper() {
        return managerRepository.getProgrammaticHelper();
    }

    public TopUpManager getTopUpManager() {
        return managerRepository.getTopUpManager();
    }

    public DeepLinkingHelper getDeepLinkingHelper() {
        return managerRepository.getDeepLinkingHelper();
    }

    public ToastHelper getToastHelper() {
        return managerRepository.getToastHelper();
    }

    public AccountHelper getAccountHelper() {
        return managerRepository.getAccountHelper();
    }

    public AggregatedOfferCompleteActivityHelper getAggregatedOfferCompleteActivityHelper() {
        return managerRepository.getAggregatedOfferCompleteActivityHelper();
    }

    public NPSHelper getNpsHelper() {
        return managerRepository.getNpsHelper();
    }

    public DeveloperToolsHelper getDeveloperToolsHelper() {
        return managerRepository.getDeveloperToolsHelper();
    }

    public DataUsageWidgetHelper getDataUsageWidgetHelper() {
        return managerRepository.getDataUsageWidgetHelper();
    }

    public GetOffersManager getGetOffersManager() {
        return managerRepository.getGetOffersManager();
    }

    public CellularSeparatedDataUsageHelper getCellularSeparatedDataUsageHelper() {
        return managerRepository.getCellularSeparatedDataUsageHelper();
    }

    public NoInternetNotificationManager getNoInternetNotificationManager() {
        return managerRepository.getNoInternetNotificationManager();
    }

    public AlraRelContactsManager getAlraRelContactsManager() {
        return managerRepository.getAlraRelContactsManager();
    }

    public WeChatHelper getWeChatHelper() {
        return managerRepository.getWeChatHelper();
    }

    public LogoutHelper getLogoutHelper() {
        return managerRepository.getLogoutHelper();
    }

    public PushMessageHelper getPushMessageHelper() {
        return managerRepository.getPushMessageHelper();
    }

    public ColorsManager getColorsManager() {
        return managerRepository.getColorsManager();
    }

    public StillInstalledHelper getStillInstalledHelper() {
        return managerRepository.getStillInstalledHelper();
    }

    public MemberMessageHelper getMemberMessageHelper() {
        return managerRepository.getMemberMessageHelper();
    }

    public PhoneInputManagerAllCountries getPhoneInputManagerAllCountries() {
        return managerRepository.getPhoneInputManagerAllCountries();
    }

    public AppDetectionManager getAppDetectionManager() {
        return managerRepository.getAppDetectionManager();
    }

    public CalendarInProgressHelper getCalendarInProgressHelper() {
        return managerRepository.getCalendarInProgressHelper();
    }

    public ManagerRepository getManagerRepository() {
        return managerRepository;
    }

    /**
     * Replacing the repository changes what every delegating accessor returns from then on.
     */
    public void setManagerRepository(ManagerRepository managerRepository) {
        this.managerRepository = managerRepository;
    }

    public InstallReferrerHelper getInstallReferrerHelper() {
        return managerRepository.getInstallReferrerHelper();
    }

    public RewardsHelper getRewardsHelper() {
        return managerRepository.getRewardsHelper();
    }

    public EWalletHelper getEWalletHelper() {
        return managerRepository.getEWalletHelper();
    }

    public RemainingStorageHelper getRemainingStorageHelper() {
        return managerRepository.getRemainingStorageHelper();
    }

    public SharedPreferenceClearedCounterHelper getSharedPreferenceClearedCounterHelper() {
        return managerRepository.getSharedPreferenceClearedCounterHelper();
    }

    public AppboyHelper getAppboyHelper() {
        return managerRepository.getAppboyHelper();
    }

    public HomeMenuHelper getHomeMenuHelper() {
        return managerRepository.getHomeMenuHelper();
    }
    /**
     * Replacing the bus does not move subscribers registered on the old one.
     */
    public void setBus(final Bus ottoBus){ bus = ottoBus; }

    /**
     * May be null; it holds the activity from start or resume until its pause.
     */
    public Activity getCurrentVisibleActivity () { return this.currentVisibleActivity ; }

    private void setCurrentVisibleActivity (final Activity newActivity) { this.currentVisibleActivity = newActivity; }

    /**
     * When going from A to B, A's pause sets null, then B's start and resume set B.
     */
    @Override
    public void onActivityPaused(final Activity activity) { this.setCurrentVisibleActivity(null); }
    /**
     * An activity counts as visible once started, even before it resumes.
     */
    @Override
    public void onActivityStarted(final Activity activity) { this.setCurrentVisibleActivity(activity); }
    @Override
    public void onActivityResumed(final Activity activity) { this.setCurrentVisibleActivity(activity); }
    @Override
    public void onActivityDestroyed(final Activity activity) { }
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
    @Override
    public void onActivityCreated(final Activity activity, final Bundle savedInstanceState) { }
    @Override
    public void onActivityStopped(Activity activity) { }

    public static void logToCrashlytics(String logItem) {
        FabricService.logToCrashlytics(logItem);
    }

    /**
     * Once signaled is true it is never reset here, so any later waitFor on the same monitor
     * returns immediately.
     */
    public static class WaitMonitor {
        public boolean signaled = false;

        public WaitMonitor() {
        }
    }

    /**
     * Blocks until the monitor is signaled. The loop checks the flag again after each wakeup, so a
     * spurious wakeup does not end the wait. An interrupt is printed and the loop keeps waiting,
     * so the interrupt does not end the wait.
     */
    public static void waitFor(WaitMonitor monitor) {
        synchronized (monitor) {
            while (!monitor.signaled) {
                try {
                    monitor.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A null monitor is ignored. The flag is set under the monitor's lock before notifyAll, so a
     * thread that calls waitFor later sees it and does not block.
     */
    public static void notifyWaiters(WaitMonitor monitor) {
        if (monitor != null) {
            synchronized (monitor) {
                monitor.signaled = true;
                monitor.notifyAll();
            }
        }
    }

    /**
     * Truncates a log tag to a size Android will allow
     * @param logTag desired log tag
     * @return valid log tag
     */
    public static String getLogTag(String logTag) {
        // A 30-character tag keeps its first 23 characters, and a shorter tag is returned as is.
        return logTag.substring(0, Math.min(logTag.length(), 23));
    }

    public boolean isClientReady() {
        return clientReady;
    }

    /**
     * Only stores the value; nothing here waits on or reacts to the change.
     */
    public void setClientReady(boolean clientReady) {
        this.clientReady = clientReady;
    }

    public AggregatedM2MAppRecommendationAnswerActivityHelper getAggregatedM2MAppRecommendationAnswerActivityHelper() {
        return managerRepository.getAggregatedM2MAppRecommendationAnswerActivityHelper();
    }

    public AggregatedTopUpActivityHelper getAggregatedTopUpActivityHelper() {
        return managerRepository.getAggregatedTopUpActivityHelper();
    }

    public AlraRelProfileHelper getAlraRelProfileHelper() {
        return managerRepository.getAlraRelProfileHelper();
    }

    public AlraRelProfileSaveHelper getAlraRelProfileSaveHelper() {
        return managerRepository.getAlraRelProfileSaveHelper();
    }

    public AppRecommendationInstallHelper getAppRecommendationInstallHelper() {
        return managerRepository.getAppRecommendationInstallHelper();
    }

    public AppReminderHelper getAppReminderHelper() {
        return managerRepository.getAppReminderHelper();
    }

    public BundleBalanceButtonHelper getBundleBalanceButtonHelper() {
        return managerRepository.getBundleBalanceButtonHelper();
    }

    public ContactListHelper getContactListHelper() {
        return managerRepository.getContactListHelper();
    }

    public ContactsUIHelper getContactsUIHelper() {
        return managerRepository.getContactsUIHelper();
    }

    public LayerConversationsListHelper getConversationsListHelper() {
        return managerRepository.getLayerConversationsListHelper();
    }

    public CropProfileImageHelper getCropProfileImageHelper() {
        return managerRepository.getCropProfileImageHelper();
    }

    public DailyBonusHelper getDailyBonusHelper() {
        return managerRepository.getDailyBonusHelper();
    }

    public FacebookAttributionHelper getFacebookAttributionHelper() {
        return managerRepository.getFacebookAttributionHelper();
    }

    public FacebookHelper getFacebookHelper() {
        return managerRepository.getFacebookHelper();
    }

    public InProgressHelper getInProgressHelper() {
        return managerRepository.getInProgressHelper();
    }

    public LayerEventsListenerHelper getLayerEventsListenerHelper() {
        return managerRepository.getLayerEventsListenerHelper();
    }

    public LayerMessageActivityHelper getLayerMessageActivityHelper() {
        return managerRepository.getLayerMessageActivityHelper();
    }

    public LayerMessengerManager getLayerMessengerManager() {
        return managerRepository.getLayerMessengerManager();
    }

    public LocalyticsManager getLocalyticsManager() {
        return managerRepository.getLocalyticsManager();
    }

    public MessagingCompensationHelper getMessagingCompensationHelper() {
        return managerRepository.getMessagingCompensationHelper();
    }

    public MessengerContactsProvider getMessengerContactsProvider() {
        return managerRepository.getMessengerContactsProvider();
    }

    public MobileAppTrackerHelper getMobileAppTrackerHelper() {
        return managerRepository.getMobileAppTrackerHelper();
    }

    public NARShareHelper getNarShareHelper() {
        return managerRepository.getNARShareHelper();
    }

    public NewAppsGridHelper getNewAppsGridHelper() {
        return managerRepository.getNewAppsGridHelper();
    }

    public NewShareHelper getNewShareHelper() {
        return managerRepository.getNewShareHelper();
    }

    public OfferBundleHelper getOfferBundleHelper() {
        return managerRepository.getOfferBundleHelper();
    }

    public OfferDetailManager getOfferDetailManager() {
        return managerRepository.getOfferDetailManager();
    }

    public OfferDownloadStatsHelper getOfferDownloadStatsHelper() {
        return managerRepository.getOfferDownloadStatsHelper();
    }

    public OfferTutorialHelper getOfferTutorialHelper() {
        return managerRepository.getOfferTutorialHelper();
    }

    public OpenAppHelper getOpenAppHelper() {
        return managerRepository.getOpenAppHelper();
    }

    public ReferEarnHelper getReferEarnHelper() {
        return managerRepository.getReferEarnHelper();
    }

    public RegistrationConfirmHelper getRegistrationConfirmHelper() {
        return managerRepository.getRegistrationConfirmHelper();
    }

    public RegistrationHelper getRegistrationHelper() {
        return managerRepository.getRegistrationHelper();
    }

    public ThreadPoolManager getThreadPoolManager() {
        return managerRepository.getThreadPoolManager();
    }

    public TodaysAppsHelper getTodaysAppsHelper() {
        return managerRepository.getTodaysAppsHelper();
    }

    public TopAppsHelper getTopAppsHelper() {
        return managerRepository.getTopAppsHelper();
    }

    public TutorialHelper getTutorialHelper() {
        return managerRepository.getTutorialHelper();
    }

    public UpdateChinaKrakenHelper getUpdateChinaKrakenHelper() {
        return managerRepository.getUpdateChinaKrakenHelper();
    }

    public WebManager getWebManager() {
        return managerRepository.getWebManager();
    }

    public WebViewHelper getWebViewHelper() {
        return managerRepository.getWebViewHelper();
    }

    public WidgetPromoHelper getWidgetPromoHelper() {
        return managerRepository.getWidgetPromoHelper();
    }

    /**
     * Same open-then-return pattern as the other synchronized data source getters.
     */
    public synchronized BundledOfferDataSource getBundledOfferDataSource() {
        if (bundledOfferDataSource == null) {
            return null;
        }
        bundledOfferDataSource.open();
        return bundledOfferDataSource;
    }

    public synchronized MessengerContactsDataSource getMessengerContactsDataSource() {
        if (messengerContactsDataSource == null) {
            return null;
        }
        messengerContactsDataSource.open();
        return messengerContactsDataSource;
    }

    /**
     * The helpers from here down to updateOfferIDStateMap pass straight through to
     * SharedPreferenceManager or AppDetectionManager.
     */
    public String personalizedPrefKey(String key) {
        return SharedPreferenceManager.personalizedPrefKey(key);
    }

    public void updateSharedPreferences(String key, Object value) {
        SharedPreferenceManager.updateSharedPreferences(key, value);
    }

    public void updateSharedPreferences(Map<String, ?> values) {
        SharedPreferenceManager.updateSharedPreferences(values);
    }

    public void clearSharedPreference(String key) {
        SharedPreferenceManager.clearSharedPreference(key);
    }

    /**
     * Returns the map produced by AppDetectionManager for this one offer; the boolean chooses
     * whether the service call is synchronous.
     */
    public Map<String, String> runInstalledAppDetection(Offer offer, boolean shouldMakeSynchronousServiceCall) {
        return getAppDetectionManager().runInstalledAppDetection(offer, shouldMakeSynchronousServiceCall);
    }

    public void updateOfferIDStateMap(Offer offer, Map<String, String> offerIdStateMap) {
        getAppDetectionManager().updateOfferIDStateMap(offer, offerIdStateMap);
    }

    /**
     * Opens an e-mail to support, with where it came from, the member id and the app version.
     */
    public void launchSupportRequest(String source, Activity activity) {
        // A missing member id becomes an empty string. The body starts with two blank lines and
        // then "memberId / versionCode / SDK", for example "abc / 120 / 28". With no app to handle
        // the mailto intent, a toast is shown instead.
        String memberId = Strings.nullToEmpty(getSharedPreferences().getString(SharedPreferenceKeys.MEMBER_ID, null));
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.support_email_address)));
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " - " + source);
        intent.putExtra(Intent.EXTRA_TEXT, "\n\n" + memberId + " / " + getAppVersion(this) + " / " + Build.VERSION.SDK_INT);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            getToastHelper().showMessage(activity, R.string.faq_contact_support);
        }
    }
}
