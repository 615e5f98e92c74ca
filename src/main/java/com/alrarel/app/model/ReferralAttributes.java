package com.alrarel.app.model;

import com.alrarel.app.utilities.Strings;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

/**
 * What an install referrer (or a ShareIt file) said about how the app was installed: the
 * referrer's query values by key, when it arrived and how many referrals came before it. It is
 * stored as the JSON text that toString gives and read back with parseJsonString.
 */
public class ReferralAttributes {
    private static final String JSON_PROPERTIES = "properties";
    private static final String JSON_RECEIVED = "received";
    private static final String JSON_COUNT = "count";
    private static final String JSON_DECODED_REFERRER = "decoded_referrer";

    /**
     * The query keys read from a referrer.
     */
    public enum ReferrerPropertyKey {
        MCODE("mcode"),
        TRAFFIC_CODE("traffic_code"),
        TRAFFIC_CODE_NON_COLLIDING("alrarel_traffic_code"),
        REFERRED_OFFER_ID("referred_offer_id"),
        CAMPAIGN_ID("campaign_id"),
        DEEP_LINK_ID("deep_link_id"),
        MEMBER_TRACKING_ID("tid"),
        UTM_SOURCE("utm_source"),
        UTM_MEDIUM("utm_medium"),
        UTM_CAMPAIGN("utm_campaign"),
        UTM_CONTENT("utm_content"),
        UTM_TERM("utm_term"),
        SHAREIT_MCODE("shareit_mcode"),
        TUNE_CLICK_ID("mat_click_id"),
        TUNE_PUBLISHER_ID("publisher_id"),
        APPSFLYER_CLICK_ID("af_tranid"),
        APPSFLYER_SECONDARY_ID("clickid"),
        APPSFLYER_MEDIA_SOURCE("pid");

        private final String key;

        ReferrerPropertyKey(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }

        public String counterValue() {
            return toString().toLowerCase(Locale.US);
        }
    }

    /**
     * The partner that made the install, told apart by which of its ids the referrer carries.
     */
    public enum AttributionSource {
        SHAREIT(ReferrerPropertyKey.SHAREIT_MCODE, null, ReferrerPropertyKey.TRAFFIC_CODE),
        TUNE(ReferrerPropertyKey.TUNE_CLICK_ID, null, ReferrerPropertyKey.TUNE_PUBLISHER_ID),
        APPSFLYER(ReferrerPropertyKey.APPSFLYER_CLICK_ID, ReferrerPropertyKey.APPSFLYER_SECONDARY_ID, ReferrerPropertyKey.APPSFLYER_MEDIA_SOURCE),
        NONE(null, null, null);

        private final ReferrerPropertyKey primaryIdKey;
        private final ReferrerPropertyKey secondaryIdKey;
        private final ReferrerPropertyKey partnerIdKey;

        AttributionSource(ReferrerPropertyKey primaryIdKey, ReferrerPropertyKey secondaryIdKey, ReferrerPropertyKey partnerIdKey) {
            this.primaryIdKey = primaryIdKey;
            this.secondaryIdKey = secondaryIdKey;
            this.partnerIdKey = partnerIdKey;
        }

        public ReferrerPropertyKey getPrimaryIdKey() {
            return primaryIdKey;
        }

        public ReferrerPropertyKey getSecondaryIdKey() {
            return secondaryIdKey;
        }

        public ReferrerPropertyKey getPartnerIdKey() {
            return partnerIdKey;
        }

        public String counterValue() {
            return toString().toLowerCase(Locale.US);
        }
    }

    private final Map<ReferrerPropertyKey, String> properties = new EnumMap<>(ReferrerPropertyKey.class);
    private long received;
    private int count = 1;
    private String decodedReferrer;

    public void setPropertyValue(ReferrerPropertyKey key, String value) {
        if (key == null) {
            return;
        }
        if (value == null) {
            properties.remove(key);
        } else {
            properties.put(key, value);
        }
    }

    public String getPropertyValue(ReferrerPropertyKey key) {
        return key == null ? null : properties.get(key);
    }

    /**
     * The first partner, in declaration order, whose primary or secondary id is present.
     */
    public AttributionSource getAttributionSource() {
        for (AttributionSource source : AttributionSource.values()) {
            if (source == AttributionSource.NONE) {
                continue;
            }
            if (!Strings.isBlank(getPropertyValue(source.getPrimaryIdKey()))
                    || !Strings.isBlank(getPropertyValue(source.getSecondaryIdKey()))) {
                return source;
            }
        }
        return AttributionSource.NONE;
    }

    public String getAttributionSourceId() {
        AttributionSource source = getAttributionSource();
        String id = getPropertyValue(source.getPrimaryIdKey());
        return Strings.isBlank(id) ? getPropertyValue(source.getSecondaryIdKey()) : id;
    }

    public String getAttributionPartnerId() {
        return getPropertyValue(getAttributionSource().getPartnerIdKey());
    }

    public String getMcode() { return getPropertyValue(ReferrerPropertyKey.MCODE); }

    public String getTrafficCode() {
        String trafficCode = getPropertyValue(ReferrerPropertyKey.TRAFFIC_CODE);
        return Strings.isBlank(trafficCode) ? getPropertyValue(ReferrerPropertyKey.TRAFFIC_CODE_NON_COLLIDING) : trafficCode;
    }

    public String getOfferId() { return getPropertyValue(ReferrerPropertyKey.REFERRED_OFFER_ID); }
    public String getCampaignId() { return getPropertyValue(ReferrerPropertyKey.CAMPAIGN_ID); }
    public String getDeepLinkId() { return getPropertyValue(ReferrerPropertyKey.DEEP_LINK_ID); }
    public String getMemberTrackingId() { return getPropertyValue(ReferrerPropertyKey.MEMBER_TRACKING_ID); }
    public String getUtmSource() { return getPropertyValue(ReferrerPropertyKey.UTM_SOURCE); }
    public String getUtmMedium() { return getPropertyValue(ReferrerPropertyKey.UTM_MEDIUM); }
    public String getUtmCampaign() { return getPropertyValue(ReferrerPropertyKey.UTM_CAMPAIGN); }
    public String getUtmContent() { return getPropertyValue(ReferrerPropertyKey.UTM_CONTENT); }
    public String getUtmTerm() { return getPropertyValue(ReferrerPropertyKey.UTM_TERM); }

    public boolean hasUtmData() {
        return !Strings.isBlank(getUtmSource()) || !Strings.isBlank(getUtmMedium()) || !Strings.isBlank(getUtmCampaign())
                || !Strings.isBlank(getUtmContent()) || !Strings.isBlank(getUtmTerm());
    }

    public long getReceived() { return received; }
    public void setReceived(long received) { this.received = received; }
    public int getCount() { return count; }
    public void setCount(int count) { this.count = count; }
    public void setDecodedReferrer(String decodedReferrer) { this.decodedReferrer = decodedReferrer; }

    /**
     * True for the first referral this install has seen.
     */
    public boolean isFirst() {
        return count <= 1;
    }

    /**
     * The JSON form that parseJsonString reads; "" if it can't be built.
     */
    @Override
    public String toString() {
        try {
            JSONObject propertiesJson = new JSONObject();
            for (Map.Entry<ReferrerPropertyKey, String> entry : properties.entrySet()) {
                propertiesJson.put(entry.getKey().getKey(), entry.getValue());
            }
            JSONObject json = new JSONObject();
            json.put(JSON_PROPERTIES, propertiesJson);
            json.put(JSON_RECEIVED, received);
            json.put(JSON_COUNT, count);
            if (decodedReferrer != null) {
                json.put(JSON_DECODED_REFERRER, decodedReferrer);
            }
            return json.toString();
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * Reads what toString wrote. Null for blank or unreadable text.
     */
    public static ReferralAttributes parseJsonString(String jsonString) {
        if (Strings.isBlank(jsonString)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(jsonString);
            ReferralAttributes attributes = new ReferralAttributes();
            JSONObject propertiesJson = json.optJSONObject(JSON_PROPERTIES);
            if (propertiesJson != null) {
                for (ReferrerPropertyKey key : ReferrerPropertyKey.values()) {
                    if (propertiesJson.has(key.getKey())) {
                        attributes.setPropertyValue(key, propertiesJson.getString(key.getKey()));
                    }
                }
            }
            attributes.setReceived(json.optLong(JSON_RECEIVED, 0L));
            attributes.setCount(json.optInt(JSON_COUNT, 1));
            attributes.setDecodedReferrer(json.optString(JSON_DECODED_REFERRER, null));
            return attributes;
        } catch (JSONException e) {
            return null;
        }
    }
}
