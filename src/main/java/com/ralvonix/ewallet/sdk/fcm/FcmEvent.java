/*
 * Maps push event names to the handler classes that process them. fromName turns a raw name into a
 * constant by uppercasing it and matching the constant's name, so balance_change resolves to
 * BALANCE_CHANGE. createHandler then builds a new handler for each call through the class's public
 * no-argument constructor. The eventName string is used only by toString.
 */
package com.ralvonix.ewallet.sdk.fcm;

import android.util.Log;

import com.ralvonix.ewallet.sdk.core.FormatUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.Locale;

public enum FcmEvent {

    TEST_FCM_EVENT("test_fcm_event", TestEventHandler.class),
    USER_CREDIT_RECEIVED("user_credit_received", UserCreditHandler.class),
    BALANCE_CHANGE("balance_change", BalanceHandler.class),
    PHONE_DETAILS_CHANGE("phone_details_change", PhoneDetailsHandler.class),
    AIRTIME_GIFT_EVENT("airtime_gift_event", AirtimeGiftHandler.class),
    TOPUP_STATUS_CHANGE("topup_status_change", TopupStatusHandler.class);

    private static final String TAG = FcmEvent.class.getSimpleName();

    private String eventName;
    /**
     * Must name a class that implements FcmEventHandler and has a public no-argument constructor,
     * since createHandler casts to that interface and calls that constructor.
     */
    private Class handlerClass;

    private FcmEvent(String eventName, Class handlerClass) {
        this.eventName = eventName;
        this.handlerClass = handlerClass;
    }

    /**
     * Returns null for a null, blank or unknown name. Example: unknown_event becomes
     * UNKNOWN_EVENT, valueOf throws IllegalArgumentException, and the catch turns that into null.
     */
    public static FcmEvent fromName(String name) {
        FcmEvent event = null;
        if(!FormatUtils.isBlank(name)) {
            try {
                // Locale.US keeps the case mapping fixed. Under a Turkish locale, the letter i in
                // airtime_gift_event would uppercase to a dotted capital and fail to match.
                event = FcmEvent.valueOf(name.toUpperCase(Locale.US));
            }
            catch(IllegalArgumentException e) {
                event = null;
            }
        }
        return event;
    }

    /**
     * Returns a new handler each time, or null after logging when reflection fails, so callers
     * must check for null before calling handle.
     */
    public FcmEventHandler createHandler() {
        FcmEventHandler handler;
        try {
            handler = (FcmEventHandler) handlerClass.getConstructor().newInstance();
        } catch (NoSuchMethodException e) {
            Log.e(TAG, e.getMessage());
            handler = null;
        } catch (InvocationTargetException e) {
            Log.e(TAG, e.getMessage());
            handler = null;
        } catch (InstantiationException e) {
            Log.e(TAG, e.getMessage());
            handler = null;
        } catch (IllegalAccessException e) {
            Log.e(TAG, e.getMessage());
            handler = null;
        }

        return handler;
    }

    /**
     * Returns the lowercase wire name, not the constant name.
     */
    @Override
    public String toString() {
        return eventName;
    }

}
