package com.alrarel.client;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
	
	public static final class string {
		public static final int gcm_server_key=2131297054;
		public static final int gcm_project_number;
    public static final int api_client_error;
    public static final int unauthorized_error;
		public static final int accept = 2131296275;
		public static final int create_calendar_message = 2131296310;
		public static final int create_calendar_title = 2131296311;
		public static final int debug_menu_ad_information = 2131296312;
		public static final int debug_menu_creative_preview = 2131296313;
		public static final int debug_menu_title = 2131296314;
		public static final int debug_menu_troubleshooting = 2131296315;
		public static final int decline = 2131296316;
		public static final int network_error = 2131296379;
		public static final int store_picture_message = 2131296336;
		public static final int store_picture_title = 2131296337;
		public static final int common_google_play_services_enable_button = 2131296293;
		public static final int common_google_play_services_enable_text = 2131296294;
		public static final int common_google_play_services_enable_title = 2131296295;
		public static final int common_google_play_services_install_button = 2131296296;
		public static final int common_google_play_services_install_text = 2131296297;
		public static final int common_google_play_services_install_title = 2131296298;
		public static final int common_google_play_services_notification_ticker = 2131296299;
		public static final int common_google_play_services_unknown_issue = 2131296300;
		public static final int common_google_play_services_unsupported_text = 2131296301;
		public static final int common_google_play_services_update_button = 2131296302;
		public static final int common_google_play_services_update_text = 2131296303;
		public static final int common_google_play_services_update_title = 2131296304;
		public static final int common_google_play_services_updating_text = 2131296305;
		public static final int common_google_play_services_wear_update_text = 2131296306;
		public static final int common_open_on_phone = 2131296307;
		public static final int common_signin_button_text = 2131296308;
		public static final int common_signin_button_text_long = 2131296309;
		public static final int app_name=2131297010;
    public static final int invalid_confirmation_code;
    public static final int invalid_phone_number;
    public static final int expired_confirmation_code;
    public static final int duplicate_unconfirmed_phone;
    public static final int invalid_login_fields;
    public static final int duplicate_confirmed_email;
    public static final int duplicate_unconfirmed_email;
    public static final int invalid_confirmation_token;
    public static final int duplicate_member_contact;
    public static final int missing_required_fields;
    public static final int member_already_logged_in_error;
    public static final int fb_not_eligible;
    public static final int fb_already_connected;
    public static final int fb_connection_error;
    public static final int offer_no_longer_valid = 2131296380;
    public static final int offer_no_longer_valid_v2 = 2131296381;
    public static final int lfa_offer_expired = 2131296376;
    public static final int phone_in_use;
    public static final int topup_currently_processing;
    public static final int sms_perday_limit_reached;
    public static final int interval_between_sms_enforced;
    public static final int topup_already_recalled;
    public static final int topup_already_completed;
    public static final int topup_recall_failed;
    public static final int password_reset_max_per_day_limit_error;
    public static final int password_reset_sms_interval_error;
    public static final int sms_failed;
    public static final int forgot_password_expired_token;
    public static final int forgot_password_invalid_token;
    public static final int forgot_password_invalid_new_password;
    public static final int forgot_password_invalid_session_state;
    public static final int forgot_password_missing_token = 2131296366;
    public static final int forgot_password_intent_filter_error = 2131296362;

    public static final int invalid_phone_number_for_country;
    public static final int invalid_email_address;
    public static final int invalid_registration_fields;
    public static final int invalid_operator;

    static {
        gcm_project_number = 2131297053;
        api_client_error = 2131296352;
        unauthorized_error = 2131296391;
        invalid_confirmation_code = 2131296368;
        invalid_phone_number = 2131296373;
        expired_confirmation_code = 2131296357;
        duplicate_unconfirmed_phone = 2131296356;
        invalid_login_fields = 2131296371;
        duplicate_confirmed_email = 2131296353;
        duplicate_unconfirmed_email = 2131296355;
        invalid_confirmation_token = 2131296369;
        duplicate_member_contact = 2131296354;
        missing_required_fields = 2131296378;
        member_already_logged_in_error = 2131296377;
        fb_not_eligible = 2131296360;
        fb_already_connected = 2131296358;
        fb_connection_error = 2131296359;
        phone_in_use = 2131296384;
        topup_currently_processing = 2131296389;
        sms_perday_limit_reached = 2131296386;
        interval_between_sms_enforced = 2131296367;
        topup_already_recalled = 2131296388;
        topup_already_completed = 2131296387;
        topup_recall_failed = 2131296390;
        password_reset_max_per_day_limit_error = 2131296382;
        password_reset_sms_interval_error = 2131296383;
        sms_failed = 2131296385;
        forgot_password_expired_token = 2131296361;
        forgot_password_invalid_token = 2131296365;
        forgot_password_invalid_new_password = 2131296363;
        forgot_password_invalid_session_state = 2131296364;
        invalid_phone_number_for_country = 2131296374;
        invalid_email_address = 2131296370;
        invalid_registration_fields = 2131296375;
        invalid_operator = 2131296372;
    }
	}
	
	public static final class color {
		public static final int common_google_signin_btn_text_dark=2131689757;
		public static final int common_google_signin_btn_text_dark_default=2131689566;
		public static final int common_google_signin_btn_text_dark_disabled=2131689567;
		public static final int common_google_signin_btn_text_dark_focused=2131689568;
		public static final int common_google_signin_btn_text_dark_pressed=2131689569;
		public static final int common_google_signin_btn_text_light=2131689758;
		public static final int common_google_signin_btn_text_light_default=2131689570;
		public static final int common_google_signin_btn_text_light_disabled=2131689571;
		public static final int common_google_signin_btn_text_light_focused=2131689572;
		public static final int common_google_signin_btn_text_light_pressed=2131689573;
	}
	
	public static final class drawable {
		public static final int common_full_open_on_phone=2130837648;
		public static final int common_google_signin_btn_icon_dark=2130837649;
		public static final int common_google_signin_btn_icon_dark_disabled=2130837650;
		public static final int common_google_signin_btn_icon_dark_focused=2130837651;
		public static final int common_google_signin_btn_icon_dark_normal=2130837652;
		public static final int common_google_signin_btn_icon_dark_pressed=2130837653;
		public static final int common_google_signin_btn_icon_light=2130837654;
		public static final int common_google_signin_btn_icon_light_disabled=2130837655;
		public static final int common_google_signin_btn_icon_light_focused=2130837656;
		public static final int common_google_signin_btn_icon_light_normal=2130837657;
		public static final int common_google_signin_btn_icon_light_pressed=2130837658;
		public static final int common_google_signin_btn_text_dark=2130837659;
		public static final int common_google_signin_btn_text_dark_disabled=2130837660;
		public static final int common_google_signin_btn_text_dark_focused=2130837661;
		public static final int common_google_signin_btn_text_dark_normal=2130837662;
		public static final int common_google_signin_btn_text_dark_pressed=2130837663;
		public static final int common_google_signin_btn_text_light=2130837664;
		public static final int common_google_signin_btn_text_light_disabled=2130837665;
		public static final int common_google_signin_btn_text_light_focused=2130837666;
		public static final int common_google_signin_btn_text_light_normal=2130837667;
		public static final int common_google_signin_btn_text_light_pressed=2130837668;
	}
	
	public static final class integer {
		public static final int google_play_services_version=2131623943;
	}
	
	public static final class raw {
		public static final int gtm_analytics=2131165184;
	}
	
	public static final class id {
		public static final int none=2131755038;
		public static final int adjust_height=2131755096;
		public static final int adjust_width=2131755097;
		public static final int auto=2131755055;
		public static final int dark=2131755116;
		public static final int icon_only=2131755113;
		public static final int light=2131755117;
		public static final int standard=2131755114;
		public static final int wide=2131755115;
	}
	
	public static final class attr {
		public static final int adSize = 2130772003;
		public static final int adSizes = 2130772004;
		public static final int adUnitId = 2130772005;
		public static final int buttonSize = 2130772296;
		public static final int circleCrop = 2130772253;
		public static final int colorScheme = 2130772297;
		public static final int imageAspectRatio = 2130772252;
		public static final int imageAspectRatioAdjust = 2130772251;
		public static final int scopeUris = 2130772298;
	}
	
	public static final class styleable {
		public static final int[] AdsAttrs = { attr.adSize, attr.adSizes, attr.adUnitId };
		public static final int AdsAttrs_adSize = 0;
		public static final int AdsAttrs_adSizes = 1;
		public static final int AdsAttrs_adUnitId = 2;
		
		public static final int[] LoadingImageView = { attr.imageAspectRatioAdjust, attr.imageAspectRatio, attr.circleCrop };
		public static final int LoadingImageView_imageAspectRatioAdjust = 0;
		public static final int LoadingImageView_imageAspectRatio = 1;
		public static final int LoadingImageView_circleCrop = 2;
		
		public static final int[] SignInButton = { attr.buttonSize, attr.colorScheme, attr.scopeUris };
		public static final int SignInButton_buttonSize = 0;
		public static final int SignInButton_colorScheme = 1;
		public static final int SignInButton_scopeUris = 2;
	}
	
	public static final class style {
		public static final int Theme_IAPTheme=2131493352;
	}
}
