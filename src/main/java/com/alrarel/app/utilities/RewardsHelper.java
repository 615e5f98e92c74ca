/*
 * Keeps per-member rewards state in the application's SharedPreferences and turns it into UI
 * choices; every key passes through personalizedPrefKey before use. Rewards settings arrive as an
 * ApiResponse or a RewardSettings object and are either written by storeRewardsSettings or erased
 * by clearRewardsSettings. loadRewardSettings rebuilds a RewardSettings from those keys, and the
 * getters, string-resource pickers, tracking and dialog methods all reload it on every call
 * instead of caching it. Earned bonus totals are accumulated under separate keys and decide
 * whether the alert dialog appears. setUp must supply the activity before either dialog method
 * runs, because that field is passed to the DialogManager.
 */
package com.alrarel.app.utilities;

import android.content.SharedPreferences;

import com.google.common.base.Strings;
import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.activities.BaseAlraRelActionBarActivity;
import com.alrarel.app.constants.SharedPreferenceKeys;
import com.alrarel.app.dialogs.RewardsAlertDialog;
import com.alrarel.app.dialogs.RewardsIntroDialog;
import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.model.RewardSettings;

public class RewardsHelper extends RecyclerViewHelper {
    private static final String TAG = RewardsHelper.class.getSimpleName();
    /**
     * Supplies the shared preferences, the per-member key builder, the dialog manager and the
     * experiment manager used by every method here.
     */
    private AlraRelApplication alraRelApplication;

    /**
     * Host activity for the dialogs, assigned only by setUp; it stays null until setUp is called.
     */
    BaseAlraRelActionBarActivity activity;

    public RewardsHelper(AlraRelApplication alraRelApplication) {
        this.alraRelApplication = alraRelApplication;
    }

    private SharedPreferences getSharedPreferences() {
        return alraRelApplication.getSharedPreferences();
    }

    private DialogManager getDialogManager() {
        return alraRelApplication.getDialogManager();
    }

    public void setUp(BaseAlraRelActionBarActivity activity) {
        this.activity = activity;
    }

    /**
     * Returns the accumulated bonus amount, or 0 when nothing has been stored or
     * clearEarnedBonusData has removed the key.
     */
    public Float getEarnedBonusAmount() {
        String amountKey = alraRelApplication.personalizedPrefKey(SharedPreferenceKeys.BONUS_REWARD_AMOUNT_EARNED);
        return getSharedPreferences().getFloat(amountKey, 0F);
    }

    /**
     * Returns the accumulated offer count, or 0 when the key is absent.
     */
    public Integer getEarnedBonusOffersCompleted() {
        String offersCompleteKey = alraRelApplication.personalizedPrefKey(SharedPreferenceKeys.BONUS_REWARD_OFFERS_COMPLETED);
        return getSharedPreferences().getInt(offersCompleteKey, 0);
    }

    // Adds the given reward amount and number of offers completed to the stored totals
    public void storeEarnedBonusData(Float amount, Integer offersCompleted) {
        // Get storage keys
        String amountKey = alraRelApplication.personalizedPrefKey(SharedPreferenceKeys.BONUS_REWARD_AMOUNT_EARNED);
        String offersCompleteKey = alraRelApplication.personalizedPrefKey(SharedPreferenceKeys.BONUS_REWARD_OFFERS_COMPLETED);
        // Get current data
        Float amountValue = getSharedPreferences().getFloat(amountKey, 0F);
        Integer offersCompleteValue = getSharedPreferences().getInt(offersCompleteKey, 0);
        // Sum the amounts
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        // New totals are the stored values plus the arguments: with 2.5 and 1 stored, a call with
        // (1.5, 2) writes 4.0 and 3. Both arguments are unboxed here, so passing null throws a
        // NullPointerException.
        editor.putFloat(amountKey, (amountValue + amount))
                .putInt(offersCompleteKey, (offersCompleteValue + offersCompleted))
                .apply();
    }

    /**
     * Removing both keys makes the getters fall back to 0, which in turn stops showAlertDialog
     * from showing the dialog.
     */
    public void clearEarnedBonusData() {
        // Get storage keys
        String amountKey = alraRelApplication.personalizedPrefKey(SharedPreferenceKeys.BONUS_REWARD_AMOUNT_EARNED);
        String offersCompleteKey = alraRelApplication.personalizedPrefKey(SharedPreferenceKeys.BONUS_REWARD_OFFERS_COMPLETED);
        // Clear data
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.remove(amountKey)
                .remove(offersCompleteKey)
                .apply();
    }

    /**
     * Delegates to the RewardSettings overload; if the response carries no settings, nothing
     * stored is changed.
     */
    public void storeRewardsSettings(ApiResponse response) {
        RewardSettings settings = response.getAlraRelRewardSettings();
        storeRewardsSettings(settings);
    }

    /**
     * A null argument leaves storage untouched. validate runs before isEnabled, so the state it
     * leaves decides the branch: disabled settings wipe everything through clearRewardsSettings,
     * enabled ones overwrite the time period, currency and levels.
     */
    public void storeRewardsSettings(RewardSettings settings) {
        if (settings != null) {
            settings.validate();
            if (settings.isEnabled()) {
                String timePeriodKey = alraRelApplication.personalizedPrefKey(SharedPreferenceKeys.REWARDS_TIME_PERIOD);
                String currencyCodeKey = alraRelApplication.personalizedPrefKey(SharedPreferenceKeys.REWARDS_CURRENCY_CODE);
                String rewardLevelsKey = alraRelApplication.personalizedPrefKey(SharedPreferenceKeys.REWARDS_LEVELS);
                String experimentKey = alraRelApplication.personalizedPrefKey(SharedPreferenceKeys.REWARDS_EXPERIMENT);
                SharedPreferences.Editor editor = getSharedPreferences().edit();

                // The time period is stored with toString and the levels as the flattened string;
                // loadRewardSettings upper-cases the first before valueOf and passes the second
                // back to inflateRewardLevels, so both formats must stay in step.
                editor.putString(timePeriodKey, settings.getTimePeriod().toString())
                      .putString(currencyCodeKey, settings.getRewardCurrencyCode())
                      .putString(rewardLevelsKey, settings.flattenRewardLevels());

                // The experiment name and variant are written only when Strings.isNullOrEmpty
                // rejects the name. Otherwise any previously stored experiment values are left
                // untouched.
                if (!Strings.isNullOrEmpty(settings.getExperimentName())) {
                    String experimentName = settings.getExperimentName();
                    // The variant key is derived from the experiment name, so each experiment
                    // keeps its own variant entry alongside the shared experiment-name key.
                    String experimentVariantKey = alraRelApplication.getExperimentManager().getMemberSpecificExperimentKey(experimentName);

                    editor.putString(experimentKey, experimentName)
                        .putInt(experimentVariantKey, settings.getExperimentVariant());
                }
                // apply updates the in-memory preferences at once and writes to disk in the
                // background, so an immediate loadRewardSettings already sees these values.
                editor.apply();
            } else {
                clearRewardsSettings();
            }
        }
    }

    /**
     * Removes the time period, currency, levels and experiment-name keys, plus the variant key
     * that belongs to the experiment currently stored.
     */
    public void clearRewardsSettings() {
        String timePeriodKey = alraRelApplication.personalizedPrefKey(SharedPreferenceKeys.REWARDS_TIME_PERIOD);
        String currencyCodeKey = alraRelApplication.personalizedPrefKey(SharedPreferenceKeys.REWARDS_CURRENCY_CODE);
        String rewardLevelsKey = alraRelApplication.personalizedPrefKey(SharedPreferenceKeys.REWARDS_LEVELS);
        String experimentKey = alraRelApplication.personalizedPrefKey(SharedPreferenceKeys.REWARDS_EXPERIMENT);
        SharedPreferences.Editor editor = getSharedPreferences().edit();

        editor.remove(timePeriodKey)
              .remove(currencyCodeKey)
              .remove(rewardLevelsKey)
              .remove(experimentKey);

        // This read runs before apply, so it still returns the stored experiment name that the
        // pending remove will delete. That is the only way to find the matching variant key;
        // reading after apply would give "" and leave the variant entry behind.
        String experimentName = getSharedPreferences().getString(experimentKey, "");
        if (!Strings.isNullOrEmpty(experimentName)) {
            String experimentVariantKey = alraRelApplication.getExperimentManager().getMemberSpecificExperimentKey(experimentName);
            editor.remove(experimentVariantKey);
        }
        editor.apply();
    }

    /**
     * Rebuilds the settings from storage; any absent key reads as "" (or 0 for the variant), so a
     * member with nothing stored gets an enabled object with an empty currency code and empty
     * levels.
     */
    public RewardSettings loadRewardSettings() {
        RewardSettings settings = new RewardSettings();

        // Enabled - settings are cleared from prefs when rewards are disabled,
        // so anything loaded here counts as enabled.
        settings.setEnabled(true);

        // Experiment name
        String experimentKey = alraRelApplication.personalizedPrefKey(SharedPreferenceKeys.REWARDS_EXPERIMENT);
        String experimentName = getSharedPreferences().getString(experimentKey, "");
        if (!Strings.isNullOrEmpty(experimentName)) {
            settings.setExperimentName(experimentName);
            String variantKey = alraRelApplication.getExperimentManager().getMemberSpecificExperimentKey(experimentName);

            // Variant number
            Integer experimentVariant = getSharedPreferences().getInt(variantKey, 0);
            settings.setExperimentVariant(experimentVariant);
        }

        // Time period
        String timePeriodKey = alraRelApplication.personalizedPrefKey(SharedPreferenceKeys.REWARDS_TIME_PERIOD);
        String timePeriod = getSharedPreferences().getString(timePeriodKey, "");
        if (!Strings.isNullOrEmpty(timePeriod)) {
            try {
                // Upper-casing lets a stored "weekly" map to WEEKLY; a value that matches no
                // constant leaves the time period unset, which getTextIdForTimePeriod then treats
                // as no period.
                settings.setTimePeriod(RewardSettings.TimePeriod.valueOf(timePeriod.toUpperCase()));
            } catch (final IllegalArgumentException e) {
                // Unrecognized enum.  Ignore.
            }
        }

        // Currency code
        String currencyCodeKey = alraRelApplication.personalizedPrefKey(SharedPreferenceKeys.REWARDS_CURRENCY_CODE);
        String currencyCode = getSharedPreferences().getString(currencyCodeKey, "");
        // Set even when empty, unlike the experiment name and time period, which are skipped when
        // blank.
        settings.setRewardCurrencyCode(currencyCode);

        // Reward levels
        String rewardLevelsKey = alraRelApplication.personalizedPrefKey(SharedPreferenceKeys.REWARDS_LEVELS);
        String rewardLevelsStr = getSharedPreferences().getString(rewardLevelsKey, "");
        settings.inflateRewardLevels(rewardLevelsStr);
        // Runs the same validate step applied to incoming settings, so the returned object may
        // differ from the raw stored values.
        settings.validate();
        return settings;
    }

    /**
     * Returns null if the loaded settings report disabled after validate; otherwise returns
     * whatever name loadRewardSettings set, which is none when no experiment was stored.
     */
    public String getExperimentName() {
        RewardSettings settings = loadRewardSettings();

        if (!settings.isEnabled()) {
            return null;
        }
        return settings.getExperimentName();
    }

    /**
     * Same pattern as getExperimentName; the value comes from a fresh load, and the default is 0
     * when no variant key exists.
     */
    public Integer getExperimentVariant() {
        RewardSettings settings = loadRewardSettings();

        if (!settings.isEnabled()) {
            return null;
        }
        return settings.getExperimentVariant();
    }

    /**
     * Drives every text-id method below, so each of them triggers a full preference reload.
     */
    public RewardSettings.TimePeriod getTimePeriod() {
        RewardSettings settings = loadRewardSettings();

        if (!settings.isEnabled()) {
            return null;
        }
        return settings.getTimePeriod();
    }

    /**
     * Example: WEEKLY gives the weekly nav string, MONTHLY the monthly one, any other period the
     * plain nav string, and no period null.
     */
    public Integer getNavTextId() {
        return getTextIdForTimePeriod(R.string.alrarel_rewards_nav,
            R.string.alrarel_rewards_nav_weekly,
            R.string.alrarel_rewards_nav_monthly, null, null);
    }

    /**
     * The default is null, so periods other than weekly or monthly produce no headline id.
     */
    public Integer getActivityLeadTextId() {
        return getTextIdForTimePeriod(null,
            R.string.alrarel_rewards_intro_headline_weekly,
            R.string.alrarel_rewards_intro_headline_monthly, null, null);
    }

    public Integer getActivityDetailTextId() {
        return getTextIdForTimePeriod(null,
            R.string.alrarel_rewards_description_weekly,
            R.string.alrarel_rewards_description_monthly, null, null);
    }

    public Integer getActivityRewardLevelTextId() {
        return getTextIdForTimePeriod(null,
            R.string.alrarel_rewards_activity_award_level_weekly,
            R.string.alrarel_rewards_activity_award_level_monthly, null, null);
    }

    /**
     * Only a weekly text exists; a MONTHLY period or any other value returns null, so callers must
     * handle a missing id.
     */
    public Integer getActivityRewardProgressInfoId() {
        return getTextIdForTimePeriod(null,
            R.string.alrarel_rewards_progress_info_weekly, null, null, null);
    }

    /**
     * Exactly 1 selects the singular string; 0, 2 or more select the plural. The argument is
     * unboxed for the comparison, so null throws a NullPointerException.
     */
    public Integer getActivityRewardProgressId(final Integer offersCompleted) {
        if (offersCompleted == 1) {
            return getTextIdForTimePeriod(null,
                R.string.alrarel_rewards_progress_weekly,
                R.string.alrarel_rewards_progress_monthly, null, null);
        } else {
            return getTextIdForTimePeriod(null,
                R.string.alrarel_rewards_progress_weekly_plural,
                R.string.alrarel_rewards_progress_monthly_plural, null, null);
        }
    }

    /**
     * Falls back to the generic summary for periods other than weekly or monthly.
     */
    public Integer getGCMSummaryId() {
        return getTextIdForTimePeriod(R.string.alrarel_rewards_gcm_summary,
            R.string.alrarel_rewards_gcm_summary_weekly,
            R.string.alrarel_rewards_gcm_summary_monthly, null, null);
    }

    public Integer getGCMInboxTextId() {
        return getTextIdForTimePeriod(R.string.alrarel_rewards_gcm_inbox_text,
            R.string.alrarel_rewards_gcm_inbox_text_weekly,
            R.string.alrarel_rewards_gcm_inbox_text_monthly, null, null);
    }

    /**
     * No stored period returns null whatever the arguments are; WEEKLY returns weeklyId, MONTHLY
     * returns monthlyId, and any other constant keeps defaultId. For example,
     * getActivityLeadTextId with a MONTHLY period yields the monthly headline.
     */
    private Integer getTextIdForTimePeriod(final Integer defaultId,
            final Integer weeklyId, final Integer monthlyId,
            final Integer dailyId, final Integer yearlyId) {
        final RewardSettings.TimePeriod period = getTimePeriod();
        Integer tmpFieldId = null;

        if (period != null) {
            tmpFieldId = defaultId;
            switch(period) {
                case WEEKLY:
                    tmpFieldId = weeklyId;
                    break;
                case MONTHLY:
                    tmpFieldId = monthlyId;
                    break;
                default:
                    break;
            }
        }

        return tmpFieldId;
    }

    /**
     * Reloads all settings from storage on every call rather than reading a cached flag.
     */
    public Boolean rewardsActive() {
        RewardSettings settings = loadRewardSettings();
        return settings.isEnabled();
    }

    public void trackRewardsInteraction() {
        // Tracks only when rewards are active and the stored experiment name passes the
        // Strings.isNullOrEmpty check.
        if (rewardsActive()) {
            String experimentName = getExperimentName();
            if (!Strings.isNullOrEmpty(experimentName)) {
                // getExperimentVariant triggers another full reload, so this method loads the
                // settings three times in a row.
                alraRelApplication.getExperimentManager().trackExperimentVariant(experimentName, getExperimentVariant());
            }
        }
    }

    /**
     * Setting this flag is what stops showIntroDialog from showing the intro again for this
     * member.
     */
    public void markIntroSeen() {
        // Mark that user has seen the rewards intro
        String prefKey = alraRelApplication.personalizedPrefKey(SharedPreferenceKeys.SEEN_REWARDS_INTRO);
        SharedPreferences.Editor editor = alraRelApplication.getSharedPreferences().edit();
        editor.putBoolean(prefKey, true);
        editor.apply();
    }

    /**
     * This method only reads the seen flag and never sets it; the intro keeps appearing until
     * markIntroSeen is called.
     */
    public void showIntroDialog() {
        if (rewardsActive()) {
            String prefKey = alraRelApplication.personalizedPrefKey(SharedPreferenceKeys.SEEN_REWARDS_INTRO);
            Boolean seen = alraRelApplication.getSharedPreferences().getBoolean(prefKey, false);

            if (!seen) {
                RewardsIntroDialog rewardsIntroDialog = new RewardsIntroDialog();
                getDialogManager().showDialog(activity, rewardsIntroDialog);
            }
        }
    }

    public void showAlertDialog() {
        if (rewardsActive()) {
            String amountKey = alraRelApplication.personalizedPrefKey(SharedPreferenceKeys.BONUS_REWARD_AMOUNT_EARNED);
            String offersCompleteKey = alraRelApplication.personalizedPrefKey(SharedPreferenceKeys.BONUS_REWARD_OFFERS_COMPLETED);
            // Get current data
            Float amountValue = getSharedPreferences().getFloat(amountKey, 0F);
            Integer offersCompleteValue = getSharedPreferences().getInt(offersCompleteKey, 0);

            // Both totals must be positive; an amount earned with zero offers recorded, or the
            // reverse, shows nothing.
            if (amountValue > 0 && offersCompleteValue > 0) {
                RewardsAlertDialog rewardsAlertDialog = new RewardsAlertDialog();
                getDialogManager().showDialog(activity, rewardsAlertDialog);
            }
        }
    }
}
