/*
 * Builds and caches one helper or manager object per class, and hands them out through typed
 * getters that all call getManager. getManager asks isManagerRecyclingEnabled on every call. While
 * no ExperimentManager is held, instances go into a map of plain references. After that, classes
 * not already in that map go into a second map of WeakReferences and are rebuilt once collected.
 * New instances come from reflection in tryInstantiationWithArgs, which tries a public
 * (AlraRelApplication) constructor before a no-argument one and wraps the result with
 * ProfilingWrapper before it is cached. A failed build is counted through the application's client
 * and returns null without caching anything, so the next call tries again, while the two setters
 * place caller-supplied objects straight into the strong map.
 */
package com.alrarel.app.utilities;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.knowndevices.KnownDeviceHelper;
import com.alrarel.app.utilities.account.AccountHelper;
import com.alrarel.app.utilities.aggregatedfeeditemhelpers.AggregatedOfferCompleteActivityHelper;
import com.alrarel.app.utilities.airtimegifting.AirtimeGiftingHelper;
import com.alrarel.app.utilities.airtimegifting.GiftingReferralHelper;
import com.alrarel.app.utilities.appusage.AppUsageManager;
import com.alrarel.app.utilities.attribution.InstallReferrerHelper;
import com.alrarel.app.utilities.colors.ColorsManager;
import com.alrarel.app.utilities.emulators.EmulatorsManager;
import com.alrarel.app.utilities.ewallet.EWalletHelper;
import com.alrarel.app.utilities.fancywelcome.FancyWelcomeHelper;
import com.alrarel.app.utilities.homemenu.HomeMenuHelper;
import com.alrarel.app.utilities.location.LocationHelper;
import com.alrarel.app.utilities.mcentcontacts.AlraRelContactsManager;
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
import com.alrarel.profiler.ProfilingWrapper;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;
import com.alrarel.app.utilities.aggregatedfeeditemhelpers.AggregatedM2MAppRecommendationAnswerActivityHelper;
import com.alrarel.app.utilities.aggregatedfeeditemhelpers.AggregatedTopUpActivityHelper;
import com.alrarel.app.utilities.mcentprofile.AlraRelProfileHelper;
import com.alrarel.app.utilities.mcentprofile.AlraRelProfileSaveHelper;
import com.alrarel.app.utilities.messenger.ContactListHelper;
import com.alrarel.app.utilities.mcentprofile.CropProfileImageHelper;
import com.alrarel.app.utilities.facebook.FacebookAttributionHelper;
import com.alrarel.app.utilities.facebook.FacebookHelper;
import com.alrarel.app.utilities.messenger.LayerConversationsListHelper;
import com.alrarel.app.utilities.messenger.LayerEventsListenerHelper;
import com.alrarel.app.utilities.messenger.LayerMessageActivityHelper;
import com.alrarel.app.utilities.messenger.LayerMessengerManager;
import com.alrarel.app.utilities.localytics.LocalyticsManager;
import com.alrarel.app.utilities.messenger.MessagingCompensationHelper;
import com.alrarel.app.utilities.messenger.MessengerContactsProvider;
import com.alrarel.app.utilities.tabs.newapps.NewAppsGridHelper;
import com.alrarel.app.utilities.browser.OfferDownloadStatsHelper;
import com.alrarel.app.utilities.offer_tutorial.OfferTutorialHelper;
import com.alrarel.app.utilities.tabs.referearn.ReferEarnHelper;
import com.alrarel.app.utilities.registration.RegistrationConfirmHelper;
import com.alrarel.app.utilities.registration.RegistrationHelper;
import com.alrarel.app.utilities.concurrent.ThreadPoolManager;
import com.alrarel.app.utilities.tabs.todaysoffers.TodaysAppsHelper;
import com.alrarel.app.utilities.tutorial.TutorialHelper;
import com.alrarel.app.utilities.browser.WebManager;
import com.alrarel.app.utilities.browser.WebViewHelper;

public class ManagerRepository {
    private static String TAG = ManagerRepository.class.getSimpleName();
    /**
     * Passed as the argument of (AlraRelApplication) constructors and to ProfilingWrapper, and
     * used to look up the client and string resources for failure counts.
     */
    private AlraRelApplication alraRelApplication;
    /**
     * Values here are WeakReference objects, not managers; containsWeakManager and getWeakManager
     * cast them, so any other value stored under a key would throw ClassCastException on lookup.
     */
    private Map<Class, Object> helperReferenceMap;
    /**
     * Values are the manager objects themselves, or null if a setter was given null. No method
     * here removes an entry, so an instance stored here stays until a setter overwrites it, and
     * getManager prefers it over the weak map in either mode.
     */
    private Map<Class, Object> strongHelperReferenceMap;
    /**
     * Order matters: tryInstantiationWithArgs returns on the first pair whose constructor exists
     * and succeeds.
     */
    private ConstructorPair[] constructorPairs;
    /**
     * Null means undecided, in which case isManagerRecyclingEnabled works out the mode from the
     * ExperimentManager check on every call.
     */
    private Boolean managerRecyclingEnabled = null;

    public ManagerRepository(AlraRelApplication alraRelApplication) {
        this.alraRelApplication = alraRelApplication;
        this.helperReferenceMap = new HashMap<>();
        this.strongHelperReferenceMap = new HashMap<>();
        // The (AlraRelApplication) pair comes first, so a class with both constructors is built
        // with the application unless that constructor throws. The empty arrays in the second pair
        // make getConstructor look up, and newInstance call, the no-argument constructor.
        this.constructorPairs = new ConstructorPair[] {
            new ConstructorPair(new Class[]{AlraRelApplication.class}, new Object[]{alraRelApplication}),
            new ConstructorPair(new Class[]{}, new Object[]{})
        };
    }

    /**
     * Resolves the mode on each call rather than once, so lookups switch to the weak map from the
     * first call after an ExperimentManager has been built or set.
     */
    private boolean isManagerRecyclingEnabled() {
        boolean recyclingEnabled = false;
        //Once an ExperimentManager instance is held, other managers are kept only through
        //WeakReferences so they can be re-instantiated after their users let go of them.
        if (managerRecyclingEnabled != null) {
            // A non-null cached flag overrides the ExperimentManager check entirely.
            recyclingEnabled = managerRecyclingEnabled;
        } else if (hasManagerInstance(ExperimentManager.class)) {
            // Uses getStrongManager rather than getManager because getManager calls back into this
            // method, which would recurse without end. If ExperimentManager were present only in
            // the weak map, this call would build another one and keep it strongly.
            ExperimentManager experimentManager = this.<ExperimentManager>getStrongManager(ExperimentManager.class);
            // getStrongManager returns null only when both constructors fail, and then recycling
            // stays off for this call.
            if (experimentManager != null) {
                recyclingEnabled = true;
            }
        }
        return recyclingEnabled;
    }

    /**
     * Returns whether the repository "has" an instance of a particular manager. Note that the result may
     * be false if recycling is enabled and the current reference is null (we use a WeakReference to avoid
     * keeping the manager in memory).
     */

    public boolean hasManagerInstance(Class managerClass) {
        boolean hasManager = false;
        if (helperReferenceMap == null) {
            helperReferenceMap = new HashMap<Class, Object>();
        }

        // A weak entry counts only while its referent has not been collected.
        boolean hasWeakManager = containsWeakManager(managerClass);

        // A strong entry counts only when its value is non-null, so after a setter is called with
        // null the class is reported as absent unless a live weak entry exists.
        boolean hasStrongManager = strongHelperReferenceMap.containsKey(managerClass)
                                && strongHelperReferenceMap.get(managerClass) != null;

        if (hasWeakManager || hasStrongManager) {
            hasManager = true;
        }
        return hasManager;
    }

    /**
     * True only when the map holds a WeakReference for the class and that reference has not been
     * cleared. A key with a null value, or a cleared reference, gives false.
     */
    private boolean containsWeakManager(Class managerClass) {
        boolean contains = false;
        if (helperReferenceMap.containsKey(managerClass)) {
            Object manager = helperReferenceMap.get(managerClass);
            if (manager != null) {
                final WeakReference weakReference = (WeakReference) manager;
                if (weakReference.get() != null) {
                    contains = true;
                }
            }
        }
        return contains;
    }
    /**
     * Every instance built by tryInstantiationWithArgs passes through here, so both maps and all
     * getters hold whatever ProfilingWrapper.proxy() returns rather than the raw object. The
     * application and its class are handed to the wrapper alongside the helper.
     */
    public <T> T  proxyHelper(T helper) {
        return new ProfilingWrapper<T>(helper, new Object[]{alraRelApplication}, new Class[]{AlraRelApplication.class}).proxy();
    }

    /**
     * Pairs the parameter types given to getConstructor with the values given to newInstance. Both
     * arrays must have the same length and matching types, or newInstance throws
     * IllegalArgumentException, which tryInstantiationWithArgs does not catch.
     */
    private class ConstructorPair {
        public Class[] classArgs;
        public Object[] instanceArgs;

        public ConstructorPair(Class[] classArgs, Object[] instanceArgs) {
            this.classArgs = classArgs;
            this.instanceArgs = instanceArgs;
        }
    }

    /**
     * Stores the given object under the class key and replaces any earlier one. Unlike built
     * instances, it is not passed through proxyHelper, and it goes into the strong map whether or
     * not recycling is on.
     */
    private <T> void setManager(Class managerClass, T managerInstance) {
        strongHelperReferenceMap.put(managerClass, managerInstance);
    }
    /**
     * Each pair is tried in order: the (AlraRelApplication) constructor first, then the no-argument
     * one. getConstructor finds public constructors only. A missing constructor falls through
     * silently. A constructor that throws is logged, and the next pair is still tried. Null means
     * every pair failed.
     */
    private <T> T tryInstantiationWithArgs(Class managerClass) {
        for (ConstructorPair constructorPair : constructorPairs) {
            try {
                // getConstructor matches exact parameter types, so the first pair does not find a
                // constructor declared to take a supertype of AlraRelApplication. Trace for a
                // class with only a public no-argument constructor: the first lookup throws
                // NoSuchMethodException, which is ignored, then the second pair finds that
                // constructor and newInstance runs it with an empty array.
                Constructor<T> constructor = managerClass.getConstructor(constructorPair.classArgs);
                T manager = constructor.newInstance(constructorPair.instanceArgs);
                return proxyHelper(manager);
            } catch (NoSuchMethodException exception) {
            } catch (InvocationTargetException exception) {
                // InvocationTargetException wraps an exception thrown inside the constructor.
                // After logging, the loop goes on, so a class whose (AlraRelApplication)
                // constructor throws can still be built by its no-argument constructor.
                FabricService.logExceptionToCrashlytics(exception);
            } catch (InstantiationException exception) {
                // Raised, for example, when the class is abstract; each constructor that is found
                // then fails the same way, and the method ends up returning null.
                FabricService.logExceptionToCrashlytics(exception);
            } catch (IllegalAccessException exception) {
                FabricService.logExceptionToCrashlytics(exception);
            }
        }
        // Reached only after every pair was missing or failed. Both callers then count the failure
        // and cache nothing.
        return null;
    }

    /**
     * The mode is checked on each call, and the two modes read separate maps. Instances held in
     * the strong map are returned in either mode; other lookups create new weakly held instances
     * while recycling is on.
     */
    private <T> T getManager(Class managerClass) {
        // Trace: a ToastHelper requested before any ExperimentManager is held takes the else
        // branch and is stored strongly. After getExperimentManager, a later getToastHelper still
        // finds it in the strong map and gets that same instance, while a class first requested
        // now, such as ShareManager, goes to getWeakManager.
        if (isManagerRecyclingEnabled() && strongHelperReferenceMap.get(managerClass) == null) {
            return getWeakManager(managerClass);
        } else {
            return getStrongManager(managerClass);

        }
    }

    private <T> T getStrongManager(Class managerClass) {
        Object manager = null;
        // A key present with a null value, left by a setter given null, is treated like a missing
        // key and triggers a new build.
        if (strongHelperReferenceMap.containsKey(managerClass)) {
            manager = strongHelperReferenceMap.get(managerClass);
        }
        if (manager == null) {
            manager = tryInstantiationWithArgs(managerClass);
            if (manager == null) {
                // Counts the failure under two string-resource labels plus the class's simple
                // name. Nothing is cached, so each later call repeats both the reflection attempt
                // and the count.
                alraRelApplication.getAlraRelClient().count(
                        alraRelApplication.getString(R.string.k2_manager_repository),
                        alraRelApplication.getString(R.string.k3_instantiation_failed),
                        managerClass.getSimpleName());
            } else {
                // Cached only on success; later calls return this same instance without
                // reflection.
                strongHelperReferenceMap.put(managerClass, manager);
            }
        }
        // The unchecked cast does nothing at run time; a type mismatch would only show as a
        // ClassCastException in the calling getter.
        return (T) manager;
    }

    /**
     * Unlike getStrongManager, this method holds the new instance only weakly. Once every caller
     * drops it, the garbage collector may clear the reference, and the next call builds, wraps and
     * returns a different instance, so any state kept inside such a manager does not survive that.
     */
    private <T> T getWeakManager(Class managerClass) {
        WeakReference<T> managerReference = null;
        if (helperReferenceMap.containsKey(managerClass)) {
            managerReference = (WeakReference<T>)helperReferenceMap.get(managerClass);
        }
        Object manager = null;
        // Covers both a class never requested in this mode and one whose earlier instance has been
        // collected. In either case a new object takes the place of the stale entry.
        if (managerReference == null || managerReference.get() == null) {
            manager = tryInstantiationWithArgs(managerClass);
            if (manager == null) {
                // On failure a cleared reference may stay in the map, so hasManagerInstance keeps
                // reporting false and the next call tries again.
                alraRelApplication.getAlraRelClient().count(
                        alraRelApplication.getString(R.string.k2_manager_repository),
                        alraRelApplication.getString(R.string.k3_instantiation_failed),
                        managerClass.getSimpleName());
            } else {
                WeakReference<T> newManagerReference = new WeakReference<>((T) manager);
                // put replaces any cleared WeakReference already stored for the class.
                helperReferenceMap.put(managerClass, newManagerReference);
            }

        } else {
            // Returns the live referent. From here the caller's variable is what keeps it from
            // being collected.
            manager = managerReference.get();
        }
        return (T) manager;
    }

    /**
     * Each getter returns null when no public (AlraRelApplication) or no-argument constructor
     * succeeds for that class.
     */
    public AccountHelper getAccountHelper() { return getManager(AccountHelper.class); }

    public ActivityFeedHelper getActivityFeedHelper() { return getManager(ActivityFeedHelper.class); }

    public AddressBookManager getAddressBookManager() { return getManager(AddressBookManager.class); }

    public AdTrackingEncouragementHelper getAdTrackingEncouragementHelper() { return getManager(AdTrackingEncouragementHelper.class); }

    public WeChatHelper getWeChatHelper() { return getManager(WeChatHelper.class); }

    public AggregatedOfferCompleteActivityHelper getAggregatedOfferCompleteActivityHelper() { return getManager(AggregatedOfferCompleteActivityHelper.class); }

    public AirtimeGiftingHelper getAirtimeGiftingHelper() { return getManager(AirtimeGiftingHelper.class); }

    public AppUsageManager getAppUsageManager() { return getManager(AppUsageManager.class); }

    public BackPressedManager getBackPressedManager() { return getManager(BackPressedManager.class); }

    public BalanceButtonHelper getBalanceButtonHelper() { return getManager(BalanceButtonHelper.class); }

    public BalanceManager getBalanceManager() { return getManager(BalanceManager.class); }

    public CellularSeparatedDataUsageHelper getCellularSeparatedDataUsageHelper() { return getManager(CellularSeparatedDataUsageHelper.class); }

    public AlraRelContactsManager getAlraRelContactsManager() { return getManager(AlraRelContactsManager.class);
    }

    public CpeUninstallHelper getCpeUninstallHelper() { return getManager(CpeUninstallHelper.class); }

    public DataUsageWidgetHelper getDataUsageWidgetHelper() { return getManager(DataUsageWidgetHelper.class); }

    public DataUsageManager getDataUsageManager() { return getManager(DataUsageManager.class); }

    public YadupManager getYadupManager() { return getManager(YadupManager.class); }

    public YadupEventsManager getYadupEventsManager() { return getManager(YadupEventsManager.class); }

    public YadupOfferChecksManager getYadupOfferChecksManager() { return getManager(YadupOfferChecksManager.class); }

    public DeepLinkingHelper getDeepLinkingHelper() { return getManager(DeepLinkingHelper.class); }

    public DialogManager getDialogManager() { return getManager(DialogManager.class); }

    /**
     * Stores the given DialogManager, or an instance of a subclass, under DialogManager.class.
     * Later getDialogManager calls then return it in either mode instead of building one, and it
     * is not wrapped by proxyHelper.
     */
    public void setDialogManager(DialogManager dialogManager) { setManager(DialogManager.class, dialogManager); }

    public DrawerNavHelper getDrawerNavHelper() { return getManager(DrawerNavHelper.class); }

    public EmulatorsManager getEmulatorsManager() { return getManager(EmulatorsManager.class); }

    /**
     * While no ExperimentManager is held, recycling is off, so the first call creates it in the
     * strong map. From then on, lookups of classes not in the strong map use the weak map.
     */
    public ExperimentManager getExperimentManager() { return getManager(ExperimentManager.class);
    }

    /**
     * A non-null instance turns recycling on for every later lookup while the cached flag is
     * unset. Passing null clears the strong instance, so the next getExperimentManager builds a
     * new one through reflection.
     */
    public void setExperimentManager(ExperimentManager experimentManager) { setManager(ExperimentManager.class, experimentManager); }

    public ExtrasHelper getExtrasHelper() { return getManager(ExtrasHelper.class); }

    public FancyWelcomeHelper getFancyWelcomeHelper() { return getManager(FancyWelcomeHelper.class); }

    public GetOffersManager getGetOffersManager() { return getManager(GetOffersManager.class); }

    public GiftingReferralHelper getGiftingReferralHelper() { return getManager(GiftingReferralHelper.class); }

    public KnownDeviceHelper getKnownDeviceHelper() { return getManager(KnownDeviceHelper.class); }

    public LocaleManager getLocaleManager() { return getManager(LocaleManager.class); }

    public LocationHelper getLocationHelper() { return getManager(LocationHelper.class); }

    public LollipopStatusBarHelper getLollipopStatusBarHelper() { return getManager(LollipopStatusBarHelper.class); }

    public ManualReferralCodeHelper getManualReferralCodeHelper() { return getManager(ManualReferralCodeHelper.class); }

    public NetworkConnectionSampler getNetworkConnectionSampler() { return getManager(NetworkConnectionSampler.class); }

    public NetworkConnectivityManager getNetworkConnectivityManager() { return getManager(NetworkConnectivityManager.class); }

    public UserResearchHelper getUserResearchHelper() { return getManager(UserResearchHelper.class); }

    public NoInternetNotificationManager getNoInternetNotificationManager() { return getManager(NoInternetNotificationManager.class); }

    public NotificationHelper getNotificationHelper() { return getManager(NotificationHelper.class); }

    public NPSHelper getNpsHelper() { return getManager(NPSHelper.class); }

    public OptInConsentHelper getOptInConsentHelper() { return getManager(OptInConsentHelper.class); }

    public PostOfferCompletionCheckHelper getPostOfferCompletionCheckHelper() { return getManager(PostOfferCompletionCheckHelper.class); }

    public PreviewWidgetHelper getPreviewWidgetHelper() { return getManager(PreviewWidgetHelper.class); }

    public ProgrammaticHelper getProgrammaticHelper() { return getManager(ProgrammaticHelper.class); }

    public PromotedContentWidgetHelper getPromotedContentWidgetHelper() { return getManager(PromotedContentWidgetHelper.class); }

    public ReengagementNotificationHelper getReengagementNotificationHelper() { return getManager(ReengagementNotificationHelper.class); }

    public ReferButtonHelper getReferButtonHelper() { return getManager(ReferButtonHelper.class); }

    public ReferralHistoryHelper getReferralHistoryHelper() { return getManager(ReferralHistoryHelper.class); }

    public ReviewPromptHelper getReviewPromptHelper() { return getManager(ReviewPromptHelper.class); }

    public SessionKeepAliveHelper getSessionKeepAliveHelper() { return getManager(SessionKeepAliveHelper.class); }

    public SettingsHelper getSettingsHelper() { return getManager(SettingsHelper.class); }

    public ShareManager getShareManager() { return getManager(ShareManager.class); }

    public SocialShareHelper getSocialShareHelper() { return getManager(SocialShareHelper.class); }

    public OfferNotAvailableHelper getOfferNotAvailableHelper() { return getManager(OfferNotAvailableHelper.class); }

    public StartOfferHelper getStartOfferHelper() { return getManager(StartOfferHelper.class); }

    public StringFormatManager getStringFormatManager() { return getManager(StringFormatManager.class); }

    public SupportActionBarHelper getSupportActionBarHelper() { return getManager(SupportActionBarHelper.class); }

    public TabsManager getTabsManager() { return getManager(TabsManager.class); }

    public ToastHelper getToastHelper() { return getManager(ToastHelper.class); }

    public ToolbarManager getToolbarManager() { return getManager(ToolbarManager.class); }

    public TopAppsWidgetHelper getTopAppsWidgetHelper() { return getManager(TopAppsWidgetHelper.class); }

    public TopUpManager getTopUpManager() { return getManager(TopUpManager.class); }

    /**
     * TopUpManager and TopUpPageHelper are keyed by separate classes, so each has its own cache
     * entry and is built, held and recycled on its own.
     */
    public TopUpPageHelper getTopUpPageHelper() { return getManager(TopUpPageHelper.class); }

    public UpdateKrakenNudgeHelper getUpdateKrakenNudgeHelper() { return getManager(UpdateKrakenNudgeHelper.class); }

    public UsageAccessHelper getUsageAccessHelper() { return getManager(UsageAccessHelper.class); }

    public LogoutHelper getLogoutHelper() { return getManager(LogoutHelper.class); }

    public DeveloperToolsHelper getDeveloperToolsHelper() { return getManager(DeveloperToolsHelper.class); }

    public PushMessageHelper getPushMessageHelper() { return getManager(PushMessageHelper.class); }

    public ColorsManager getColorsManager() { return getManager(ColorsManager.class); }

    public StillInstalledHelper getStillInstalledHelper() { return getManager(StillInstalledHelper.class); }

    public MemberMessageHelper getMemberMessageHelper() { return getManager(MemberMessageHelper.class); }

    public PhoneInputManagerAllCountries getPhoneInputManagerAllCountries() { return getManager(PhoneInputManagerAllCountries.class); }

    public AppDetectionManager getAppDetectionManager() { return getManager(AppDetectionManager.class); }

    public CalendarInProgressHelper getCalendarInProgressHelper() { return getManager(CalendarInProgressHelper.class); }

    public InstallReferrerHelper getInstallReferrerHelper() { return getManager(InstallReferrerHelper.class); }

    public RewardsHelper getRewardsHelper() { return getManager(RewardsHelper.class); }

    public EWalletHelper getEWalletHelper() { return getManager(EWalletHelper.class); }

    public RemainingStorageHelper getRemainingStorageHelper() { return getManager(RemainingStorageHelper.class); }

    public SharedPreferenceClearedCounterHelper getSharedPreferenceClearedCounterHelper(){ return getManager(SharedPreferenceClearedCounterHelper.class); }

    public AppboyHelper getAppboyHelper(){ return getManager(AppboyHelper.class); }

    public HomeMenuHelper getHomeMenuHelper() { return getManager(HomeMenuHelper.class); }

    public AggregatedM2MAppRecommendationAnswerActivityHelper getAggregatedM2MAppRecommendationAnswerActivityHelper() { return getManager(AggregatedM2MAppRecommendationAnswerActivityHelper.class); }

    public AggregatedTopUpActivityHelper getAggregatedTopUpActivityHelper() { return getManager(AggregatedTopUpActivityHelper.class); }

    public AlraRelProfileHelper getAlraRelProfileHelper() { return getManager(AlraRelProfileHelper.class); }

    public AlraRelProfileSaveHelper getAlraRelProfileSaveHelper() { return getManager(AlraRelProfileSaveHelper.class); }

    public AppRecommendationInstallHelper getAppRecommendationInstallHelper() { return getManager(AppRecommendationInstallHelper.class); }

    public AppReminderHelper getAppReminderHelper() { return getManager(AppReminderHelper.class); }

    public BundleBalanceButtonHelper getBundleBalanceButtonHelper() { return getManager(BundleBalanceButtonHelper.class); }

    public ContactListHelper getContactListHelper() { return getManager(ContactListHelper.class); }

    public ContactsUIHelper getContactsUIHelper() { return getManager(ContactsUIHelper.class); }

    public CropProfileImageHelper getCropProfileImageHelper() { return getManager(CropProfileImageHelper.class); }

    public DailyBonusHelper getDailyBonusHelper() { return getManager(DailyBonusHelper.class); }

    public FacebookAttributionHelper getFacebookAttributionHelper() { return getManager(FacebookAttributionHelper.class); }

    public FacebookHelper getFacebookHelper() { return getManager(FacebookHelper.class); }

    public InProgressHelper getInProgressHelper() { return getManager(InProgressHelper.class); }

    public LayerConversationsListHelper getLayerConversationsListHelper() { return getManager(LayerConversationsListHelper.class); }

    public LayerEventsListenerHelper getLayerEventsListenerHelper() { return getManager(LayerEventsListenerHelper.class); }

    public LayerMessageActivityHelper getLayerMessageActivityHelper() { return getManager(LayerMessageActivityHelper.class); }

    public LayerMessengerManager getLayerMessengerManager() { return getManager(LayerMessengerManager.class); }

    public LocalyticsManager getLocalyticsManager() { return getManager(LocalyticsManager.class); }

    public MessagingCompensationHelper getMessagingCompensationHelper() { return getManager(MessagingCompensationHelper.class); }

    public MessengerContactsProvider getMessengerContactsProvider() { return getManager(MessengerContactsProvider.class); }

    public MobileAppTrackerHelper getMobileAppTrackerHelper() { return getManager(MobileAppTrackerHelper.class); }

    public NARShareHelper getNARShareHelper() { return getManager(NARShareHelper.class); }

    public NewAppsGridHelper getNewAppsGridHelper() { return getManager(NewAppsGridHelper.class); }

    public NewShareHelper getNewShareHelper() { return getManager(NewShareHelper.class); }

    public OfferBundleHelper getOfferBundleHelper() { return getManager(OfferBundleHelper.class); }

    public OfferDetailManager getOfferDetailManager() { return getManager(OfferDetailManager.class); }

    public OfferDownloadStatsHelper getOfferDownloadStatsHelper() { return getManager(OfferDownloadStatsHelper.class); }

    public OfferTutorialHelper getOfferTutorialHelper() { return getManager(OfferTutorialHelper.class); }

    public OpenAppHelper getOpenAppHelper() { return getManager(OpenAppHelper.class); }

    public ReferEarnHelper getReferEarnHelper() { return getManager(ReferEarnHelper.class); }

    public RegistrationConfirmHelper getRegistrationConfirmHelper() { return getManager(RegistrationConfirmHelper.class); }

    public RegistrationHelper getRegistrationHelper() { return getManager(RegistrationHelper.class); }

    /**
     * Once recycling is on, a ThreadPoolManager first requested at that point is held only weakly,
     * so a caller that needs the same instance across calls must keep its own reference.
     */
    public ThreadPoolManager getThreadPoolManager() { return getManager(ThreadPoolManager.class); }

    public TodaysAppsHelper getTodaysAppsHelper() { return getManager(TodaysAppsHelper.class); }

    public TopAppsHelper getTopAppsHelper() { return getManager(TopAppsHelper.class); }

    public TutorialHelper getTutorialHelper() { return getManager(TutorialHelper.class); }

    public UpdateChinaKrakenHelper getUpdateChinaKrakenHelper() { return getManager(UpdateChinaKrakenHelper.class); }

    public WebManager getWebManager() { return getManager(WebManager.class); }

    public WebViewHelper getWebViewHelper() { return getManager(WebViewHelper.class); }

    public WidgetPromoHelper getWidgetPromoHelper() { return getManager(WidgetPromoHelper.class); }
}
