package com.alrarel.app.activities.mcentprofile;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.facebook.login.widget.LoginButton;
import com.alrarel.app.R;

public class AlraRelProfileActivity_ViewBinding<T extends AlraRelProfileActivity> implements Unbinder {
  protected T target;

  public AlraRelProfileActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;
    View view;
    view = finder.findRequiredView(source, R.id.connect_button, "field 'connectButton'");
    target.connectButton = (LoginButton) view;
    view = finder.findRequiredView(source, R.id.profile_image_wrapper, "field 'profileImageWrapper'");
    target.profileImageWrapper = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.profile_image, "field 'profileImageView'");
    target.profileImageView = (ImageView) view;
    // No cast is needed because the field is a plain View, so any view type under this id works.
    view = finder.findRequiredView(source, R.id.progress_bar_wrapper, "field 'progressBarWrapper'");
    target.progressBarWrapper = view;
    view = finder.findRequiredView(source, R.id.profile_gender_wrapper, "field 'profileGenderWrapper'");
    target.profileGenderWrapper = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.profile_birthday_wrapper, "field 'profileBirthdayWrapper'");
    target.profileBirthdayWrapper = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.profile_join_date_wrapper, "field 'memberJoinDateWrapper'");
    target.memberJoinDateWrapper = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.has_profile_wrapper, "field 'hasProfileWrapper'");
    target.hasProfileWrapper = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.no_profile_wrapper, "field 'noProfileWrapper'");
    target.noProfileWrapper = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.create_profile_description, "field 'createProfileDescription'");
    target.createProfileDescription = (TextView) view;
    view = finder.findRequiredView(source, R.id.fb_connect, "field 'fbConnectWrapper'");
    target.fbConnectWrapper = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.fb_sync_in_progress, "field 'fbSyncWrapper'");
    target.fbSyncWrapper = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.manual_profile_wrapper, "field 'manualCreationWrapper'");
    target.manualCreationWrapper = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.create_profile_or, "field 'createProfileOr'");
    target.createProfileOr = (TextView) view;
    view = finder.findRequiredView(source, R.id.create_profile_options, "field 'createProfileOptions'");
    target.createProfileOptions = (LinearLayout) view;
  }

  /**
   * Nulls every field that inject sets, so the activity stops holding views. A field added to
   * inject must also be cleared here.
   */
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.connectButton = null;
    target.profileImageWrapper = null;
    target.profileImageView = null;
    target.progressBarWrapper = null;
    target.profileGenderWrapper = null;
    target.profileBirthdayWrapper = null;
    target.memberJoinDateWrapper = null;
    target.hasProfileWrapper = null;
    target.noProfileWrapper = null;
    target.createProfileDescription = null;
    target.fbConnectWrapper = null;
    target.fbSyncWrapper = null;
    target.manualCreationWrapper = null;
    target.createProfileOr = null;
    target.createProfileOptions = null;
    this.target = null;
  }
}
