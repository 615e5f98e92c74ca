/*
 * Runs a net promoter survey: it decides when to show the survey dialog, loads the follow-up
 * reason options, and records survey events through counters. Options come from a JSON map cached
 * in shared preferences. They are fetched from the server only when the cache is missing or fails
 * to parse, and the response then replaces the cache. showNPSDialog counts app opens in a
 * personalized preference and shows the dialog once, after enough opens, on the activity stored by
 * setUp.
 */
package com.alrarel.app.utilities;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.activities.BaseAlraRelActionBarActivity;
import com.alrarel.app.constants.FeatureFlags;
import com.alrarel.app.dialogs.NetPromoterDialog;
import com.alrarel.client.AlraRelRequest;
import com.alrarel.client.AlraRelResponse;
import com.alrarel.client.api.exceptions.AlraRelError;
import com.alrarel.client.api.member.GetNPSFeedbackOptions;
import com.alrarel.client.api.member.GetNPSFeedbackOptionsResponse;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NPSHelper extends BaseHelper {

    public static final int FOLLOWUP_SCORE_CUTOFF = 6;
    /**
     * showNPSDialog needs a count strictly above this, so the dialog can first appear on the fifth
     * counted open.
     */
    private final int MIN_APP_OPEN_COUNT = 4;
    private BaseAlraRelActionBarActivity activity;
    private Map<String, String> followupResponseOptions;
    private DialogManager dialogManager;

    public NPSHelper(AlraRelApplication alraRelApplication) {
        super(alraRelApplication);
        dialogManager = alraRelApplication.getDialogManager();
    }

    /**
     * Resets the options first; when the cache can't supply them, the field stays null until the
     * server responds, and getResponseOptions returns an empty map meanwhile.
     */
    private void updateFollowupReponseOptions() {
        followupResponseOptions = null;
        String responseOptionsJSON = sharedPreferences.getString("com.alrarel.appNPS_FOLLOWUP_OPTIONS", null);
        if (responseOptionsJSON != null) {
            try {
                JSONObject optionsMap = new JSONObject(responseOptionsJSON);
                followupResponseOptions = parseResponseOptions(optionsMap);
            } catch (JSONException e) {
                // A malformed cache entry is removed so the fetch below replaces it.
                sharedPreferences.edit().remove("com.alrarel.appNPS_FOLLOWUP_OPTIONS").apply();
            }
            if (followupResponseOptions != null) {
                return;
            }
        }

        AlraRelRequest<GetNPSFeedbackOptions> getResponseOptions =
                new AlraRelRequest<>(new GetNPSFeedbackOptions(), new AlraRelResponse.ResponseCallback() {
                    @Override
                    public void onResponse(AlraRelResponse response) {
                        JSONObject feedbackOptionsJson = ((GetNPSFeedbackOptionsResponse) response.getApiResponse()).getFeedbackOptions();

                        followupResponseOptions = parseResponseOptions(feedbackOptionsJson);

                        // The raw JSON is cached even when parsing returned null; such a cache
                        // also parses to null on the next call, which then fetches again.
                        sharedPreferences.edit().
                                putString("com.alrarel.appNPS_FOLLOWUP_OPTIONS",
                                        feedbackOptionsJson.toString()).apply();

                        if (followupResponseOptions == null) {
                            //Already handled by the parseResponseOptions function
                        }
                    }
                }, new AlraRelResponse.ErrorResponseCallback() {
                    @Override
                    public void onErrorResponse(AlraRelError error) {

                    }
                });
        alraRelApplication.logAndHandleAPIRequest(getResponseOptions);
    }

    /**
     * Copies each key's value as a string; any JSONException makes the whole result null rather
     * than a partial map.
     */
    private static Map<String, String> parseResponseOptions(JSONObject optionsMap) {
        Map<String, String> responses = new HashMap<>();
        try {
            Iterator<String> translationKeys = optionsMap.keys();
            while (translationKeys.hasNext()) {
                String key = translationKeys.next();
                responses.put(key, optionsMap.getString(key));
            }
        } catch (JSONException e) {
            responses = null;
        }
        return responses;
    }

    public void setUp(BaseAlraRelActionBarActivity activity) {
        this.activity = activity;
    }


    public void updateFollowupResponse() {
        updateFollowupReponseOptions();
    }

    public void countSkip() {
        client.count(getString(R.string.k2_kraken_nps_survey), getString(R.string.k3_nps_skipped));
    }

    public void countSkippedReason() {
        client.count(getString(R.string.k2_kraken_nps_survey), getString(R.string.k3_nps_reason_skipped));
    }

    public void countScore(int score) {
        client.count(getString(R.string.k2_kraken_nps_survey), getString(R.string.k3_nps_score), String.valueOf(score));
    }

    public void countDislikeReason(String reasonId) {
        // Counts only the text after the first colon, e.g. reason:slow is counted as slow; with no
        // colon, indexOf gives -1 and the whole id is used.
        String reason_counter = reasonId.substring(reasonId.indexOf(':') + 1);
        client.count(getString(R.string.k2_kraken_nps_survey), getString(R.string.k3_nps_reason),
                reason_counter);
    }

    public Map<String, String> getResponseOptions() {
        // Null or empty options are counted as a failed fetch and a new empty map is returned;
        // otherwise the stored map itself is returned.
        if (followupResponseOptions == null || followupResponseOptions.size() == 0) {
            client.count(getString(R.string.k2_kraken_nps_survey), getString(R.string.k3_nps_failed_fetch_responses));
            return new HashMap<>();
        }

        return followupResponseOptions;
    }

    /**
     * Reads, increments and stores the count, returning the new value, e.g. a stored 4 becomes 5.
     */
    private int incrementAppOpenCount() {
        String appOpenByTidKey = SharedPreferenceManager.personalizedPrefKey("com.alrarel.appNPS_APP_OPEN_COUNT");
        int openCount = sharedPreferences.getInt(appOpenByTidKey, 0);
        sharedPreferences.edit().putInt(appOpenByTidKey, ++openCount).apply();
        return openCount;
    }

    private boolean hasSeenDialog() {
        return sharedPreferences.getBoolean(SharedPreferenceManager.
                personalizedPrefKey("com.alrarel.appNPS_HAS_USER_SEEN_DIALOG"), false);
    }

    private void setSeenDialog(boolean hasSeen) {
        sharedPreferences.edit().
                putBoolean(SharedPreferenceManager.
                        personalizedPrefKey("com.alrarel.appNPS_HAS_USER_SEEN_DIALOG"), hasSeen).apply();
    }

    public void showNPSDialog() {
        // The conditions short-circuit left to right: opens are counted only while the flag is on,
        // and they keep being counted after the dialog was seen, since the seen check comes last.
        if (alraRelApplication.getExperimentManager().isFeatureFlagEnabled(FeatureFlags.CONSTANTLY_CANVAS_NPS)
                && incrementAppOpenCount() > MIN_APP_OPEN_COUNT
                && !hasSeenDialog()) {
            NetPromoterDialog dialog = new NetPromoterDialog();
            dialogManager.showDialog(activity, dialog);
            // Marked seen as soon as the dialog is handed to the dialog manager, whether or not
            // the user answers it.
            setSeenDialog(true);
        }
    }
}
