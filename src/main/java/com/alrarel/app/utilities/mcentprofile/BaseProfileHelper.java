/*
 * Shared base for profile screens: it holds the hosting activity, two feature flags and at most
 * one in-flight profile fetch. setUp stores the activity and reads the flags; getProfile cancels
 * any earlier fetch, shows progress and, on success, writes the profile into member-specific
 * shared preferences before calling the handleProfileLoad hook. The cached has-profile flag, icon,
 * image, name and Facebook-connected values are then read back by getters that need no network.
 * renderViews and handleProfileLoad are empty hooks for subclasses.
 */
package com.alrarel.app.utilities.mcentprofile;

import android.content.SharedPreferences;
import android.support.v7.app.ActionBar;
import android.view.View;

import com.google.common.base.Strings;
import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.activities.BaseAlraRelActionBarActivity;
import com.alrarel.app.constants.SharedPreferenceKeys;
import com.alrarel.app.utilities.BaseHelper;
import com.alrarel.app.utilities.facebook.FacebookHelper;
import com.alrarel.client.AlraRelRequest;
import com.alrarel.client.AlraRelResponse;
import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.exceptions.AlraRelError;
import com.alrarel.client.api.mcentprofile.AlraRelProfileFetch;
import com.alrarel.client.model.AlraRelProfile;
import com.squareup.picasso.Picasso;

public class BaseProfileHelper extends BaseHelper  {
    private static final String TAG = "BaseProfileHelper";
    BaseAlraRelActionBarActivity activity;
    View progressBarWrapper;
    ActionBar actionBar;
    /**
     * The pending profile fetch, or null when none is running; both callbacks reset it.
     */
    AlraRelRequest profileRequest;
    boolean profilesActive = false;
    boolean fbConnectEnabled = false;

    public BaseProfileHelper(AlraRelApplication alraRelApplication) {
        super(alraRelApplication);
    }

    /**
     * Does nothing when no fetch is pending; otherwise cancels it and forgets it, so a later
     * getProfile starts clean.
     */
    public void clearPendingRequest(){
        if (profileRequest != null){
            client.cancelRequest(profileRequest);
            profileRequest = null;
        }
    }

    public void setUp(BaseAlraRelActionBarActivity alraRelActionBarActivity) {
        activity = alraRelActionBarActivity;
        setFeatureStatus();
    }

    /**
     * Refetches the profile on every resume.
     */
    public void resume(){
        getProfile();
    }

    // overridden by subclasses to re-draw the UI
    public void renderViews(){}

    /**
     * Recomputed on each call; Facebook connect counts as disabled when the application has no
     * Facebook helper.
     */
    public void setFeatureStatus(){
        profilesActive = alraRelApplication.getExperimentManager().isFeatureFlagEnabled(R.string.alrarel_profile);
        FacebookHelper facebookHelper = alraRelApplication.getFacebookHelper();
        fbConnectEnabled = (facebookHelper != null) && facebookHelper.showFbConnectOnProfile();
    }

    public void setExperimentStatus(){}

    /**
     * progressBarWrapper must already be set, through a subclass, or this throws. Cancelling the
     * earlier request keeps a stale response from overwriting newer data; the field is then
     * replaced by the new request.
     */
    public void getProfile(){
        if (profileRequest != null){
            client.cancelRequest(profileRequest);
        }
        progressBarWrapper.setVisibility(View.VISIBLE);

        profileRequest = new AlraRelRequest<AlraRelProfileFetch>(new AlraRelProfileFetch(),
                new AlraRelResponse.ResponseCallback() {
                    @Override
                    public void onResponse(AlraRelResponse alraRelResponse) {
                        // Stored before the hook runs, so subclass code that reads preferences
                        // sees the new values.
                        storeProfileData(alraRelResponse.getApiResponse());
                        AlraRelProfile alraRelProfile = alraRelResponse.getApiResponse().getAlraRelProfile();
                        // A success with no profile shows an error toast, but the hook still runs
                        // with null.
                        if (alraRelProfile == null) { alraRelApplication.getToastHelper().showError(activity); }
                        handleProfileLoad(alraRelProfile);
                        progressBarWrapper.setVisibility(View.GONE);
                        profileRequest = null;
                    }
                },
                new AlraRelResponse.ErrorResponseCallback() {
                    @Override
                    public void onErrorResponse(AlraRelError alraRelError) {
                        // Counts the failure by error type, shows a toast, and clears the spinner
                        // and the pending request.
                        client.count(getString(R.string.k2_alrarel_profile),
                                getString(R.string.k3_error), alraRelError.getErrorType());
                        alraRelApplication.getToastHelper().showError(activity);
                        progressBarWrapper.setVisibility(View.GONE);
                        profileRequest = null;
                    }
                }
        );
        alraRelApplication.logAndHandleAPIRequest(profileRequest);
    }

    public void handleProfileLoad(AlraRelProfile alraRelProfile){}

    public boolean hasFbConnectedProfile(){
        String fbConnectedKey = getPreferenceKey(SharedPreferenceKeys.ALRAREL_PROFILE_FB_CONNECTED);
        return sharedPreferences.getBoolean(fbConnectedKey, false);
    }

    public AlraRelProfile storeProfileData(ApiResponse apiResponse){
        AlraRelProfile alraRelProfile = apiResponse.getAlraRelProfile();
        return storeProfileData(alraRelProfile);
    }

    /**
     * Writes only when a member id is stored and the profile is non-null; the profile is returned
     * either way. Here the has-profile flag can only change from false to true, and the
     * Facebook-connected flag is written only while it is false, so once true it stays true. Icon,
     * image and name are compared with null treated as empty: a stored null and a new "" count as
     * equal and nothing is written, while a changed URL is written and prefetched. apply() updates
     * memory at once and writes to disk in the background.
     */
    public AlraRelProfile storeProfileData(AlraRelProfile alraRelProfile){
        String memberId = sharedPreferences.getString(SharedPreferenceKeys.MEMBER_ID, "");
        if (!Strings.isNullOrEmpty(memberId) && alraRelProfile != null) {
            // save into personalized shared preferences
            String hasProfileKey = getPreferenceKey(SharedPreferenceKeys.HAS_ALRAREL_PROFILE);
            String profileIconKey = getPreferenceKey(SharedPreferenceKeys.ALRAREL_PROFILE_ICON);
            String profileImageKey = getPreferenceKey(SharedPreferenceKeys.ALRAREL_PROFILE_IMAGE);
            String profileNameKey = getPreferenceKey(SharedPreferenceKeys.ALRAREL_PROFILE_NAME);
            String fbConnectedKey = getPreferenceKey(SharedPreferenceKeys.ALRAREL_PROFILE_FB_CONNECTED);
            final SharedPreferences.Editor edit = sharedPreferences.edit();

            Boolean currentHasProfile =  sharedPreferences.getBoolean(hasProfileKey, false);
            if (!currentHasProfile) {
                edit.putBoolean(hasProfileKey, true);
            }
            Boolean currentFbConnected =  sharedPreferences.getBoolean(fbConnectedKey, false);
            if (!currentFbConnected) {
                edit.putBoolean(fbConnectedKey, alraRelProfile.isFbConnected());
            }
            // compare with null treated as empty string
            String currentIconUrl = sharedPreferences.getString(profileIconKey, null);
            String profileIconUrl = alraRelProfile.getProfileIconURL();
            if (!Strings.nullToEmpty(profileIconUrl).equals(Strings.nullToEmpty(currentIconUrl))) {
                edit.putString(profileIconKey, profileIconUrl);
                preloadProfileImage(profileIconUrl);
            }
            String currentImageUrl = sharedPreferences.getString(profileImageKey, null);
            String profileImageUrl = alraRelProfile.getProfileImageURL();
            if (!Strings.nullToEmpty(profileImageUrl).equals(Strings.nullToEmpty(currentImageUrl))) {
                edit.putString(profileImageKey, profileImageUrl);
                preloadProfileImage(profileImageUrl);
            }
            String currentName = sharedPreferences.getString(profileNameKey, null);
            String profileName = alraRelProfile.getName();
            if (!Strings.nullToEmpty(profileName).equals(Strings.nullToEmpty(currentName))) {
                edit.putString(profileNameKey, profileName);
            }
            edit.apply();
        }
        return alraRelProfile;
    }

    /**
     * Removes the has-profile flag, icon, image and name, but leaves the Facebook-connected flag
     * in place.
     */
    public void clearProfileData() {
        String memberId = sharedPreferences.getString(SharedPreferenceKeys.MEMBER_ID, "");
        if (!Strings.isNullOrEmpty(memberId)) {
            // remove from personalized shared preferences
            String hasProfileKey = getPreferenceKey(SharedPreferenceKeys.HAS_ALRAREL_PROFILE);
            String profileIconKey = getPreferenceKey(SharedPreferenceKeys.ALRAREL_PROFILE_ICON);
            String profileImageKey = getPreferenceKey(SharedPreferenceKeys.ALRAREL_PROFILE_IMAGE);
            String profileNameKey = getPreferenceKey(SharedPreferenceKeys.ALRAREL_PROFILE_NAME);

            sharedPreferences
                    .edit()
                    .remove(hasProfileKey)
                    .remove(profileIconKey)
                    .remove(profileImageKey)
                    .remove(profileNameKey)
                    .apply();
        }
    }

    /**
     * An empty or missing stored name falls back to the localized "your profile" string.
     */
    public String getProfileName(){
        String profileNameKey = getPreferenceKey(SharedPreferenceKeys.ALRAREL_PROFILE_NAME);
        String profileName = sharedPreferences.getString(profileNameKey, "");
        if (Strings.isNullOrEmpty(profileName)) { profileName = alraRelApplication.getString(R.string.your_profile);}
        return profileName;
    }

    /**
     * Every profile key goes through this method, so reads, writes, removals and the change
     * listener all use the same derived key.
     */
    public String getPreferenceKey(String pref) {return alraRelApplication.personalizedPrefKey(pref);}

    /**
     * Refreshes the flags first; the profile is shown when the feature flag is on and either
     * Facebook connect is enabled or a profile is cached.
     */
    public boolean alraRelProfileActive() {
        setFeatureStatus();
        // should show profile at all
        return profilesActive && (fbConnectEnabled || hasProfile());
    }

    public Boolean hasProfile() {
        String hasProfileKey = getPreferenceKey(SharedPreferenceKeys.HAS_ALRAREL_PROFILE);
        Boolean hasProfile = sharedPreferences.getBoolean(hasProfileKey, false);
        return hasProfile;
    }

    /**
     * fetch() downloads the image into Picasso's cache without a target, so a later load of the
     * same URL can be served from there.
     */
    private void preloadProfileImage(String url) {
        if (!Strings.isNullOrEmpty(url)) {
            Picasso.with(alraRelApplication.getApplicationContext()).load(url).fetch();
        }
    }

    /**
     * Returns "" rather than null when nothing is cached, which the image loaders treat as "use
     * the placeholder".
     */
    public String getIconUrl(){
        String profileIconKey = getPreferenceKey(SharedPreferenceKeys.ALRAREL_PROFILE_ICON);
        String profileIconUrl = sharedPreferences.getString(profileIconKey, "");
        return profileIconUrl;
    }

    public String getImageUrl(){
        String profileImageKey = getPreferenceKey(SharedPreferenceKeys.ALRAREL_PROFILE_IMAGE);
        String profileImageUrl = sharedPreferences.getString(profileImageKey, "");
        return profileImageUrl;
    }

}
