/*
 * Static entry points that a host app calls to use the wallet: setup, session queries, launching
 * the login and main wallet screens, balance lookups, and display and language settings.
 * initialize stores the host app ID, schedules jobs, records and flushes a usage event, then
 * schedules sync. The launch methods add a tracking event carrying the host app ID obtained from
 * SessionHelper. Most other methods hand off directly to a single helper.
 */
package com.ralvonix.ewallet.sdk;

import android.content.Context;
import android.content.Intent;

import com.ralvonix.ewallet.sdk.activity.EWalletLoginActivity;
import com.ralvonix.ewallet.sdk.activity.EWalletMainActivity;
import com.ralvonix.ewallet.sdk.core.PrefsHelper;
import com.ralvonix.ewallet.sdk.database.accounts.AccountsDao;
import com.ralvonix.ewallet.sdk.database.model.Balance;
import com.ralvonix.ewallet.sdk.helper.ActivityTracker;
import com.ralvonix.ewallet.sdk.helper.CountryHelper;
import com.ralvonix.ewallet.sdk.helper.CurrencyHelper;
import com.ralvonix.ewallet.sdk.helper.DisplayPreferences;
import com.ralvonix.ewallet.sdk.helper.JobHelper;
import com.ralvonix.ewallet.sdk.helper.PhoneNumberSync;
import com.ralvonix.ewallet.sdk.helper.SessionHelper;
import com.ralvonix.ewallet.sdk.helper.SyncScheduler;

public class WalletSDK {

  private static final String TAG = WalletSDK.class.getSimpleName();

  // Handle initialization
  public static synchronized void initialize(Context context, String hostAppId) {

    // Record the host app ID
    PrefsHelper.putString(context, "com.ralvonix.ewallet.sdk.HOST_APP_ID", hostAppId);

    // Runs while holding the class lock, so concurrent initialize calls don't interleave; the host
    // app ID is already stored before any job is scheduled, and each call stores it and schedules
    // again.
    JobHelper.scheduleJobs(context);

    // Record use of the SDK
    ActivityTracker.trackEvent(context, new String[]{
        context.getString(R.string.k_ewallet),
        context.getString(R.string.k_initialize),
        hostAppId,
        String.valueOf(151)});
    // The initialize event is recorded before startTracking and flushEvents are called.
    ActivityTracker.startTracking(context);
    ActivityTracker.flushEvents(context);

    SyncScheduler.scheduleSync(context);
  }

  public static void applyLocale(Context context) {
    CountryHelper.setLocale(context, null);
  }

  public static boolean isLoggedIn(Context context) {
    return SessionHelper.isLoggedIn(context);
  }

  public static String getUserId(Context context) {
    return SessionHelper.getUserId(context);
  }

  public static String getSessionToken(Context context) {
    return SessionHelper.getSessionToken(context);
  }

  public static String getLastLoginPhoneNumber(Context context) {
    return PhoneNumberSync.getLastLoginNumber(context);
  }

  public static void startRegistrationFlow(Context context) {
    startRegistrationFlow(context, null);
  }

  public static void startRegistrationFlow(Context context, String phoneNumber) {
    // The intent targets the application context, and FLAG_ACTIVITY_NEW_TASK lets the screen start
    // even when the caller's context is not an Activity.
    Context applicationContext = context.getApplicationContext();
    Intent intent = new Intent(applicationContext, EWalletLoginActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    // The one-argument overload passes null here, so the extra is present but holds no number.
    intent.putExtra("phone_number", phoneNumber);
    context.startActivity(intent);

    // Tracked only after startActivity returns; the host app ID goes in the last slot, after two
    // null slots.
    ActivityTracker.trackEvent(context, new String[]{
        context.getString(R.string.k_ewallet),
        context.getString(R.string.k_start_reg_flow),
        null,
        null,
        SessionHelper.getHostAppId(context)});
  }

  public static void startWallet(Context context) {
    Context applicationContext = context.getApplicationContext();
    Intent intent = new Intent(applicationContext, EWalletMainActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);

    ActivityTracker.trackEvent(context, new String[]{
        context.getString(R.string.k_ewallet),
        context.getString(R.string.k_start_main_wallet),
        null,
        null,
        SessionHelper.getHostAppId(context)});
  }

  public static Balance getBalance(Context context) {
    return getBalance(context, null);
  }

  public static Balance getBalance(Context context, String currencyCode) {
    // With no currency given, the user's current currency is used, so both getBalance overloads
    // give the same result for a null code.
    if (currencyCode == null) {
      currencyCode = CurrencyHelper.getCurrencyCode(context);
    }

    AccountsDao accounts = AccountsDao.getInstance(context);
    return accounts.getBalance(currencyCode);
  }

  public static void forceBalanceRefresh(Context context) {
    CurrencyHelper.fetchBalanceForCurrent(context);
  }

  public static void enableLanguageSelection(Context context, boolean enable) {
    CountryHelper.setLanguageSelectionEnabled(context, enable);
  }

  public static String getWalletLanguage(Context context) {
    return CountryHelper.getWalletLanguage(context);
  }

  public static String getUserCountry(Context context) {
    return CountryHelper.getUserCountry(context);
  }

  public static void setShowLoginDisclaimer(Context context, boolean show) {
    DisplayPreferences.setShowLoginDisclaimer(context, show);
  }

  public static void setShowDemoDataPage(Context context, boolean show) {
    DisplayPreferences.setShowDemoDataPage(context, show);
  }

  public static void destroyEWalletSession(Context context) {
    SessionHelper.clearSession(context);
  }
}
