/*
 * Turns install-referrer strings and ShareIt data into ReferralAttributes, compares them with the
 * copy saved in the application's SharedPreferences, reports counters and Fabric events about
 * them, and sets preference flags that later calls read. Raw input goes through parseIntent or
 * parseShareItData into parseQueryString. The result is then handed to processReferralAttributes,
 * which bumps the arrival count, emits the diagnostic counters, saves the attributes and decides
 * whether to block them. Attributes that are not blocked have their values written as preference
 * flags, become the active deep link and are recorded as a referral event. trackAppOpen consumes
 * the app-open and tid-change flags once each and then removes them, so it only reports a referral
 * after one of the set*Prefs methods has stored it.
 */
package com.alrarel.app.utilities.attribution;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.constants.TrafficCodes;
import com.alrarel.app.model.ReferralAttributes;
import com.alrarel.app.utilities.FabricService;
import com.alrarel.app.utilities.MemberCode;
import com.alrarel.app.utilities.Strings;
import com.alrarel.client.Client;
import com.alrarel.client.AlraRelRequest;
import com.alrarel.client.api.member.TrackNewActivationReferralArrived;
import com.alrarel.client.model.referral.ReferralEvent;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.joda.time.DateTime;

/**
 * Every instance method reads and writes through the application object given to the constructor,
 * so all instances share the same preference keys.
 */
public class InstallReferrerHelper {
    public static final String TAG = "InstallReferrerHelper";
    /**
     * Because this is true, blockMultiples depends only on whether the attribution count is above
     * one.
     */
    public static final boolean BLOCK_MULTIPLE_INSTALL_REFERRALS = true;
    /**
     * Name of the Intent string extra that parseIntent reads the referrer query from.
     */
    public static final String INSTALL_REFERRER_EXTRA_KEY = "referrer";
    /**
     * Supplies shared preferences, the API client, the Android ID, login state, the deep-link
     * helper and the share manager; the constructor does not check it for null.
     */
    private AlraRelApplication alraRelApplication = null;

    public InstallReferrerHelper(AlraRelApplication alraRelApplication) {
        this.alraRelApplication = alraRelApplication;
    }

    /**
     * Returns null when the intent, its referrer extra or the decoded text is missing, or when
     * parsing fails. The whole extra is URL-decoded once here, before parseQueryString lets Uri
     * split it into parameters, and the received time is stamped in epoch milliseconds.
     */
    public static ReferralAttributes parseIntent(Intent intent) {
        ReferralAttributes referralAttributes = null;
        if (intent != null) {
            String referrer = intent.getStringExtra(INSTALL_REFERRER_EXTRA_KEY);
            if (referrer != null) {
                try {
                    referrer = URLDecoder.decode(referrer, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    return referralAttributes;
                }
                if (!Strings.isBlank(referrer)) {
                    referralAttributes = parseQueryString(referrer);
                    if (referralAttributes != null) {
                        referralAttributes.setReceived(DateTime.now().getMillis());
                    }
                }
            }
        }
        return referralAttributes;
    }

    /**
     * Builds attributes from ShareIt data and copies the parsed mcode into the ShareIt primary-ID
     * property. The decoded referrer gets the same pair appended, so input "a=1" is stored as
     * "a=1&" followed by the ShareIt key name, "=" and the mcode.
     */
    public static ReferralAttributes parseShareItData(String shareItData) {
        ReferralAttributes referralAttributes = null;
        if (Strings.isBlank(shareItData)) {
            return referralAttributes;
        }

        referralAttributes = parseQueryString(shareItData);
        if (referralAttributes == null) {
            return null;
        }

        referralAttributes.setPropertyValue(
                ReferralAttributes.AttributionSource.SHAREIT.getPrimaryIdKey(),
                referralAttributes.getMcode());
        referralAttributes.setReceived(DateTime.now().getMillis());
        referralAttributes.setDecodedReferrer(shareItData + "&" +
                ReferralAttributes.AttributionSource.SHAREIT.getPrimaryIdKey().getKey() + "=" +
                referralAttributes.getMcode());

        return referralAttributes;
    }

    /**
     * Returns null for blank input or when parsing throws. On success, every ReferrerPropertyKey
     * is assigned, and keys missing from the query get whatever getQueryParameter returns for
     * them.
     */
    public static ReferralAttributes parseQueryString(String referrer) {
        ReferralAttributes referralAttributes = null;
        if (Strings.isBlank(referrer)) {
            return referralAttributes;
        }

        referralAttributes = new ReferralAttributes();

        // Uri only treats the text as a query when it starts with "?", so "a=1&b=2" becomes
        // "?a=1&b=2"; text that already has the mark is kept as it is.
        String queryString = referrer;
        if (!referrer.startsWith("?")) {
            queryString = "?" + referrer;
        }

        try {
            Uri uri = Uri.parse(queryString);
            for (ReferralAttributes.ReferrerPropertyKey key : ReferralAttributes.ReferrerPropertyKey.values()) {
                referralAttributes.setPropertyValue(key, uri.getQueryParameter(key.getKey()));
            }
        } catch (Exception e) {
            Map<FabricService.EventProperty, String> attributes = new HashMap<>();
            attributes.put(FabricService.EventProperty.Referrer, referrer);
            FabricService.customEvent(FabricService.EventType.BadReferrer, attributes);
            return null;
        }
        // The stored decoded referrer is the input without the added "?".
        referralAttributes.setDecodedReferrer(referrer);

        return referralAttributes;
    }

    /**
     * With a count of 1 this returns false; with a count of 2 or more it returns true.
     */
    public static boolean blockMultiples(ReferralAttributes referralAttributes) {
        if (BLOCK_MULTIPLE_INSTALL_REFERRALS && (referralAttributes.getCount() > 1)) {
            return true;
        }
        return false;
    }

    /**
     * Defaults to true, so it reports a fresh install until recordFreshInstall has written false.
     */
    public boolean isFreshInstall() {
        return alraRelApplication.getSharedPreferences().getBoolean(
                "com.alrarel.app.fresh_install", true);
    }

    /**
     * Writes false directly instead of going through updateSharedBooleans, which would remove the
     * key and let isFreshInstall fall back to its true default.
     */
    public void recordFreshInstall() {
        alraRelApplication.getSharedPreferences().edit().putBoolean(
                "com.alrarel.app.fresh_install", false).apply();
    }

    /**
     * The fresh-install flag is cleared before the ShareIt lookup, so the lookup runs at most once
     * while preferences last, even when it finds nothing and this returns null.
     */
    public ReferralAttributes processShareItAttribution() {
        if (!isFreshInstall()) {
            return null;
        }

        recordFreshInstall();

        ReferralAttributes referralAttributes = ShareItHelper.getShareItReferralAttributes();

        return processReferralAttributes(referralAttributes);
    }

    /**
     * Returns the attributes when they are accepted, or null when the input is null, when it is a
     * repeated ShareIt mcode, or when it is blocked as a multiple or unexpected source. The order
     * matters: the count is updated before the counters run, because every blocked-or-not counter
     * key is chosen by blockMultiples on that count.
     */
    public ReferralAttributes processReferralAttributes(ReferralAttributes referralAttributes) {
        if (referralAttributes == null) {
            return null;
        }

        ReferralAttributes lastAttributes = getExistingReferralAttributes();

        // A ShareIt traffic code whose mcode matches the saved one is treated as the same ShareIt
        // attribution seen again. It is counted as blocked and returned without saving, so the
        // saved count does not grow.
        if ((TrafficCodes.SHAREIT.getTrafficCode().equals(referralAttributes.getTrafficCode()) &&
                (lastAttributes != null) && Strings.equal(lastAttributes.getMcode(),
                referralAttributes.getMcode()))) {
            count(R.string.k1_attribution_track_blocked,
                    getString(R.string.k2_shareit_attribution),
                    getString(R.string.k3_reprocessed),
                    referralAttributes.getMcode(),
                    alraRelApplication.getAndroidId());
            return null;
        }

        // For example, a saved count of 1 and a new count of 1 gives a new count of 2, which makes
        // blockMultiples true for every counter below.
        updateCount(lastAttributes, referralAttributes);

        countReceived(lastAttributes, referralAttributes);
        countReferrerProperties(referralAttributes);
        countPropertyChanges(lastAttributes, referralAttributes);
        countSourceConflicts(referralAttributes);
        ReferralAttributes.AttributionSource unexpectedSource =
                checkUnexpectedSource(referralAttributes);
        if (unexpectedSource != null) {
            countUnexpectedSource(referralAttributes, unexpectedSource);
        }
        countSourceChanges(lastAttributes, referralAttributes);

        // Saved before the skip decision, so blocked attributions still become the last stored
        // copy and raise the count the next one is compared with.
        saveReferralAttributes(referralAttributes);

        // Blocked or not, the InstallAttribution event is always sent before this method returns,
        // with the result recorded as "blocked" or "allowed".
        boolean skip = blockMultiples(referralAttributes) || (unexpectedSource != null);
        Map<FabricService.EventProperty, String> attributes = new HashMap<>();
        attributes.put(FabricService.EventProperty.Result, skip ? "blocked" : "allowed");
        attributes.put(FabricService.EventProperty.AttributionSource,
                Strings.nullToEmpty(referralAttributes.getAttributionSource().counterValue()));
        attributes.put(FabricService.EventProperty.MCode,
                Strings.nullToEmpty(referralAttributes.getMcode()));
        attributes.put(FabricService.EventProperty.UTMSource,
                Strings.nullToEmpty(referralAttributes.getUtmSource()));
        FabricService.customEvent(FabricService.EventType.InstallAttribution, attributes);

        if (skip) {
            return null;
        }

        // Only accepted attributions reach the preference flags, the deep link and the referral
        // event.
        setRelatedActionFlags(referralAttributes);
        alraRelApplication.getDeepLinkingHelper().setActiveDeepLink(referralAttributes.getDeepLinkId());
        trackReferralActivity(referralAttributes);

        return referralAttributes;
    }

    /**
     * Treats any non-blank TUNE primary ID as unexpected. It sends an UnexpectedReferrer event and
     * returns TUNE, and processReferralAttributes then blocks the attribution. Every other case
     * gives null.
     */
    public ReferralAttributes.AttributionSource checkUnexpectedSource(
            ReferralAttributes referralAttributes) {
        if (referralAttributes == null) {
            return null;
        }

        String tunePrimaryId = referralAttributes.getPropertyValue(
                ReferralAttributes.AttributionSource.TUNE.getPrimaryIdKey());
        if (!Strings.isBlank(tunePrimaryId)) {
            Map<FabricService.EventProperty, String> attributes = new HashMap<>();
            attributes.put(FabricService.EventProperty.Referrer,
                    ReferralAttributes.AttributionSource.TUNE.toString());
            FabricService.customEvent(FabricService.EventType.UnexpectedReferrer, attributes);
            return ReferralAttributes.AttributionSource.TUNE;
        }

        return null;
    }

    /**
     * Writes each referral value to its preference key and sets a matching flag that is true only
     * when the value is non-blank. updateSharedStrings and updateSharedBooleans remove keys for
     * blank values and false flags, so values left over from an earlier referral do not linger.
     */
    public void setRelatedActionFlags(ReferralAttributes referralAttributes) {
        if (referralAttributes == null) {
            return;
        }

        String referrerCode = referralAttributes.getMcode();
        setCommonReferralPrefs(referrerCode);

        Map<String, Boolean> boolValues = new HashMap<>();
        Map<String, String> stringValues = new HashMap<>();

        String webTid = referralAttributes.getMemberTrackingId();
        stringValues.put("com.alrarel.app.original_web_tid",
                Strings.emptyToNull(webTid));
        boolValues.put("com.alrarel.app.tid_change_track",
                !Strings.isBlank(webTid));

        String trafficCode = referralAttributes.getTrafficCode();
        stringValues.put("com.alrarel.app.traffic_source",
                Strings.emptyToNull(trafficCode));
        boolValues.put("com.alrarel.app.save_traffic_code_on_member_doc",
                !Strings.isBlank(trafficCode));
        stringValues.put("com.alrarel.app.referred_campaign_id",
                Strings.emptyToNull(referralAttributes.getCampaignId()));
        String offerId = referralAttributes.getOfferId();
        stringValues.put("com.alrarel.app.referred_offer_id",
                Strings.emptyToNull(offerId));
        boolValues.put("com.alrarel.app.referred_from_an_offer",
                !Strings.isBlank(offerId));

        // Post-authentication tracking is set only while no member is logged in; when one is, the
        // false value removes the key.
        boolean postAuthenticationTracking = (!alraRelApplication.memberLoggedIn());
        boolValues.put("com.alrarel.app.track_referral_arrived_post_auth", postAuthenticationTracking);

        updateSharedStrings(stringValues);
        updateSharedBooleans(boolValues);
    }

    /**
     * Takes effect only when no referrer code is stored yet; otherwise nothing changes.
     */
    public void processChinaReferralData(String promoCode, String trafficCode) {
        String existingPromoCode = alraRelApplication.getSharedPreferences().getString(
                "com.alrarel.app.referrer_code", "");
        if (!Strings.isBlank(existingPromoCode)) {
            return;
        }

        // The traffic-source keys are written only after the guard has passed, and together with
        // the common referrer preferences.
        setCommonReferralPrefs(promoCode);
        Map<String, String> stringValues = new HashMap<>();
        Map<String, Boolean> boolValues = new HashMap<>();
        stringValues.put("com.alrarel.app.traffic_source",
                Strings.emptyToNull(trafficCode));
        boolValues.put("com.alrarel.app.save_traffic_code_on_member_doc",
                !Strings.isBlank(trafficCode));
        updateSharedStrings(stringValues);
        updateSharedBooleans(boolValues);
    }

    /**
     * A blank code is ignored, so a manual entry never clears a referrer code already saved.
     */
    public void processManualEntryReferralCode(String promoCode) {
        if (Strings.isBlank(promoCode)) {
            return;
        }

        setCommonReferralPrefs(promoCode);
    }

    /**
     * Stores the code and five referrer-tracking flags that share one value. A blank code
     * therefore removes the stored code and all five flags.
     */
    public void setCommonReferralPrefs(String promoCode) {
        Map<String, Boolean> boolValues = new HashMap<>();
        Map<String, String> stringValues = new HashMap<>();

        boolean hasPromoCode = !Strings.isBlank(promoCode);
        stringValues.put("com.alrarel.app.referrer_code",
                Strings.emptyToNull(promoCode));
        boolValues.put("com.alrarel.app.app_open_referrer_track",
                hasPromoCode);
        boolValues.put("com.alrarel.app.registration_complete_referrer_track",
                hasPromoCode);
        boolValues.put("com.alrarel.app.login_complete_referrer_track",
                hasPromoCode);
        boolValues.put("com.alrarel.app.first_offer_view_details_referrer_track",
                hasPromoCode);
        boolValues.put("com.alrarel.app.first_offer_start_referrer_track",
                hasPromoCode);

        updateSharedStrings(stringValues);
        updateSharedBooleans(boolValues);
    }

    /**
     * The app-open counter is sent on every call, using whatever code is stored or an empty
     * string.
     */
    public void trackAppOpen() {
        Client alraRelClient = alraRelApplication.getAlraRelClient();
        SharedPreferences preferences = alraRelApplication.getSharedPreferences();
        String trafficCode =
                preferences.getString("com.alrarel.app.traffic_source", "");
        String promoCode =
                preferences.getString("com.alrarel.app.referrer_code", "");
        alraRelClient.count(getString(R.string.k2_app_open),
                alraRelClient.getKrakenVersion(),
                promoCode,
                getString(R.string.k5_outside_ready_handler));
        // The referral open counter and the TrackNewActivationReferralArrived request are sent
        // once per stored flag. The flag is removed afterwards, so later app opens skip this block
        // until setCommonReferralPrefs sets it again.
        if (preferences.getBoolean("com.alrarel.app.app_open_referrer_track", false)) {
            String memberId = "";
            // A code that MemberCode rejects leaves memberId empty; the counter and the request
            // are still sent, using the raw code.
            try {
                memberId = MemberCode.memberCodeToId(promoCode);
            } catch (IllegalArgumentException e) {
                // Invalid member code: leave the member id blank
            }

            alraRelClient.count(getString(R.string.k2_referral),
                    getString(R.string.k3_referree),
                    getString(R.string.k4_open),
                    memberId,
                    trafficCode);
            alraRelClient.handle(new AlraRelRequest<>(
                    new TrackNewActivationReferralArrived(promoCode, trafficCode)));
            preferences.edit().remove("com.alrarel.app.app_open_referrer_track").apply();
        }
        // The tid-change counter also fires only once, with the original web tid and traffic
        // source that setRelatedActionFlags stored.
        if (preferences.getBoolean("com.alrarel.app.tid_change_track", false)) {
            alraRelClient.count(getString(R.string.k2_tid_change),
                    preferences.getString(
                            "com.alrarel.app.original_web_tid", ""),
                    trafficCode);
            preferences.edit().remove(
                    "com.alrarel.app.tid_change_track").apply();
        }
    }

    /**
     * Missing values are compared as empty strings. For example, old "" and new "b" gives ADDED,
     * old "a" and new "" gives REMOVED, old "a" and new "b" gives UPDATED, and equal values give
     * null.
     */
    public ChangeEvent compareProperties(ReferralAttributes.ReferrerPropertyKey referrerPropertyKey,
            ReferralAttributes oldAttributes, ReferralAttributes newAttributes) {
        String oldValue = Strings.nullToEmpty(oldAttributes.getPropertyValue(referrerPropertyKey));
        String newValue = Strings.nullToEmpty(newAttributes.getPropertyValue(referrerPropertyKey));
        return newValue.equals(oldValue) ? null :
                (Strings.isBlank(oldValue) ? ChangeEvent.ADDED :
                        (Strings.isBlank(newValue) ? ChangeEvent.REMOVED : ChangeEvent.UPDATED));
    }

    /**
     * The new count only moves up. Old 1 and new 1 gives 2; old 3 and new 5 leaves 5. The new
     * object is changed in place and nothing happens without an old copy.
     */
    public static void updateCount(ReferralAttributes oldAttributes,
            ReferralAttributes newAttributes) {
        if ((oldAttributes != null) && (newAttributes.getCount() <= oldAttributes.getCount())) {
            newAttributes.setCount(oldAttributes.getCount() + 1);
        }
    }

    /**
     * Milliseconds between the two received stamps. For example, received values of 1000 and 4000
     * give 3000; a missing side gives 0.
     */
    public Long getTimeBetween(ReferralAttributes oldAttributes,
            ReferralAttributes newAttributes) {
        if ((oldAttributes == null) || (newAttributes == null)) {
            return 0L;
        }
        return (newAttributes.getReceived() - oldAttributes.getReceived());
    }

    /**
     * Records a REFERREE_ARRIVED event through the share manager with the mcode, traffic code,
     * campaign and offer of the accepted attribution.
     */
    public void trackReferralActivity(ReferralAttributes referralAttributes) {
        if (referralAttributes != null) {
           alraRelApplication.getShareManager().recordReferralEvent(
                   ReferralEvent.REFERREE_ARRIVED,
                   referralAttributes.getMcode(),
                   referralAttributes.getTrafficCode(),
                   referralAttributes.getCampaignId(),
                   referralAttributes.getOfferId()
           );
        }
    }

    /**
     * Prefers the most recently saved attributes and falls back to the first saved copy when no
     * recent copy is stored.
     */
    public ReferralAttributes getExistingReferralAttributes() {
        SharedPreferences prefs = alraRelApplication.getSharedPreferences();
        String oldJson =
                prefs.getString("com.alrarel.app.last_referral_attributes", null);
        if (Strings.isBlank(oldJson)) {
            oldJson = prefs.getString("com.alrarel.app.referral_attributes", null);
        }

        return ReferralAttributes.parseJsonString(oldJson);
    }

    public void saveReferralAttributes(ReferralAttributes referralAttributes) {
        if (referralAttributes == null) {
            return;
        }

        // The JSON written here is the object's toString output, which
        // getExistingReferralAttributes later reads back with parseJsonString.
        String newJson = referralAttributes.toString();
        if (Strings.isBlank(newJson)) {
            return;
        }

        SharedPreferences prefs = alraRelApplication.getSharedPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        // The last-attributes key is overwritten on every save. The first-attributes key is
        // written once, only when it is still absent and these attributes report isFirst.
        editor.putString("com.alrarel.app.last_referral_attributes", newJson);
        String firstJson = prefs.getString("com.alrarel.app.referral_attributes", null);
        if ((firstJson == null) && referralAttributes.isFirst()) {
            editor.putString("com.alrarel.app.referral_attributes", newJson);
        }
        editor.apply();
    }

    /**
     * Applies all entries in one editor. A blank value removes its key instead of storing an empty
     * string.
     */
    public void updateSharedStrings(Map<String, String> stringValues) {
        SharedPreferences prefs = alraRelApplication.getSharedPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        for (Map.Entry<String, String> preference : stringValues.entrySet()) {
            String key = preference.getKey();
            String value = preference.getValue();
            if (Strings.isBlank(value)) {
                editor.remove(key);
            } else {
                editor.putString(key, value);
            }
        }
        editor.apply();
    }

    /**
     * Only true is stored; false or null removes the key, which callers that read with a false
     * default treat the same way.
     */
    public void updateSharedBooleans(Map<String, Boolean> boolValues) {
        SharedPreferences prefs = alraRelApplication.getSharedPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        for (Map.Entry<String, Boolean> preference : boolValues.entrySet()) {
            String key = preference.getKey();
            Boolean value = preference.getValue();
            if ((value == null) || Boolean.FALSE.equals(value)) {
                editor.remove(key);
            } else {
                editor.putBoolean(key, value);
            }
        }
        editor.apply();
    }

    private String getString(int resId) {
        return alraRelApplication.getString(resId);
    }

    /**
     * Increments the counter named by the key1 resource by one in the current client session, with
     * the extra keys as its remaining parts.
     */
    public void count(int key1, String... keys) {
        Client alraRelClient = alraRelApplication.getAlraRelClient();
        String sessionId = alraRelClient.getSessionId();
        String key1Value = getString(key1);
        alraRelClient.count(sessionId, key1Value, 1, keys);
    }

    /**
     * Picks the blocked or normal attribution-track key, so diagnostic counters for a blocked
     * attribution are kept apart from accepted ones.
     */
    public static int getCountKey1Id(ReferralAttributes referralAttributes) {
        return blockMultiples(referralAttributes) ? R.string.k1_attribution_track_blocked :
                R.string.k1_attribution_track;
    }

    /**
     * Always sends the source and ID counter. The UTM counter is sent only when UTM data exists,
     * and both use blocked keys when blockMultiples is true.
     */
    public void countReferrerProperties(ReferralAttributes referralAttributes) {
        int key1 = blockMultiples(referralAttributes) ?
                R.string.k1_attribution_data_blocked :
                R.string.k1_attribution_data;
        count(key1,
                referralAttributes.getAttributionSource().counterValue(),
                Strings.nullToEmpty(referralAttributes.getMcode()),
                Strings.nullToEmpty(referralAttributes.getTrafficCode()),
                Strings.nullToEmpty(referralAttributes.getAttributionSourceId()),
                Strings.nullToEmpty(referralAttributes.getAttributionPartnerId()));
        if (referralAttributes.hasUtmData()) {
            key1 = blockMultiples(referralAttributes) ?
                    R.string.k1_install_utm_data_blocked :
                    R.string.k1_install_utm_data;
            count(key1,
                    Strings.nullToEmpty(referralAttributes.getUtmCampaign()),
                    Strings.nullToEmpty(referralAttributes.getUtmSource()),
                    Strings.nullToEmpty(referralAttributes.getUtmContent()),
                    Strings.nullToEmpty(referralAttributes.getUtmMedium()),
                    Strings.nullToEmpty(referralAttributes.getUtmTerm()));
        }
    }

    /**
     * Only whether a property differs matters here: each changed key produces one counter with its
     * old and new values, and the ADDED, UPDATED or REMOVED kind is not passed on.
     */
    public void countPropertyChanges(ReferralAttributes oldAttributes,
            ReferralAttributes newAttributes) {
        if ((oldAttributes == null) || (newAttributes == null)) {
            return;
        }

        for (ReferralAttributes.ReferrerPropertyKey referrerPropertyKey :
                ReferralAttributes.ReferrerPropertyKey.values()) {
            ChangeEvent changeEvent = compareProperties(referrerPropertyKey,
                    oldAttributes, newAttributes);
            if (changeEvent != null) {
                countPropertyChangeEvent(referrerPropertyKey, oldAttributes, newAttributes);
            }
        }
    }

    /**
     * The counter carries the property's own counter value, both raw values shown as empty when
     * missing, and the device Android ID.
     */
    private void countPropertyChangeEvent(ReferralAttributes.ReferrerPropertyKey referrerPropertyKey,
            ReferralAttributes oldAttributes, ReferralAttributes newAttributes) {
        if (referrerPropertyKey == null) {
            return;
        }
        String key2 = getString(R.string.k2_property_change);
        String key3 = referrerPropertyKey.counterValue();
        String oldValue = oldAttributes.getPropertyValue(referrerPropertyKey);
        String newValue = newAttributes.getPropertyValue(referrerPropertyKey);
        String androidId = alraRelApplication.getAndroidId();
        count(getCountKey1Id(newAttributes), key2, key3,
                Strings.nullToEmpty(oldValue),
                Strings.nullToEmpty(newValue),
                androidId);
    }

    /**
     * Counts only when at least two of AppsFlyer, TUNE and ShareIt have IDs, with AppsFlyer
     * counting as present if either of its two IDs is set. An absent source still takes its slot
     * as an empty string, so the key positions stay fixed.
     */
    public void countSourceConflicts(ReferralAttributes referralAttributes) {
        if (referralAttributes == null) {
            return;
        }

        String appsFlyerPrimaryId = referralAttributes.getPropertyValue(
                ReferralAttributes.AttributionSource.APPSFLYER.getPrimaryIdKey());
        String appsFlyerSecondaryId = referralAttributes.getPropertyValue(
                ReferralAttributes.AttributionSource.APPSFLYER.getSecondaryIdKey());
        String tunePrimaryId = referralAttributes.getPropertyValue(
                ReferralAttributes.AttributionSource.TUNE.getPrimaryIdKey());
        String shareItId = referralAttributes.getPropertyValue(
                ReferralAttributes.AttributionSource.SHAREIT.getPrimaryIdKey());
        boolean appsFlyer = (!Strings.isBlank(appsFlyerPrimaryId)
                || !Strings.isBlank(appsFlyerSecondaryId));
        boolean tune = !Strings.isBlank(tunePrimaryId);
        boolean shareIt = !Strings.isBlank(shareItId);
        if (!((appsFlyer && tune) || (appsFlyer && shareIt) || (tune && shareIt))) {
            return;
        }

        String key2 = ChangeEvent.SOURCE_CONFLICT.counterValue();
        String appsFlyerId = appsFlyer ?
                ReferralAttributes.AttributionSource.APPSFLYER.counterValue() : "";
        String tuneId = tune ? ReferralAttributes.AttributionSource.TUNE.counterValue() : "";
        String shareItIdName = shareIt ?
                ReferralAttributes.AttributionSource.SHAREIT.counterValue() : "";
        count(getCountKey1Id(referralAttributes), key2, appsFlyerId, tuneId, shareItIdName);
    }

    /**
     * The primary and partner IDs are passed exactly as stored for the unexpected source.
     */
    public void countUnexpectedSource(
            ReferralAttributes referralAttributes,
            ReferralAttributes.AttributionSource unexpectedSource) {
        String key2 = ChangeEvent.UNEXPECTED_SOURCE.counterValue();
        String key3 = unexpectedSource.counterValue();
        String primaryId = referralAttributes.getPropertyValue(unexpectedSource.getPrimaryIdKey());
        String partnerId = referralAttributes.getPropertyValue(unexpectedSource.getPartnerIdKey());
        count(getCountKey1Id(referralAttributes), key2, key3, primaryId, partnerId);
    }

    /**
     * Counts only when both copies exist and their attribution sources differ, sending both source
     * names and both source IDs.
     */
    public void countSourceChanges(ReferralAttributes oldAttributes,
            ReferralAttributes newAttributes) {
        if ((oldAttributes == null) || (newAttributes == null)) {
            return;
        }

        ReferralAttributes.AttributionSource oldSource = oldAttributes.getAttributionSource();
        ReferralAttributes.AttributionSource newSource = newAttributes.getAttributionSource();
        if (!oldSource.equals(newSource)) {
            String key2 = ChangeEvent.SOURCE_CHANGED.counterValue();
            String key3 = oldAttributes.getAttributionSource().counterValue();
            String key4 = newAttributes.getAttributionSource().counterValue();
            String oldPrimaryIdValue = oldAttributes.getAttributionSourceId();
            String newPrimaryIdValue = newAttributes.getAttributionSourceId();
            count(getCountKey1Id(newAttributes), key2, Strings.nullToEmpty(key3),
                    Strings.nullToEmpty(key4),
                    Strings.nullToEmpty(oldPrimaryIdValue),
                    Strings.nullToEmpty(newPrimaryIdValue));
        }
    }

    /**
     * Sends the updated count and the milliseconds since the previous attribution; with no
     * previous copy the time sent is "0".
     */
    public void countReceived(ReferralAttributes oldAttributes,
            ReferralAttributes newAttributes) {
        if (newAttributes == null) {
            return;
        }
        String key2 = getString(R.string.k2_attribution_received);
        String key3 = String.valueOf(newAttributes.getCount());
        String key4 = String.valueOf(getTimeBetween(oldAttributes, newAttributes));
        String androidId = alraRelApplication.getAndroidId();
        count(getCountKey1Id(newAttributes), key2, key3, key4, androidId);
    }

    /**
     * Outcomes used in counter keys. ADDED, UPDATED and REMOVED come from compareProperties; the
     * other three name the counters sent by the source checks.
     */
    public enum ChangeEvent {
        ADDED,
        UPDATED,
        REMOVED,
        SOURCE_CHANGED,
        SOURCE_CONFLICT,
        UNEXPECTED_SOURCE;

        /**
         * Lowercases with Locale.US so keys do not change with the device locale. For example,
         * SOURCE_CONFLICT becomes "source_conflict".
         */
        public String counterValue() {
            return toString().toLowerCase(Locale.US);
        }
    }
}
