package com.alrarel.app.activities;

import android.view.View;
import android.widget.ScrollView;
import android.widget.TableLayout;

import butterknife.ButterKnife;

import com.alrarel.app.R;

public class ShareActivity$$ViewInjector {
  /**
   * findRequiredView fails when an id is missing from the layout, and the string names the field
   * in that error. Each cast must match its field's type.
   */
  public static void inject(ButterKnife.Finder finder, final com.alrarel.app.activities.ShareActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.share_app_list_container, "field 'appListView'");
    target.appListView = (android.widget.ScrollView) view;
    view = finder.findRequiredView(source, R.id.referral_history_overview, "field 'referralHistoryOverview'");
    target.referralHistoryOverview = (android.widget.TableLayout) view;
  }

  public static void reset(com.alrarel.app.activities.ShareActivity target) {
    target.appListView = null;
    target.referralHistoryOverview = null;
  }
}
