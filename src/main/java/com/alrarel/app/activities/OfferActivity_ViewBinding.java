package com.alrarel.app.activities;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.alrarel.app.R;
import com.alrarel.app.customviews.DirectivesView;
import com.alrarel.app.customviews.StartOfferProgressBar;

public class OfferActivity_ViewBinding<T extends com.alrarel.app.activities.OfferActivity> implements Unbinder {
  protected T target;

  /**
   * findRequiredView throws when an id is missing from the layout, naming the field from its
   * description string. Each cast throws ClassCastException if the layout holds a different view
   * type.
   */
  public OfferActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;
    View view;
    view = finder.findRequiredView(source, R.id.offer_title, "field 'title'");
    target.title = (TextView) view;
    view = finder.findRequiredView(source, R.id.rating_bar, "field 'ratingBar'");
    target.ratingBar = (RatingBar) view;
    view = finder.findRequiredView(source, R.id.download_size, "field 'downloadSize'");
    target.downloadSize = (TextView) view;
    view = finder.findRequiredView(source, R.id.offer_headline, "field 'headline'");
    target.headline = (TextView) view;
    view = finder.findRequiredView(source, R.id.offer_description, "field 'description'");
    target.description = (TextView) view;
    view = finder.findRequiredView(source, R.id.directives, "field 'directivesView'");
    target.directivesView = (DirectivesView) view;
    view = finder.findRequiredView(source, R.id.offer_logo, "field 'logo'");
    target.logo = (ImageView) view;
    view = finder.findRequiredView(source, R.id.animated_offer_notification, "field 'offerNotificationView'");
    // Typed as plain View, so no cast; any view with this id is accepted.
    target.offerNotificationView = view;
    view = finder.findRequiredView(source, R.id.webview_view, "field 'webViewHiddenBlock'");
    target.webViewHiddenBlock = (WebView) view;
    view = finder.findRequiredView(source, R.id.start_offer_button, "field 'startOfferButton'");
    target.startOfferButton = (Button) view;
    view = finder.findRequiredView(source, R.id.start_offer_button_background, "field 'startOfferButtonBackground'");
    target.startOfferButtonBackground = view;
    view = finder.findRequiredView(source, R.id.start_offer_button_inner_wrapper, "field 'startOfferButtonTransparentBackground'");
    target.startOfferButtonTransparentBackground = view;
    view = finder.findRequiredView(source, R.id.start_offer_progress_bar_wrapper, "field 'startOfferProgressBar'");
    target.startOfferProgressBar = (StartOfferProgressBar) view;
    view = finder.findRequiredView(source, R.id.start_offer_progress_bar_connecting_stage_wrapper, "field 'startOfferProgressBarConnectingStageWrapper'");
    target.startOfferProgressBarConnectingStageWrapper = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.loading_screen, "field 'loadingScreen'");
    target.loadingScreen = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.relativeLayout, "field 'relativeLayout'");
    target.relativeLayout = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.offer_details_open_app_button, "field 'openAppButton'");
    target.openAppButton = (Button) view;
  }

  /**
   * Clears every injected field so the views can be released. This list must cover the same fields
   * as inject.
   */
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.title = null;
    target.ratingBar = null;
    target.downloadSize = null;
    target.headline = null;
    target.description = null;
    target.directivesView = null;
    target.logo = null;
    target.offerNotificationView = null;
    target.webViewHiddenBlock = null;
    target.startOfferButton = null;
    target.startOfferButtonBackground = null;
    target.startOfferButtonTransparentBackground = null;
    target.startOfferProgressBar = null;
    target.startOfferProgressBarConnectingStageWrapper = null;
    target.loadingScreen = null;
    target.relativeLayout = null;
    target.openAppButton = null;
    this.target = null;
  }
}
