/*
 * Keeps the daily bonus (check-in) state in SharedPreferences and uses it to decide which bonus
 * dialog, notification text or card to show. storeDailyBonusData writes a DailyBonusData snapshot
 * into many preference keys, and getDailyBonusData rebuilds one from them, so the two must list
 * the same keys. The last check-in time, the check-in total and the last notification date use
 * keys suffixed with the member id. The lock flags use the application's personalized keys. setUp
 * must supply the activity before any show method runs, because dialogs are shown against it, and
 * every dialog shown clears the lock-changed flag that storeDailyBonusData sets.
 */
package com.alrarel.app.utilities;

import android.content.SharedPreferences;

import com.google.common.base.Strings;
import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.activities.BaseAlraRelActionBarActivity;
import com.alrarel.app.constants.SharedPreferenceKeys;
import com.alrarel.app.dialogs.dailybonus.DailyBonusDialog;
import com.alrarel.app.dialogs.dailybonus.DailyBonusLockedDialog;
import com.alrarel.app.dialogs.dailybonus.DailyBonusSkippedDialog;
import com.alrarel.client.interfaces.CardViewItem;
import com.alrarel.client.model.DailyBonusData;

import java.util.Calendar;
import java.util.List;

/**
 * The only instance state is the managers cached from the application and the activity set by
 * setUp. All bonus data lives in SharedPreferences, so several instances see the same values.
 */
public class DailyBonusHelper {

    private static final String TAG = "DailyBonusHelper";
    private SharedPreferences sharedPreferences;
    private AlraRelApplication alraRelApplication;
    private NetworkConnectivityManager networkConnectivityManager;
    /**
     * The target for dialogs shown by the show methods. It is null until setUp is called and is
     * replaced on each later call.
     */
    private BaseAlraRelActionBarActivity activity;
    private DialogManager dialogManager;
    /**
     * The local hour (0–23) from which check-in notifications may be shown;
     * isGoodTimeToShowNotification applies it.
     */
    private static final int GCM_NOTIFICATION_HOUR = 8;
    private ExperimentManager experimentManager;

    public DailyBonusHelper(AlraRelApplication alraRelApplication) {
        this.alraRelApplication = alraRelApplication;
        this.sharedPreferences = alraRelApplication.getSharedPreferences();
        this.dialogManager = alraRelApplication.getDialogManager();
        this.networkConnectivityManager = alraRelApplication.getNetworkConnectivityManager();
        this.experimentManager = alraRelApplication.getExperimentManager();
    }

    public void setUp(BaseAlraRelActionBarActivity activity) {
        this.activity = activity;
    }

    /**
     * Builds a per-member key by appending the stored member id, or "NONE" when no id is stored,
     * to the base key. For example, base "last_checkin" with member id "42" gives
     * "last_checkin42". Keys built this way change when the member id changes, so each member has
     * separate check-in history.
     */
    public String getCheckinKey(SharedPreferences mSharedPreferences, String base) {
        return base + mSharedPreferences.getString(SharedPreferenceKeys.MEMBER_ID, "NONE");
    }

    /**
     * Returns the current day's local midnight in epoch seconds, not milliseconds, by zeroing
     * every time field below the day. recordCheckin stores this value and hasCheckedInToday
     * compares against it, so both must keep the same unit.
     */
    private long getTodaysCheckinTime() {
        Calendar rightNow = Calendar.getInstance();
        rightNow.set(Calendar.HOUR_OF_DAY, 0);
        rightNow.set(Calendar.MINUTE, 0);
        rightNow.set(Calendar.SECOND, 0);
        rightNow.set(Calendar.MILLISECOND, 0);

        return rightNow.getTimeInMillis() / 1000;
    }

    /**
     * Returns true when the user is eligible or locked (locked users are notified too), check-ins
     * are not skipped, no notification was recorded today and the hour allows it. The checks
     * short-circuit in this order, so the network check in isGoodTimeToShowNotification runs only
     * when the others pass.
     */
    public boolean showGCMNotification() {
        Boolean eligible = sharedPreferences.getBoolean(SharedPreferenceKeys.DAILY_BONUS_ELIGIBLE, false) ||
                sharedPreferences.getBoolean(alraRelApplication.personalizedPrefKey(SharedPreferenceKeys.DAILY_BONUS_LOCKED), false);
        return  eligible &&
                !isCheckinsSkipped() &&
                !hasSeenGCMToday() &&
                isGoodTimeToShowNotification();
    }

    /**
     * recordCheckin stores today's midnight rather than the exact time, so a check-in at any hour
     * today compares equal to todaysCheckin. Yesterday's value is 86400 seconds smaller on a day
     * without a clock change, so it fails. With no stored check-in, the default 0 is earlier than
     * any midnight.
     */
    public boolean hasCheckedInToday() {
        long lastCheckin = getLastCheckin();
        long todaysCheckin = getTodaysCheckinTime();
        return lastCheckin >= todaysCheckin;
    }

    /**
     * Compares today's local date string with the one recordCheckinGCMNotification saved for this
     * member, so the result resets when the local date changes.
     */
    public boolean hasSeenGCMToday() {
        return PrettyTime.getLocalDate().equals(getLastCheckinGCMDate());
    }

    /**
     * Example: at 09:00 the result depends on connectivity, at 12:00 or later it is true even
     * offline, and at 07:00 it is false either way.
     */
    public boolean isGoodTimeToShowNotification() {
        int currentHour = PrettyTime.getCurrentLocalHour();
        // never before the notification hour; until noon only when online
        return PrettyTime.getCurrentLocalHour() >= GCM_NOTIFICATION_HOUR &&
            (11 < currentHour ||
            networkConnectivityManager.isInternetAvailable());
    }

    /**
     * Writes the midnight timestamp and the incremented total in one editor, so they are applied
     * together. Nothing here checks hasCheckedInToday, so two calls on the same day add 2 to the
     * total.
     */
    public void recordCheckin() {
        String lastCheckinPrefKey = getCheckinKey(sharedPreferences, SharedPreferenceKeys.LAST_MEMBER_CHECKIN);
        String memberCheckinPrefKey = getCheckinKey(sharedPreferences, SharedPreferenceKeys.MEMBER_CHECKIN_TOTAL);
        int memberCheckinTotal = getCheckinTotal();

        sharedPreferences.edit()
                         .putLong(lastCheckinPrefKey, getTodaysCheckinTime())
                         .putInt(memberCheckinPrefKey, memberCheckinTotal + 1)
                         .apply();
    }

    /**
     * Saves today's local date for this member. After that, hasSeenGCMToday returns true and
     * showGCMNotification returns false until the date changes.
     */
    public void recordCheckinGCMNotification() {
        String lastGCMDatePrefKey = getCheckinKey(sharedPreferences, SharedPreferenceKeys.LAST_DAILY_BONUS_GCM_DATE);

        sharedPreferences.edit()
                         .putString(lastGCMDatePrefKey, PrettyTime.getLocalDate())
                         .apply();
    }

    /**
     * Epoch seconds of the local midnight of the last check-in, or 0 if there is none.
     */
    public long getLastCheckin() {
        return sharedPreferences.getLong(getCheckinKey(sharedPreferences, SharedPreferenceKeys.LAST_MEMBER_CHECKIN), 0);
    }

    public String getLastCheckinGCMDate() {
        return sharedPreferences.getString(getCheckinKey(sharedPreferences, SharedPreferenceKeys.LAST_DAILY_BONUS_GCM_DATE), "");
    }

    /**
     * Number of check-ins recorded for the current member; 0 before the first one.
     */
    public int getCheckinTotal() {
        String memberCheckinPrefKey = getCheckinKey(sharedPreferences, SharedPreferenceKeys.MEMBER_CHECKIN_TOTAL);
        return sharedPreferences.getInt(memberCheckinPrefKey, 0);
    }

    /**
     * The unlocked wording is used only while the lock-changed flag is still set and the user is
     * not locked. Once a dialog clears that flag, the default wording is used.
     */
    public String getDailyBonusButtonText() {
        return isNowUnlocked()
                ? alraRelApplication.getResources().getString(R.string.daily_bonus_dialog_unlocked_see_more_apps_button_text)
                : alraRelApplication.getResources().getString(R.string.daily_bonus_dialog_try_some_apps_button_text);
    }

    public String getDailyBonusDefaultText() {
        return alraRelApplication.getResources().getString(R.string.daily_bonus_dialog_default_headline, getFixedPayout());
    }

    /**
     * Any positive variant of the new-user experiment selects the limited-time wording; 0 or below
     * selects the default.
     */
    public String getDailyBonusDefaultSubtext() {
        return getNewUserCheckinVariant() > 0
                ? alraRelApplication.getResources().getString(R.string.for_a_limited_time)
                : alraRelApplication.getResources().getString(R.string.daily_bonus_dialog_default_subtext);
    }

    public String getDailyBonusLockedSubtext() {
        return alraRelApplication.getResources().getString(R.string.daily_bonus_dialog_locked_subtext, getFixedPayout());
    }

    public String getDailyBonusUnlockedSubtext() {
        return alraRelApplication.getResources().getString(R.string.daily_bonus_dialog_unlocked_subtext, getFixedPayout());
    }

    public String getDailyBonusOffsetTitle() {
        return alraRelApplication.getResources().getString(R.string.dialog_checkins_start_offset_title, getFixedPayout());
    }

    /**
     * Uses the formatted description only when both stored counts are positive. For example, 3
     * offers and 5 days fill the template with 3 and 5, while a 0 or missing value in either falls
     * back to the fixed text.
     */
    public String getDailyBonusOffsetDescription() {
        int daysBeforeLock = sharedPreferences.getInt(SharedPreferenceKeys.DAILY_BONUS_DAYS_BEFORE_LOCK, 0);
        int offersBeforeLock = sharedPreferences.getInt(SharedPreferenceKeys.DAILY_BONUS_OFFERS_BEFORE_LOCK, 0);

        return daysBeforeLock > 0 && offersBeforeLock > 0
                ? alraRelApplication.getResources().getString(R.string.dialog_checkins_start_offset_description, offersBeforeLock, daysBeforeLock)
                : alraRelApplication.getResources().getString(R.string.dialog_fixed_checkins_start_offset_description);
    }

    /**
     * Reads the data while ignoring eligibility, so locked or ineligible users still see an
     * amount. Returns an empty string when no amount above 0 is stored together with a currency
     * code.
     */
    public String getFixedPayout() {
        DailyBonusData dailyBonusData = getDailyBonusData(true);
        if (dailyBonusData != null) {
            return alraRelApplication.getCompensationString(dailyBonusData.getAmount(), dailyBonusData.getCurrencyCode());
        } else {
            return "";
        }
    }

    /**
     * Read from the application's personalized key, unlike the eligible flag, which uses the
     * shared key.
     */
    public boolean isLocked() {
        return sharedPreferences.getBoolean(alraRelApplication.personalizedPrefKey(SharedPreferenceKeys.DAILY_BONUS_LOCKED), false);
    }

    public boolean isEligible() {
        return sharedPreferences.getBoolean(SharedPreferenceKeys.DAILY_BONUS_ELIGIBLE, false);
    }

    /*
    A user that used to be locked and is no longer locked.
     */
    public boolean isNowUnlocked() {
        // storeDailyBonusData sets the flag on any lock change, so this is true after a change
        // from locked to unlocked.
        return !isLocked() && lockedStatusRecentlyChanged();
    }

    public boolean lockedStatusRecentlyChanged() {
        return sharedPreferences.getBoolean(alraRelApplication.personalizedPrefKey(SharedPreferenceKeys.DAILY_BONUS_LOCKED_STATUS_RECENTLY_CHANGED), false);
    }

    /**
     * Each show dialog method calls this before showing, so a status change is announced once per
     * change.
     */
    public void clearlockedStatusRecentlyChangedFlag() {
        sharedPreferences.edit().putBoolean(alraRelApplication.personalizedPrefKey(SharedPreferenceKeys.DAILY_BONUS_LOCKED_STATUS_RECENTLY_CHANGED), false).apply();
    }

    public int getNewUserCheckinVariant() {
        return experimentManager.getExperimentVariant(R.string.checkins_limit_to_new_users);
    }

    /**
     * Removes the bonus settings copied from DailyBonusData, including both personalized lock
     * keys. The member-keyed last check-in, check-in total and notification date are kept, and so
     * is SHOW_CHECKIN_INSTRUCTIONS.
     */
    public void clearDailyBonusPreferenceKeys() {
        // Cleans up daily bonus settings.
        sharedPreferences.edit().remove(SharedPreferenceKeys.DAILY_BONUS_AMOUNT)
                                .remove(SharedPreferenceKeys.DAILY_BONUS_CURRENCY_CODE)
                                .remove(SharedPreferenceKeys.DAILY_BONUS_ELIGIBLE)
                                .remove(SharedPreferenceKeys.USE_CHECKIN_V3)
                                .remove(SharedPreferenceKeys.CHECKIN_EXPERIMENT)
                                .remove(SharedPreferenceKeys.CHECKIN_PAYOUT_JSON_STRING)
                                .remove(SharedPreferenceKeys.GETS_RANDOM_PAYOUT)
                                .remove(alraRelApplication.personalizedPrefKey(SharedPreferenceKeys.DAILY_BONUS_LOCKED))
                                .remove(SharedPreferenceKeys.DAILY_BONUS_UNLOCK_MESSAGE_DETAILED)
                                .remove(SharedPreferenceKeys.DAILY_BONUS_UNLOCK_MESSAGE_SHORT)
                                .remove(SharedPreferenceKeys.DAILY_BONUS_UNLOCK_MESSAGE_GCM)
                                .remove(SharedPreferenceKeys.DAILY_BONUS_DAYS_LEFT)
                                .remove(SharedPreferenceKeys.DAILY_BONUS_NEW_USERS_DAY_LIMIT)
                                .remove(SharedPreferenceKeys.DAILY_BONUS_SKIPPED)
                                .remove(SharedPreferenceKeys.DAILY_BONUS_DAYS_BEFORE_LOCK)
                                .remove(SharedPreferenceKeys.DAILY_BONUS_OFFERS_BEFORE_LOCK)
                                .remove(alraRelApplication.personalizedPrefKey(SharedPreferenceKeys.DAILY_BONUS_LOCKED_STATUS_RECENTLY_CHANGED))
                                .apply();
    }

    /**
     * A null argument turns off only the eligible flag; every other stored field keeps its old
     * value.
     */
    public void storeDailyBonusData(DailyBonusData checkin) {
        SharedPreferences.Editor editor = sharedPreferences.edit();

        if (checkin == null) {
            editor.putBoolean(SharedPreferenceKeys.DAILY_BONUS_ELIGIBLE, false).apply();
        } else {
            // getDailyBonusData() requires eligibility, so this is also null when the stored data
            // was ineligible or had no amount. In that case the instructions flag is turned on
            // again.
            DailyBonusData oldDailyBonusData = getDailyBonusData();
            if (oldDailyBonusData == null) {
                editor.putBoolean(SharedPreferenceKeys.SHOW_CHECKIN_INSTRUCTIONS, true);
            }

            // The old lock value must be read before the new one is put. The editor is not applied
            // yet, so isLocked still returns the stored value. A change in either direction sets
            // the recently-changed flag.
            boolean wasLocked = isLocked();
            if (wasLocked != checkin.isLocked()) {
                editor.putBoolean(alraRelApplication.personalizedPrefKey(SharedPreferenceKeys.DAILY_BONUS_LOCKED_STATUS_RECENTLY_CHANGED), true);
            }

            // Every field that getDailyBonusData reads back is written here, so a field added to
            // one method must be added to the other.
            editor.putFloat(SharedPreferenceKeys.DAILY_BONUS_AMOUNT, checkin.getAmount())
                  .putString(SharedPreferenceKeys.DAILY_BONUS_CURRENCY_CODE, checkin.getCurrencyCode())
                  .putBoolean(SharedPreferenceKeys.DAILY_BONUS_ELIGIBLE, checkin.isEligible())
                  .putString(SharedPreferenceKeys.CHECKIN_PAYOUT_JSON_STRING, checkin.getPrizesJSONString())
                  .putBoolean(SharedPreferenceKeys.GETS_RANDOM_PAYOUT, checkin.getsRandomPayout())
                  .putBoolean(SharedPreferenceKeys.USE_CHECKIN_V3, checkin.useCheckinV3())
                  .putString(SharedPreferenceKeys.CHECKIN_EXPERIMENT, checkin.getCheckinExperiment())
                  .putBoolean(alraRelApplication.personalizedPrefKey(SharedPreferenceKeys.DAILY_BONUS_LOCKED), checkin.isLocked())
                  .putString(SharedPreferenceKeys.DAILY_BONUS_UNLOCK_MESSAGE_SHORT, checkin.getUnlockMessageShort())
                  .putString(SharedPreferenceKeys.DAILY_BONUS_UNLOCK_MESSAGE_DETAILED, checkin.getUnlockMessageDetailed())
                  .putString(SharedPreferenceKeys.DAILY_BONUS_UNLOCK_MESSAGE_GCM, checkin.getUnlockMessageGCM())
                  .putInt(SharedPreferenceKeys.DAILY_BONUS_DAYS_LEFT, checkin.getDaysLeft())
                  .putInt(SharedPreferenceKeys.DAILY_BONUS_NEW_USERS_DAY_LIMIT, checkin.getDayLimit())
                  .putBoolean(SharedPreferenceKeys.DAILY_BONUS_SKIPPED, checkin.isSkipped())
                  .putInt(SharedPreferenceKeys.DAILY_BONUS_DAYS_BEFORE_LOCK, checkin.getDaysBeforeLock())
                  .putInt(SharedPreferenceKeys.DAILY_BONUS_OFFERS_BEFORE_LOCK, checkin.getOffersBeforeLock())
                  .apply();
        }
    }

    public DailyBonusData getDailyBonusData() {
        return getDailyBonusData(false);
    }

    /**
     * Rebuilds a DailyBonusData from preferences. It returns null unless the amount is above 0, a
     * currency code is stored and the user is eligible; passing true drops only the eligibility
     * condition. Missing day counts default to -1 and missing before-lock counts default to 0.
     */
    public DailyBonusData getDailyBonusData(Boolean ignore_eligibility) {
        DailyBonusData dailyBonusData = null;

        Float amount = sharedPreferences.getFloat(SharedPreferenceKeys.DAILY_BONUS_AMOUNT, 0);
        String currencyCode = sharedPreferences.getString(SharedPreferenceKeys.DAILY_BONUS_CURRENCY_CODE, null);
        boolean eligible = isEligible();
        boolean getsRandomPayout = sharedPreferences.getBoolean(SharedPreferenceKeys.GETS_RANDOM_PAYOUT, false);
        String randomPrizeJSONString = sharedPreferences.getString(SharedPreferenceKeys.CHECKIN_PAYOUT_JSON_STRING, "");
        boolean useCheckinV3 = sharedPreferences.getBoolean(SharedPreferenceKeys.USE_CHECKIN_V3, false);
        String checkinExperiment = sharedPreferences.getString(SharedPreferenceKeys.CHECKIN_EXPERIMENT, null);

        boolean locked = isLocked();
        Integer daysLeft = sharedPreferences.getInt(SharedPreferenceKeys.DAILY_BONUS_DAYS_LEFT, -1);
        Integer dayLimit = sharedPreferences.getInt(SharedPreferenceKeys.DAILY_BONUS_NEW_USERS_DAY_LIMIT, -1);
        String unlockMessageShort = sharedPreferences.getString(SharedPreferenceKeys.DAILY_BONUS_UNLOCK_MESSAGE_SHORT, "");
        String unlockMessageDetailed = sharedPreferences.getString(SharedPreferenceKeys.DAILY_BONUS_UNLOCK_MESSAGE_DETAILED, "");
        String unlockMessageGCM = sharedPreferences.getString(SharedPreferenceKeys.DAILY_BONUS_UNLOCK_MESSAGE_GCM, "");
        boolean skippedCheckins = isCheckinsSkipped();
        int offersBeforeLock = sharedPreferences.getInt(SharedPreferenceKeys.DAILY_BONUS_OFFERS_BEFORE_LOCK, 0);
        int daysBeforeLock = sharedPreferences.getInt(SharedPreferenceKeys.DAILY_BONUS_DAYS_BEFORE_LOCK, 0);

        // Example: an amount of 0.5 with a currency but with eligible false gives null from
        // getDailyBonusData(), yet a full object from getDailyBonusData(true).
        Boolean show = ignore_eligibility || eligible;
        if (amount > 0 && !Strings.isNullOrEmpty(currencyCode) && show) {
            dailyBonusData = new DailyBonusData(amount,
                                                currencyCode,
                                                eligible,
                                                getsRandomPayout,
                                                randomPrizeJSONString,
                                                useCheckinV3,
                                                checkinExperiment,
                                                unlockMessageShort,
                                                unlockMessageDetailed,
                                                unlockMessageGCM,
                                                locked,
                                                daysLeft,
                                                dayLimit,
                                                skippedCheckins,
                                                daysBeforeLock,
                                                offersBeforeLock);
        }
        return dailyBonusData;
    }

    /**
     * Returns without showing anything while either tutorial is visible. The branches are tried in
     * order and at most one dialog is chosen. Skipped check-ins come first, then an eligible user
     * whose lock status did not just change, then a user who just became locked, then one who just
     * became unlocked. Each of the last three also requires that the user has not checked in
     * today.
     */
    public void showDailyBonusDialog() {
        if (alraRelApplication.getTutorialHelper().isTutorialVisible() ||
            alraRelApplication.getOfferTutorialHelper().isTutorialVisible()) {
            return;
        }

        boolean eligible = isEligible();
        boolean locked = isLocked();
        boolean isCheckinsSkipped = isCheckinsSkipped();

        if (isCheckinsSkipped) {
            showDailyBonusOffsetDialog();
        } else if (eligible && !lockedStatusRecentlyChanged() && !hasCheckedInToday()) {
            showNotLockedDailyBonusDialog();
        } else if (!eligible && locked && lockedStatusRecentlyChanged() && !hasCheckedInToday()) {
            showLockedDailyBonusDialog();
        } else if (isNowUnlocked() && !hasCheckedInToday()) {
            showNotLockedDailyBonusDialog();
        }
    }

    public boolean isCheckinsSkipped() {
        return sharedPreferences.getBoolean(SharedPreferenceKeys.DAILY_BONUS_SKIPPED, false);
    }

    /**
     * Shows nothing, and leaves the lock-changed flag set, when no eligible bonus data is stored.
     */
    public void showNotLockedDailyBonusDialog() {
        DailyBonusData dailyBonusData = getDailyBonusData();
        if (dailyBonusData != null) {
            DailyBonusDialog dialog = new DailyBonusDialog();
            clearlockedStatusRecentlyChangedFlag();
            dialogManager.showDialog(activity, dialog);
        }
    }

    /**
     * Unlike the unlocked dialog, this one is shown without checking the stored bonus data.
     */
    public void showLockedDailyBonusDialog() {
        DailyBonusLockedDialog lockedDialog = new DailyBonusLockedDialog();
        clearlockedStatusRecentlyChangedFlag();
        dialogManager.showDialog(activity, lockedDialog);
    }

    /**
     * The dialog is shown only while the personalized seen flag is unset; this class only reads
     * that flag.
     */
    public void showDailyBonusOffsetDialog() {
        if (!sharedPreferences.getBoolean(alraRelApplication.personalizedPrefKey(SharedPreferenceKeys.SEEN_SKIPPED_DAILY_BONUS_DIALOG), false)) {
            DailyBonusSkippedDialog offsetDialog = new DailyBonusSkippedDialog();
            clearlockedStatusRecentlyChangedFlag();
            dialogManager.showDialog(activity, offsetDialog);
        }
    }

    /**
     * Locked takes priority over just-unlocked, which takes priority over the default headline
     * with the payout amount. A just-unlocked user sees the unlocked header until a dialog clears
     * the flag.
     */
    public String getNotificationSingleTitle() {
        return isLocked()
                ? alraRelApplication.getResources().getString(R.string.daily_bonus_notification_locked_header)
                : (isNowUnlocked()
                         ? alraRelApplication.getResources().getString(R.string.daily_bonus_notification_unlocked_header_v2)
                         : alraRelApplication.getResources().getString(R.string.daily_bonus_notification_default_headline, getFixedPayout()));
    }

    public String getNotificationSingleSummary() {
        String summaryText;
        if (isLocked()) {
            summaryText = alraRelApplication.getResources().getString(R.string.daily_bonus_notification_locked_subtext);
        } else if (isNowUnlocked()) {
            summaryText = alraRelApplication.getResources().getString(R.string.daily_bonus_notification_unlocked_subtext);
        } else {
            summaryText = alraRelApplication.getResources().getString(R.string.daily_bonus_notification_default_subtext_v2);
        }
        return summaryText;
    }

    /**
     * Adds the stored bonus as a card for a locked user who has not checked in today. Eligibility
     * is ignored because it may be off while the user is locked, but nothing is added without an
     * amount and a currency.
     */
    public void addLockedCardIfLocked(List<CardViewItem> cardViewItems) {
        if (isLocked() && !hasCheckedInToday()) {
            DailyBonusData dailyBonusData = getDailyBonusData(true);
            if (dailyBonusData != null) {
                cardViewItems.add(dailyBonusData);
            }
        }
    }
}
