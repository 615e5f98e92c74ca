/*
 * Records app analytics with Localytics by keeping one pending event object per screen or flow,
 * filling it through setters, and tagging it when its stop or register method runs. The
 * constructor turns off SDK logging and hooks activity lifecycle callbacks; setUp must follow
 * before offer detail events, because it supplies the offer manager, and it also registers push
 * and syncs the install id with the server. Tab changes arrive through the tab listener, which
 * closes the current screen event and opens the next. The static current tag is shared, so
 * referral views record the tab they started from.
 */
package com.alrarel.app.utilities.localytics;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.google.common.base.Strings;
import com.localytics.android.Localytics;
import com.localytics.android.LocalyticsActivityLifecycleCallbacks;
import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.activities.BaseAlraRelActionBarActivity;
import com.alrarel.app.constants.SharedPreferenceKeys;
import com.alrarel.app.utilities.OfferDetailManager;
import com.alrarel.app.utilities.localytics.events.AirtimeGiftingRequestEvent;
import com.alrarel.app.utilities.localytics.events.ConfirmationEvent;
import com.alrarel.app.utilities.localytics.events.LayerMessageEvent;
import com.alrarel.app.utilities.localytics.events.OfferDetailEvent;
import com.alrarel.app.utilities.localytics.events.OfferStartEvent;
import com.alrarel.app.utilities.localytics.events.ReferralStartEvent;
import com.alrarel.app.utilities.localytics.events.ReferralViewEvent;
import com.alrarel.app.utilities.localytics.events.RegistrationRequestEvent;
import com.alrarel.app.utilities.localytics.events.RegistrationViewEvent;
import com.alrarel.app.utilities.localytics.events.ScreenEvent;
import com.alrarel.app.utilities.localytics.events.SplashEvent;
import com.alrarel.app.utilities.localytics.events.TopUpRequestEvent;
import com.alrarel.app.utilities.tabs.TabsData;
import com.alrarel.app.utilities.tabs.TabsManager;
import com.alrarel.client.Client;
import com.alrarel.client.AlraRelRequest;
import com.alrarel.client.AlraRelResponse;
import com.alrarel.client.api.exceptions.AlraRelError;
import com.alrarel.client.api.member.SetLocalyticsInstallId;
import com.alrarel.client.api.member.SetLocalyticsInstallIdResponse;
import com.alrarel.client.model.Offer;

public class LocalyticsManager implements TabsManager.TabChangeListener {
    public static final String TAG = "LocalyticsManager";
    private AlraRelApplication alraRelApplication;
    private Client alraRelClient;
    private TabsManager tabsManager;

    /**
     * Static, so every manager instance reads and writes the same tab tag; it keeps the last
     * non-null tab's value even after screenEvent is cleared.
     */
    private static String currentEventTag;

    private ScreenEvent screenEvent;

    private OfferDetailEvent offerDetailEvent;
    private OfferDetailManager offerDetailManager;

    private TopUpRequestEvent topUpRequestEvent;
    public static final String TOP_UP_REQUEST_TAG = "Top Up Request";

    private SplashEvent splashEvent;
    public static final String SPLASH_TAG = "splash";

    private RegistrationViewEvent registrationViewEvent;
    public static final String REGISTRATION_VIEW_TAG = "register";
    public static final String REGISTRATION_REQUEST_TAG = "Registration Request";

    private ConfirmationEvent confirmationEvent;
    public static final String CONFIRMATION_TAG = "confirmation";

    private ReferralViewEvent referralViewEvent;
    public static final String REFERRAL_VIEW_TAG = "referral_view";

    private AirtimeGiftingRequestEvent airtimeGiftingRequestEvent;
    public static final String AIRTIME_GIFTING_REQUEST_TAG = "Airtime Gift Request";

    private ReferralStartEvent referralStartEvent;
    public static final String REFERRAL_START_TAG = "referral_start";
    public static final String REFEREE_ARRIVAL_TAG = "Referee Arrival";

    private LayerMessageEvent layerMessageEvent;
    public static final String MESSAGE_SENT_TAG = "Message Sent";
    public static final String MESSAGE_RECEIVED_TAG = "Message Received";

    public static final String OFFER_START_TAG = "offer_start";
    public static final String OFFER_DETAIL_TAG = "offer_detail";
    public static final String OFFER_TUTORIAL_START_TAG = "offer_tutorial_start";
    public static final String OFFER_TUTORIAL_COMPLETE_TAG = "offer_tutorial_complete";
    public static final String OFFER_TUTORIAL_SKIP_TAG = "offer_tutorial_skip";

    private BaseAlraRelActionBarActivity activity;

    public LocalyticsManager(AlraRelApplication alraRelApplication) {
        this.alraRelApplication = alraRelApplication;
        this.alraRelClient = alraRelApplication.getAlraRelClient();
        this.tabsManager = alraRelApplication.getTabsManager();

        Localytics.setLoggingEnabled(false);
        alraRelApplication.registerActivityLifecycleCallbacks(
                new LocalyticsActivityLifecycleCallbacks(alraRelApplication)
        );
    }

    /**
     * Keeps the activity, fetches the offer detail manager that startOfferDetailEvent reads,
     * registers for push with the project number resource, then pushes a changed install id to the
     * server.
     */
    public void setUp(BaseAlraRelActionBarActivity activity) {
        this.activity = activity;
        this.offerDetailManager = alraRelApplication.getOfferDetailManager();
        Localytics.registerPush(alraRelApplication.getString(R.string.gcm_project_number));
        updateLocalyticsInstallId();
    }

    /**
     * Null or empty ids are ignored, so an earlier customer id set in the SDK is left in place.
     */
    public void saveMemberId(String memberId) {
        if (!Strings.isNullOrEmpty(memberId)) {
            Localytics.setCustomerId(memberId);
        }
    }

    /**
     * Builds the tag from the current page's data, e.g. data whose toString is "Offers" gives
     * "offers_tab"; an existing ScreenEvent is reused rather than replaced, while a page with no
     * data clears it so stopTabEvent tags nothing.
     */
    public void startTabEvent() {
        TabsData data = TabsData.getViewPagerData(
                tabsManager.getCurrentPage()
        );
        if (data != null) {
            currentEventTag = data.toString().toLowerCase() + "_tab";
            if (screenEvent == null) {
                screenEvent = new ScreenEvent();
            }
        } else {
            screenEvent = null;
        }
    }

    /**
     * Tags under currentEventTag, so it must run before startTabEvent overwrites that tag with the
     * next page's name.
     */
    public void stopTabEvent() {
        if (screenEvent != null) {
            screenEvent.stopEvent();
            Localytics.tagEvent(currentEventTag, screenEvent.unpackEvent());
        }
    }

    public ScreenEvent getScreenEvent() {
        return screenEvent;
    }

    /**
     * Order matters: stopping first tags the outgoing tab under its own name before the incoming
     * tab's tag replaces it.
     */
    @Override
    public void onTabChange(int position) {
        stopTabEvent();
        startTabEvent();
    }

    public String getCurrentEventTag() {
        return currentEventTag;
    }

    /**
     * Uses offerDetailManager, which only setUp assigns, so calling this before setUp dereferences
     * null. With no current offer the event is cleared and the matching stop call does nothing.
     */
    public void startOfferDetailEvent() {
        Offer offer = offerDetailManager.getOffer();
        if(offer != null) {
            offerDetailEvent = new OfferDetailEvent(offer);
        } else {
            offerDetailEvent = null;
        }
    }

    public void stopOfferDetailEvent() {
        if (offerDetailEvent != null) {
            offerDetailEvent.stopEvent();
            Localytics.tagEvent(OFFER_DETAIL_TAG, offerDetailEvent.unpackEvent());
        }
    }

    public void startSplashEvent() {
        splashEvent = new SplashEvent();
    }

    /**
     * Like the other stop methods, this does nothing without a prior start and keeps the event
     * object after tagging it.
     */
    public void stopSplashEvent() {
        if (splashEvent != null) {
            splashEvent.stopEvent();
            Localytics.tagEvent(SPLASH_TAG, splashEvent.unpackEvent());
        }
    }

    /**
     * No null check: startSplashEvent must have run first.
     */
    public void setSplashSelection(String selection) {
        splashEvent.setSelection(selection);
    }

    public void startRegistrationViewEvent(String selectedLanguage, String selectedCountry) {
        registrationViewEvent = new RegistrationViewEvent(selectedLanguage, selectedCountry);
    }

    public void stopRegistrationViewEvent() {
        if (registrationViewEvent != null) {
            registrationViewEvent.stopEvent();
            Localytics.tagEvent(REGISTRATION_VIEW_TAG, registrationViewEvent.unpackEvent());
        }
    }

    /**
     * These setters write straight into the registration event, so startRegistrationViewEvent must
     * come first.
     */
    public void setRegisterLanguage(String language) {
        registrationViewEvent.setLanguage(language);
    }

    public void setRegisterShowPasswodSelected(boolean showPasswodSelected) {
        registrationViewEvent.setShowPasswodSelected(showPasswodSelected);
    }

    public void setRegisterPasswordError(boolean passwordError) {
        registrationViewEvent.setPasswordError(passwordError);
    }

    public void setRegisterPhoneNumberError(boolean phoneNumberError) {
        registrationViewEvent.setPhoneNumberError(phoneNumberError);
    }

    public void startConfirmationEvent() {
        confirmationEvent = new ConfirmationEvent();
    }

    public void stopConfirmationEvent() {
        if (confirmationEvent != null) {
            confirmationEvent.stopEvent();
            Localytics.tagEvent(CONFIRMATION_TAG, confirmationEvent.unpackEvent());
        }
    }

    /**
     * A missing confirmation event is not set but reported as a counter through the client, built
     * from three string resources.
     */
    public void setConfirmationAuto(boolean auto) {
        if (confirmationEvent == null) {
            alraRelClient.count(
                    alraRelApplication.getString(R.string.k2_localytics),
                    alraRelApplication.getString(R.string.k3_error),
                    alraRelApplication.getString(R.string.k4_null_tracker)
            );
        } else {
            confirmationEvent.setAuto(auto);
        }
    }

    /**
     * Unlike setConfirmationAuto, a missing event is silently ignored here.
     */
    public void setConfirmationSuccess(boolean success) {
        if (confirmationEvent != null) {
            confirmationEvent.setSuccess(success);
        }
    }

    /**
     * The event records currentEventTag at creation, i.e. the tab the user was on when the
     * referral view opened.
     */
    public void startReferralViewEvent( Float referralAmount) {
        referralViewEvent = new ReferralViewEvent(currentEventTag, referralAmount );
    }

    public void stopReferralViewEvent() {
        if (referralViewEvent != null) {
            referralViewEvent.stopEvent();
            Localytics.tagEvent(REFERRAL_VIEW_TAG, referralViewEvent.unpackEvent());
        }
    }

    /**
     * Built and tagged at once; there is no stop step for referral starts.
     */
    public void registerReferralStartEvent(String trafficCode, Float referralAmount) {
        referralStartEvent = new ReferralStartEvent(trafficCode, referralAmount);
        Localytics.tagEvent(REFERRAL_START_TAG, referralStartEvent.unpackEvent());
    }

    public void registerRefereeArrivalEvent() {
        Localytics.tagEvent(REFEREE_ARRIVAL_TAG);
    }

    public void registerRegistrationRequestEvent(String country, String language, Boolean success) {
        Localytics.tagEvent(REGISTRATION_REQUEST_TAG, new RegistrationRequestEvent(country, language, success).unpackEvent());
    }

    public void registerOfferStartEvent(Offer offer) {
        if (offer != null) {
            Localytics.tagEvent(OFFER_START_TAG, new OfferStartEvent(offer).unpackEvent());
        }
    }

    /**
     * First half of a two-step event: balance and lowest denomination are captured here, and
     * registerTopUpRequestEvent completes and tags it later.
     */
    public void createTopUpRequestEvent(Float accountBalance, Float lowestDenomination) {
        topUpRequestEvent = new TopUpRequestEvent(
                accountBalance, lowestDenomination
        );
    }

    public void registerMessageReceivedEvent(String messageId,Uri conversationId) {
        layerMessageEvent = new LayerMessageEvent(messageId,conversationId);
        Localytics.tagEvent(MESSAGE_RECEIVED_TAG, layerMessageEvent.unpackEvent());
    }
    public void registerMessageSentEvent(String messageId,Uri conversationId,int numParticipants) {
        layerMessageEvent = new LayerMessageEvent(messageId,conversationId,numParticipants);
        Localytics.tagEvent(MESSAGE_SENT_TAG, layerMessageEvent.unpackEvent());
    }

    /**
     * Ignored unless createTopUpRequestEvent ran earlier. The event is kept afterwards, so another
     * call overwrites brand, amount and success on the same object and tags it again.
     */
    public void registerTopUpRequestEvent(String mobileBrandId, String amount, Boolean success) {
        if (topUpRequestEvent != null) {
            topUpRequestEvent.setMobileBrandId(mobileBrandId);
            topUpRequestEvent.setAmount(amount);
            topUpRequestEvent.setSuccess(success);
            Localytics.tagEvent(TOP_UP_REQUEST_TAG, topUpRequestEvent.unpackEvent());
        }
    }

    /**
     * Same two-step pattern as top-up, with registerAirtimeGiftingRequestEvent finishing the
     * event.
     */
    public void createAirtimeGiftingRequestEvent(Float accountBalance, Double lowestDenomination) {
        airtimeGiftingRequestEvent = new AirtimeGiftingRequestEvent(
                accountBalance, lowestDenomination
        );
    }

    /**
     * Ignored unless createAirtimeGiftingRequestEvent ran first; the gift amount and success
     * replace any earlier values on the kept event.
     */
    public void registerAirtimeGiftingRequestEvent(String giftAmount, Boolean success) {
        if (airtimeGiftingRequestEvent != null) {
            airtimeGiftingRequestEvent.setGiftAmount(giftAmount);
            airtimeGiftingRequestEvent.setSuccess(success);
            Localytics.tagEvent(AIRTIME_GIFTING_REQUEST_TAG, airtimeGiftingRequestEvent.unpackEvent());
        }
    }

    /**
     * longValue drops the fraction toward zero, so 12.75 is stored as 12 and -1.5 as -1; a null
     * balance leaves the attribute unchanged.
     */
    public void setAccountBalanceProfileAttribute(Float accountBalance) {
        if (accountBalance != null) {
            Localytics.setProfileAttribute(
                    alraRelApplication.getString(R.string.localytics_account_balance),
                    accountBalance.longValue(), Localytics.ProfileScope.APPLICATION
            );
        }
    }

    /**
     * Compares the SDK's install id with the last one the server confirmed, which is cached in
     * preferences with "" as the default.
     */
    private void updateLocalyticsInstallId() {
        String newId = "", cachedId = alraRelApplication.getSharedPreferences().getString(SharedPreferenceKeys.LOCALYTICS_INSTALL_ID,"");
        // A RuntimeException from the SDK leaves newId as "", which the check below treats as
        // nothing to send.
        try {
            newId = Localytics.getInstallId();
        } catch (RuntimeException e) {
        }
        // A request goes out only for a non-empty id that differs from the cache, so repeated
        // setUp calls send nothing once the server has stored it.
        if(!TextUtils.isEmpty(newId) && !cachedId.equals(newId)) {
            AlraRelRequest setLocalyticsInstallIdRequest =  new AlraRelRequest<>(new SetLocalyticsInstallId(newId),
                    new AlraRelResponse.ResponseCallback() {

                        @Override
                        public void onResponse(AlraRelResponse alraRelResponse) {
                            // The cache takes the id returned in the response, not newId, so the
                            // next comparison uses what the server holds.
                            SetLocalyticsInstallIdResponse response = (SetLocalyticsInstallIdResponse)alraRelResponse.getApiResponse();
                            String id = response.getLocalyticsInstallId();
                            alraRelApplication.getSharedPreferences().edit().putString(SharedPreferenceKeys.LOCALYTICS_INSTALL_ID, id).apply();
                            Log.d(TAG, "Localytics install id successfully set");
                        }
                    },
                    new AlraRelResponse.ErrorResponseCallback() {

                        @Override
                        public void onErrorResponse(AlraRelError error) {
                            // The cache stays unchanged on failure, so the next setUp call sends
                            // the id again.
                            Log.d(TAG, "Localytics install id set failed");
                        }
                    });
            alraRelApplication.logAndHandleAPIRequest(setLocalyticsInstallIdRequest);
        }
    }

    /**
     * The tutorial tags carry no attributes and need no start call.
     */
    public void tagTutorialStart() {Localytics.tagEvent(OFFER_TUTORIAL_START_TAG);}

    public void tagTutorialComplete() {
        Localytics.tagEvent(OFFER_TUTORIAL_COMPLETE_TAG);
    }

    public void tagTutorialSkip() {
        Localytics.tagEvent(OFFER_TUTORIAL_SKIP_TAG);
    }
}
