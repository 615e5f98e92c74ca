/*
 * String keys for tracking. The first group describes a campaign and its compensation, such as
 * amount, currency code and campaign id. The second names user milestones such as first top-up,
 * first referral and registration confirmation.
 */
package com.alrarel.app.constants;

public class AppboyTrackingKeys {

    static public final String APP_NAME = "app_name";
    static public final String CAMPAIGN_START = "campaign_start";
    static public final String ANDROID_PACKAGE_ID = "android_package_id";
    static public final String CPI_COMPENSATION = "cpi_compensation";
    static public final String COMPENSATION_CURRENCY_CODE = "compensation_currency_code";
    static public final String TOTAL_COMPENSATION = "total_compensation";
    static public final String CAMPAIGN_ID = "campaign_id";

    static public final String DAU = "DAU";
    static public final String FIRST_TOPUP = "first_topup";
    static public final String FIRST_REFERRAL = "first_referral";
    static public final String FIRST_APP_DOWNLOAD = "first_app_download";
    static public final String REGISTRATION_CONFIRM = "registration_confirm";
}
