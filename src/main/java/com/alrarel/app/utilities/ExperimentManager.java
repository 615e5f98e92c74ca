/*
 * Gives experiment variants and feature-flag states from experiment data that is cached in memory
 * and persisted as JSON in shared preferences. Lookups parse the stored JSON on first use and keep
 * the parsed object; when no data is stored they return variant 0 and count why.
 * storeExperimentData replaces both the cache and the stored copy and clears the "updating" marker
 * that setExperimentDataUpdating sets, while timestamps in preferences let lookups report stale
 * data and stuck updates. Each problem is counted through the client as an experiment-manager
 * event with status keys about update, session start and login.
 */
package com.alrarel.app.utilities;

import android.content.SharedPreferences;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.activities.BaseAlraRelActionBarActivity;
import com.alrarel.app.constants.Constants;
import com.alrarel.app.constants.Experiments;
import com.alrarel.app.constants.FeatureFlags;
import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.model.ExperimentData;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ExperimentManager extends BaseHelper {
    /**
     * UNKNOWN also covers the case where JSON is stored but has not been parsed into the cache
     * yet.
     */
    public static enum ExperimentDataState {
        EXISTS,
        MISSING,
        UPDATING,
        UNKNOWN
        ;
    };


    private static final String TAG = "ExperimentManager";
    /**
     * Compared with the milliseconds since the updating marker was set to decide if an update is
     * stuck.
     */
    private Long UPDATE_TIMEOUT_PERIOD = Constants.FIFTEEN_MINUTES;
    /**
     * Age in milliseconds after which stored data is reported as stale; it also spaces out repeat
     * stale reports.
     */
    private Long DATA_STALE_TIMEOUT = Constants.EIGHT_HOURS;
    BaseAlraRelActionBarActivity activity;
    /**
     * Null until the first successful parse or store, and set back to null by clearExperimentData.
     */
    private ExperimentData experimentData = null;

    public ExperimentManager(AlraRelApplication alraRelApplication){
        super(alraRelApplication);
    }

    public void setUp(BaseAlraRelActionBarActivity activity) {
        this.activity = activity;
    }

    /**
     * Public lookups by experiment or name report the variant through the client unless track is
     * false.
     */
    public Integer getExperimentVariant(Experiments experiment) {
        return getExperimentVariant(experiment.getName(), true);
    }

    public Integer getExperimentVariant(Experiments experiment, boolean track) {
        return getExperimentVariant(experiment.getName(), track);
    }

    public Integer getExperimentVariant(String experimentName) {
        return getExperimentVariant(experimentName, true);
    }

    /**
     * The experiment named by a string resource, whose text is the experiment name.
     */
    public Integer getExperimentVariant(int experimentNameId) {
        return getExperimentVariant(getString(experimentNameId), true);
    }

    public Integer getExperimentVariant(int experimentNameId, boolean track) {
        return getExperimentVariant(getString(experimentNameId), track);
    }

    /**
     * The preference key under which the logged-in member's variant of this experiment is kept.
     */
    public String getMemberSpecificExperimentKey(String experimentName) {
        return SharedPreferenceManager.personalizedPrefKey("com.alrarel.app.experiment_variant." + experimentName + ".");
    }

    public void trackExperimentVariant(String experimentName, Integer variant) {
        // A null variant is sent as 0, matching the variant used when data is missing.
        client.trackExperimentVariant(experimentName, variant == null ? 0 : variant);
    }

    /**
     * A blank name returns 0 without reading data or tracking; any other name is resolved and, if
     * asked, tracked.
     */
    private Integer getExperimentVariant(String experimentName, boolean track) {
        Integer variant;
        if (Strings.isBlank(experimentName)) {
            variant = 0;
        } else {
            variant = getVariantForExperiment(experimentName);

            if (track) {
                client.trackExperimentVariant(
                    experimentName,
                    variant
                );
            }
        }
        return variant;
    }

    private Integer getVariantForExperiment(String experimentName) {
        // Preferences are read only while nothing is cached; once parsed, later lookups use the
        // cached object.
        if (experimentData == null) {
            String json = sharedPreferences.getString(
                "com.alrarel.app.experiment_data",
                null
            );

            // Missing data returns 0 without caching anything, so each later lookup reads
            // preferences and counts again.
            if (Strings.isBlank(json)) {
                countExperimentDataMissing(experimentName);

                return 0;
            }

            // An update in progress is only counted here; the older stored data is still parsed
            // and used.
            if (isExperimentDataUpdating()) {
                countExperimentDataUpdating(experimentName);
            }

            // The stale check runs only on this first-parse path, not on cached lookups.
            checkStaleExperimentData();

            try {
                experimentData = new ExperimentData(new JSONObject(json));
            } catch (JSONException ex) {
                // A parse failure leaves the cache null, so the next lookup retries the parse.
                return 0;
            }
        }

        return experimentData.getExperimentVariant(experimentName);
    }

    /**
     * EXISTS only reflects the in-memory cache, so stored data reads as UNKNOWN (or UPDATING)
     * until a lookup or store fills the cache.
     */
    public ExperimentDataState getExperimentDataState() {
        ExperimentDataState state = ExperimentDataState.UNKNOWN;

        if (experimentData == null) {
            String json = sharedPreferences.getString(
                "com.alrarel.app.experiment_data",
                null
            );

            if (Strings.isBlank(json)) {
                state = ExperimentDataState.MISSING;
            } else if (isExperimentDataUpdating()) {
                state = ExperimentDataState.UPDATING;
            }
        } else {
            state = ExperimentDataState.EXISTS;
        }

        return state;
    }

    /**
     * Can be false even with JSON stored, until a lookup has parsed it.
     */
    public boolean experimentDataExists() {
        ExperimentDataState currentState = getExperimentDataState();
        return ExperimentDataState.EXISTS.equals(currentState);
    }

    /**
     * Unlike getExperimentVariant, flag checks never report the variant through the client; a
     * missing variant of 0 means disabled.
     */
    public boolean isFeatureFlagEnabled(FeatureFlags featureFlag) {
        Integer variant = getVariantForExperiment(featureFlag.getName());

        // currently just checks if the variant is 1.
        return variant == 1;
    }

    /**
     * The flag named by a string resource, whose text is the flag name.
     */
    public boolean isFeatureFlagEnabled(int featureFlagNameId) {
        return isFeatureFlagEnabled(getString(featureFlagNameId));
    }

    public boolean isFeatureFlagEnabled(String featureFlagName) {
        return getVariantForExperiment(featureFlagName) == 1;
    }

    /**
     * Counts every invalid entry reported in the response, then stores the rest of the data; a
     * null response or null data changes nothing.
     */
    public void storeExperimentData(ApiResponse apiResponse) {
        if (apiResponse != null) {
            ExperimentData responseExperimentData = apiResponse.getExperimentData();
            if (responseExperimentData != null) {
                Map<String, String> invalidExperimentData = responseExperimentData.getInvalidExperimentData();
                for (String experimentName : invalidExperimentData.keySet()) {
                    countExperimentDataInvalild(
                        experimentName,
                        invalidExperimentData.get(experimentName)
                    );
                }
                storeExperimentData(responseExperimentData);
            }
        }
    }

    /**
     * A null argument leaves the stored data alone, while empty data or empty JSON clears it and
     * counts the reason.
     */
    public void storeExperimentData(ExperimentData newExperimentData) {
        if (newExperimentData != null) {
            if (newExperimentData.isEmpty()) {
                clearExperimentData();
                countExperimentDataRemoved(R.string.k4_experiment_data_empty);
            } else {
                String json = newExperimentData.toJSON().toString();

                if (Strings.isBlank(json)) {
                    clearExperimentData();
                    countExperimentDataRemoved(R.string.k4_experiment_data_json_blank);
                } else {
                    // The cache is set before the write, so lookups in this process see the new
                    // data even before the apply finishes in the background.
                    experimentData = newExperimentData;

                    // Clearing the updating marker and the last stale report resets both checks
                    // for the new data.
                    sharedPreferences
                        .edit()
                        .remove("com.alrarel.app.experiment_data_updating")
                        .remove("com.alrarel.app.experiment_data_last_stale_notification")
                        .putString(
                            "com.alrarel.app.experiment_data",
                            json
                        ).putLong(
                            "com.alrarel.app.experiment_data_last_updated",
                            System.currentTimeMillis()
                        ).apply();
                }
            }
        }
    }

    private void clearExperimentData() {
        experimentData = null;

        // The last-updated time is set even when clearing, so stale age is measured from the
        // clear.
        sharedPreferences.edit()
            .putLong(
                "com.alrarel.app.experiment_data_last_updated",
                System.currentTimeMillis()
            ).remove("com.alrarel.app.experiment_data_updating")
            .remove("com.alrarel.app.experiment_data_last_stale_notification")
            .remove("com.alrarel.app.experiment_data")
            .apply();
    }

    /**
     * Static so code holding only the preferences can mark an update as started; the marker stays
     * until new data is stored or cleared.
     */
    public static void setExperimentDataUpdating(SharedPreferences sharedPreferences) {
        sharedPreferences.edit().putLong(
            "com.alrarel.app.experiment_data_updating",
            System.currentTimeMillis()
        ).apply();
    }

    public void setExperimentDataUpdating() {
        setExperimentDataUpdating(sharedPreferences);
    }

    /**
     * Any positive start time counts as updating; the default 0 means no update was started.
     */
    public boolean isExperimentDataUpdating() {
        long updateStarted = sharedPreferences
            .getLong("com.alrarel.app.experiment_data_updating", 0);
        return updateStarted > 0;
    }

    /**
     * Meaningful only while updating; without a marker timeSinceUpdateStart measures from time
     * zero and always exceeds the timeout.
     */
    public boolean experimentDataUpdateStuck() {
        long diff = timeSinceUpdateStart();

        return diff > UPDATE_TIMEOUT_PERIOD;
    }

    /**
     * Reports stale data at most once per stale period: with the stale timeout T, data updated 2T
     * ago and no prior report (stored 0), the time since the last report is the current time
     * itself, far above T, so a report is sent and its time stored.
     */
    public void checkStaleExperimentData() {
        long lastUpdated = sharedPreferences
            .getLong("com.alrarel.app.experiment_data_last_updated", 0);
        // 0 means data was never stored or cleared, so there is no age to judge.
        if (lastUpdated != 0) {
            long diff = System.currentTimeMillis() - lastUpdated;
            boolean stale = diff > DATA_STALE_TIMEOUT;

            if (stale) {
                long lastStaleCounter = sharedPreferences.getLong(
                    "com.alrarel.app.experiment_data_last_stale_notification",
                    0
                );
                long lastCounterDiff = System.currentTimeMillis() - lastStaleCounter;

                boolean send = lastCounterDiff > DATA_STALE_TIMEOUT;

                if (send) {
                    countExperimentDataStale(diff);
                }
            }
        }
    }

    /**
     * The marker defaults to 0, so with no update started the result is the full current epoch
     * time in milliseconds.
     */
    public long timeSinceUpdateStart() {
        Long lastUpdateStarted = sharedPreferences.getLong(
            "com.alrarel.app.experiment_data_updating",
            0
        );

        return System.currentTimeMillis() - lastUpdateStarted;
    }

    /**
     * Yields one of three states: not updating, pending, or pending past the timeout (stuck).
     */
    private int getUpdateStatusId() {
        int statusStrId = R.string.experiment_data_not_updating;
        if (isExperimentDataUpdating()) {
            statusStrId = R.string.experiment_data_update_pending;

            if (experimentDataUpdateStuck()) {
                statusStrId = R.string.experiment_data_update_stuck;
            }
        }

        return statusStrId;
    }

    private int getLoginStatusId() {
        return alraRelApplication
            .memberLoggedIn()
            ? R.string.member_logged_in
            : R.string.member_not_logged_in;
    }

    /**
     * Reads a flag kept in shared preferences to report whether session start is running.
     */
    private int getSessionStartStatusId() {
        boolean sessionStartRuning = sharedPreferences
            .getBoolean("com.alrarel.app.session_start_running", false);
        return sessionStartRuning
            ? R.string.session_start_running
            : R.string.session_start_not_running;
    }

    private void countExperimentDataRemoved(int removalReasonId) {
        countExperimentManagerEvent(
            getString(R.string.experiment_data_removed),
            getString(removalReasonId)
        );
    }

    /**
     * Stores the report time so checkStaleExperimentData waits another stale period before
     * reporting again.
     */
    private void countExperimentDataStale(long timeSinceLastUpdate) {
        countExperimentManagerEvent(
            getString(R.string.experiment_data_stale),
            Long.toString(timeSinceLastUpdate)
        );

        sharedPreferences
            .edit()
            .putLong(
                "com.alrarel.app.experiment_data_last_stale_notification",
                System.currentTimeMillis()
            )
            .apply();
    }

    private void countExperimentDataInvalild(String experimentName, String msg) {
        countExperimentManagerEvent(
            getString(R.string.experiment_data_invalid),
            experimentName,
            msg
        );
    }

    /**
     * Missing and updating events carry the same three status keys so the two cases can be
     * compared.
     */
    private void countExperimentDataMissing(String experimentName) {
        countExperimentManagerEvent(
            getString(R.string.experiment_data_missing),
            experimentName,
            getString(getUpdateStatusId()),
            getString(getSessionStartStatusId()),
            getString(getLoginStatusId())
        );
    }

    private void countExperimentDataUpdating(String experimentName) {
        countExperimentManagerEvent(
            getString(R.string.experiment_data_updating),
            experimentName,
            getString(getUpdateStatusId()),
            getString(getSessionStartStatusId()),
            getString(getLoginStatusId())
        );
    }

    /**
     * Sends a count of 1 under the experiment-manager key with the given keys in order; with no
     * client the event is dropped.
     */
    private void countExperimentManagerEvent(String... keys) {
        if (client != null) {
            client.count(
                client.getSessionId(),
                getString(R.string.k1_experiment_manager),
                1,
                keys
            );
        }
    }

}
