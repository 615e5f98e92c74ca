/*
 * Runs the profile-image crop screen and hands nearly all of the work to a crop helper taken from
 * the application object. On create it inflates the layout, binds the crop view and passes that
 * view and the activity to the helper. Resume starts cropping, destroy tears the helper down, and
 * the two button handlers forward to it.
 */
package com.alrarel.app.activities.mcentprofile;

import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.BindView;

import com.alrarel.app.R;
import com.alrarel.app.activities.BaseAlraRelActivity;
import com.alrarel.app.customviews.cropimage.CropImageView;
import com.alrarel.app.utilities.mcentprofile.CropProfileImageHelper;

public class CropProfileImageActivity extends BaseAlraRelActivity {

    @BindView(R.id.image_cropper)
    CropImageView cropImageView;

    CropProfileImageHelper cropProfileImageHelper;

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);

        setContentView(R.layout.activity_crop_profile_image);
        ButterKnife.bind(this);

        cropProfileImageHelper = mApplication.getCropProfileImageHelper();
        cropProfileImageHelper.setUp(this, cropImageView);
    }

    @Override
    protected void onActivityResume() {
        super.onActivityResume();

        cropProfileImageHelper.startCropping();
    }

    @Override
    public void onDestroy() {
        // The helper is torn down before the superclass destroy runs, so it still sees a live
        // activity while it releases what it holds.
        cropProfileImageHelper.tearDown();

        super.onDestroy();
    }

    public void onClickCancel(View view) {
        cropProfileImageHelper.handleCancelButton();
    }

    public void onClickOk(View view) {
        // If the helper has no image reference, it is set up again with this activity and crop
        // view before the OK handling runs.
        if (!cropProfileImageHelper.hasImageReference()) {
            cropProfileImageHelper.setUp(this, cropImageView);
        }
        cropProfileImageHelper.handleOkButton();
    }

}
