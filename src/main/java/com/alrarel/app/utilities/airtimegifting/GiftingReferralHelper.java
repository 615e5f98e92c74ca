/*
 * Tracks phone numbers for which an outgoing gifting-referral SMS is awaited, and keeps an SMS
 * content observer registered only while that set, stored in shared preferences, is non-empty.
 * Numbers are added with addExpectedPhoneNumber. confirmSmsSent asks the server to confirm a
 * number and marks it as pending in a second preference set meanwhile, so repeated calls for the
 * same number send a single request. A confirmed number leaves the expected set, and
 * updateObserver then unregisters the observer once the set is empty.
 */
package com.alrarel.app.utilities.airtimegifting;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.services.SmsObserver;
import com.alrarel.app.utilities.SharedPreferenceManager;
import com.alrarel.app.utilities.Strings;
import com.alrarel.client.Client;
import com.alrarel.client.AlraRelRequest;
import com.alrarel.client.AlraRelResponse;
import com.alrarel.client.api.exceptions.AlraRelError;
import com.alrarel.client.api.member.ConfirmGiftingReferralSms;
import com.alrarel.client.api.member.ConfirmGiftingSmsResponse;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class GiftingReferralHelper {
    private AlraRelApplication alraRelApplication;
    private SharedPreferences sharedPreferences;
    private SmsObserver smsObserver;
    private Client client;
    /**
     * Keeps registerObserver from registering the same observer twice; it reflects only calls made
     * through this class.
     */
    private boolean isRegistered = false;

    public GiftingReferralHelper(AlraRelApplication alraRelApplication, Handler handler) {
        this.alraRelApplication = alraRelApplication;
        this.sharedPreferences = alraRelApplication.getSharedPreferences();
        // The observer is given this helper, and the Handler decides which thread its callbacks
        // run on.
        this.smsObserver = new SmsObserver(handler, this.alraRelApplication, this);
        this.client = this.alraRelApplication.getAlraRelClient();
        isRegistered = false;
    }

    public GiftingReferralHelper(AlraRelApplication alraRelApplication) {
        // new Handler() binds to the calling thread's Looper, so this constructor must run on a
        // thread that has one, such as the main thread.
        this(alraRelApplication, new Handler());
    }

    /**
     * Unregisters unconditionally, unlike registerObserver, and resets the flag so that a later
     * register call takes effect.
     */
    public void unRegisterObserver() {
        alraRelApplication.getContentResolver().unregisterContentObserver(this.smsObserver);
        isRegistered = false;
    }

    public void registerObserver() {
        if (!isRegistered) {
            // Watches the whole SMS provider, including descendant URIs, because
            // notifyForDescendants is true.
            alraRelApplication.getContentResolver().registerContentObserver(Uri.parse("content://sms"), true,
                    this.smsObserver);
            isRegistered = true;
        }
    }

    /**
     * Called after each change that can alter the expected set, so that registration follows it: a
     * non-empty set registers and an empty one unregisters.
     */
    public void updateObserver() {
        if (this.hasExpectedSms()) {
            this.registerObserver();
        } else {
            this.unRegisterObserver();
        }
    }

    /**
     * A missing key yields the empty default, so the result is false.
     */
    public boolean hasExpectedSms() {
        Set<String> expectedSms = this.sharedPreferences.getStringSet("com.alrarel.app.expected_text_message_ids",
                new HashSet<String>());
        return (expectedSms.size() > 0);
    }

    public void addExpectedPhoneNumber(String smsToExpect) {
        // Blank numbers are ignored and leave the observer untouched.
        if (!Strings.isBlank(smsToExpect)) {
            Set<String> expectedSms = SharedPreferenceManager.getStringSetCopy(this.sharedPreferences,
                    "com.alrarel.app.expected_text_message_ids");
            expectedSms.add(smsToExpect);
            sharedPreferences.edit().putStringSet("com.alrarel.app.expected_text_message_ids", expectedSms).apply();
            this.updateObserver();
        }
    }

    public boolean removeExpectedPhoneNumber(String smsToRemove) {
        // work on a copy; the set returned by SharedPreferences must not be modified
        Set<String> textMessages = new HashSet<String>(alraRelApplication.getSharedPreferences()
                .getStringSet("com.alrarel.app.expected_text_message_ids", Collections.EMPTY_SET));

        // The set is written back even when nothing was removed, but the observer is re-evaluated
        // only after an actual removal.
        boolean isRemoved = removeFromSet(textMessages, smsToRemove);
        alraRelApplication.getSharedPreferences().edit().putStringSet("com.alrarel.app.expected_text_message_ids",
                textMessages).apply();

        if (isRemoved) {
            this.updateObserver();
        }

        return isRemoved;
    }

    /**
     * Drops both the expected and pending sets but leaves observer registration as it is; an
     * updateObserver call is needed to unregister it.
     */
    public void clearSharedData() {
        sharedPreferences.edit().remove("com.alrarel.app.expected_text_message_ids")
                .remove("com.alrarel.app.pending_text_message_confirmations")
                .apply();
    }

    /**
     * Removes the first entry equal to the given number and reports whether one was found. A null
     * number never matches because equals is called on the stored item.
     */
    private boolean removeFromSet(Set<String> messages, String phoneNumberToRemove) {
        Iterator<String> iterator = messages.iterator();
        boolean isFound = false;

        while (iterator.hasNext()) {
            String item = iterator.next();
            if (item.equals(phoneNumberToRemove)) {
                isFound = true;
                iterator.remove();
                break;
            }
        }
        return isFound;
    }

    private boolean addPendingConfirmation(String smsToConfirm) {
        Set<String> pendingConfimation = SharedPreferenceManager.getStringSetCopy(alraRelApplication.getSharedPreferences(), "com.alrarel.app.pending_text_message_confirmations");
        boolean added = true;

        // Returns false when the number is already pending, which is how confirmSmsSent avoids a
        // second request for the same number.
        if (pendingConfimation.contains(smsToConfirm)) {
            added = false;
        } else {
            pendingConfimation.add(smsToConfirm);
            alraRelApplication.getSharedPreferences().edit().putStringSet("com.alrarel.app.pending_text_message_confirmations",
                    pendingConfimation).apply();
        }

        return added;
    }

    private void removePendingConfirmation(String smsToRemove) {
        Set<String> textMessages = SharedPreferenceManager.getStringSetCopy(sharedPreferences,
                "com.alrarel.app.pending_text_message_confirmations");
        // Numbers that are not present are ignored, and the set is rewritten either way.
        removeFromSet(textMessages, smsToRemove);
        alraRelApplication.getSharedPreferences().edit().putStringSet("com.alrarel.app.pending_text_message_confirmations",
                textMessages).apply();
    }

    public void confirmSmsSent(String phoneNumber) {
        if (addPendingConfirmation(phoneNumber)) {
            final String number = phoneNumber;
            ConfirmGiftingReferralSms confirmation = new ConfirmGiftingReferralSms(phoneNumber);
            AlraRelRequest<ConfirmGiftingSmsResponse> request = new AlraRelRequest<ConfirmGiftingSmsResponse>(confirmation,
                    new AlraRelResponse.ResponseCallback() {
                        @Override
                        public void onResponse(AlraRelResponse response) {
                            ConfirmGiftingSmsResponse confirmationResponse =
                                (ConfirmGiftingSmsResponse) response.getApiResponse();
                            // A confirmed number is dropped from the expected set, which may
                            // unregister the observer. The pending mark is cleared in every case,
                            // so a later call can retry.
                            boolean isConfirmed = confirmationResponse.getIsConfirmed();
                            if (isConfirmed) {
                                removeExpectedPhoneNumber(number);
                            }
                            removePendingConfirmation(number);
                        }
                    }, new AlraRelResponse.ErrorResponseCallback() {
                        @Override
                        public void onErrorResponse(AlraRelError error) {
                            // Clearing the pending mark on error lets a later confirmSmsSent for
                            // this number send a new request; the failure is also counted with the
                            // number attached.
                            removePendingConfirmation(number);
                            client.count(alraRelApplication.getString(R.string.k2_gifting_referrals),
                                    alraRelApplication.getString(R.string.k3_referrals_sms_confirmation_error), number);
                        }
                    });
                alraRelApplication.logAndHandleAPIRequest(request);
        }
    }
}
