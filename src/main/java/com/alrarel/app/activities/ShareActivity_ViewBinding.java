package com.alrarel.app.activities;

import android.view.View;
import android.widget.ScrollView;
import android.widget.TableLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.alrarel.app.R;

public class ShareActivity_ViewBinding<T extends com.alrarel.app.activities.ShareActivity> implements Unbinder {
  protected T target;

  /**
   * findRequiredView fails when an id is missing from the layout, and the string names the field
   * in that error. Each cast must match its field's type.
   */
  public ShareActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;
    View view;
    view = finder.findRequiredView(source, R.id.share_app_list_container, "field 'appListView'");
    target.appListView = (android.widget.ScrollView) view;
    view = finder.findRequiredView(source, R.id.referral_history_overview, "field 'referralHistoryOverview'");
    target.referralHistoryOverview = (android.widget.TableLayout) view;
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.appListView = null;
    target.referralHistoryOverview = null;
    this.target = null;
  }
}
