/*
 * Key names for Intent extras shared between components. The sender and the receiver must use the
 * same constant for a value to arrive.
 */
package com.alrarel.app.constants;

public class IntentExtraKeys {

    public static final String NOTIFICATION_MESSAGE_KEY = "message_key";
    public static final String NOTIFICATION_KEY3 = "notification_key3";
    public static final String LOGIN_PHONE_NUMBER_SANS_COUNTRY_CODE = "login_phone_number_sans_country_code";
    public static final String LOGIN_PHONE_NUMBER_COUNTRY_CODE = "login_phone_number_country_code";
    public static final String SHOW_OFFER_NOT_AVAILABLE_DIALOG = "show_offer_not_available_dialog";
    /**
     * Has the same string as AppboyTrackingKeys.ANDROID_PACKAGE_ID.
     */
    public static final String ANDROID_PACKAGE_ID = "android_package_id";
    public static final String OFFER_ID = "offer_id";
    public static final String OFFER_LOGO_URL = "offer_logo_url";
    public static final String TOP_UP_TAB = "top_up_tab";
    public static final String SHOW_IN_PROGRESS_TAB = "show_in_progress_tab";
    public static final String SHOW_IN_PROGRESS_IF_HAS_ACTIONS = "show_in_progress_if_has_actions";
    public static final String NOTIFICATION_SOURCE = "notification_source";
    public static final String OPEN_APP = "open_app";
    public static final String UPDATE_REDOWNLOAD = "update_redownload";
    /**
     * These keys differ from ANDROID_PACKAGE_ID and OFFER_ID, so one Intent can carry both pairs
     * without one value overwriting the other.
     */
    public static final String ANDROID_PACKAGE_ID_FOR_COUNTER = "android_package_id_for_counter";
    public static final String OFFER_ID_FOR_COUNTER = "offer_id_for_counter";
}
