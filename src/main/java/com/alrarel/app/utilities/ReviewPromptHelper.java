/*
 * Decides whether to show an in-app review prompt and keeps its bookkeeping in SharedPreferences.
 * Each of three triggers, after a top-up, after offer completions and after app opens, has an
 * event counter and a seen flag under per-user keys from
 * SharedPreferenceManager.personalizedPrefKey. The thresholds, repeat settings and delay saved by
 * storeReviewPromptData sit under plain keys. showDialog returns early if the user has reviewed or
 * tooSoon holds; otherwise determineAppState picks a trigger and updates its counter, and
 * shouldShowDialog weighs that counter against the trigger's settings. After a prompt,
 * onPostDialogShow marks the trigger seen and resets its counter, and updateLastShown restarts the
 * delay.
 */
package com.alrarel.app.utilities;

import android.content.SharedPreferences;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.activities.BaseAlraRelActionBarActivity;
import com.alrarel.app.constants.Constants;
import com.alrarel.app.dialogs.ReviewPromptDialog;
import com.alrarel.client.model.ReviewPromptData;

import java.util.concurrent.TimeUnit;

/**
 * Relies on members inherited from PostTopUpSuccessHelper: sharedPreferences, activity, client,
 * alraRelApplication and isPostTopUpSuccess. getPostTopUpSuccessKey is overridden to give the
 * post-top-up flag a per-user review-prompt key.
 */
public class ReviewPromptHelper extends PostTopUpSuccessHelper {

    /**
     * Taken from the application at construction; showDialog uses it to show the prompt as a modal
     * dialog over the inherited activity.
     */
    private DialogManager dialogManager;
    /**
     * Public and not final, so reassigning it changes the fallback in both getPromptDelayTime and
     * getReviewPromptData, which read it on each call.
     */
    public static Long DEFAULT_DELAY_TIME = Constants.A_DAY_IN_MILLISECONDS;

    public ReviewPromptHelper(AlraRelApplication alraRelApplication) {
        super(alraRelApplication);
        this.dialogManager = alraRelApplication.getDialogManager();
    }

    @Override
    public void setUp(BaseAlraRelActionBarActivity activity) {
        super.setUp(activity);
    }

    /**
     * Returns the stored delay between prompts, or the default if none is set
     */
    public Long getPromptDelayTime() {
        // getReviewPromptData already substitutes DEFAULT_DELAY_TIME when no delay is stored; the
        // null check below applies the same fallback to any null the data object returns.
        ReviewPromptData data = getReviewPromptData();
        Long delayTime = data.getDelayBetweenPrompts();

        if (delayTime == null) {
            delayTime = DEFAULT_DELAY_TIME;
        }
        
        return delayTime;
    }

    /**
     * Reads a per-user counter. A missing key reads as 0, which is also how setCount stores a
     * reset.
     */
    private int getCount(String key) {
        key = SharedPreferenceManager.personalizedPrefKey(key);
        return sharedPreferences.getInt(key, 0);
    }

    /**
     * Values below 1 remove the key instead of being stored, so a reset to 0, or a negative count,
     * reads back as 0 through getCount. The edit uses apply, which updates the in-memory values at
     * once and writes to disk later.
     */
    private void setCount(String key, int count) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        String personalizedKey = SharedPreferenceManager.personalizedPrefKey(key);

        if (count < 1) {
            editor.remove(personalizedKey);
        } else {
            editor.putInt(personalizedKey, count);
        }
        editor.apply();
    }

    private int getAppOpenCount() {
        return getCount("com.alrarel.app.review_prompt_app_open_count");
    }

    public void setAppOpenCount(int count) {
        setCount("com.alrarel.app.review_prompt_app_open_count", count);
    }

    private int getOfferCompleteCount() {
        return getCount("com.alrarel.app.review_prompt_offer_complete_count");
    }

    public void setOfferCompleteCount(int count) {
        setCount("com.alrarel.app.review_prompt_offer_complete_count", count);
    }

    private int getTopupCompleteCount() {
        return getCount("com.alrarel.app.review_prompt_topup_complete_count");
    }

    public void setTopupCompleteCount(int count) {
        setCount("com.alrarel.app.review_prompt_topup_complete_count", count);
    }

    /**
     * Folds offers completed since the last check into the per-user offer counter. It compares the
     * global new_completed_offer_count, which has no per-user key, with the value this user last
     * saw.
     */
    private void updateOfferCompleteCount() {
        int offerCompleteCount = getOfferCompleteCount();
        int lastSeenGlobalCompleteCount = sharedPreferences.getInt(
                SharedPreferenceManager.personalizedPrefKey("com.alrarel.app.review_prompt_new_offer_complete_count"), 0);
        int newCompletedOfferCount = sharedPreferences.getInt("com.alrarel.app.new_completed_offer_count", 0);
        // For example, a global count of 5 and a last-seen value of 3 give 2, so the counter grows
        // by 2. A zero or negative difference adds nothing.
        int recentlyCompletedOffers = newCompletedOfferCount - lastSeenGlobalCompleteCount;

        if (recentlyCompletedOffers > 0) {
            offerCompleteCount += recentlyCompletedOffers;
            setOfferCompleteCount(offerCompleteCount);
        }

        // The baseline is reset to the global count even when nothing was added. A global count
        // that drops from 5 to 0 therefore moves the baseline down to 0, and later completions are
        // measured from there.
        sharedPreferences.edit().putInt(
                SharedPreferenceManager.personalizedPrefKey("com.alrarel.app.review_prompt_new_offer_complete_count"),
                newCompletedOfferCount).apply();
    }

    /**
     * The only place in this class that raises the app-open counter. determineAppState never does,
     * so AFTER_APP_OPEN counts depend on the callers of this method.
     */
    public void incrementAppOpenCount() {
        int appOpenCount = getAppOpenCount();
        appOpenCount++;
        setAppOpenCount(appOpenCount);
    }

    /**
     * Handles incrementing top-up count after a successful top-up
     */
    private void incrementTopupCompleteCount() {
        int topupCompleteCount = getTopupCompleteCount();
        topupCompleteCount++;
        setTopupCompleteCount(topupCompleteCount);
        // Clears the flag under getPostTopUpSuccessKey right after counting. handleDialogOnStart
        // also clears this key when the dialog starts.
        sharedPreferences.edit().remove(getPostTopUpSuccessKey()).apply();
    }

    /**
     * Bookkeeping after a dialog has been shown: mark it seen and reset its event counter.
     */
    public void onPostDialogShow(AppState appState) {
        // Once marked seen, shouldShowDialog needs repeat enabled and a fresh count reaching the
        // repeat frequency, not the first-prompt threshold. The delay clock is separate, because
        // updateLastShown is not called here.
        markDialogSeen(appState);
        clearEventCount(appState);
    }

    /**
     * Sets the per-user seen flag that getReviewPromptData reads back as the isAfter...Seen
     * values. For DEFAULT the key stays null.
     */
    public void markDialogSeen(AppState appState) {
        String key = null;
        switch (appState) {
            case AFTER_APP_OPEN:
                key = "com.alrarel.app.after_app_open";
                break;
            case AFTER_OFFER_COMPLETE:
                key = "com.alrarel.app.after_offer_complete";
                break;
            case AFTER_TOPUP:
                key = "com.alrarel.app.after_topup";
                break;
            default:
                break;
        }
        if (!Strings.isBlank(key)) {
            sharedPreferences.edit().putBoolean(SharedPreferenceManager.personalizedPrefKey(key), true).apply();
        }
    }

    public boolean hasReviewed() {
        // When this flag is true, showDialog returns before determineAppState runs, so no counters
        // or flags are touched.
        return sharedPreferences.getBoolean(
                SharedPreferenceManager.personalizedPrefKey("com.alrarel.app.has_reviewed_app"), false);
    }

    /**
     * Maps a trigger to its stored counter. DEFAULT has no counter and yields 0, which
     * shouldShowDialog always rejects.
     */
    private int getEventCount(AppState appState) {
        int eventCount = 0;
        switch (appState) {
            case AFTER_APP_OPEN:
                eventCount = getAppOpenCount();
                break;
            case AFTER_OFFER_COMPLETE:
                eventCount = getOfferCompleteCount();
                break;
            case AFTER_TOPUP:
                eventCount = getTopupCompleteCount();
                break;
            default:
                break;
        }

        return eventCount;
    }

    /**
     * Cleanup function for either resetting event counters or clearing all of them
     */
    public void clearEventCount(AppState appState) {
        switch (appState) {
            case AFTER_APP_OPEN:
                setAppOpenCount(0);
                break;
            case AFTER_OFFER_COMPLETE:
                setOfferCompleteCount(0);
                break;
            case AFTER_TOPUP:
                setTopupCompleteCount(0);
                break;
            // DEFAULT resets all three counters; each reset removes its key through setCount.
            case DEFAULT:
                setAppOpenCount(0);
                setOfferCompleteCount(0);
                setTopupCompleteCount(0);
            default:
                break;
        }
    }

    public void showDialog() {
        // early test to short circuit opening a dialog
        if (hasReviewed() || tooSoon()) {
            return;
        }

        // Reached only after the early return, so top-up and offer counters are updated only when
        // the prompt is otherwise allowed. While tooSoon holds, a pending top-up flag stays set
        // here and is counted on a later call.
        AppState appState = determineAppState();

        // determineAppState assigns a non-null state in every branch, so this check always passes.
        if (appState != null) {
            int eventCount = getEventCount(appState);
            if (shouldShowDialog(appState, eventCount)) {

                // The prompt source is the enum's lower-case string, for example "after_topup",
                // and it is handed to the dialog.
                String promptSource = appState.toString();

                // An IllegalStateException from creating or showing the dialog is caught and
                // dropped. The prompt is then skipped without notice.
                try {
                    ReviewPromptDialog dialog = ReviewPromptDialog.newInstance(promptSource);
                    dialogManager.showModalDialog(activity, dialog);
                } catch (IllegalStateException ise) {}
            }
        }
    }

    /**
     * Determine whether to show a dialog given an app state and the number of occurred events
     */
    public boolean shouldShowDialog(AppState appState, int numRecordedEvents) {
        // DEFAULT matches no case, so appStateActive stays false and the method returns false.
        boolean appStateActive = false;
        boolean appStateSeen = false;
        boolean isRepeat = false;
        int firstPromptThreshold = 0;
        int repeatPromptThreshold = 0;
        // The settings come from the plain-key config, and the seen flag comes from a per-user
        // key; see getReviewPromptData.
        ReviewPromptData reviewPromptData = getReviewPromptData();

        switch (appState) {
            case AFTER_APP_OPEN:
                appStateActive = reviewPromptData.isAfterAppOpenActive();
                appStateSeen = reviewPromptData.isAfterAppOpenSeen();
                isRepeat = reviewPromptData.isAfterAppOpenRepeat();
                firstPromptThreshold = reviewPromptData.getAfterAppOpenFirstPromptThreshold();
                repeatPromptThreshold = reviewPromptData.getAfterAppOpenRepeatFrequency();
                break;
            case AFTER_OFFER_COMPLETE:
                appStateActive = reviewPromptData.isAfterOfferCompleteActive();
                appStateSeen = reviewPromptData.isAfterOfferCompleteSeen();
                isRepeat = reviewPromptData.isAfterOfferCompleteRepeat();
                firstPromptThreshold = reviewPromptData.getAfterOfferCompleteFirstPromptThreshold();
                repeatPromptThreshold = reviewPromptData.getAfterOfferCompleteRepeatFrequency();
                break;
            case AFTER_TOPUP:
                appStateActive = reviewPromptData.isAfterTopupActive();
                appStateSeen = reviewPromptData.isAfterTopupSeen();
                isRepeat = reviewPromptData.isAfterTopupRepeat();
                firstPromptThreshold = reviewPromptData.getAfterTopupFirstPromptThreshold();
                repeatPromptThreshold = reviewPromptData.getAfterTopupRepeatFrequency();
                break;
            default:
                break;
        }
        // An inactive trigger or a zero count never shows. Otherwise a first prompt needs the
        // count to reach firstPromptThreshold, and a later one needs repeat enabled and the count
        // to reach repeatPromptThreshold. For example, with a first threshold of 3, counts 1 and 2
        // return false and 3 returns true. A threshold of 0, which is the value read when none is
        // stored, lets any nonzero count through.
        if (!appStateActive || numRecordedEvents == 0) {
            return false;
        } else {
            if (!appStateSeen) {
                if (numRecordedEvents < firstPromptThreshold) {
                    return false;
                }
            } else {
                if (isRepeat) {
                    if (numRecordedEvents < repeatPromptThreshold) {
                        return false;
                    }
                } else {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Each constant carries the lower-case string that toString returns, and showDialog uses it as
     * the prompt source. determineAppState never yields DEFAULT, and clearEventCount is the only
     * switch with a case for it.
     */
    public enum AppState {
        AFTER_TOPUP("after_topup"),
        AFTER_OFFER_COMPLETE("after_offer_complete"),
        AFTER_APP_OPEN("after_app_open"),
        DEFAULT("default");

        private final String name;

        AppState(String s) {
            name = s;
        }

        @Override
        public String toString() {
            return this.name;
        }
    }

    /**
     * Pull out all review prompt data from a ReviewPromptData object and store in SharedPreferences
     */
    public void storeReviewPromptData(ReviewPromptData data) {
        if (data != null) {
            // All config values go into one editor and are applied together. They use plain keys,
            // unlike the counters and seen flags, which go through personalizedPrefKey.
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("com.alrarel.app.after_app_open_active", data.isAfterAppOpenActive())
                    .putInt("com.alrarel.app.after_app_open_first_prompt_threshold", data.getAfterAppOpenFirstPromptThreshold())
                    .putBoolean("com.alrarel.app.after_app_open_repeat", data.isAfterAppOpenRepeat())
                    .putInt("com.alrarel.app.after_app_open_repeat_frequency", data.getAfterAppOpenRepeatFrequency())
                    .putBoolean("com.alrarel.app.after_offer_complete_active", data.isAfterOfferCompleteActive())
                    .putInt("com.alrarel.app.after_offer_complete_first_prompt_threshold", data.getAfterOfferCompleteFirstPromptThreshold())
                    .putBoolean("com.alrarel.app.after_offer_complete_repeat", data.isAfterOfferCompleteRepeat())
                    .putInt("com.alrarel.app.after_offer_complete_repeat_frequency", data.getAfterOfferCompleteRepeatFrequency())
                    .putBoolean("com.alrarel.app.after_topup_active", data.isAfterTopupActive())
                    .putInt("com.alrarel.app.after_topup_first_prompt_threshold",
                            data.getAfterTopupFirstPromptThreshold())
                    .putBoolean("com.alrarel.app.after_topup_repeat", data.isAfterTopupRepeat())
                    .putInt("com.alrarel.app.after_topup_repeat_frequency", data.getAfterTopupRepeatFrequency());

            Long delayTime = data.getDelayBetweenPrompts();

            // Removing a null delay makes getReviewPromptData fall back to DEFAULT_DELAY_TIME.
            if (delayTime == null) {
                editor.remove("com.alrarel.app.review_prompt_delay");
            } else {
                editor.putLong("com.alrarel.app.review_prompt_delay", delayTime);
            }

            editor.apply();
        } else {
            // Null data removes every config key, which getReviewPromptData then reads as inactive
            // with zero thresholds. The per-user seen flags and counters are left as they are.
            sharedPreferences.edit().remove("com.alrarel.app.review_prompt_delay")
                    .remove("com.alrarel.app.after_app_open_active")
                    .remove("com.alrarel.app.after_app_open_repeat")
                    .remove("com.alrarel.app.after_app_open_first_prompt_threshold")
                    .remove("com.alrarel.app.after_app_open_repeat_frequency")
                    .remove("com.alrarel.app.after_offer_complete_active")
                    .remove("com.alrarel.app.after_offer_complete_repeat")
                    .remove("com.alrarel.app.after_offer_complete_first_prompt_threshold")
                    .remove("com.alrarel.app.after_offer_complete_repeat_frequency")
                    .remove("com.alrarel.app.after_topup_active")
                    .remove("com.alrarel.app.after_topup_repeat")
                    .remove("com.alrarel.app.after_topup_first_prompt_threshold")
                    .remove("com.alrarel.app.after_topup_repeat_frequency")
            .apply();
        }
    }

    /**
     * Generate a ReviewPromptData object from SharedPreferences
     */
    public ReviewPromptData getReviewPromptData() {
        // Builds a fresh object on each call, merging the plain-key config with the per-user seen
        // flags written by markDialogSeen. Missing keys give false and 0, so a trigger with
        // nothing stored is inactive.
        ReviewPromptData data = new ReviewPromptData();
        SharedPreferences prefs = alraRelApplication.getSharedPreferences();

        data.setDelayBetweenPrompts(prefs.getLong("com.alrarel.app.review_prompt_delay", DEFAULT_DELAY_TIME));
        data.setAfterAppOpenSeen(prefs.getBoolean(
                SharedPreferenceManager.personalizedPrefKey("com.alrarel.app.after_app_open"), false));
        data.setAfterAppOpenActive(prefs.getBoolean("com.alrarel.app.after_app_open_active", false));
        data.setAfterAppOpenFirstPromptThreshold(
                prefs.getInt("com.alrarel.app.after_app_open_first_prompt_threshold", 0));
        data.setAfterAppOpenRepeat(prefs.getBoolean("com.alrarel.app.after_app_open_repeat", false));
        data.setAfterAppOpenRepeatFrequency(
                prefs.getInt("com.alrarel.app.after_app_open_repeat_frequency", 0));
        data.setAfterOfferCompleteSeen(prefs.getBoolean(
                SharedPreferenceManager.personalizedPrefKey("com.alrarel.app.after_offer_complete"), false));
        data.setAfterOfferCompleteActive(prefs.getBoolean("com.alrarel.app.after_offer_complete_active", false));
        data.setAfterOfferCompleteFirstPromptThreshold(
                prefs.getInt("com.alrarel.app.after_offer_complete_first_prompt_threshold", 0));
        data.setAfterOfferCompleteRepeat(prefs.getBoolean("com.alrarel.app.after_offer_complete_repeat", false));
        data.setAfterOfferCompleteRepeatFrequency(
                prefs.getInt("com.alrarel.app.after_offer_complete_repeat_frequency", 0));
        data.setAfterTopupSeen(prefs.getBoolean(
                SharedPreferenceManager.personalizedPrefKey("com.alrarel.app.after_topup"), false));
        data.setAfterTopupActive(prefs.getBoolean("com.alrarel.app.after_topup_active", false));
        data.setAfterTopupFirstPromptThreshold(
                prefs.getInt("com.alrarel.app.after_topup_first_prompt_threshold", 0));
        data.setAfterTopupRepeat(prefs.getBoolean("com.alrarel.app.after_topup_repeat", false));
        data.setAfterTopupRepeatFrequency(prefs.getInt("com.alrarel.app.after_topup_repeat_frequency", 0));

        return data;
    }

    public boolean tooSoon() {
        // Compares the time since the per-user last-shown time with getPromptDelayTime. With
        // nothing stored, lastShown is 0 and diff is the whole current epoch time.
        String lastShownKey = SharedPreferenceManager.personalizedPrefKey("com.alrarel.app.review_prompt_last_shown");
        long lastShown = sharedPreferences.getLong(lastShownKey, 0);

        long diff = System.currentTimeMillis() - lastShown;
        // Only a strictly larger gap passes, so a diff exactly equal to the delay still counts as
        // too soon.
        if (diff > getPromptDelayTime()) {
            return false;
        }

        return true;
    }

    /**
     * Updates last shown
     */
    public void updateLastShown() {
        // Nothing else in this class writes the last-shown key that tooSoon reads.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(SharedPreferenceManager.personalizedPrefKey("com.alrarel.app.review_prompt_last_shown"),
                System.currentTimeMillis());
        editor.apply();
    }

    /**
     * Figure out which AppState we are currently posturing for and handle putting needed shared prefs in place for that
     * state
     */
    public AppState determineAppState() {
        AppState appState;

        // Checks run in a fixed priority: a pending top-up flag wins over completed offers, which
        // win over app opens. This is not a pure query. The top-up branch increments its counter
        // and clears the flag, and the offer branch folds new completions into its counter. The
        // app-open fallback leaves its counter alone.
        if (isPostTopUpSuccess()) {
            incrementTopupCompleteCount();
            appState = AppState.AFTER_TOPUP;
        } else if (isAfterOfferComplete()) {
            updateOfferCompleteCount();
            appState = AppState.AFTER_OFFER_COMPLETE;
        } else {
            appState = AppState.AFTER_APP_OPEN;
        }

        return appState;
    }

    public boolean isAfterOfferComplete() {
        // Looks only at the global count and not at the per-user baseline. Completions already
        // folded in by updateOfferCompleteCount therefore still select AFTER_OFFER_COMPLETE.
        int newCompletedOfferCount = sharedPreferences.getInt("com.alrarel.app.new_completed_offer_count", 0);
        if (newCompletedOfferCount > 0) {
            return true;
        }

        return false;
    }

    @Override
    public String getPostTopUpSuccessKey() {
        // Per-user key for the post-top-up flag used by the inherited check.
        // incrementTopupCompleteCount and handleDialogOnStart both remove it.
        return SharedPreferenceManager.personalizedPrefKey("com.alrarel.app.show_review_prompt_post_topup_success");
    }

    /**
     * Clears the post top-up flag and records the dialog show event
     */
    public void handleDialogOnStart(ReviewPromptDialog dialog) {
        sharedPreferences.edit().remove(getPostTopUpSuccessKey()).apply();

        // Launch count and first-launch time are read from plain keys. A missing first-launch time
        // of 0 makes the day count run from the epoch.
        Integer launchCount = sharedPreferences.getInt("com.alrarel.app.app_launch_count", 0);
        Long firstAppLaunch = sharedPreferences.getLong("com.alrarel.app.first_app_launch", 0);
        Long diff = System.currentTimeMillis() - firstAppLaunch;
        // toDays truncates, so an install of 2.9 days reports 2.
        Long daysInstalled = TimeUnit.MILLISECONDS.toDays(diff);

        // The counter event carries the prompt source, the launch count and the whole days
        // installed, with both numbers sent as strings.
        client.count(alraRelApplication.getString(R.string.k2_review_prompt),
                alraRelApplication.getString(R.string.k3_review_prompt_dialog_show), dialog.getPromptSource(),
                launchCount.toString(), daysInstalled.toString());
    }
}
