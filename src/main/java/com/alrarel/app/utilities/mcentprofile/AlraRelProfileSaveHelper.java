/*
 * Drives a screen for creating or editing the user's profile: it binds a name field, a birthday
 * field backed by a date picker and a gender spinner, fills them from a loaded profile, and
 * submits them as one save request. setUpViews must run first, since it stores the views that the
 * action bar, input setup and save methods all dereference. Feature and experiment flags are read
 * again from the experiment manager each time alraRelProfileSaveActive is asked. The inherited
 * profileRequest field doubles as the in-flight marker: saveProfile only sends when it is null,
 * and clearPendingRequest cancels and clears it.
 */
package com.alrarel.app.utilities.mcentprofile;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.activities.mcentprofile.AlraRelProfileActivity;
import com.ralvonix.ewallet.sdk.view.KeyValueSpinner;
import com.alrarel.app.customviews.AlraRelDatePicker;
import com.alrarel.app.utilities.ExperimentManager;
import com.alrarel.app.utilities.FabricService;
import com.alrarel.app.utilities.PrettyTime;
import com.alrarel.client.AlraRelRequest;
import com.alrarel.client.AlraRelResponse;
import com.alrarel.client.api.exceptions.AlraRelError;
import com.alrarel.client.api.mcentprofile.AlraRelProfileSave;
import com.alrarel.client.model.AlraRelProfile;

import java.util.List;
import java.util.Map;

public class AlraRelProfileSaveHelper extends BaseProfileHelper {
    private static final String TAG = "AlraRelProfileEditHelper";

    /**
     * Built in setUpProfileDataInputs around birthdayInput; saveProfile reads the birthday from it
     * in ISO form rather than from the field's display text.
     */
    AlraRelDatePicker alraRelDatePicker;
    EditText nameInput;
    EditText birthdayInput;
    KeyValueSpinner<CharSequence> genderSpinner;

    AlraRelRequest profileSaveRequest;
    /**
     * Set from the edit-profile control flag; together with profileSaveExpActive it decides
     * alraRelProfileSaveActive.
     */
    boolean profileSaveActive = false;
    /**
     * True when the edit-profile experiment variant is above zero.
     */
    boolean profileSaveExpActive = false;

    public AlraRelProfileSaveHelper(AlraRelApplication alraRelApplication) {
        super(alraRelApplication);
    }

    /**
     * Stores the views before setUpActionBar and setUpProfileDataInputs run, because both
     * dereference them, so these assignments must come before the two calls.
     */
    public void setUpViews(ActionBar actionBar, EditText nameInput,
                           EditText birthdayInput,
                           KeyValueSpinner<CharSequence> genderSpinner,
                           View progressBarWrapper) {

        this.actionBar = actionBar;
        this.nameInput = nameInput;
        this.birthdayInput = birthdayInput;
        this.genderSpinner = genderSpinner;
        this.progressBarWrapper = progressBarWrapper;

        setUpActionBar();
        setUpProfileDataInputs();
    }

    @Override
    public void clearPendingRequest() {
        // Cancels only the shared profileRequest; nulling it afterwards lets saveProfile send
        // again.
        if (profileRequest != null) {
            client.cancelRequest(profileRequest);
            profileRequest = null;
        }
    }

    @Override
    public void setFeatureStatus() {
        super.setFeatureStatus();
        ExperimentManager experimentManager = alraRelApplication.getExperimentManager();
        fbConnectEnabled =
                experimentManager.isFeatureFlagEnabled(R.string.fb_connect_from_profile);

        // This control flag is one of the two switches that alraRelProfileSaveActive() accepts.
        profileSaveActive =
                experimentManager.isFeatureFlagEnabled(R.string.alrarel_edit_profile_control);
    }

    @Override
    public void setExperimentStatus() {
        super.setExperimentStatus();
        Integer variant = alraRelApplication
                .getExperimentManager()
                .getExperimentVariant(R.string.alrarel_edit_profile_exp);
        // Any variant of 1 or more turns the experiment on; variant 0 leaves it off.
        profileSaveExpActive = (variant > 0);
    }

    public void setUpActionBar() {
        // Defaults to the create title and switches to the edit title only when a profile already
        // exists.
        int titleId = R.string.create_profile;
        if (hasProfile()) {
            titleId = R.string.edit_profile;
        }
        actionBar.setTitle(getString(titleId));
    }

    public boolean alraRelProfileSaveActive() {
        // Both status calls run on every query, so the answer follows the latest flags; the save
        // is active only when profiles are enabled and either the experiment or the control flag
        // is on.
        setFeatureStatus();
        setExperimentStatus();
        return (profilesActive && (profileSaveExpActive || profileSaveActive));
    }

    public void setUpProfileDataInputs() {
        // The picker writes into birthdayInput and formats dates for the current locale.
        alraRelDatePicker = new AlraRelDatePicker(birthdayInput,
                alraRelApplication.getLocaleManager().getCurrentLocale());

        birthdayInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alraRelDatePicker.show(activity.getFragmentManager(), "alraRelDatePickerDialog");
            }
        });


        // Keys and labels are parallel lists: index 0 is an empty key with an empty label, which
        // makeFirstItemSpinnerHint turns into the hint, and indexes 1 and 2 pair each Gender value
        // with its display string.
        List<String> genderIds = Lists.newArrayList("", Gender.MALE.toString(), Gender.FEMALE.toString());
        List<String> genderValues = Lists.newArrayList("", getString(Gender.MALE.getStringId()),
                                              getString(Gender.FEMALE.getStringId()));

        KeyValueSpinner.Adapter<CharSequence> genderAdapter =
                KeyValueSpinner.Adapter.createFromArrays(
                        alraRelApplication,
                        genderIds.toArray(new CharSequence[genderIds.size()]),
                        genderValues.toArray(new CharSequence[genderValues.size()]),
                        R.layout.ui_spinner_item_dark
                );
        genderAdapter.makeFirstItemSpinnerHint();
        genderAdapter.setDropDownViewResource(R.layout.ui_dropdown_spinner_item);
        genderAdapter.notifyDataSetChanged();

        genderSpinner.setAdapter(genderAdapter);
        // Closes the keyboard left open by the name field; returning false leaves the touch
        // unconsumed so the spinner still opens.
        genderSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                hideSoftKeyboard();
                return false;
            }
        });

        setEditTextColors(nameInput, R.color.input_text, R.color.input_label);
        setEditTextColors(birthdayInput, R.color.input_text, R.color.input_label);
        setViewBackground(genderSpinner, R.color.input_label);

        // Stays hidden until saveProfile shows it for a request.
        progressBarWrapper.setVisibility(View.GONE);
    }

    public void hideSoftKeyboard() {
        // Only hide the keyboard when some view has focus
        View view = activity.getCurrentFocus();

        if (view != null) {
            InputMethodManager imm =
                    (InputMethodManager)
                            activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

    }

    /**
     * Reports true when the name text, the selected gender key and the birthday text, joined with
     * no separator and trimmed, are empty. For example a name of two spaces, no gender and no
     * birthday join to two spaces, which trim to empty, so whitespace alone counts as no data.
     */
    private boolean noDataSubmitted() {
        String name = Strings.nullToEmpty(nameInput.getText().toString());
        String gender = Strings.nullToEmpty((String) genderSpinner.getKey());
        String birthday = Strings.nullToEmpty(birthdayInput.getText().toString());

        Joiner joiner = Joiner.on("");
        return Strings.isNullOrEmpty(joiner.join(name, gender, birthday).trim());
    }

    public void saveProfile() {
        // A non-null profileRequest means a save is already in flight, so repeated calls do
        // nothing.
        if (profileRequest == null) {
            // Blank input is refused only for a new profile; when a profile already exists the
            // blank values are still sent.
            if (noDataSubmitted() && !hasProfile()) {
                alraRelApplication
                        .getToastHelper()
                        .showMessage(activity, R.string.no_profile_to_save);
            } else {
                String name = Strings.nullToEmpty(nameInput.getText().toString());
                String gender = Strings.nullToEmpty((String) genderSpinner.getKey());
                // The birthday comes from the picker's ISO output, not from the text shown in
                // birthdayInput.
                String birthday = Strings.nullToEmpty(alraRelDatePicker.getIsoFormatted());

                progressBarWrapper.setVisibility(View.VISIBLE);

                this.profileRequest = new AlraRelRequest<>(
                        new AlraRelProfileSave(name, gender, birthday),
                        new AlraRelResponse.ResponseCallback() {
                            @Override
                            public void onResponse(AlraRelResponse response) {
                                AlraRelProfile alrarelProfile = response.getApiResponse()
                                        .getAlraRelProfile();

                                // A response without a profile is handled as a failure: it is
                                // counted with success false, an error toast is shown, and the
                                // progress view and profileRequest are reset so the user can
                                // retry.
                                if (alrarelProfile == null) {
                                    Map<String, String> customEventMap = Maps.newHashMap();
                                    customEventMap.put(getString(R.string.custom_property_success),
                                            "false");
                                    FabricService.customEvent(
                                            getString(R.string.custom_event_profile_edit),
                                            customEventMap);

                                    alraRelApplication
                                            .getToastHelper()
                                            .showError(activity);
                                    progressBarWrapper.setVisibility(View.GONE);
                                    profileRequest = null;
                                } else {
                                    Map<String, String> customEventMap = Maps.newHashMap();
                                    customEventMap.put(getString(R.string.custom_property_success),
                                            "true");
                                    FabricService.customEvent(
                                            getString(R.string.custom_event_profile_edit),
                                            customEventMap);

                                    // On success the profile is stored and the profile screen
                                    // opens with a saved flag; profileRequest stays set on this
                                    // path, so this helper ignores later saveProfile calls until
                                    // clearPendingRequest runs.
                                    storeProfileData(response.getApiResponse());
                                    Intent intent = new Intent(activity,
                                            AlraRelProfileActivity.class);
                                    intent.putExtra("saved", true);
                                    activity.startActivity(intent);

                                }
                            }
                        }, new AlraRelResponse.ErrorResponseCallback() {
                            @Override
                            public void onErrorResponse(AlraRelError error) {
                                Map<String, String> customEventMap = Maps.newHashMap();
                                customEventMap.put(getString(R.string.custom_property_success),
                                        "false");
                                FabricService.customEvent(
                                        getString(R.string.custom_event_profile_edit),
                                        customEventMap);

                                // Logs the error's message text and counts the failure under the
                                // profile-save key with the error type, besides the success-false
                                // event above.
                                Log.e(TAG, getString(error.getMessageId()));
                                client.count(
                                        getString(R.string.k2_alrarel_profile_save),
                                        getString(R.string.k3_error),
                                        error.getErrorType()
                                );
                                alraRelApplication.getToastHelper().showError(activity);
                                progressBarWrapper.setVisibility(View.GONE);
                                // Clearing the request re-enables saveProfile.
                                profileRequest = null;
                            }
                        }
                );
                alraRelApplication.logAndHandleAPIRequest(profileRequest);
            }
        }
    }

    @Override
    public void getProfile() {
        // Loads only for an existing profile; a new profile keeps its empty inputs.
        if (hasProfile()) {
            super.getProfile();
        }
    }

    @Override
    public void handleProfileLoad(AlraRelProfile alrarelProfile) {
        // Each field is set only when the profile has a value for it, so fields without one keep
        // what they already hold.
        if (alrarelProfile != null) {
            if (!Strings.isNullOrEmpty(alrarelProfile.getName())) {
                nameInput.setText(alrarelProfile.getName());
            }

            if (!Strings.isNullOrEmpty(alrarelProfile.getGender())) {
                // Upper-cased before matching against the spinner keys, which were built from the
                // Gender values.
                genderSpinner.setSelectionByKey(alrarelProfile.getGender().toUpperCase());
            }

            Long birthday = alrarelProfile.getBirthday();
            // A null or non-positive timestamp leaves the birthday field untouched; otherwise it
            // shows the long-form date in the current locale.
            if (birthday != null && birthday > 0) {
                birthdayInput.setText(PrettyTime.toLongFormDisplay(birthday,
                        alraRelApplication.getLocaleManager().getCurrentLocale()));
            }
        }
    }
}
