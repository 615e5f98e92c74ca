/*
 * Hosts the top-apps list, while TopAppsHelper does the real work. On create the helper gets this
 * activity and the bound container, info and progress views. Each resume asks it to request data
 * again, and the home action is passed to its returnToHome, whose result becomes the menu result.
 */
package com.alrarel.app.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.BindView;

import com.alrarel.app.R;
import com.alrarel.app.utilities.TopAppsHelper;

public class TopAppsActivity extends BaseAlraRelActionBarActivity {

  TopAppsHelper topAppsHelper;

  @BindView(R.id.your_top_apps_container)
  LinearLayout topAppsContainer;

  @BindView(R.id.info_text_wrapper)
  View infoTextWrapper;

  @BindView(R.id.progress_bar_wrapper)
  View progressBarWrapper;

  @Override
  protected void onActivityCreate(Bundle savedInstanceState) {
    super.onActivityCreate(savedInstanceState);

    setContentView(R.layout.activity_top_apps);
    ButterKnife.bind(this);

    topAppsHelper = mApplication.getTopAppsHelper();
    // setUp must follow ButterKnife.bind, because the views it receives are null before binding.
    topAppsHelper.setUp(this, topAppsContainer, infoTextWrapper, progressBarWrapper);
  }

  @Override
  protected void onActivityResume() {
    super.onActivityResume();
    // Running on every resume means the list is requested again each time the screen comes back
    // into view.
    topAppsHelper.requestData();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch(item.getItemId()) {
      case android.R.id.home:
        return topAppsHelper.returnToHome();
      default:
        return super.onOptionsItemSelected(item);
    }
  }
}
