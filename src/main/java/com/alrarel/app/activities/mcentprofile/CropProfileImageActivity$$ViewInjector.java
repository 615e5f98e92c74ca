package com.alrarel.app.activities.mcentprofile;

import android.view.View;

import butterknife.ButterKnife;

import com.alrarel.app.R;
import com.alrarel.app.customviews.cropimage.CropImageView;

public class CropProfileImageActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.alrarel.app.activities.mcentprofile.CropProfileImageActivity target, Object source) {
    View view;
    // Fails when the layout lacks R.id.image_cropper; the quoted text names the target field in
    // that error.
    view = finder.findRequiredView(source, R.id.image_cropper, "field \'cropImageView\'");
    target.cropImageView = (CropImageView) view;
  }

  public static void reset(com.alrarel.app.activities.mcentprofile.CropProfileImageActivity target) {
    target.cropImageView = null;
  }
}
