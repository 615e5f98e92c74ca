/*
 * Holds the device's registration flow, which is decoded from a server response using its session
 * id, cached in a field and saved in shared preferences by ordinal. getRegistrationFlow reads the
 * field, then the preferences, and falls back to STANDARD. isKnownDevice and the tracking methods
 * build on its result. The tracking methods send registration funnel counts through the client,
 * tagged with the current flow's key.
 */
package com.alrarel.app.knowndevices;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.utilities.BaseHelper;
import com.alrarel.app.utilities.Strings;
import com.alrarel.client.api.knowndevices.IRegFlowContainer;

public class KnownDeviceHelper extends BaseHelper {
    /**
     * Null until a flow is stored or read back from preferences. The STANDARD fallback used when
     * nothing is stored is never cached here, so preferences are read again on each call.
     */
    private RegistrationFlow registrationFlow = null;

    public KnownDeviceHelper(AlraRelApplication alraRelApplication) {
        super(alraRelApplication);
    }

    public boolean isKnownDevice() {
        return getRegistrationFlow().isKnownDevice;
    }

    public int getFlowTrackingKeyId() {
        return getRegistrationFlow().trackingFlowKey3Id;
    }

    public boolean isReferral() {
        // A missing code defaults to empty, and a blank code counts as no referral.
        String referralCode = sharedPreferences.getString("com.alrarel.app.referrer_code", "");
        return !Strings.isBlank(referralCode);
    }

    public RegistrationFlow getRegistrationFlow() {
        if (registrationFlow == null) {
            // -1 marks that nothing is stored. Any other value is the ordinal written by
            // storeRegistrationFlow, so reordering the enum constants changes which flow older
            // stored values map to.
            int storedRegFlow = sharedPreferences.getInt("com.alrarel.app.known_device_registration_flow", -1);
            if (storedRegFlow == -1) {
                // No flow stored yet: default to STANDARD without caching it.
                return RegistrationFlow.STANDARD;
            } else {
                registrationFlow = RegistrationFlow.values()[storedRegFlow];
            }
        }
        return registrationFlow;
    }

    public void storeRegistrationFlow(IRegFlowContainer apiResponse) {
        String sessionId = apiResponse.getSessionId();
        // A response without a session id or flow number is ignored, leaving both the cache and
        // the preferences unchanged.
        if (sessionId != null) {
            Integer obfuscatedRegFlow = apiResponse.getRegFlow();
            if (obfuscatedRegFlow != null) {
                RegistrationFlow registrationFlow = RegistrationFlow.unobfuscateFlow(sessionId, obfuscatedRegFlow);
                // Updates the cache as well as the preferences, so later reads do not return a
                // stale flow.
                this.registrationFlow = registrationFlow;
                sharedPreferences.edit()
                        .putInt("com.alrarel.app.known_device_registration_flow", registrationFlow.ordinal())
                        .apply();
            }
        }
    }

    public void trackRegistrationFlow(int key4Id) {
        // The flow's tracking key is a resource id and is resolved to its string here; when
        // nothing is stored, it is the STANDARD key.
        client.count(client.getSessionId(), 1, getString(R.string.k2_registration_funnel), getString(getFlowTrackingKeyId()), getString(key4Id));
    }

    public void trackRegistrationFlow(String key4, String key5) {
        client.count(client.getSessionId(), 1, getString(R.string.k2_registration_funnel), getString(getFlowTrackingKeyId()), key4, key5);
    }

    public enum RegistrationFlow {
        STANDARD(false, R.string.k3_flow_a),
        KNOWN(true, R.string.k3_flow_known),
        PAYMENT_BLOCKED(true, R.string.k3_flow_payment_blocked),
        REGISTRATION_BLOCKED(true, R.string.k3_flow_registration_blocked);

        private final boolean isKnownDevice;
        private final int trackingFlowKey3Id;

        private static final int obfuscationRadix = 117;

        RegistrationFlow(boolean isKnownDevice, int trackingFlowKey3Id) {
            this.isKnownDevice = isKnownDevice;
            this.trackingFlowKey3Id = trackingFlowKey3Id;
        }
        /**
         * Reads the first seven characters of the session id as hex, XORs the result with regFlow
         * and takes the remainder modulo 117 as the flow index. For example, a session id starting
         * "0000001" gives 1, and with regFlow 2 this yields 1 ^ 2 = 3, so index 3 is
         * REGISTRATION_BLOCKED. A non-hex prefix leaves 117 as the starting value.
         */
        public static RegistrationFlow unobfuscateFlow(String sessionId, int regFlow) {
            int sessionInt = obfuscationRadix;
            try {
                // First 7 digits (with leading zeroes retained), parsed as hex
                sessionInt = Integer.parseInt(sessionId.substring(0, 7), 16);
            } catch (NumberFormatException ignored) {
            }
            // Java's remainder keeps the sign, so a negative XOR result gives a negative index,
            // which falls back to STANDARD like any index of 4 or more.
            int regIndex = (sessionInt ^ regFlow) % obfuscationRadix;
            return (regIndex >= 0) && (regIndex < values().length) ? values()[regIndex] : STANDARD;
        }
    }
}
