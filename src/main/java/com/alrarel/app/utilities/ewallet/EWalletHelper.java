/*
 * Connects the wallet SDK's login state to a backend session. performLogin does one of two things.
 * If the SDK has no logged-in user, it starts the SDK registration flow. Otherwise it builds a
 * StartEWallet request from the SDK's phone number, user id and session token, together with
 * stored referral and traffic values and device and telephony data. On success the callback stores
 * the auth token and member state, fires tracking events, refreshes helpers and opens either a
 * pending deep link or HomeActivity; on error it restarts the SDK registration flow. The
 * is_ewallet_user preference written there is what isEWalletUser and logOutIfEWalletMigrationFlag
 * read later.
 */
package com.alrarel.app.utilities.ewallet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.appboy.Appboy;
import com.ralvonix.ewallet.sdk.WalletSDK;
import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.activities.HomeActivity;
import com.alrarel.app.constants.FeatureFlags;
import com.alrarel.app.utilities.FabricService;
import com.alrarel.app.utilities.HasSetOperatorHelper;
import com.alrarel.app.utilities.attribution.AttributionServiceHandler;
import com.alrarel.app.utilities.performance.PerformanceProfiler;
import com.alrarel.client.Client;
import com.alrarel.client.AlraRelRequest;
import com.alrarel.client.AlraRelResponse;
import com.alrarel.client.api.ewallet.StartEWallet;
import com.alrarel.client.api.ewallet.StartEWalletResponse;
import com.alrarel.client.api.exceptions.AlraRelError;
import com.alrarel.client.model.DeviceInfo;
import com.alrarel.client.model.Member;
import com.alrarel.client.model.ReferralData;
import com.alrarel.client.model.Session;
import com.alrarel.client.model.referral.ReferralEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * Bridges eWallet SDK login to the alraRel backend. Once the SDK reports a login, it starts a
 * backend session and stores the member state it gets back.
 */
public class EWalletHelper {

    private AlraRelApplication alraRelApplication;
    /**
     * Holds the traffic and referral values read before the request, and the keys written or
     * cleared in its success callback.
     */
    private SharedPreferences sharedPreferences;
    private Client client;

    public EWalletHelper(AlraRelApplication alraRelApplication) {
        this.alraRelApplication = alraRelApplication;
        this.sharedPreferences = alraRelApplication.getSharedPreferences();
        this.client = alraRelApplication.getAlraRelClient();
    }

    // Set if Demo data should be displayed in eWallet or not
    public void setShowDemoDataPage(Context context) {
        // The flag is read from the experiment manager on every call, so the SDK setting follows
        // the current flag value each time performLogin runs.
        Boolean demoDataFlag = alraRelApplication.getExperimentManager().isFeatureFlagEnabled(FeatureFlags.COLLECT_EWALLET_DEMO_DATA);
        WalletSDK.setShowDemoDataPage(context, demoDataFlag);
    }

    /**
     * When the SDK has no logged-in user, post is called directly with a null request and a null
     * response, so implementations must accept nulls. Otherwise post is attached to the backend
     * request as its post-processor.
     */
    public void performLogin(final Activity activity, AlraRelResponse.ResponsePostProcess post) {
        setShowDemoDataPage(activity.getApplicationContext());
        boolean eWalletLoggedIn = WalletSDK.isLoggedIn(activity);
        if (!eWalletLoggedIn) {
            WalletSDK.startRegistrationFlow(activity);
            // we didn't make the request, so need to make the callback to stop the UI from loading
            if (post != null)
                post.postProcess(null, null);
            return;
        }

        // perform start call to our backend
        final String loginCredential = WalletSDK.getLastLoginPhoneNumber(activity);
        final String eWalletuserId = WalletSDK.getUserId(activity);
        final String sessionToken = WalletSDK.getSessionToken(activity);
        String trafficCode = "";
        // The traffic source is sent only while the save flag is set. The flag is removed right
        // away, before the request has any outcome, so every later login sends an empty code even
        // if this request fails.
        if (sharedPreferences.getBoolean("com.alrarel.app.save_traffic_code_on_member_doc", false)) {
            trafficCode = sharedPreferences.getString("com.alrarel.app.traffic_source", "");
            sharedPreferences.edit().remove("com.alrarel.app.save_traffic_code_on_member_doc").apply();
        }

        String defaultLanguage = alraRelApplication.getLocaleManager().getDefaultLanguage();

        Map<String, Object> phoneData = getDevicePhoneData();

        DeviceInfo deviceInfo = client.getDeviceInfo();
        String alrarelSession = client.getSessionId();

        final String referrer_code = sharedPreferences.getString("com.alrarel.app.referrer_code", "");
        final String referred_offer_id = sharedPreferences.getString("com.alrarel.app.referred_offer_id", "");
        // A copy that the anonymous callback can capture, since trafficCode is reassigned above
        // and so is not effectively final.
        final String finalTrafficCode = trafficCode;

        AlraRelRequest startEWalletRequest = new AlraRelRequest<>(
            new StartEWallet(
                    loginCredential,
                    defaultLanguage,
                    eWalletuserId, sessionToken,
                    alrarelSession,
                    deviceInfo,
                    trafficCode,
                    phoneData,
                    referrer_code,
                    referred_offer_id),
            new AlraRelResponse.ResponseCallback() {
                @Override
                public void onResponse(AlraRelResponse response) {
                    // The cast relies on a StartEWallet request always producing a
                    // StartEWalletResponse.
                    StartEWalletResponse startEWalletResponse = (StartEWalletResponse) response.getApiResponse();

                    Session session = startEWalletResponse.getSession();
                    Member member = startEWalletResponse.getMember();
                    boolean isNewMember = startEWalletResponse.isNewMember();
                    client.count(R.string.k2_ewallet_sign_in, eWalletuserId, member.getId());
                    // fabric events
                    if(isNewMember) {
                        // New members get sign-up, Appboy registration and attribution events,
                        // while returning members get only a login event.
                        FabricService.signUpEvent(FabricService.EventString.EWalletAuth, referrer_code, finalTrafficCode, referred_offer_id, true);
                        // appboy tracking
                        Appboy.getInstance(alraRelApplication).logCustomEvent("registration_confirm");
                        // attribution tracking
                        AttributionServiceHandler.trackRegistration(activity);
                    } else { // returning member
                        FabricService.logInEvent(FabricService.EventString.EWalletAuth, true);
                    }
                    FabricService.eWalletAuthentication(alraRelApplication);

                    String authToken = session.getToken();
                    ReferralData referralData = startEWalletResponse.getReferralData();

                    // The token is set on the client before member data is loaded and the helpers
                    // below run, so any client call made after this point carries the new session.
                    client.setAuthToken(authToken);
                    alraRelApplication.loadMemberData(member, startEWalletResponse, loginCredential);

                    // This check must stay before the preference batch below, which removes the
                    // same key; read after that batch it would always be false.
                    if (sharedPreferences.getBoolean("com.alrarel.app.registration_complete_referrer_track", false)) {
                        alraRelApplication.getShareManager().recordReferralEvent(ReferralEvent.REFERREE_LOGIN_COMPLETE);
                    }

                    // In one apply, the batch stores the token, the eWallet-user flag and the
                    // login number. It also clears confirmation, referral-tracking and last-update
                    // keys.
                    sharedPreferences
                            .edit()
                            .putString("com.alrarel.app.auth_token", authToken)
                            .putBoolean("com.alrarel.app.is_ewallet_user", member.isEWalletUser())
                            .remove("com.alrarel.app.confirmation_code_requested")
                            .remove("com.alrarel.app.confirmation_country")
                            .remove("com.alrarel.app.confirmation_phone_number")
                            .remove("com.alrarel.app.confirmation_language")
                            .remove("com.alrarel.app.confirmation_token")
                            .remove("com.alrarel.app.registration_complete_referrer_track")
                            .remove("com.alrarel.app.login_complete_referrer_track")
                            .remove("com.alrarel.app.last_offer_update")
                            .remove("com.alrarel.app.last_balance_update")
                            .remove("com.alrarel.app.last_auto_update_ms")
                            .remove("com.alrarel.app.yadup.last_report_sent")
                            .putString("com.alrarel.appmember_login_number", loginCredential)
                            .apply();

                    alraRelApplication.getShareManager().storeReferralData(referralData);
                    alraRelApplication.getAirtimeGiftingHelper().storeAirtimeGiftData(startEWalletResponse.getAirtimeGiftData());

                    new HasSetOperatorHelper(alraRelApplication).queryOperatorData();
                    alraRelApplication.getLocaleManager().trackCountryDifferences(member.getCountry());
                    alraRelApplication.getTopAppsWidgetHelper().refreshTopAppsCache(true);
                    alraRelApplication.getDataUsageWidgetHelper().updateWidget();

                    // A pending deep link replaces the HomeActivity launch. In that branch the
                    // Appboy set-up and the pre-session counter flush below are not run.
                    if (alraRelApplication.getDeepLinkingHelper().hasPendingDeepLink()) {
                        client.count(alraRelApplication.getString(R.string.k2_offer_deep_link_login), alraRelApplication.getDeepLinkingHelper().getPendingDeepLinkId());
                        alraRelApplication.getDeepLinkingHelper().launchDeepLink();
                    }
                    else {
                        Intent intent = new Intent(alraRelApplication, HomeActivity.class);
                        intent.putExtra(alraRelApplication.getString(R.string.offer_load_initial), true);
                        // NEW_TASK together with CLEAR_TASK starts HomeActivity as the root of a
                        // fresh task, removing the welcome screens from the back stack.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("loginCredential", loginCredential);
                        activity.startActivity(intent);

                        alraRelApplication.getAppboyHelper().setUp();
                        // Flush counters recorded before the session started
                        PerformanceProfiler.flushPreSessionCounters();
                    }

                }
        }, new AlraRelResponse.ErrorResponseCallback() {
            @Override
            public void onErrorResponse(AlraRelError error) {
                // A failed start call sends the user back into the SDK registration flow instead
                // of showing an error.
                WalletSDK.startRegistrationFlow(activity);
            }
        });
        if (post != null)
            startEWalletRequest.setPostProcessors(post);
        alraRelApplication.logAndHandleAPIRequest(startEWalletRequest);
    }
    /**
     * Reads the flag written after a successful start call; it is false when no login has stored
     * it.
     */
    public boolean isEWalletUser() {
        return alraRelApplication.getSharedPreferences().getBoolean("com.alrarel.app.is_ewallet_user", false);
    }

    /**
     * Each put runs in order inside one try, so a SecurityException keeps the entries added before
     * it. For example, if getSimSerialNumber throws, the map holds only the four operator entries;
     * if the first call throws, the map is empty. Either way the request is still sent with
     * whatever the map holds.
     */
    private Map<String, Object> getDevicePhoneData() {
        TelephonyManager tMgr = (TelephonyManager) alraRelApplication.getSystemService(Context.TELEPHONY_SERVICE);
        Map<String, Object> phoneData = new HashMap<>();
        try {
            phoneData.put("network_operator", tMgr.getNetworkOperator());
            phoneData.put("network_operator_name", tMgr.getNetworkOperatorName());
            phoneData.put("sim_operator", tMgr.getSimOperator());
            phoneData.put("sim_operator_name", tMgr.getSimOperatorName());
            phoneData.put("sim_serial_number", tMgr.getSimSerialNumber());
            phoneData.put("subscriber_id", tMgr.getSubscriberId());
            phoneData.put("phone_type", tMgr.getPhoneType());
            phoneData.put("network_type", tMgr.getNetworkType());
            phoneData.put("sim_state", tMgr.getSimState());
            phoneData.put("phone_number", tMgr.getLine1Number());
            // phone_count is added only on API 23 and above, so the key is absent on older
            // devices.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // introduced in API 23
                phoneData.put("phone_count", tMgr.getPhoneCount());
            }
        } catch (SecurityException e) {
            // ewallet requires the read phone state permission (this case will handle users that don't grant permission)
        }

        return phoneData;
    }

    /**
     * Logs out only when the migration flag is on and the stored eWallet flag is false. Because
     * that flag defaults to false, a member with no stored value is also logged out. The SDK
     * session is destroyed before the app logout runs.
     */
    public void logOutIfEWalletMigrationFlag() {
        if (alraRelApplication.getExperimentManager().isFeatureFlagEnabled(FeatureFlags.MIGRATE_KRAKEN_MEMBERS_TO_EWALLET) && !isEWalletUser()) {
            WalletSDK.destroyEWalletSession(alraRelApplication);
            alraRelApplication.getLogoutHelper().doLogout();
        }
    }
}
