/*
 * Drives the profile screen: it keeps the views handed to setUpViews, and renderViews switches
 * between the has-profile and no-profile layouts using the cached has-profile preference. With a
 * profile, it refreshes the action bar header and starts the base-class fetch, whose
 * handleProfileLoad callback fills in the gender, birthday and join-date rows. Without one, it may
 * first fetch a Facebook connect bonus for the profile prompt, then shows the connect and
 * manual-creation options that apply. As a shared-preference listener it re-renders when the sync
 * flag, the profile image or the profile name changes. setUpViews must run before any rendering,
 * because the view fields are used without null checks.
 */
package com.alrarel.app.utilities.mcentprofile;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.login.widget.LoginButton;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.activities.mcentprofile.AlraRelProfileSaveActivity;
import com.alrarel.app.constants.SharedPreferenceKeys;
import com.alrarel.app.utilities.PrettyTime;
import com.alrarel.app.utilities.facebook.FacebookHelper;
import com.alrarel.client.AlraRelRequest;
import com.alrarel.client.AlraRelResponse;
import com.alrarel.client.api.common.FBConnectBonus;
import com.alrarel.client.api.exceptions.AlraRelError;
import com.alrarel.client.model.AlraRelProfile;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Locale;

/**
 * Being an OnSharedPreferenceChangeListener, it only gets callbacks once registered on a
 * SharedPreferences instance, which this class does not do itself.
 */
public class AlraRelProfileHelper extends BaseProfileHelper implements SharedPreferences.OnSharedPreferenceChangeListener {
    private static final String TAG = "AlraRelProfileManager";
    // hasProfile view references
    LinearLayout hasProfileWrapper;
    LinearLayout profileImageWrapper;
    ImageView profileImageView;
    LinearLayout profileGenderWrapper;
    LinearLayout memberJoinDateWrapper;
    LinearLayout profileBirthdayWrapper;

    // noProfile view references
    LinearLayout noProfileWrapper;
    TextView createProfileDescription;
    LoginButton connectButton;
    TextView createProfileOr;
    LinearLayout fbConnectWrapper;
    LinearLayout createProfileOptionsWrapper;
    LinearLayout manualCreationWrapper;
    LinearLayout fbSyncWrapper;

    public AlraRelProfileHelper(AlraRelApplication alraRelApplication){
        super(alraRelApplication);
    }

    /**
     * Only stores references and touches no view, so it must be called before renderViews,
     * refreshHeader or getProfile; progressBarWrapper goes into the base-class field that
     * getProfile shows and hides.
     */
    public void setUpViews(ActionBar aB, LoginButton loginButton, LinearLayout hasProfileWrapper,
                           LinearLayout noProfileWrapper, LinearLayout profileImageWrapper,
                           ImageView profileImage, LinearLayout profileGenderWrapper,
                           LinearLayout profileBirthdayWrapper, LinearLayout memberJoinDateWrapper,
                           LinearLayout createProfileOptionsWrapper, TextView createProfileDescription,
                           LinearLayout fbConnectWrapper, TextView createProfileOr,
                           LinearLayout manualCreationWrapper, LinearLayout fbSyncWrapper,
                           View progressBarWrapper) {
        this.actionBar = aB;
        this.connectButton = loginButton;

        this.hasProfileWrapper = hasProfileWrapper;
        this.noProfileWrapper = noProfileWrapper;

        // hasProfile
        this.profileImageWrapper = profileImageWrapper;
        this.profileImageView = profileImage;
        this.profileGenderWrapper = profileGenderWrapper;
        this.profileBirthdayWrapper = profileBirthdayWrapper;
        this.memberJoinDateWrapper = memberJoinDateWrapper;

        // noProfile
        this.createProfileOptionsWrapper = createProfileOptionsWrapper;
        this.createProfileDescription = createProfileDescription;
        this.fbConnectWrapper = fbConnectWrapper;
        this.createProfileOr = createProfileOr;
        this.manualCreationWrapper = manualCreationWrapper;
        this.fbSyncWrapper = fbSyncWrapper;

        this.progressBarWrapper = progressBarWrapper;
    }

    @Override
    public void renderViews(){
        // Returns without doing anything when setUp has not given an activity, or that activity is
        // finishing or inactive, so late calls such as preference callbacks never touch the views
        // of a dead screen.
        if (activity != null && !activity.isFinishing() && activity.isActivityActive()) {
            refreshHeader();

            if (hasProfile()) {
                noProfileWrapper.setVisibility(View.GONE);
                hasProfileWrapper.setVisibility(View.VISIBLE);
                // Refreshes the header again and starts a network fetch; the detail rows are
                // filled later in handleProfileLoad.
                getProfile();
            } else {
                // Every no-profile option is hidden first, so renderNoProfileView only turns on
                // what applies; while the bonus fetch below runs, only the progress bar is
                // visible.
                createProfileOptionsWrapper.setVisibility(View.GONE);
                fbSyncWrapper.setVisibility(View.GONE);
                fbConnectWrapper.setVisibility(View.GONE);
                createProfileOr.setVisibility(View.GONE);
                manualCreationWrapper.setVisibility(View.GONE);

                final FacebookHelper facebookHelper = alraRelApplication.getFacebookHelper();

                boolean fbSyncInProgress = false;
                if (facebookHelper != null){
                    fbSyncInProgress = facebookHelper.isSyncInProgress();
                }
                boolean incentExperimentActive = false;
                // The incentive counts as active only for a variant number above zero.
                if ( alraRelApplication.getExperimentManager().getExperimentVariant(R.string.incentivize_fb_connect, false) > 0) {
                    incentExperimentActive = true;
                }

                // fb sync running, no incentive experiment or no facebook helper
                if (fbSyncInProgress || !incentExperimentActive || facebookHelper == null) {
                    renderNoProfileView();
                } else {
                    // A stored incentive is reused only when it is still valid and was fetched for
                    // the PROFILE source; an incentive for another source, or an expired one,
                    // triggers a new fetch.
                    FacebookHelper.FacebookConnectIncentive incentive = facebookHelper.getCurrentIncentive();
                    if (incentive.isValid() && FacebookHelper.ConnectPromptSource.PROFILE.equals(incentive.getSource())){
                        renderNoProfileView();
                    } else {
                        // fetch new incentive
                        progressBarWrapper.setVisibility(View.VISIBLE);
                        // Both callbacks check the activity again, because the response can arrive
                        // after the screen has closed; the spinner is hidden either way, and on
                        // error the view is drawn without new incentive data.
                        AlraRelRequest alraRelRequest = new AlraRelRequest<FBConnectBonus>(
                                new FBConnectBonus(FacebookHelper.ConnectPromptSource.PROFILE.toString()),
                                new AlraRelResponse.ResponseCallback() {
                                    @Override
                                    public void onResponse(AlraRelResponse alraRelResponse) {
                                        // The prompt data is stored before rendering, so
                                        // renderNoProfileView runs with the fresh incentive
                                        // already in the helper.
                                        facebookHelper.storeIncentivePromptData(alraRelResponse.getApiResponse(),
                                                FacebookHelper.ConnectPromptSource.PROFILE);
                                        if (activity != null && !activity.isFinishing() && activity.isActivityActive()) {
                                            renderNoProfileView();
                                        }
                                        progressBarWrapper.setVisibility(View.GONE);
                                    }
                                },
                                new AlraRelResponse.ErrorResponseCallback() {
                                    @Override
                                    public void onErrorResponse(AlraRelError alraRelError) {
                                        if (activity != null && !activity.isFinishing() && activity.isActivityActive()) {
                                            renderNoProfileView();
                                        }
                                        progressBarWrapper.setVisibility(View.GONE);
                                    }
                                });
                        // This request is not kept in profileRequest, so clearPendingRequest does
                        // not cancel it.
                        alraRelApplication.logAndHandleAPIRequest(alraRelRequest);
                    }
                }
            }
        }
    }

    /**
     * An in-progress Facebook sync takes priority: the sync spinner is shown, and because
     * fbSyncInProgress stays true, manual creation is also held back. With no sync, the login
     * button is wired and the connect option shown. Manual creation appears whenever the save
     * feature is active and no sync is running. The "or" divider appears only when the connect
     * option can be shown too.
     */
    private void renderNoProfileView(){
        boolean fbSyncInProgress = false;
        if (fbConnectEnabled) {
            FacebookHelper facebookHelper = alraRelApplication.getFacebookHelper();
            if (facebookHelper != null) {
                fbSyncInProgress = facebookHelper.isSyncInProgress();

                // prioritize showing FB Connect Sync Spinner
                if (fbSyncInProgress) {
                    createProfileOptionsWrapper.setVisibility(View.GONE);
                    fbSyncWrapper.setVisibility(View.VISIBLE);
                } else {
                    // The helper is bound to this activity before the login button and description
                    // are configured and the incentive prompt is shown.
                    facebookHelper.setUp(activity);
                    facebookHelper.setUpPartialActivityLayout(FacebookHelper.ConnectPromptSource.PROFILE,
                            connectButton, null, createProfileDescription);
                    fbSyncWrapper.setVisibility(View.GONE);
                    fbConnectWrapper.setVisibility(View.VISIBLE);
                    createProfileOptionsWrapper.setVisibility(View.VISIBLE);
                    facebookHelper.showIncentivePrompt(activity, FacebookHelper.ConnectPromptSource.PROFILE);
                }
            }
        }
        AlraRelProfileSaveHelper alraRelProfileEditHelper = alraRelApplication.getAlraRelProfileSaveHelper();
        // fbSyncInProgress is still false when Facebook connect is disabled or there is no helper,
        // so manual creation can show on its own.
        if (!fbSyncInProgress && alraRelProfileEditHelper.alraRelProfileSaveActive()) {
            if (fbConnectEnabled && alraRelApplication.getFacebookHelper() != null) {
                createProfileOr.setVisibility(View.VISIBLE);
            }
            manualCreationWrapper.setVisibility(View.VISIBLE);
        }
        // The wrappers are switched last, after the inner options are settled.
        noProfileWrapper.setVisibility(View.VISIBLE);
        hasProfileWrapper.setVisibility(View.GONE);
    }

    /**
     * Uses the red background and colour for members with a profile, and the no-profile drawable
     * and colour otherwise. The colour is applied to the image wrapper behind the profile picture.
     * The title comes from the cached name, which falls back to the generic profile string. The
     * edit button is added only on the profile branch.
     */
    public void refreshHeader() {
        if (activity != null && !activity.isFinishing() && activity.isActivityActive()) {
            if (actionBar != null) {
                // default background
                Drawable aBBackground = android.support.v4.content.ContextCompat.getDrawable(activity, R.drawable.alrarel_red_background);
                int statusBarColor = getColor(R.color.alrarel_red);

                if (hasProfile()) {
                    setUpActionBarEditButton();
                } else {
                    aBBackground = android.support.v4.content.ContextCompat.getDrawable(activity, R.drawable.alrarel_no_profile_background);
                    statusBarColor = getColor(R.color.alrarel_no_profile);
                }

                profileImageWrapper.setBackgroundColor(statusBarColor);
                loadProfileImage(profileImageView);
                actionBar.setBackgroundDrawable(aBBackground);
                actionBar.setTitle(getProfileName());
                actionBar.setElevation(0.0F);
            }
        }
    }

    /**
     * The null check on the custom view makes the edit button inflate only once per action bar;
     * the OR keeps the existing display options and adds DISPLAY_SHOW_CUSTOM.
     */
    private void setUpActionBarEditButton(){
        AlraRelProfileSaveHelper alraRelProfileSaveHelper = alraRelApplication.getAlraRelProfileSaveHelper();
        if (hasProfile() && alraRelProfileSaveHelper.alraRelProfileSaveActive()){
            View customNav = actionBar.getCustomView();
            if (customNav == null) {
                actionBar.setDisplayOptions(actionBar.getDisplayOptions() | ActionBar.DISPLAY_SHOW_CUSTOM);
                // Inflating with a null parent drops the layout's own root params, which is why
                // explicit ActionBar.LayoutParams are set below.
                LayoutInflater inflater = (LayoutInflater) alraRelApplication.getApplicationContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                customNav = inflater.inflate(R.layout.fragment_edit_profile_actionbar_item, null);
                customNav.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendToEditActivity();
                    }
                });

                // Wraps the button's content and places it at the right, centred vertically.
                ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,
                        Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                customNav.setLayoutParams(layoutParams);
                actionBar.setCustomView(customNav);
            }
        }
    }

    /**
     * Needs a non-null activity from setUp; called by the action bar edit button.
     */
    public void sendToEditActivity(){
        Intent editIntent = new Intent(activity, AlraRelProfileSaveActivity.class);
        activity.startActivity(editIntent);
    }

    /**
     * The header is drawn first from cached preferences, so the name and image show while the
     * fetch is in flight.
     */
    @Override
    public void getProfile(){
        refreshHeader();
        super.getProfile();
    }

    /**
     * The base class calls this after storing a successful response, so refreshHeader reads the
     * new cached name and image. It can receive null, in which case only the header is redrawn. A
     * row becomes visible only when its field is present; this method never hides a row.
     */
    @Override
    public void handleProfileLoad(AlraRelProfile alraRelProfile){
        refreshHeader();
        if (alraRelProfile != null){
            loadGenderDisplay(alraRelProfile, profileGenderWrapper);
            loadBirthdayDisplay(alraRelProfile, profileBirthdayWrapper);
            loadMemberJoinDateDisplay(alraRelProfile, memberJoinDateWrapper);
        }
    }

    /**
     * Reacts only to the raw sync-in-progress key and to the member-specific image and name keys
     * built through getPreferenceKey. The header is refreshed here only when a helper exists and
     * no sync is running. renderViews then runs in every such case and redraws the header itself.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (activity != null && !activity.isFinishing() && activity.isActivityActive()) {
            String profileImageKey = getPreferenceKey(SharedPreferenceKeys.ALRAREL_PROFILE_IMAGE);
            // Despite its name, this holds the member-specific profile name key.
            String profileImageName = getPreferenceKey(SharedPreferenceKeys.ALRAREL_PROFILE_NAME);

            List<String> syncCompleteOrPicOrNameUpdate =
                    Lists.newArrayList(SharedPreferenceKeys.FB_CONNECT_SYNC_IN_PROGRESS, profileImageKey, profileImageName);

            if (syncCompleteOrPicOrNameUpdate.contains(key) && alraRelApplication != null) {
                FacebookHelper facebookHelper = alraRelApplication.getFacebookHelper();
                if (facebookHelper != null && !facebookHelper.isSyncInProgress()) {
                    refreshHeader();
                }
                renderViews();
            }
        }
    }

    /**
     * Only a non-null, positive birthday is formatted in the current locale and shown.
     */
    private void loadBirthdayDisplay(AlraRelProfile alraRelProfile, LinearLayout profileView) {
        TextView birthdayTextView = (TextView) profileView.findViewById(R.id.birthday_text);
        Long birthday = alraRelProfile.getBirthday();
        if (birthday != null && birthday > 0) {
            Locale locale = alraRelApplication.getLocaleManager().getCurrentLocale();
            String prettyBirthday = PrettyTime.toLongFormDisplay(birthday, locale);
            birthdayTextView.setText(prettyBirthday);
            profileView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Gender.get uppercases the value, so "female" maps to FEMALE. A value such as "other" throws
     * IllegalArgumentException; that value is counted under the unsupported-gender metric and the
     * row is left as it was.
     */
    private void loadGenderDisplay(AlraRelProfile alraRelProfile, LinearLayout profileView) {
        TextView genderTextView = (TextView) profileView.findViewById(R.id.gender_text);
        String gender = alraRelProfile.getGender();
        if (genderTextView != null && !Strings.isNullOrEmpty(gender)) {
            try {
                Gender validGender = Gender.get(gender);
                genderTextView.setText(validGender.getStringId());
                profileView.setVisibility(View.VISIBLE);
            } catch (IllegalArgumentException e){
                client.count(getString(R.string.k2_alrarel_profile),
                        getString(R.string.k3_unsupported_gender), gender);
            }
        }
    }

    /**
     * The row is shown only when a join date exists and PrettyTime gives a non-empty text for it.
     */
    private void loadMemberJoinDateDisplay(AlraRelProfile alraRelProfile, LinearLayout profileView) {
        TextView memberSinceTextView = (TextView) profileView.findViewById(R.id.member_since_text);
        if (memberSinceTextView != null && alraRelProfile.getJoinDate() != null) {
            String memberSinceDate = PrettyTime.toMemberSinceTime(alraRelProfile.getJoinDate(), alraRelApplication.getResources());
            if (!Strings.isNullOrEmpty(memberSinceDate)) {
                memberSinceTextView.setText(memberSinceDate);
                profileView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Loads the cached icon URL with the person drawable as placeholder. With no URL, it loads
     * that drawable directly, passing both cases through CircleTransform so they look alike.
     */
    public void loadProfileIcon(ImageView icon){
        if (icon != null){
            String iconUrl = getIconUrl();
            if (!Strings.isNullOrEmpty(iconUrl)){
                Picasso.with(alraRelApplication.getApplicationContext()).load(iconUrl)
                        .placeholder(R.drawable.ic_action_person).transform(new CircleTransform()).into(icon);
            } else {
                Picasso.with(alraRelApplication.getApplicationContext()).load(R.drawable.ic_action_person)
                        .transform(new CircleTransform()).into(icon);
            }
        }
    }

    /**
     * fit() makes Picasso wait until the ImageView has been measured, then centerCrop fills it;
     * with no cached URL, the placeholder drawable itself is loaded the same way.
     */
    public void loadProfileImage(ImageView profileImage) {
        if (profileImage != null) {
            String imageUrl = getImageUrl();
            if (!Strings.isNullOrEmpty(imageUrl)) {
                Picasso.with(alraRelApplication.getApplicationContext()).load(imageUrl)
                        .placeholder(R.drawable.profile_img_placeholder).fit().centerCrop().into(profileImage);
            } else {
                Picasso.with(alraRelApplication.getApplicationContext()).load(R.drawable.profile_img_placeholder)
                        .fit().centerCrop().into(profileImage);
            }
        }
    }
}
