package com.alrarel.app.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.facebook.login.widget.LoginButton;
import com.alrarel.app.R;

/**
 * Binds each field from its view id. findRequiredView fails when an id is missing, so the layout
 * must contain all seven ids.
 */
public class FacebookConnectActivity_ViewBinding<T extends FacebookConnectActivity> implements Unbinder {
  protected T target;

  public FacebookConnectActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;
    View view;
    view = finder.findRequiredView(source, R.id.fb_connect_title, "field 'titleText'");
    target.titleText = (TextView) view;
    view = finder.findRequiredView(source, R.id.fb_connect_description, "field 'descriptionText'");
    target.descriptionText = (TextView) view;
    view = finder.findRequiredView(source, R.id.connect_button, "field 'connectButton'");
    target.connectButton = (LoginButton) view;
    view = finder.findRequiredView(source, R.id.read_privacy_terms_link, "field 'readPrivacyTermsLink'");
    target.readPrivacyTermsLink = (TextView) view;
    view = finder.findRequiredView(source, R.id.progress_layout_overlay, "field 'progressLayoutOverLay'");
    target.progressLayoutOverLay = view;
    target.closeIcon = (ImageView) finder.findRequiredView(source, R.id.close_x, "field 'closeIcon'");
    view = finder.findRequiredView(source, R.id.fb_connect_fun_image, "field 'funImage'");
    target.funImage = (ImageView) view;
  }

  /**
   * Nulls the same seven fields. The null checks in the activity's progress methods rely on this.
   */
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.titleText = null;
    target.descriptionText = null;
    target.connectButton = null;
    target.readPrivacyTermsLink = null;
    target.progressLayoutOverLay = null;
    target.closeIcon = null;
    target.funImage = null;
    this.target = null;
  }
}
