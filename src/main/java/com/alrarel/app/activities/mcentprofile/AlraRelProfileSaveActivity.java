/*
 * Shows the profile edit form for name, birthday and gender. Once the views are bound, they and
 * the action bar go to the shared save helper, which does the form handling. On each resume the
 * helper's pending request is cleared before the helper resumes, and the save action hands off to
 * the helper's save.
 */
package com.alrarel.app.activities.mcentprofile;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.BindView;

import com.alrarel.app.R;
import com.alrarel.app.activities.BaseAlraRelActionBarActivity;
import com.ralvonix.ewallet.sdk.view.KeyValueSpinner;
import com.alrarel.app.utilities.FabricService;
import com.alrarel.app.utilities.mcentprofile.AlraRelProfileSaveHelper;

public class AlraRelProfileSaveActivity extends BaseAlraRelActionBarActivity {
    AlraRelProfileSaveHelper alraRelProfileSaveHelper;

    @BindView(R.id.progress_bar_wrapper)
    View progressBarWrapper;

    @BindView(R.id.edit_name)
    EditText nameInput;

    @BindView(R.id.edit_birthday)
    EditText birthdayInput;

    @BindView(R.id.edit_gender_selector)
    KeyValueSpinner<CharSequence> genderSpinner;


    @Override
    protected void onActivityCreate(final Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);

        setContentView(R.layout.activity_alrarel_profile_save);
        // Must run after setContentView and before setUpViews, because the bound fields stay null
        // until this call.
        ButterKnife.bind(this);

        alraRelProfileSaveHelper = mApplication.getAlraRelProfileSaveHelper();
        alraRelProfileSaveHelper.setUp(this);
        alraRelProfileSaveHelper.setUpViews(getSupportActionBar(), nameInput, birthdayInput, genderSpinner, progressBarWrapper);

        FabricService.contentViewEvent(
                getString(R.string.content_id_profile_edit),
                getString(R.string.content_name_profile_edit),
                getString(R.string.content_type_profile));
    }

    @Override
    protected void onActivityResume() {
        super.onActivityResume();
        // Clearing the pending request before resume means the helper never resumes with a request
        // left over from an earlier visit.
        alraRelProfileSaveHelper.clearPendingRequest();
        alraRelProfileSaveHelper.resume();
    }

    /**
     * The view argument is ignored; checking and saving the form is left entirely to the helper.
     */
    public void doProfileSave(View view) {
        alraRelProfileSaveHelper.saveProfile();
    }
}
