/*
 * Holds the string names, each a public static final String, that the class documents as its
 * SharedPreferences keys, grouped by feature under line comments. The class has no methods and no
 * mutable state: a caller passes a constant wherever a preference key is wanted, and the string
 * value alone decides which stored entry is read or written. Values come in several shapes: dotted
 * literals, undotted concatenations with applicationId, bare names with no prefix, and a few that
 * begin or end with a dot or end with a colon. Every field is a compile-time constant, so its
 * value is copied into each class that uses it when that class is compiled.
 */
package com.alrarel.app.constants;

/**
 * Constants used with the Shared Preferences
 */
public class SharedPreferenceKeys {
    /**
     * Package-private, so code outside com.alrarel.app.constants sees only the keys built from it,
     * never the prefix alone. It has no trailing dot: appending "x" yields "com.alrarel.appx",
     * while appending ".x" yields "com.alrarel.app.x". As a static final String set from a literal
     * it is a constant variable, which makes each concatenation with it below a constant
     * expression. Changing it therefore needs every class that uses those keys to be recompiled,
     * since those classes hold copies of the old values.
     */
    static final String applicationId = "com.alrarel.app";
    /**
     * Resolves to "com.alrarel.appALRAREL_CONTACTS_LAST_FETCHED", with the prefix and name run
     * together. The string value, not the constant name, is what persists on the device, so
     * editing any value in this class leaves earlier saved data unreachable. Constant names can be
     * renamed freely.
     */
    public static final String ALRAREL_CONTACTS_LAST_FETCHED =
            SharedPreferenceKeys.applicationId + "ALRAREL_CONTACTS_LAST_FETCHED";
    /**
     * Concatenated without a dot, so the stored name is "com.alrarel.appcached_top_apps"; a
     * hand-written lookup of "com.alrarel.app.cached_top_apps" would address another entry.
     */
    public static final String CACHED_TOP_APPS =
            SharedPreferenceKeys.applicationId + "cached_top_apps";
    /**
     * Same undotted form as CACHED_TOP_APPS: "com.alrarel.appcached_promoted_apps". The two cache
     * keys differ only after the prefix, so a write to one never overwrites the other.
     */
    public static final String CACHED_PROMOTED_APPS =
            SharedPreferenceKeys.applicationId + "cached_promoted_apps";

    /**
     * Literal keys are written as "com.alrarel.app." with a dot. So "com.alrarel.app.last_lat" and
     * applicationId + "last_lat" would be two distinct entries; keep each key in the style it
     * already uses.
     */
    public static final String LAST_LATITUDE = "com.alrarel.app.last_lat";
    /**
     * Stored as "com.alrarel.app.last_long"; like LAST_LATITUDE's "last_lat", the suffix is
     * shortened, so the stored names do not match the constant names word for word.
     */
    public static final String LAST_LONGITUDE = "com.alrarel.app.last_long";
    /**
     * A third entry beside the two coordinates; latitude, longitude and this value are stored
     * independently of one another, so nothing in this class ties them to a single write.
     */
    public static final String LAST_LOCATION_TIMESTAMP = "com.alrarel.app.last_location_timestamp";
    public static final String LAST_SESSION_LOCATION_UPDATE = "com.alrarel.app.last_session_location_update";
    public static final String LAST_AUTO_UPDATE_MS = "com.alrarel.app.last_auto_update_ms";
    /**
     * LAST_AUTO_UPDATE_MS above and this key are separate entries despite the shared
     * "auto_update_ms" ending; the "balance_" segment keeps them apart.
     */
    public static final String LAST_BALANCE_AUTO_UPDATE_MS = "com.alrarel.app.last_balance_auto_update_ms";

    // offer data
    public static final String SHOW_ALL_HIDDEN_OFFERS = "com.alrarel.app.show_all_hidden_offers";
    public static final String HISTORY_FIRST_OFFER_NEXT_PAGE = "com.alrarel.app.history_first_offer_next_page";
    /**
     * The stored name lacks the "has_" of the constant name:
     * "com.alrarel.app.sent_address_book_totals". Renaming the constant is harmless; adding "has_"
     * to the string would address a new, empty entry.
     */
    public static final String HAS_SENT_ADDRESS_BOOK_TOTALS = "com.alrarel.app.sent_address_book_totals";
    /**
     * Unlike most keys here, this one has no com.alrarel.app prefix and begins with a dot; the
     * leading dot is part of the stored name.
     */
    public static final String SELECTED_TOPUP_SKU = ".selected_topup_sku";
    /**
     * No com.alrarel.app prefix and a dot at each end, so the stored name is exactly
     * ".ad_tracking_encouragement_dialog_count."; removing either dot, or adding the prefix,
     * addresses a different entry.
     */
    public static final String AD_TRACKING_ENCOURAGEMENT_DIALOG_COUNT = ".ad_tracking_encouragement_dialog_count.";
    /**
     * Same dotted-at-both-ends shape as the dialog count above, again with no package prefix.
     */
    public static final String NEVER_SHOW_AD_TRACKING_ENCOURAGEMENT = ".never_show_ad_tracking_encouragement.";
    public static final String CACHED_IN_PROGRESS_OFFER_IDS = "com.alrarel.app.cached_in_progress_offer_ids";

    /**
     * Separate from PREV_BALANCE_AMOUNT on the next line, from MEMBER_BALANCE
     * ("com.alrarel.app.member_balance") and from LAST_BALANCE_UPDATE; each constant names its own
     * entry, so a write through one of them changes none of the others.
     */
    public static final String LAST_BALANCE_AMOUNT = "com.alrarel.app.last_balance_amount";
    public static final String PREV_BALANCE_AMOUNT = "com.alrarel.app.prev_balance_amount";
    public static final String LAST_OFFER_LOAD_TIME = "com.alrarel.app.last_offer_load_time";
    public static final String LAST_IN_PROGRESS_OFFER_LOAD_TIME = "com.alrarel.app.last_in_progress_offer_load_time";
    public static final String MEMBER_SET_OPERATOR = "com.alrarel.app.member_set_operator";

    /**
     * Like the ad tracking keys, this value has a dot at each end and no package prefix; it is a
     * different entry from LAST_IN_PROGRESS_OFFER_LOAD_TIME, whose value is a dotted literal with
     * the prefix.
     */
    public static final String IN_PROGRESS_OFFER_FETCH_TIMESTAMP = ".in_progress_offer_fetch_timestamp.";

    // "first" data
    public static final String FIRST_TOPUP_COMPLETED = "com.alrarel.app.first_topup_completed";
    public static final String FIRST_DOWNLOAD_COMPLETED = "com.alrarel.app.first_download_completed";
    public static final String FIRST_REFERRAL_COMPLETED = "com.alrarel.app.first_referral_completed";

    /**
     * The stored name is the generic "com.alrarel.app.last_fetch_time", with no mention of push
     * notifications, so a search of saved data for "push" will not find it.
     */
    public static final String PUSH_NOTIFICATION_LAST_FETCH_TIME = "com.alrarel.app.last_fetch_time";
    /**
     * Resolves to "com.alrarel.appcount_device_language", the undotted form.
     */
    public static final String COUNT_DEVICE_LANGUAGE = SharedPreferenceKeys.applicationId + "count_device_language";
    /**
     * MEMBER_LANGUAGE, the undotted COUNT_DEVICE_LANGUAGE above and CONFIRMATION_LANGUAGE further
     * down are three different entries; none of the three values is derived from another.
     */
    public static final String MEMBER_LANGUAGE = "com.alrarel.app.member_language";
    public static final String LAST_BALANCE_UPDATE = "com.alrarel.app.last_balance_update";
    /**
     * Stored with the singular "last_offer_update", while the constant is LAST_OFFERS_UPDATE; it
     * is also distinct from LAST_OFFER_LOAD_TIME ("com.alrarel.app.last_offer_load_time").
     */
    public static final String LAST_OFFERS_UPDATE = "com.alrarel.app.last_offer_update";
    public static final String FRESH_INSTALL = "com.alrarel.app.fresh_install";
    /**
     * This key, REVIEW_PROMPT_APP_OPEN_COUNT and the undotted NPS_APP_OPEN_COUNT
     * ("com.alrarel.appNPS_APP_OPEN_COUNT") are three separate count entries, so incrementing one
     * leaves the other two unchanged.
     */
    public static final String APP_LAUNCH_COUNT = "com.alrarel.app.app_launch_count";
    /**
     * Stored as "still_installed_counter_fired", a longer suffix than the constant name carries.
     */
    public static final String STILL_INSTALLED_FIRED = "com.alrarel.app.still_installed_counter_fired";
    public static final String LAST_REMAINING_STORAGE_COUNTER_FIRE_TIME = "com.alrarel.app.last_remaining_storage_counter_fire_time";
    /**
     * Distinct from UPDATE_REQUIRED_VERSION and APP_UPDATE_PENDING_VERSION further down; the three
     * version values share no stored entry.
     */
    public static final String APP_VERSION = "com.alrarel.app.app_version";
    public static final String APPBOY_USER_ID = "com.alrarel.app.appboy_user_id";
    public static final String AUTO_REFRESH_PREVIEW_WIDGET = "com.alrarel.app.preview_widget_refresh_offers";
    public static final String AUTO_REFRESH_ON_RESUME = "com.alrarel.app.auto_refresh_on_resume";
    public static final String APP_IN_FOREGROUND = "com.alrarel.app.app_in_foreground";
    public static final String APP_USAGE_DATA_LAST_REPORT = "com.alrarel.app.app_usage_data_last_report";
    public static final String APP_USAGE_DATA_LAST_SAVE = "com.alrarel.app.app_usage_data_last_save";
    public static final String MEMBER_MESSAGE_NOTIFICATION_SAVE_STRINGS = "com.alrarel.app.member_message_notification_save_strings";
    /**
     * Together with the save-strings key above and the count and seen keys below, this forms a
     * four-key notification set: a pending flag, saved strings, a new count and a seen marker,
     * each its own entry. Many later groups repeat that shape under other names.
     */
    public static final String MEMBER_MESSAGE_NOTIFICATION_PENDING = "com.alrarel.app.member_message_notification_pending";
    public static final String NEW_MEMBER_MESSAGE_NOTIFICATION_COUNT = "com.alrarel.app.new_member_message_notification_count";
    public static final String SEEN_NEW_MEMBER_MESSAGE_NOTIFICATION = "com.alrarel.app.seen_new_member_message_notification";
    public static final String OPT_IN_CONSENT_ACQUIRED = "com.alrarel.app.opt_in_consent_acquired";
    /**
     * The v1 key keeps save and send in one entry, "data_usage_v1_local_save_send_interval", while
     * v2 splits them into DATA_USAGE_V2_LOCAL_SAVE_INTERVAL and DATA_USAGE_V2_LOCAL_SEND_INTERVAL,
     * so v1 and v2 settings share no storage.
     */
    public static final String DATA_USAGE_V1_SAVE_SEND_INTERVAL = "com.alrarel.app.data_usage_v1_local_save_send_interval";
    public static final String DATA_USAGE_V2_LOCAL_SAVE_INTERVAL = "com.alrarel.app.data_usage_v2_local_save_interval";
    public static final String DATA_USAGE_V2_LOCAL_SEND_INTERVAL = "com.alrarel.app.data_usage_v2_local_send_interval";
    public static final String DATA_USAGE_V2_LOCAL_SEND_TIME = "com.alrarel.app.data_usage_v2_local_send_time";
    /**
     * A separate entry from DATA_USAGE_V2_LOCAL_SEND_TIME above even though both share the
     * "local_send_time" ending; the "use_" in this value keeps them apart.
     */
    public static final String DATA_USAGE_V2_USE_LOCAL_SEND_TIME = "com.alrarel.app.data_usage_v2_use_local_send_time";

    //data usage widget
    public static final String REFRESHING_DATA_USAGE_WIDGET = "com.alrarel.app.refreshing_data_usage_widget";
    public static final String CURRENT_DAY_DATA_USAGE_WIDGET = "com.alrarel.app.current_day_data_usage_widget";
    public static final String CURRENT_PERIOD_DATA_USAGE_WIDGET = "com.alrarel.app.current_period_data_usage_widget";
    public static final String CURRENT_PAGE_DATA_USAGE_WIDGET = "com.alrarel.app.current_page_data_usage_widget";
    public static final String CURRENT_DATA_USAGE_WIDGET_APP = "com.alrarel.app.current_data_usage_widget_app";
    /**
     * Resolves to "com.alrarel.appcurrent_app_index_data_usage_widget", unlike the dotted literal
     * keys around it in this block.
     */
    public static final String CURRENT_APP_INDEX_DATA_USAGE_WIDGET = applicationId + "current_app_index_data_usage_widget";
    public static final String SHOW_CELLULAR_ONLY_DATA_USAGE_WIDGET = "com.alrarel.app.show_cellular_only_data_usage_widget";

    //Per-app data usage
    public static final String LAST_NETWORK_SAMPLE_RECORDED_AT = "com.alrarel.app.last_network_sample_recorded_at";

    // App update
    public static final String UPDATE_REQUIRED_VERSION = "com.alrarel.app.update_required_version";

    // REFERRED FROM AN OFFER
    public static final String REFERRED_CAMPAIGN_ID = "com.alrarel.app.referred_campaign_id";
    public static final String REFERRED_OFFER_ID = "com.alrarel.app.referred_offer_id";
    public static final String REFERRED_FROM_AN_OFFER = "com.alrarel.app.referred_from_an_offer";

    // Direct APK campaign
    public static final String CAMPAIGN_APK_DOWNLOAD_LIST = "com.alrarel.app.campaign_apk_download_list";

    // APK referrals via referral attributes
    public static final String REFERRAL_ATTRIBUTES = "com.alrarel.app.referral_attributes";
    /**
     * The "last_" makes this a separate entry from REFERRAL_ATTRIBUTES; nothing in this class ties
     * one value to the other.
     */
    public static final String LAST_REFERRAL_ATTRIBUTES = "com.alrarel.app.last_referral_attributes";
    /**
     * The stored suffix is singular, "has_back_filled_apk_engagement", while the constant name
     * ends in ENGAGEMENTS.
     */
    public static final String HAS_BACK_FILLED_APK_ENGAGEMENTS = "com.alrarel.app.has_back_filled_apk_engagement";

    // APK CPI callback
    public static final String CPI_CALLBACK_RECEIVED = "com.alrarel.app.cpi_callback_received";

    // Check-in and Push notifications
    public static final String DEEP_LINK_ID = "com.alrarel.app.deep_link_id";
    public static final String HIDE_CALENDARIZED_DATUM = "com.alrarel.app.hide_calendarized_datum";
    /**
     * The "_set_to_clear" key is a separate entry from HIDE_CALENDARIZED_DATUM above; the
     * animation pair further down uses the same suffix but is undotted.
     */
    public static final String HIDE_CALENDARIZED_DATUM_SET_TO_CLEAR = "com.alrarel.app.hide_calendarized_datum_set_to_clear";
    /**
     * The stored name ends in "_ids": "com.alrarel.app.expected_text_message_ids".
     */
    public static final String EXPECTED_TEXT_MESSAGES = "com.alrarel.app.expected_text_message_ids";
    public static final String DEEP_LINK_BLOCKING_OFFER_UPDATE = "com.alrarel.app.deep_link_blocking_offer_update";

    // Duo
    public static final String DUO_PERIOD_DATA = "com.alrarel.app.duo_period_data:";
    /**
     * Like DUO_PERIOD_DATA just above, this value ends in a colon, as do DUO_TOTAL_DATA_USED and
     * DUO_PERIOD_END; the colon is part of the stored name, and the Duo keys after these four have
     * none.
     */
    public static final String DUO_PERIOD_COMPENSATION_UNITS = "com.alrarel.app.duo_period_compensation_units:";
    public static final String DUO_TOTAL_DATA_USED = "com.alrarel.app.duo_total_data_used:";
    public static final String DUO_PERIOD_END = "com.alrarel.app.duo_period_end:";
    /**
     * Stored as "com.alrarel.app.seen_duo_compensation", without the "_notification" the constant
     * name carries.
     */
    public static final String SEEN_DUO_COMPENSATION_NOTIFICATION = "com.alrarel.app.seen_duo_compensation";
    public static final String SEEN_NEW_DUO_REMINDER_NOTIFICATION = "com.alrarel.app.seen_new_duo_reminder_notification";
    public static final String DUO_COMPENSATION_NOTIFICATION_COUNT = "com.alrarel.app.duo_compensation_notification_count";
    public static final String NEW_DUO_REMINDER_NOTIFICATION_COUNT = "com.alrarel.app.new_duo_reminder_notification_count";
    /**
     * Ends in a dot and so is a different entry from
     * "com.alrarel.app.last_data_usage_report_timestamp"; it also shares no storage with
     * LAST_DATA_USAGE_REPORTED_DAY, which is undotted.
     */
    public static final String LAST_DATA_USAGE_REPORT_TIMESTAMP = "com.alrarel.app.last_data_usage_report_timestamp.";
    public static final String DUO_COMPENSATION_NOTIFICATION_PENDING = "com.alrarel.app.duo_compensation_notification_pending";
    public static final String DUO_REMINDER_NOTIFICATION_PENDING = "com.alrarel.app.duo_reminder_notification_pending";
    /**
     * The value drops "save_": "com.alrarel.app.duo_compensation_notification_strings".
     */
    public static final String DUO_COMPENSATION_NOTIFICATION_SAVE_STRINGS = "com.alrarel.app.duo_compensation_notification_strings";
    /**
     * Built from applicationId, so it is "com.alrarel.appduo_reminder_notification_save_strings",
     * not the dotted form used by the neighbouring save-strings keys.
     */
    public static final String DUO_REMINDER_NOTIFICATION_SAVE_STRINGS = SharedPreferenceKeys.applicationId + "duo_reminder_notification_save_strings";

    // Duo Period data usage tracking
    public static final String LAST_PROGRAMMATIC_PREFETCH_AT = SharedPreferenceKeys.applicationId + "last_programmatic_prefetch_at";
    /**
     * All three keys in this block are undotted, for example
     * "com.alrarel.applast_wifi_connection_state"; YADUP_WIFI_CONNECTED further down is a separate
     * dotted entry with a "yadup." segment.
     */
    public static final String LAST_WIFI_CONNECTION_STATE = SharedPreferenceKeys.applicationId + "last_wifi_connection_state";
    public static final String LAST_DATA_USAGE_REPORTED_DAY = SharedPreferenceKeys.applicationId + "last_data_usage_reported_day";

    // TBi
    public static final String SEEN_NEW_AIRTIME_GIFT_NOTIFICATION = "com.alrarel.app.seen_new_airtime_gift_notification";
    /**
     * This value and SEEN_NEW_AIRTIME_GIFT_NOTIFICATION's are repeated letter for letter by
     * NEW_REENGAGEMENT_NOTIFICATION_COUNT and SEEN_NEW_REENGAGEMENT_NOTIFICATION, so each pair
     * addresses one stored entry and a write through either name is read back through the other.
     */
    public static final String NEW_AIRTIME_GIFT_NOTIFICATION_COUNT = "com.alrarel.app.new_airtime_gift_notification_count";

    // network related
    public static final String MEMBER_PCID = "com.alrarel.app.pcid";

    // New dual campaign
    public static final String YADUP_MIN_REPORT_DELAY = "com.alrarel.app.yadup.min_report_delay";
    /**
     * The YADUP keys add a second dotted segment, e.g. "com.alrarel.app.yadup.last_local_cleanup";
     * YADUP_RUN_FOR_CURRENT_MEMBER at the end of the class uses an underscore instead, so its
     * stored name falls outside this "yadup." group.
     */
    public static final String YADUP_LAST_LOCAL_CLEANUP = "com.alrarel.app.yadup.last_local_cleanup";
    public static final String YADUP_LAST_REPORT_SENT = "com.alrarel.app.yadup.last_report_sent";
    public static final String YADUP_LAST_REPORT_UPDATE = "com.alrarel.app.yadup.last_report_update";
    public static final String YADUP_BACKFILL_DONE = "com.alrarel.app.yadup.backfill_done";
    public static final String YADUP_GRANULARITY_DEV = "com.alrarel.app.yadup.granularity_dev";
    public static final String YADUP_REPORT_SIZE_DEV = "com.alrarel.app.yadup.report_size_dev";
    public static final String YADUP_SERVER_TIME_OFFSET = "com.alrarel.app.yadup.server_time_offset";
    public static final String YADUP_WIFI_CONNECTED = "com.alrarel.app.yadup.wifi_connected";
    public static final String YADUP_DATA_USAGE_STATS_METHOD = "com.alrarel.app.yadup.data_usage_stats_method";
    public static final String YADUP_UI_TIED_JOB_LAST_RUN = "com.alrarel.app.yadup.ui_tied_job_last_run";

    // Historical app notifications
    public static final String EIO_COMPLETE_NOTIFICATION_PENDING = "com.alrarel.app.eio_complete_notification_pending";
    public static final String EIO_COMPLETE_NOTIFICATION_SAVE_STRINGS = "com.alrarel.app.eio_complete_notification_save_strings";
    public static final String SEEN_NEW_EIO_COMPLETE = "com.alrarel.app.seen_new_eio_complete";
    public static final String NEW_EIO_COMPLETE_COUNT = "com.alrarel.app.new_eio_complete_count";

    /**
     * The CPO set repeats the EIO set key for key with only the three-letter segment changed, and
     * the EUO set below does the same; each set is a pending flag, saved strings, a seen marker
     * and a new count, twelve separate entries in all.
     */
    public static final String CPO_COMPLETE_NOTIFICATION_PENDING = "com.alrarel.app.cpo_complete_notification_pending";
    public static final String CPO_COMPLETE_NOTIFICATION_SAVE_STRINGS = "com.alrarel.app.cpo_complete_notification_save_strings";
    public static final String SEEN_NEW_CPO_COMPLETE = "com.alrarel.app.seen_new_cpo_complete";
    public static final String NEW_CPO_COMPLETE_COUNT = "com.alrarel.app.new_cpo_complete_count";

    public static final String EUO_COMPLETE_NOTIFICATION_PENDING = "com.alrarel.app.euo_complete_notification_pending";
    public static final String EUO_COMPLETE_NOTIFICATION_SAVE_STRINGS = "com.alrarel.app.euo_complete_notification_save_strings";
    public static final String SEEN_NEW_EUO_COMPLETE = "com.alrarel.app.seen_new_euo_complete";
    public static final String NEW_EUO_COMPLETE_COUNT = "com.alrarel.app.new_euo_complete_count";

    public static final String SHOULD_SHOW_NEW_INDICATOR = "com.alrarel.app.should_show_new_indicator";
    /**
     * The suffix is camelCase, "hasRefreshedOnce"; keys are compared as exact strings, so
     * "com.alrarel.app.has_refreshed_once" would be another entry.
     */
    public static final String HAS_REFRESHED_ONCE = "com.alrarel.app.hasRefreshedOnce";
    /**
     * Both animation keys resolve to the undotted form, e.g.
     * "com.alrarel.appnewly_complete_in_progress_animation_shown".
     */
    public static final String NEWLY_COMPLETE_IN_PROGRESS_ANIMATION_SHOWN = SharedPreferenceKeys.applicationId + "newly_complete_in_progress_animation_shown";
    public static final String NEWLY_COMPLETE_IN_PROGRESS_ANIMATION_SET_TO_CLEAR = SharedPreferenceKeys.applicationId + "newly_complete_in_progress_animation_set_to_clear";

    // Calendarized offers
    public static final String CALENDARIZED_IN_PROGRESS_UNINSTALL_CARDS_SAVE_STRINGS = "com.alrarel.app.calendarized_in_progress_uninstall_cards_save_strings";
    public static final String CALENDARIZED_IN_PROGRESS_UNINSTALL_NOTIFICATION_PENDING = "com.alrarel.app.calendarized_in_progress_uninstall_notification_pending";
    public static final String CALENDARIZED_IN_PROGRESS_UNINSTALL_NOTIFICATION_SAVE_STRINGS = "com.alrarel.app.calendarized_in_progress_uninstall_notification_save_strings";
    /**
     * The stored word order differs from the constant name:
     * "com.alrarel.app.seen_calendarized_in_progress_uninstall", with "seen_" first and no
     * "notification".
     */
    public static final String CALENDARIZED_IN_PROGRESS_UNINSTALL_NOTIFICATION_SEEN = "com.alrarel.app.seen_calendarized_in_progress_uninstall";
    /**
     * The value carries "new_" and "_joined", which the constant name lacks:
     * "com.alrarel.app.new_calendarized_offer_action_unlocked_joined_count".
     */
    public static final String CALENDARIZED_OFFER_ACTION_UNLOCKED_COUNT = "com.alrarel.app.new_calendarized_offer_action_unlocked_joined_count";
    public static final String CALENDARIZED_OFFER_ACTION_UNLOCKED_NOTIFICATION_PENDING = "com.alrarel.app.calendarized_offer_action_unlocked_notification_pending";
    /**
     * As with several save-strings keys here, the stored suffix is "_notification_strings",
     * without "save".
     */
    public static final String CALENDARIZED_OFFER_ACTION_UNLOCKED_NOTIFICATION_SAVE_STRINGS = "com.alrarel.app.calendarized_offer_action_unlocked_notification_strings";
    public static final String CALENDARIZED_OFFER_ACTION_UNLOCKED_NOTIFICATION_SEEN = "com.alrarel.app.seen_calendarized_offer_action_unlocked";

    //Re-engagement Campaign

    public static final String REENGAGEMENT_NOTIFICATION_SAVE_STRINGS = "com.alrarel.app.airtime_gift_notification_save_strings";
    /**
     * Holds the same string as AIRTIME_GIFT_NOTIFICATION_PENDING, so the reengagement and airtime
     * gift names share one stored flag. Being equal compile-time constants, the two cannot both
     * label cases in one switch statement, which rejects duplicate labels.
     */
    public static final String REENGAGEMENT_NOTIFICATION_PENDING = "com.alrarel.app.airtime_gift_notification_pending";
    /**
     * Resolves to "com.alrarel.apptimes_reengagement_notifications_processed".
     */
    public static final String TIMES_REENGAGEMENT_NOTIFICATIONS_PROCESSED = applicationId + "times_reengagement_notifications_processed";
    public static final String REFERRER_CODE = "com.alrarel.app.referrer_code";
    public static final String DECODED_REFERRER = "com.alrarel.app.decoded_referrer";

    // app previews
    public static final String REFRESH_COUNT = "com.alrarel.app.get_offers_refresh_count";

    //Account Management
    public static final String AUTH_TOKEN_KEY = "com.alrarel.app.auth_token";
    /**
     * Stored as "com.alrarel.app.id"; the value is shorter than the constant name suggests.
     */
    public static final String MEMBER_ID = "com.alrarel.app.id";
    /**
     * Separate from MEMBER_ID ("com.alrarel.app.id"): the two differ in the suffix, so neither key
     * reads the other's value.
     */
    public static final String LAST_MEMBER_ID = "com.alrarel.app.last_member_id";
    public static final String MEMBER_PHONE_NUMBER = "com.alrarel.app.member_phone_number";
    /**
     * Undotted form: "com.alrarel.appmember_login_number". It is a different entry from the dotted
     * MEMBER_PHONE_NUMBER and LAST_LOGIN_* keys.
     */
    public static final String MEMBER_LOGIN_NUMBER = applicationId + "member_login_number";
    public static final String MEMBER_CODE = "com.alrarel.app.member_code";
    /**
     * Stored names in this block often omit "member_": this one is
     * "com.alrarel.app.pending_phones", and MEMBER_DEVICE_HASH, MEMBER_PAYOUT_AVAILABLE and
     * MEMBER_NEXT_PAYOUT_AMOUNT do the same, while MEMBER_CODE and MEMBER_COUNTRY keep it.
     */
    public static final String MEMBER_PENDING_PHONES = "com.alrarel.app.pending_phones";
    public static final String MEMBER_COUNTRY = "com.alrarel.app.member_country";
    public static final String MEMBER_DEVICE_HASH = "com.alrarel.app.device_hash";
    public static final String MEMBER_CONFIRM_DATE = "com.alrarel.app.member_confirm_date";
    public static final String MEMBER_NAME = "com.alrarel.app.member_name";
    public static final String MEMBER_BALANCE = "com.alrarel.app.member_balance";
    public static final String MEMBER_CURRENCY_CODE = "com.alrarel.app.member_currency_code";
    public static final String MEMBER_PAYOUT_AVAILABLE = "com.alrarel.app.payout_available";
    public static final String MEMBER_NEXT_PAYOUT_AMOUNT = "com.alrarel.app.next_payout_amount";
    /**
     * Stored as "com.alrarel.app.experiment_data", which is not the same entry as
     * EXPERIMENT_DATA_KEY further down, the bare "experiment_data" with no prefix.
     */
    public static final String MEMBER_EXPERIMENT_DATA = "com.alrarel.app.experiment_data";
    public static final String MEMBER_EXPERIMENT_DATA_UPDATING = "com.alrarel.app.experiment_data_updating";
    /**
     * The updating, last-updated and last-stale-notification keys extend "experiment_data" with
     * suffixes, and each is a separate entry from MEMBER_EXPERIMENT_DATA itself.
     */
    public static final String MEMBER_EXPERIMENT_DATA_LAST_UPDATED = "com.alrarel.app.experiment_data_last_updated";
    public static final String MEMBER_EXPERIMENT_DATA_LAST_STALE_NOTIFICATION = "com.alrarel.app.experiment_data_last_stale_notification";

    public static final String IS_EWALLET_USER = "com.alrarel.app.is_ewallet_user";

    /**
     * Stored with an extra "member_" segment: "com.alrarel.app.member_last_login_credential".
     */
    public static final String LAST_LOGIN_CREDENTIAL_KEY = "com.alrarel.app.member_last_login_credential";
    /**
     * This key and LAST_LOGIN_PHONE_NUMBER_COUNTRY_CODE are two entries, with stored names ending
     * in "after_country_code" and "country_code"; writing one leaves the other as it was.
     */
    public static final String LAST_LOGIN_PHONE_NUMBER_AFTER_COUNTRY_CODE = "com.alrarel.app.last_login_phone_number_after_country_code";
    public static final String LAST_LOGIN_PHONE_NUMBER_COUNTRY_CODE = "com.alrarel.app.last_login_phone_number_country_code";
    /**
     * Separate from LAST_LOGIN_CREDENTIAL_KEY above; the forgot-password credential has its own
     * entry.
     */
    public static final String FORGOT_PASSWORD_CREDENTIAL = "com.alrarel.app.forgot_password_credential";
    public static final String CONFIRMATION_PHONE_NUMBER = "com.alrarel.app.confirmation_phone_number";
    public static final String CONFIRMATION_PHONE_NUMBER_FORMATTED = "com.alrarel.app.confirmation_phone_number_formatted";
    public static final String CONFIRMATION_COUNTRY = "com.alrarel.app.confirmation_country";
    /**
     * CONFIRMATION_CODE and MEMBER_CODE are different entries, "confirmation_code" versus
     * "member_code", and CONFIRMATION_CODE_REQUESTED below is a third.
     */
    public static final String CONFIRMATION_CODE = "com.alrarel.app.confirmation_code";
    public static final String CONFIRMATION_LANGUAGE = "com.alrarel.app.confirmation_language";
    /**
     * Distinct from AUTH_TOKEN_KEY ("com.alrarel.app.auth_token"); the confirmation token has its
     * own entry.
     */
    public static final String CONFIRMATION_TOKEN_KEY = "com.alrarel.app.confirmation_token";
    public static final String CONFIRMATION_CODE_REQUESTED = "com.alrarel.app.confirmation_code_requested";
    public static final String HAS_SEEN_CONTACT_LIST_PERMISSION = "com.alrarel.app.has_seen_contact_list_permission";
    /**
     * The stored name says "home", not "login": "com.alrarel.app.has_seen_home_sms_permission".
     */
    public static final String HAS_SEEN_LOGIN_SMS_PERMISSION = "com.alrarel.app.has_seen_home_sms_permission";
    public static final String PENDING_TEXT_MESSAGE_CONFIRMATIONS = "com.alrarel.app.pending_text_message_confirmations";
    public static final String LAST_SESSION_START = "com.alrarel.app.last_session_start";
    /**
     * SESSION_START_FAILED and SESSION_START_RUNNING are two separate flags, so stored data can
     * hold both at once; nothing in this class keeps them exclusive.
     */
    public static final String SESSION_START_FAILED = "com.alrarel.app.session_start_failed";
    public static final String SESSION_START_RUNNING = "com.alrarel.app.session_start_running";
    /**
     * The trailing dot belongs to the stored name "com.alrarel.app.member_older_than_one_hour.";
     * the same text without it is another entry.
     */
    public static final String MEMBER_OLDER_THAN_ONE_HOUR = "com.alrarel.app.member_older_than_one_hour.";
    public static final String KNOWN_DEVICE_REGISTRATION_FLOW = "com.alrarel.app.known_device_registration_flow";
    public static final String LOCATION_PERMISSION_MISSING = "com.alrarel.app.location_permission_missing";
    /**
     * A dotted entry; ALRAREL_CONTACTS_LAST_FETCHED near the top of the class is undotted and
     * shares no storage with it.
     */
    public static final String ADDRESS_BOOK_LAST_SYNC_AT = "com.alrarel.app.address_book_last_sync_at";

    // config tracking
    public static final String TID_CHANGE_TRACK = "com.alrarel.app.tid_change_track";
    public static final String ORIGINAL_WEB_TID = "com.alrarel.app.original_web_tid";
    /**
     * Stored as "traffic_source", while the constant says TRAFFIC_CODE; the next key,
     * SAVE_TRAFFIC_CODE_ON_MEMBER_DOC, does use "traffic_code".
     */
    public static final String TRAFFIC_CODE = "com.alrarel.app.traffic_source";
    public static final String SAVE_TRAFFIC_CODE_ON_MEMBER_DOC = "com.alrarel.app.save_traffic_code_on_member_doc";
    public static final String FIRST_APP_LAUNCH = "com.alrarel.app.first_app_launch";
    public static final String FIRST_OFFER_START_REFERRER_TRACK = "com.alrarel.app.first_offer_start_referrer_track";
    public static final String FIRST_OFFER_VIEW_DETAILS_REFERRER_TRACK = "com.alrarel.app.first_offer_view_details_referrer_track";
    public static final String LOGIN_COMPLETE_REFERRER_TRACK = "com.alrarel.app.login_complete_referrer_track";
    public static final String REGISTRATION_COMPLETE_REFERRER_TRACK = "com.alrarel.app.registration_complete_referrer_track";
    public static final String APP_OPEN_REFERRER_TRACK = "com.alrarel.app.app_open_referrer_track";
    /**
     * AFTER_APP_OPEN, AFTER_TOPUP and AFTER_OFFER_COMPLETE each have five entries: the bare stem
     * plus "_repeat", "_repeat_frequency", "_first_prompt_threshold" and "_active".
     * SHOW_TOP_UP_NUDGE on the next line sits among them but belongs to none of the three sets.
     */
    public static final String AFTER_APP_OPEN = "com.alrarel.app.after_app_open";
    public static final String SHOW_TOP_UP_NUDGE = "com.alrarel.app.show_top_up_nudge";
    public static final String AFTER_APP_OPEN_REPEAT = "com.alrarel.app.after_app_open_repeat";
    public static final String AFTER_APP_OPEN_REPEAT_FREQUENCY = "com.alrarel.app.after_app_open_repeat_frequency";
    public static final String AFTER_APP_OPEN_FIRST_PROMPT_THRESHOLD = "com.alrarel.app.after_app_open_first_prompt_threshold";
    public static final String AFTER_APP_OPEN_ACTIVE = "com.alrarel.app.after_app_open_active";
    public static final String AFTER_TOPUP = "com.alrarel.app.after_topup";
    public static final String AFTER_TOPUP_REPEAT = "com.alrarel.app.after_topup_repeat";
    public static final String AFTER_TOPUP_REPEAT_FREQUENCY = "com.alrarel.app.after_topup_repeat_frequency";
    public static final String AFTER_TOPUP_FIRST_PROMPT_THRESHOLD = "com.alrarel.app.after_topup_first_prompt_threshold";
    public static final String AFTER_TOPUP_ACTIVE = "com.alrarel.app.after_topup_active";
    public static final String AFTER_OFFER_COMPLETE = "com.alrarel.app.after_offer_complete";
    public static final String AFTER_OFFER_COMPLETE_REPEAT = "com.alrarel.app.after_offer_complete_repeat";
    public static final String AFTER_OFFER_COMPLETE_REPEAT_FREQUENCY = "com.alrarel.app.after_offer_complete_repeat_frequency";
    public static final String AFTER_OFFER_COMPLETE_FIRST_PROMPT_THRESHOLD = "com.alrarel.app.after_offer_complete_first_prompt_threshold";
    public static final String AFTER_OFFER_COMPLETE_ACTIVE = "com.alrarel.app.after_offer_complete_active";
    public static final String TRACK_ADWORDS_CALLED = "com.alrarel.app.track_adwords_called";
    public static final String TRACK_REFERRAL_ARRIVED_POST_AUTH = "com.alrarel.app.track_referral_arrived_post_auth";

    // gcm related
    public static final String GCM_REGISTRATION_ID = "com.alrarel.app.gcm_registration_id";

    // review prompt
    public static final String REVIEW_PROMPT_OFFER_COMPLETE_COUNT = "com.alrarel.app.review_prompt_offer_complete_count";
    /**
     * The "new_" in the value makes this a separate counter from
     * REVIEW_PROMPT_OFFER_COMPLETE_COUNT; both stay distinct from REVIEW_PROMPT_KEY further down,
     * the bare "review_prompt_data".
     */
    public static final String REVIEW_PROMPT_NEW_OFFER_COMPLETE_COUNT = "com.alrarel.app.review_prompt_new_offer_complete_count";
    public static final String REVIEW_PROMPT_TOPUP_COMPLETE_COUNT = "com.alrarel.app.review_prompt_topup_complete_count";
    public static final String REVIEW_PROMPT_LAST_SHOWN = "com.alrarel.app.review_prompt_last_shown";
    public static final String REVIEW_PROMPT_DELAY = "com.alrarel.app.review_prompt_delay";
    public static final String REVIEW_PROMPT_APP_OPEN_COUNT = "com.alrarel.app.review_prompt_app_open_count";
    public static final String SHOW_REVIEW_PROMPT_POST_TOPUP_SUCCESS = "com.alrarel.app.show_review_prompt_post_topup_success";
    public static final String SHOW_NAR_PROMPT_POST_TOPUP_SUCCESS = "com.alrarel.app.show_nar_prompt_post_topup_success";

    //refer a friend
    public static final String NEW_ACTIVATION_REFERRAL_KEY = "new_activation_referrals";
    /**
     * NEW_ACTIVATION_REFERRAL_KEY just above is the bare "new_activation_referrals", but the NAR
     * keys carry the dotted prefix; NAR_AMOUNT, for example, is
     * "com.alrarel.app.new_activation_referrals_amount", which shares no entry with the bare key.
     */
    public static final String NAR_EXPERIMENT_NAME = "com.alrarel.app.nar_experiment_name";
    public static final String NAR_ELIGIBLE_MULTIPLE_OFFER_EXPERIMENT = "com.alrarel.app.nar_eligible_multiple_offer_experiment.";
    /**
     * The constant name spells COMPENSATON while the stored value spells "compensation";
     * references must use the name's spelling, storage depends only on the value, and the value
     * keeps a trailing dot like the key above.
     */
    public static final String NAR_ELIGIBLE_SHARED_COMPENSATON_EXPERIMENT = "com.alrarel.app.nar_eligible_shared_compensation_experiment.";
    public static final String NAR_REFERRER_SHARED_COMP_AMOUNT = "com.alrarel.app.nar_referrer_shared_comp_amount";
    public static final String NAR_REFERRED_SHARED_COMP_AMOUNT = "com.alrarel.app.nar_referred_shared_comp_amount";
    /**
     * The stored name omits "comp": "com.alrarel.app.nar_referrer_shared_currency_code", and the
     * referred twin on the next line does likewise.
     */
    public static final String NAR_REFERRER_SHARED_COMP_CURRENCY_CODE = "com.alrarel.app.nar_referrer_shared_currency_code";
    public static final String NAR_REFERRED_SHARED_COMP_CURRENCY_CODE = "com.alrarel.app.nar_referred_shared_currency_code";
    public static final String NAR_AMOUNT = "com.alrarel.app.new_activation_referrals_amount";
    public static final String NAR_AMOUNT_USD = "com.alrarel.app.new_activation_referrals_amount_usd";
    public static final String NAR_CURRENCY_CODE = "com.alrarel.app.new_activation_referrals_currency_code";
    public static final String NAR_OFFERS_REQUIRED = "com.alrarel.app.new_activation_referrals_offers_required";
    public static final String NAR_REFERRALS_REQUIRED = "com.alrarel.app.new_activation_referrals_referrals_required";
    public static final String NAR_INCENTIVIZED = "com.alrarel.app.new_activation_referrals_incentivized";
    public static final String NAR_DAILY_LIMIT = "com.alrarel.app.nar_daily_limit";
    /**
     * Stored with the short suffix "_mcode", so it is not the same entry as MEMBER_CODE
     * ("com.alrarel.app.member_code").
     */
    public static final String NAR_MEMBER_CODE = "com.alrarel.app.new_activation_referrals_mcode";
    public static final String NAR_MEMBER_NUM_REFS = "com.alrarel.app.new_activation_referrals_member_num_refs";
    public static final String NAR_MEMBER_EARNED = "com.alrarel.app.new_activation_referrals_member_earned";

    // referrer bonus
    public static final String NAR_REFERRER_BONUS_COUNT = "com.alrarel.app.nar_referee_count";
    /**
     * The four referrer-bonus values, this one included, are letter for letter the four
     * referee-bonus values below, all built on "nar_referee"; the two groups therefore address one
     * set of four stored entries, and a count or flag written under one name is read back under
     * the other.
     */
    public static final String SEEN_NAR_REFERRER_BONUS = "com.alrarel.app.seen_nar_referee";
    public static final String NAR_REFERRER_BONUS_NOTIFICATION_PENDING = "com.alrarel.app.nar_referee_notification_pending";
    public static final String NAR_REFERRER_BONUS_NOTIFICATION_SAVE_STRINGS = "com.alrarel.app.nar_referee_notification_strings";

    // referee bonus
    public static final String NAR_REFEREE_BONUS_COUNT = "com.alrarel.app.nar_referee_count";
    /**
     * Equal constant strings are interned as one object, so SEEN_NAR_REFEREE_BONUS ==
     * SEEN_NAR_REFERRER_BONUS holds by reference as well as by equals.
     */
    public static final String SEEN_NAR_REFEREE_BONUS = "com.alrarel.app.seen_nar_referee";
    public static final String NAR_REFEREE_BONUS_NOTIFICATION_PENDING = "com.alrarel.app.nar_referee_notification_pending";
    public static final String NAR_REFEREE_BONUS_NOTIFICATION_SAVE_STRINGS = "com.alrarel.app.nar_referee_notification_strings";

    // referee joined
    public static final String NAR_REFERREE_JOINED_COUNT = "com.alrarel.app.nar_referee_joined_count";
    /**
     * The joined keys use "nar_referee_joined", so "com.alrarel.app.nar_referee_joined_count"
     * stays apart from the shared "com.alrarel.app.nar_referee_count"; the constant names spell
     * REFERREE, which has no bearing on storage.
     */
    public static final String SEEN_NAR_REFERREE_JOINED = "com.alrarel.app.seen_nar_referee_joined";
    public static final String NAR_REFERREE_JOINED_NOTIFICATION_PENDING = "com.alrarel.app.nar_referee_joined_notification_pending";
    public static final String NAR_REFERREE_JOINED_NOTIFICATION_SAVE_STRINGS = "com.alrarel.app.nar_referee_joined_notification_strings";

    // contact joined notification
    public static final String CONNECTION_JOINED_NOTIFICATION_COUNT = "com.alrarel.app.contact_joined_notification_count";
    /**
     * The values say "contact_joined" where the constant names say CONNECTION_JOINED, e.g.
     * "com.alrarel.app.contact_joined_notification_pending".
     */
    public static final String CONNECTION_JOINED_NOTIFICATION_PENDING = "com.alrarel.app.contact_joined_notification_pending";
    public static final String CONNECTION_JOINED_NOTIFICATION_SAVE_STRINGS = "com.alrarel.app.contact_joined_notification_save_strings";
    /**
     * The stored name ends in "_show", not "_shown".
     */
    public static final String CONNECTION_JOINED_NOTIFICATION_SHOWN = "com.alrarel.app.contact_joined_notification_show";

    //Notification settings
    public static final String REGISTRATION_REMINDER_NOTIFICATION_PENDING = com.alrarel.app.constants.SharedPreferenceKeys.applicationId +
            "registration_reminder_notification_pending";
    /**
     * The fully qualified reference gives the same value as plain applicationId. Every key in this
     * block resolves to the undotted form, e.g.
     * "com.alrarel.appregistration_reminder_notification_disabled".
     */
    public static final String REGISTRATION_REMINDER_NOTIFICATION_DISABLED = com.alrarel.app.constants.SharedPreferenceKeys.applicationId +
            "registration_reminder_notification_disabled";
    public static final String REGISTRATION_FUNNEL_LAST_ACTION_TIME = com.alrarel.app.constants.SharedPreferenceKeys.applicationId +
            "registration_funnel_last_action_time";
    public static final String REGISTRATION_REMINDER_NOTIFICATION_NEW_COUNT = com.alrarel.app.constants.SharedPreferenceKeys.applicationId +
            "registration_reminder_notification_new_count";
    public static final String REGISTRATION_REMINDER_NOTIFICATION_FIRST_SENT = com.alrarel.app.constants.SharedPreferenceKeys.applicationId +
            "registration_reminder_notification_first_sent";
    public static final String REGISTRATION_REMINDER_NOTIFICATION_SEEN = com.alrarel.app.constants.SharedPreferenceKeys.applicationId +
            "registration_reminder_notification_seen";
    public static final String REGISTRATION_REMINDER_NOTIFICATION_SAVE_STRINGS = com.alrarel.app.constants.SharedPreferenceKeys.applicationId +
            "registration_reminder_notification_save_strings";

    // available offers notification
    public static final String ACTIVATION_NOTIFICATION_PENDING = "com.alrarel.app.available_offers_notification_pending";
    /**
     * The ACTIVATION_NOTIFICATION names map to "available_offers" values, for example
     * "com.alrarel.app.available_offers_notification_save_strings".
     */
    public static final String ACTIVATION_NOTIFICATION_SAVE_STRINGS = "com.alrarel.app.available_offers_notification_save_strings";
    public static final String SEEN_ACTIVATION_NOTIFICATION = "com.alrarel.app.seen_available_offers_notification";
    public static final String ACTIVATION_NOTIFICATION_COUNT = "com.alrarel.app.available_offers_notification_count";

    //AppReminderPush Notifications
    public static final String APP_REMINDER_NOTIFICATION_PENDING = "com.alrarel.app.app_reminder_notification_pending";
    public static final String APP_REMINDER_NOTIFICATION_SAVE_STRINGS = "com.alrarel.app.app_reminder_notification_save_strings";
    public static final String SEEN_APP_REMINDER_NOTIFICATION = "com.alrarel.app.seen_app_reminder_notification";
    public static final String NEW_APP_REMINDER_NOTIFICATION_COUNT = "com.alrarel.app.new_app_reminder_notification_count";
    /**
     * The app reminder set has five entries, one more than most notification sets here: pending,
     * saved strings, seen, new count and this last-sent key.
     */
    public static final String APP_REMINDER_NOTIFICATION_LAST_SENT = "com.alrarel.app.app_reminder_notification_last_sent";

    // duo reminder notifications
    public static final String DAILY_APP_PROMOTION_OFFER_ID = "com.alrarel.app.daily_app_promotion_offer_id";

    // daily checkin counter
    public static final String DAILY_CHECKIN_NOTIFICATION_SAVE_STRINGS = "com.alrarel.app.daily_checkin_notification_save_strings";
    /**
     * The stored names here do not follow the constant names: seen is
     * "seen_daily_checkin_complete" and the count below is "new_daily_checkin_count". The matching
     * pending flag, DAILY_CHECKIN_NOTIFICATION_PENDING, is declared near the end of the class.
     */
    public static final String SEEN_DAILY_CHECKIN_NOTIFICATION = "com.alrarel.app.seen_daily_checkin_complete";
    public static final String NEW_DAILY_CHECKIN_NOTIFICATION_COUNT = "com.alrarel.app.new_daily_checkin_count";

    // airtime gift notification
    public static final String AIRTIME_GIFT_NOTIFICATION_PENDING = "com.alrarel.app.airtime_gift_notification_pending";
    /**
     * Resolves to "com.alrarel.appairtime_gift_notification_save_strings", a different entry from
     * the dotted REENGAGEMENT_NOTIFICATION_SAVE_STRINGS.
     */
    public static final String AIRTIME_GIFT_NOTIFICATION_SAVE_STRINGS = SharedPreferenceKeys.applicationId + "airtime_gift_notification_save_strings";
    /**
     * Dotted, and a separate entry from AIRTIME_GIFTING_KEY further down, which is the bare
     * "airtime_gift_data".
     */
    public static final String AIRTIME_GIFT_DENOMINATIONS = "com.alrarel.app.airtime_gift_denominations";
    /**
     * Resolves to "com.alrarel.appis_signing_out".
     */
    public static final String IS_SIGNING_OUT = applicationId + "is_signing_out";

    // offer complete notification
    public static final String SEEN_NEW_OFFER_COMPLETE = "com.alrarel.app.seen_completed_offers";
    /**
     * Offer-complete values reorder the words: this is "new_completed_offer_count" and
     * SEEN_NEW_OFFER_COMPLETE above is "seen_completed_offers".
     */
    public static final String NEW_OFFER_COMPLETE_COUNT = "com.alrarel.app.new_completed_offer_count";
    public static final String OFFER_COMPLETE_NOTIFICATION_PENDING = "com.alrarel.app.offer_complete_notification_pending";
    /**
     * Another save-strings key whose stored suffix is "_notification_strings", without "save".
     */
    public static final String OFFER_COMPLETE_NOTIFICATION_SAVE_STRINGS = "com.alrarel.app.offer_complete_notification_strings";
    public static final String OFFER_COMPLETE_NOTIFICATION_RECEIVED = "com.alrarel.app.offer_complete_notification_received";
    /**
     * The two widget cache-time keys are undotted, e.g.
     * "com.alrarel.appnew_widget_promoted_cache_time", and share no storage with
     * CACHED_PROMOTED_APPS or CACHED_TOP_APPS near the top of the class.
     */
    public static final String NEW_WIDGET_PROMOTED_CACHE_TIME = applicationId + "new_widget_promoted_cache_time";
    public static final String NEW_WIDGET_TOP_APPS_CACHE_TIME = applicationId + "new_widget_top_apps_cache_time";
    /**
     * Dotted, while REFRESHING_TOP_APPS_WIDGET on the next line is undotted,
     * "com.alrarel.apprefreshing_top_apps_widget"; each must stay in its own style for earlier
     * entries to be found.
     */
    public static final String REFRESHING_PREVIEW_WIDGET = "com.alrarel.app.refreshing_preview_widget";
    public static final String REFRESHING_TOP_APPS_WIDGET = applicationId + "refreshing_top_apps_widget";
    public static final String NUM_TOP_APPS_AVAILABLE = "com.alrarel.app.num_top_apps_available";

    // Android permissions
    public static final String NUM_GOOGLE_ACCOUNTS_COUNTED = "com.alrarel.app.num_google_accounts_counted";

    // routing service
    public static final String BACKGROUND_SERVICE_BATTERY_CONTROL = "com.alrarel.app.background_service_battery_control";
    /**
     * The trailing dot is part of the stored name, unlike the other two keys in this block.
     */
    public static final String BACKGROUND_SERVICE_LAST_RUN_REPORTED = "com.alrarel.app.background_service_last_run_reported.";
    public static final String BACKGROUND_SERVICE_RUNNING = "com.alrarel.app.background_service_running";

    // routing fragment
    public static final String DIRECT_APK_REFERRAL_VERIFY_TIMESTAMP = "com.alrarel.app.direct_apk_referral_verify_timestamp";
    public static final String DIRECT_APK_REFERRAL_VALIDATED = "com.alrarel.app.direct_apk_referral_validated";

    // preview widget data
    public static final String INSTALLED_APKS_DAILY_REPORT_TIMESTAMP = "com.alrarel.app.installed_apks_daily_report_timestamp.";
    /**
     * Undotted and without a trailing dot,
     * "com.alrarel.appnotifications_enabled_daily_report_timestamp", while
     * INSTALLED_APKS_DAILY_REPORT_TIMESTAMP just above is dotted and ends in a dot.
     */
    public static final String NOTIFICATIONS_ENABLED_DAILY_REPORT_TIMESTAMP = applicationId + "notifications_enabled_daily_report_timestamp";
    /**
     * A bare name with no package prefix, like CHECKIN_DATA_KEY and the settings keys further
     * down.
     */
    public static final String REVIEW_PROMPT_KEY = "review_prompt_data";

    // traffic code install tracking
    public static final String INSTALL_SOURCE = "com.alrarel.app.install_source";
    /**
     * Dotted, while APP_FEEDBACKS_ASKED below is undotted.
     */
    public static final String HAS_REVIEWED_APP = "com.alrarel.app.has_reviewed_app";
    /**
     * Resolves to "com.alrarel.appapp_feedbacks_asked".
     */
    public static final String APP_FEEDBACKS_ASKED = applicationId + "app_feedbacks_asked";
    public static final String CALENDARIZED_OFFER_OPEN = "com.alrarel.app.calendarized_offer_open";

    // activity feed
    public static final String LAST_ACTIVITY_FEED_FETCH_TIMESTAMP = "com.alrarel.app.last_activity_feed_fetch_timestamp";
    /**
     * The activity and account feed timestamps are two separate entries,
     * LAST_ACTIVITY_FEED_FETCH_TIMESTAMP above is a third, and the undotted
     * FIRST_ACTIVITY_FEED_REFRESH_COMPLETE further down is separate from all three.
     */
    public static final String LATEST_ACTIVITY_FEED_ITEM_TIMESTAMP = "com.alrarel.app.latest_activity_feed_item_timestamp";
    public static final String LATEST_ACCOUNT_FEED_ITEM_TIMESTAMP = "com.alrarel.app.latest_account_feed_item_timestamp";

    // app update management
    public static final String APP_UPDATE_PENDING_VERSION = "com.alrarel.app.app_update_pending_version";
    public static final String APP_UPDATE_DOWNLOAD_ID = "com.alrarel.app.app_update_download_id";
    public static final String APP_UPDATE_DOWNLOAD_CHECKSUM = "com.alrarel.app.app_update_download_checksum";
    public static final String APP_UPDATE_DECLINE_DOWNLOAD = "com.alrarel.app.app_update_decline_download";
    public static final String APP_UPDATE_RE_DOWNLOAD = "com.alrarel.app.app_update_re_download";
    public static final String APP_UPDATE_INSTALL_IS_READY = "com.alrarel.app.app_update_install_is_ready";
    /**
     * Resolves to "com.alrarel.appfirst_activity_feed_refresh"; the stored name has no "complete".
     */
    public static final String FIRST_ACTIVITY_FEED_REFRESH_COMPLETE = applicationId + "first_activity_feed_refresh";

    // newly re-furbished Member Details page settings
    public static final String CHECKIN_DATA_KEY = "checkin_data";
    /**
     * Dotted with the prefix, unlike CHECKIN_DATA_KEY just above, which is the bare
     * "checkin_data".
     */
    public static final String CALENDARIZED_OFFER_PN_SENT_TODAY = "com.alrarel.app.calendarized_offer_pn_sent_today";

    // Imperative program settings
    public static final String MRP_SETTINGS_KEY = "mrp_settings";
    /**
     * The bare "experiment_data", a different entry from MEMBER_EXPERIMENT_DATA
     * ("com.alrarel.app.experiment_data"); the two hold separate values.
     */
    public static final String EXPERIMENT_DATA_KEY = "experiment_data";
    public static final String MESSAGING_COMPENSATIONS_KEY = "messaging_compensations";
    public static final String MESSENGER_CONTACTS_KEY = "messenger_contacts";

    // Immediate CPI offer
    public static final String IMMEDIATE_CPI_COMPLETION_CONFIRMATION_AMOUNT = "com.alrarel.app.immediate_cpi_completion_confirmation_amount";
    public static final String IMMEDIATE_CPI_COMPLETION_CONFIRMATION_MID = "com.alrarel.app.immediate_cpi_completion_confirmation_mid";
    /**
     * The stored suffix is "_received_time", longer than the constant's TIME.
     */
    public static final String IMMEDIATE_CPI_COMPLETION_CONFIRMATION_TIME = "com.alrarel.app.immediate_cpi_completion_confirmation_received_time";
    public static final String IMMEDIATE_CPI_COMPLETION_CONFIRMATION_OFFER_ID = "com.alrarel.app.immediate_cpi_completion_confirmation_offer_id";

    // Lean Topups
    public static final String LAST_TRANSACTION_LIST_REFRESH = "com.alrarel.app.last_transaction_list_refresh";
    public static final String UNVIEWED_BALANCE_CHANGES = "com.alrarel.app.unviewed_balance_changes";
    public static final String TOP_UP_CALL_PROCESSING = "com.alrarel.app.top_up_call_processing";

    //Top up Notification settings
    //TOP_UP_AVAILABLE_NOTIFICATION
    public static final String TOP_UP_AVAILABLE_NOTIFICATION_COUNT = "com.alrarel.app.top_up_available_notification_count";
    public static final String SEEN_TOP_UP_AVAILABLE = "com.alrarel.app.seen_top_up_available";
    public static final String TOP_UP_AVAILABLE_NOTIFICATION_PENDING = "com.alrarel.app.top_up_available_notification_pending";
    public static final String TOP_UP_AVAILABLE_NOTIFICATION_SAVE_STRINGS = "com.alrarel.app.top_up_available_notification_save_strings";
    /**
     * As with CONNECTION_JOINED_NOTIFICATION_SHOWN, the value ends in "_show".
     */
    public static final String TOP_UP_AVAILABLE_NOTIFICATION_SHOWN = "com.alrarel.app.top_up_available_notification_show";
    //TOP_UP_AVAILABLE_FAILED
    public static final String NEW_TOP_UP_FAILED_COUNT = "com.alrarel.app.new_top_up_failed_count";
    /**
     * The value drops "new_": "com.alrarel.app.seen_top_up_failed"; SEEN_NEW_TOP_UP_SUCCESS below
     * does the same with "seen_top_up_success".
     */
    public static final String SEEN_NEW_TOP_UP_FAILED = "com.alrarel.app.seen_top_up_failed";
    public static final String TOP_UP_FAILED_NOTIFICATION_PENDING = "com.alrarel.app.top_up_failed_notification_pending";
    public static final String TOP_UP_FAILED_NOTIFICATION_SAVE_STRINGS = "com.alrarel.app.top_up_failed_notification_strings";
    //TOP_UP_SUCCESS_NOTIFICATION
    public static final String NEW_TOP_UP_SUCCESS_COUNT = "com.alrarel.app.new_top_up_success_count";
    public static final String TOP_UP_SUCCESS_NOTIFICATION_PENDING = "com.alrarel.app.top_up_success_notification_pending";
    /**
     * Both the failed and success save-strings keys store under "_notification_strings", without
     * "save".
     */
    public static final String TOP_UP_SUCCESS_NOTIFICATION_SAVE_STRINGS = "com.alrarel.app.top_up_success_notification_strings";
    public static final String SEEN_NEW_TOP_UP_SUCCESS = "com.alrarel.app.seen_top_up_success";

    // app notification counts
    public static final String APP_NOTIFICATION_COUNT = "com.alrarel.app.app_notification_count";
    public static final String NEW_FRIEND_FEED_ENTRIES = "com.alrarel.app.new_friend_feed_entries";
    public static final String SEEN_NEW_NAV_DRAWER_ITEMS = "com.alrarel.app.seen_new_nav_drawer_items";

    // Member currency
    public static final String RECORDED_DEVICE_YEAR = "com.alrarel.app.recorded_device_year";

    // New referral prompting
    public static final String SEEN_TOP_UP_SUCCESS_REFERRAL = "com.alrarel.app.seen_top_up_success_referral.";
    /**
     * A separate entry from NEW_FRIEND_FEED_ENTRIES; SEEN_TOP_UP_SUCCESS_REFERRAL just above ends
     * in a trailing dot that belongs to its stored name.
     */
    public static final String HAS_FRIEND_FEED_ENTRIES = "com.alrarel.app.has_friend_feed_entries";

    // ALRAREL Preview
    public static final String ALRAREL_PREVIEW_CURRENT_VIEW = "com.alrarel.app.alrarel_preview_current_view";

    // Referral self-referral blocked notification
    public static final String NEW_REFERRAL_BLOCKED_SAME_DEVICE_NOTIFICATION_COUNT = "com.alrarel.app.new_referral_blocked_same_device_notification_count";
    public static final String SEEN_NEW_REFERRAL_BLOCKED_SAME_DEVICE_NOTIFICATION = "com.alrarel.app.seen_new_referral_blocked_same_device_notification";
    public static final String REFERRAL_BLOCKED_SAME_DEVICE_NOTIFICATION_PENDING = "com.alrarel.app.referral_blocked_same_device_notification_pending";
    /**
     * Undotted: "com.alrarel.appreferral_blocked_same_device_notification_save_strings". The three
     * sibling keys above are dotted literals.
     */
    public static final String REFERRAL_BLOCKED_SAME_DEVICE_NOTIFICATION_SAVE_STRINGS = applicationId + "referral_blocked_same_device_notification_save_strings";

    // ALRAREL bonus rewards
    public static final String BONUS_REWARD_NOTIFICATION_COUNT = "com.alrarel.app.bonus_reward_new_notification_count";
    /**
     * The save-strings key on the next line is undotted,
     * "com.alrarel.appbonus_reward_notification_save_strings", while this key and the seen key are
     * dotted; BONUS_REWARD_NOTIFICATION_COUNT above stores "bonus_reward_new_notification_count".
     */
    public static final String BONUS_REWARD_NOTIFICATION_PENDING = "com.alrarel.app.bonus_reward_notification_pending";
    public static final String BONUS_REWARD_NOTIFICATION_SAVE_STRINGS = applicationId + "bonus_reward_notification_save_strings";
    public static final String SEEN_BONUS_REWARD_NOTIFICATION = "com.alrarel.app.seen_bonus_reward_notification";
    /**
     * Declared under the bonus rewards comment but shares no stored text with the bonus reward
     * keys.
     */
    public static final String TIME_MEMBER_MESSAGE_CHECKED = "com.alrarel.app.time_member_message_checked";

    // NPS
    public static final String NPS_HAS_USER_SEEN_DIALOG = applicationId + "NPS_HAS_USER_SEEN_DIALOG";
    /**
     * The NPS keys append an uppercase suffix with no dot, e.g.
     * "com.alrarel.appNPS_FOLLOWUP_OPTIONS"; because keys match case-sensitively, a lowercase
     * spelling would address another entry.
     */
    public static final String NPS_FOLLOWUP_OPTIONS = applicationId + "NPS_FOLLOWUP_OPTIONS";
    public static final String NPS_APP_OPEN_COUNT = applicationId + "NPS_APP_OPEN_COUNT";

    // Reengagement Campaign
    public static final String SEEN_NEW_REENGAGEMENT_NOTIFICATION = "com.alrarel.app.seen_new_airtime_gift_notification";
    public static final String NEW_REENGAGEMENT_NOTIFICATION_COUNT = "com.alrarel.app.new_airtime_gift_notification_count";

    // Google P compliance
    public static final String SHARED_PREFERENCES_CLEAR_CANARY_DEVICE = "com.alrarel.app.shared_preferences_clear_canary_device";
    public static final String SHARED_PREFERENCES_CLEAR_CANARY_PERSONAL = "com.alrarel.app.shared_preferences_clear_canary_personal";

    // Airtime Referral Prompt
    public static final String AIRTIME_GIFTING_KEY = "airtime_gift_data";

    // Device Activity Reporting
    public static final String MEMBER_ACTIVITY_DETECTED_UNIX_TIME = com.alrarel.app.constants.SharedPreferenceKeys.applicationId +
            "member_activity_detected_unix_time";

    //Non Kraken Device ID
    public static final String TIME_KRAKEN_VERSION_CHECKED = com.alrarel.app.constants.SharedPreferenceKeys.applicationId +
            ".time_kraken_version_checked";

    /**
     * The appended part starts with a dot, so this resolves to
     * "com.alrarel.app.time_china_kraken_version_checked", matching the literal dotted style.
     * TIME_KRAKEN_VERSION_CHECKED above works the same way, while
     * MEMBER_ACTIVITY_DETECTED_UNIX_TIME is undotted.
     */
    public static final String TIME_CHINA_KRAKEN_VERSION_CHECKED = com.alrarel.app.constants.SharedPreferenceKeys.applicationId +
            ".time_china_kraken_version_checked";

    // Keys that the earlier version's screens and helpers read and write.
    public static final String ALRAREL_PROFILE_FB_CONNECTED = "com.alrarel.app.alrarel_profile_fb_connected";
    public static final String ALRAREL_PROFILE_ICON = "com.alrarel.app.alrarel_profile_icon";
    public static final String ALRAREL_PROFILE_IMAGE = "com.alrarel.app.alrarel_profile_image";
    public static final String ALRAREL_PROFILE_NAME = "com.alrarel.app.alrarel_profile_name";
    /**
     * APPLINK_FETCHED and APPLINK_FETCH_COUNT differ only in the ending after "applink_fetch", so
     * they are two entries.
     */
    public static final String APPLINK_FETCHED = "com.alrarel.app.applink_fetched";
    public static final String APPLINK_FETCH_COUNT = "com.alrarel.app.applink_fetch_count";
    public static final String APP_RECOMMENDATION_SET = "com.alrarel.app.app_recommendation_set";
    public static final String APP_RECOMMENDATION_TIMING_KEY = "com.alrarel.app.app_recommendation_timing_key";
    public static final String APP_RECOMMENDATION_TIMING_SET_KEY = "com.alrarel.app.app_recommendation_timing_set_key";
    public static final String ASKED_M2M_APP_RECOMMENDATIONS = "com.alrarel.app.asked_m2m_app_recommendations";
    public static final String BLOCK_FB_PROMPT = "com.alrarel.app.block_fb_prompt";
    /**
     * BONUS_REWARD_AMOUNT_EARNED and BONUS_REWARD_OFFERS_COMPLETED are dotted entries separate
     * from the bonus reward notification keys declared earlier.
     */
    public static final String BONUS_REWARD_AMOUNT_EARNED = "com.alrarel.app.bonus_reward_amount_earned";
    public static final String BONUS_REWARD_OFFERS_COMPLETED = "com.alrarel.app.bonus_reward_offers_completed";
    public static final String BUNDLE_COMPLETE_NOTIFICATION_PENDING = "com.alrarel.app.bundle_complete_notification_pending";
    public static final String BUNDLE_COMPLETE_NOTIFICATION_SAVE_STRINGS = "com.alrarel.app.bundle_complete_notification_save_strings";
    /**
     * CHECKIN_EXPERIMENT and USE_CHECKIN_V3 are dotted and distinct from the bare CHECKIN_DATA_KEY
     * declared earlier.
     */
    public static final String CHECKIN_EXPERIMENT = "com.alrarel.app.checkin_experiment";
    public static final String CHECKIN_PAYOUT_JSON_STRING = "com.alrarel.app.checkin_payout_json_string";
    public static final String DAILY_BONUS_AMOUNT = "com.alrarel.app.daily_bonus_amount";
    public static final String DAILY_BONUS_CURRENCY_CODE = "com.alrarel.app.daily_bonus_currency_code";
    public static final String DAILY_BONUS_DAYS_BEFORE_LOCK = "com.alrarel.app.daily_bonus_days_before_lock";
    public static final String DAILY_BONUS_DAYS_LEFT = "com.alrarel.app.daily_bonus_days_left";
    public static final String DAILY_BONUS_ELIGIBLE = "com.alrarel.app.daily_bonus_eligible";
    public static final String DAILY_BONUS_LOCKED = "com.alrarel.app.daily_bonus_locked";
    public static final String DAILY_BONUS_LOCKED_STATUS_RECENTLY_CHANGED = "com.alrarel.app.daily_bonus_locked_status_recently_changed";
    public static final String DAILY_BONUS_NEW_USERS_DAY_LIMIT = "com.alrarel.app.daily_bonus_new_users_day_limit";
    public static final String DAILY_BONUS_OFFERS_BEFORE_LOCK = "com.alrarel.app.daily_bonus_offers_before_lock";
    public static final String DAILY_BONUS_SKIPPED = "com.alrarel.app.daily_bonus_skipped";
    public static final String DAILY_BONUS_UNLOCK_MESSAGE_DETAILED = "com.alrarel.app.daily_bonus_unlock_message_detailed";
    public static final String DAILY_BONUS_UNLOCK_MESSAGE_GCM = "com.alrarel.app.daily_bonus_unlock_message_gcm";
    public static final String DAILY_BONUS_UNLOCK_MESSAGE_SHORT = "com.alrarel.app.daily_bonus_unlock_message_short";
    /**
     * Shares its stem with DAILY_CHECKIN_NOTIFICATION_SAVE_STRINGS,
     * SEEN_DAILY_CHECKIN_NOTIFICATION and NEW_DAILY_CHECKIN_NOTIFICATION_COUNT declared further
     * up; all four are dotted literals.
     */
    public static final String DAILY_CHECKIN_NOTIFICATION_PENDING = "com.alrarel.app.daily_checkin_notification_pending";
    public static final String FACEBOOK_CONNECT_BONUS_AMOUNT = "com.alrarel.app.facebook_connect_bonus_amount";
    public static final String FACEBOOK_CONNECT_BONUS_CURRENCYCODE = "com.alrarel.app.facebook_connect_bonus_currencycode";
    public static final String FACEBOOK_CONNECT_BONUS_SOURCE = "com.alrarel.app.facebook_connect_bonus_source";
    public static final String FB_ACCESS_TOKEN = "com.alrarel.app.fb_access_token";
    public static final String FB_ATTEMPTING_CONFIRMATION = "com.alrarel.app.fb_attempting_confirmation";
    public static final String FB_CONNECT_SOURCE = "com.alrarel.app.fb_connect_source";
    public static final String FB_CONNECT_SYNC_IN_PROGRESS = "com.alrarel.app.fb_connect_sync_in_progress";
    public static final String FB_PROFILE_UPDATED_AT = "com.alrarel.app.fb_profile_updated_at";
    public static final String FB_PROMPT_LOCATION = "com.alrarel.app.fb_prompt_location";
    public static final String FIRST_TIME_BONUS = "com.alrarel.app.first_time_bonus";
    public static final String FIRST_TIME_BONUS_CURRENCYCODE = "com.alrarel.app.first_time_bonus_currencycode";
    /**
     * Both the constant name and the value spell "comepensation"; the value is matched exactly, so
     * changing its spelling would address a new entry.
     */
    public static final String FREE_MESSAGING_COMEPENSATION_AMOUNT = "com.alrarel.app.free_messaging_comepensation_amount";
    public static final String FREE_MESSAGING_DIALOG_SEEN = "com.alrarel.app.free_messaging_dialog_seen";
    public static final String FREE_MESSAGING_LATEST_REQUEST_TIME = "com.alrarel.app.free_messaging_latest_request_time";
    public static final String FREE_MESSAGING_MESSAGES_PROGRESS = "com.alrarel.app.free_messaging_messages_progress";
    public static final String FREE_MESSAGING_NUMBER_OF_ALLOWED_COMPENSATIONS = "com.alrarel.app.free_messaging_number_of_allowed_compensations";
    public static final String FREE_MESSAGING_NUMBER_OF_MESSAGES_PER_COMPENSATION = "com.alrarel.app.free_messaging_number_of_messages_per_compensation";
    public static final String FREE_MESSAGING_TIMES_COMPENSATED = "com.alrarel.app.free_messaging_times_compensated";
    public static final String GETS_RANDOM_PAYOUT = "com.alrarel.app.gets_random_payout";
    public static final String HAS_ALRAREL_PROFILE = "com.alrarel.app.has_alrarel_profile";
    public static final String HAS_FB_PROFILE_PICTURE = "com.alrarel.app.has_fb_profile_picture";
    public static final String HAS_TUTORIAL_BEEN_SHOWN = "com.alrarel.app.has_tutorial_been_shown";
    public static final String LAST_APP_RECOMMENDATION_CHECK = "com.alrarel.app.last_app_recommendation_check";
    public static final String LAST_DAILY_BONUS_GCM_DATE = "com.alrarel.app.last_daily_bonus_gcm_date";
    public static final String LAST_FB_PROFILE_CHECKED_TIMESTAMP = "com.alrarel.app.last_fb_profile_checked_timestamp";
    public static final String LAST_M2M_APP_RECOMMENDATION_ASK = "com.alrarel.app.last_m2m_app_recommendation_ask";
    public static final String LAST_MEMBER_CHECKIN = "com.alrarel.app.last_member_checkin";
    public static final String LATEST_REFER_EARN_ITEM_TIMESTAMP = "com.alrarel.app.latest_refer_earn_item_timestamp";
    public static final String LOCALYTICS_INSTALL_ID = "com.alrarel.app.localytics_install_id";
    public static final String MEMBER_CHECKIN_TOTAL = "com.alrarel.app.member_checkin_total";
    public static final String NEW_BUNDLE_COMPLETE_NOTIFICATION_COUNT = "com.alrarel.app.new_bundle_complete_notification_count";
    public static final String NEW_OFFER_BUNDLE_NEW_ACTIVITY_NOTIFICATION_COUNT = "com.alrarel.app.new_offer_bundle_new_activity_notification_count";
    public static final String OFFER_BUNDLE_BUTTON_STATE_COMPLETE = "com.alrarel.app.offer_bundle_button_state_complete";
    public static final String OFFER_BUNDLE_COMPLETE_EARNED_AMOUNT = "com.alrarel.app.offer_bundle_complete_earned_amount";
    public static final String OFFER_BUNDLE_LAUNCHED_APPS = "com.alrarel.app.offer_bundle_launched_apps";
    public static final String OFFER_BUNDLE_NEW_ACTIVITY_GCM_SENT_OR_NEW_BUNDLE_SEEN = "com.alrarel.app.offer_bundle_new_activity_gcm_sent_or_new_bundle_seen";
    public static final String OFFER_BUNDLE_NEW_ACTIVITY_NOTIFICATION_PENDING = "com.alrarel.app.offer_bundle_new_activity_notification_pending";
    public static final String OFFER_BUNDLE_NEW_ACTIVITY_NOTIFICATION_SAVE_STRINGS = "com.alrarel.app.offer_bundle_new_activity_notification_save_strings";
    public static final String OFFER_BUNDLE_OFFERS_UNINSTALLED = "com.alrarel.app.offer_bundle_offers_uninstalled";
    public static final String OFFER_BUNDLE_PACKAGE_INSTALL_BUTTON_HIT = "com.alrarel.app.offer_bundle_package_install_button_hit";
    public static final String OFFER_BUNDLE_PAYMENT_PROCESSING = "com.alrarel.app.offer_bundle_payment_processing";
    public static final String OFFER_TUTORIAL_PROMPTED = "com.alrarel.app.offer_tutorial_prompted";
    public static final String OFFER_TUTORIAL_SEEN_BALANCE_CARD = "com.alrarel.app.offer_tutorial_seen_balance_card";
    public static final String OFFER_TUTORIAL_SEEN_COMPLETION_PROMPT = "com.alrarel.app.offer_tutorial_seen_completion_prompt";
    public static final String OFFER_TUTORIAL_SEEN_INCOMPLETE_CARD = "com.alrarel.app.offer_tutorial_seen_incomplete_card";
    public static final String OFFER_TUTORIAL_SEEN_OFFER_PROMPT = "com.alrarel.app.offer_tutorial_seen_offer_prompt";
    public static final String OFFER_TUTORIAL_STARTED = "com.alrarel.app.offer_tutorial_started";
    /**
     * The name and the value both spell "reactvation", as do the two keys after it and
     * SEEN_REACTVATION_REFERRAL_BONUS; the stored names match only in that spelling.
     */
    public static final String REACTVATION_REFERRAL_BONUS_COUNT = "com.alrarel.app.reactvation_referral_bonus_count";
    public static final String REACTVATION_REFERRAL_BONUS_NOTIFICATION_PENDING = "com.alrarel.app.reactvation_referral_bonus_notification_pending";
    public static final String REACTVATION_REFERRAL_BONUS_NOTIFICATION_SAVE_STRINGS = "com.alrarel.app.reactvation_referral_bonus_notification_save_strings";
    public static final String REFER_EARN_AMOUNT_EARNED_SINCE_LAST_CALL = "com.alrarel.app.refer_earn_amount_earned_since_last_call";
    public static final String REFER_EARN_PERCENTAGE_CUT = "com.alrarel.app.refer_earn_percentage_cut";
    public static final String REFER_EARN_REFERRAL_CODE = "com.alrarel.app.refer_earn_referral_code";
    public static final String REFER_EARN_REFERRAL_REFILL = "com.alrarel.app.refer_earn_referral_refill";
    public static final String REFER_EARN_TOTAL_AMOUNT_EARNED = "com.alrarel.app.refer_earn_total_amount_earned";
    public static final String REWARDS_CURRENCY_CODE = "com.alrarel.app.rewards_currency_code";
    public static final String REWARDS_EXPERIMENT = "com.alrarel.app.rewards_experiment";
    public static final String REWARDS_LEVELS = "com.alrarel.app.rewards_levels";
    public static final String REWARDS_TIME_PERIOD = "com.alrarel.app.rewards_time_period";
    public static final String SEEN_BUNDLE_COMPLETE_NOTIFICATION = "com.alrarel.app.seen_bundle_complete_notification";
    public static final String SEEN_OFFER_BUNDLE_NEW_ACTIVITY_NOTIFICATION = "com.alrarel.app.seen_offer_bundle_new_activity_notification";
    public static final String SEEN_REACTVATION_REFERRAL_BONUS = "com.alrarel.app.seen_reactvation_referral_bonus";
    public static final String SEEN_REWARDS_INTRO = "com.alrarel.app.seen_rewards_intro";
    public static final String SEEN_SKIPPED_DAILY_BONUS_DIALOG = "com.alrarel.app.seen_skipped_daily_bonus_dialog";
    public static final String SEEN_WIDGET_ACTIVITY_PAGE_FROM_DRAWER_NAV = "com.alrarel.app.seen_widget_activity_page_from_drawer_nav";
    public static final String SEEN_WIDGET_PROMO_NOTIFICATION = "com.alrarel.app.seen_widget_promo_notification";
    public static final String SHOW_CHECKIN_INSTRUCTIONS = "com.alrarel.app.show_checkin_instructions";
    public static final String SHOW_OFFER_BUNDLE_PAYMENT_COMPLETE = "com.alrarel.app.show_offer_bundle_payment_complete";
    public static final String TOP_UP_NUDGE_SHOWN = "com.alrarel.app.top_up_nudge_shown";
    public static final String USE_CHECKIN_V3 = "com.alrarel.app.use_checkin_v3";
    public static final String WIDGET_PROMO_DIALOG_V3_SHOWN = "com.alrarel.app.widget_promo_dialog_v3_shown";
    public static final String WIDGET_PROMO_FEED_ITEM_CREATED = "com.alrarel.app.widget_promo_feed_item_created";
    public static final String WIDGET_PROMO_GCM_CREATED = "com.alrarel.app.widget_promo_gcm_created";
    public static final String WIDGET_PROMO_NOTIFICATION_COUNT = "com.alrarel.app.widget_promo_notification_count";
    public static final String WIDGET_PROMO_NOTIFICATION_PENDING = "com.alrarel.app.widget_promo_notification_pending";
    public static final String WIDGET_PROMO_NOTIFICATION_SAVE_STRINGS = "com.alrarel.app.widget_promo_notification_save_strings";
    public static final String WORKER_REFERRAL_COMPENSATION_COUNT = "com.alrarel.app.worker_referral_compensation_count";
    public static final String WORKER_REFERRAL_COMPENSATION_NOTIFICATION_SEEN = "com.alrarel.app.worker_referral_compensation_notification_seen";
    public static final String WORKER_REFERRAL_REFEREE_JOINED_COUNT = "com.alrarel.app.worker_referral_referee_joined_count";
    public static final String WORKER_REFERRAL_REFEREE_JOINED_NOTIFICATION_SEEN = "com.alrarel.app.worker_referral_referee_joined_notification_seen";
    /**
     * These four names end REFERRAl with a lowercase final l, and Java identifiers are
     * case-sensitive, so code must reference them in that exact spelling; their values use the
     * plain lowercase "worker_referral".
     */
    public static final String WORKER_REFERRAl_COMPENSATION_NOTIFICATION_PENDING = "com.alrarel.app.worker_referral_compensation_notification_pending";
    public static final String WORKER_REFERRAl_COMPENSATION_NOTIFICATION_SAVE_STRINGS = "com.alrarel.app.worker_referral_compensation_notification_save_strings";
    public static final String WORKER_REFERRAl_REFEREE_JOINED_NOTIFICATION_PENDING = "com.alrarel.app.worker_referral_referee_joined_notification_pending";
    public static final String WORKER_REFERRAl_REFEREE_JOINED_NOTIFICATION_SAVE_STRINGS = "com.alrarel.app.worker_referral_referee_joined_notification_save_strings";
    /**
     * The underscore after "yadup" keeps this value outside the "com.alrarel.app.yadup." keys of
     * the dual campaign block; it is a dotted literal like its neighbours.
     */
    public static final String YADUP_RUN_FOR_CURRENT_MEMBER = "com.alrarel.app.yadup_run_for_current_member";
}
