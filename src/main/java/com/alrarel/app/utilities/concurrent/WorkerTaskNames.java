/*
 * Holds the string constants that name background worker tasks: loading messaging participants,
 * posting and saving offers, refreshing caches, signing out, calendar checks and an update nudge.
 * Each value is the lowercase snake_case form of its constant's name, and the class has no
 * behaviour beyond supplying these shared identifiers.
 */
package com.alrarel.app.utilities.concurrent;

public class WorkerTaskNames {
	public static final String LOAD_MESSAGING_PARTICIPANTS = "load_messaging_participants";
	public static final String POST_GET_OFFER_REQUESTS = "post_get_offer_requests";
	public static final String SAVE_OFFERS = "save_offers";
	public static final String STORE_GET_OFFER_EXTRA_DATA = "store_get_offer_extra_data";
	public static final String SIGNOUT = "signout";
	public static final String OFFER_COMPLETION_IS_APP_INSTALLED = "offer_completion_is_app_installed";
	public static final String REFRESH_PROMOTED_OFFERS_CACHE = "refresh_promoted_offers_cache";
	public static final String REFRESH_TOP_APPS_CACHE = "refresh_top_apps_cache";
	public static final String CALENDAR_IN_PROGRESS_CEO_CHECKING = "calendar_in_progress_ceo_checking";
    public static final String ON_CALENDAR_IN_PROGRESS_TAB_CHANGE = "on_calendar_in_progress_tab_change";
	public static final String CHINA_UPDATE_NUDGE = "china_update_nudge";
}
