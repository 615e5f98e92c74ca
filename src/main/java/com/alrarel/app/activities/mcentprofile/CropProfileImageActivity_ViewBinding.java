package com.alrarel.app.activities.mcentprofile;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.alrarel.app.R;
import com.alrarel.app.customviews.cropimage.CropImageView;

public class CropProfileImageActivity_ViewBinding<T extends com.alrarel.app.activities.mcentprofile.CropProfileImageActivity> implements Unbinder {
  protected T target;

  public CropProfileImageActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;
    View view;
    // Fails when the layout lacks R.id.image_cropper; the quoted text names the target field in
    // that error.
    view = finder.findRequiredView(source, R.id.image_cropper, "field \'cropImageView\'");
    target.cropImageView = (CropImageView) view;
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.cropImageView = null;
    this.target = null;
  }
}
