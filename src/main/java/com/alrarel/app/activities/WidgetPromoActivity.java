/*
 * Promotes home-screen widgets. On create it counts a "shown" event with the widget promo
 * experiment variant, sets up the notification helper and fills two instruction bullets, and on
 * resume it passes notification handling to that helper. Opening the screen with the fromDialog
 * extra scrolls it to the add instructions after resume. The add buttons also scroll there and
 * count which widget type was tapped.
 */
package com.alrarel.app.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.BindView;

import com.alrarel.app.R;

public class WidgetPromoActivity extends BaseAlraRelActionBarActivity {

  @BindView(R.id.how_to_add_widget_title)
  TextView addInstructionsHeadline;

  @BindView(R.id.widget_promo_activity_wrapper)
  ScrollView activityWrapper;

  @BindView(R.id.widget_bullet_point_1)
  TextView bulletOne;

  @BindView(R.id.widget_bullet_point_2)
  TextView bulletTwo;

  @Override
  protected void onActivityCreate(Bundle savedInstanceState) {
    super.onActivityCreate(savedInstanceState);
    setContentView(R.layout.activity_widget_promo);
    ButterKnife.bind(this);
    mApplication.getAlraRelClient().count(mApplication.getAlraRelClient().getSessionId(),
            mApplication.getString(R.string.k1_widget_promo_v3),
        1, mApplication.getString(R.string.k2_widget_promo_activity_shown), mApplication.getExperimentManager()
        .getExperimentVariant(R.string.widget_promo_v3).toString());
    mApplication.getNotificationHelper().setUp(this);
    bulletOne.setText(mApplication.getString(R.string.widget_add_instructions_step_one_substep_one_v2, "\u2022"));
    bulletTwo.setText(mApplication.getString(R.string.widget_add_instructions_step_one_substep_two_v2, "\u2022"));
  }

  @Override
  protected void onActivityResume() {
    super.onActivityResume();
    mApplication.getNotificationHelper().handleNotifications();
  }

  @Override
  protected void onPostResume() {
    super.onPostResume();
    // Posting to the scroll view delays the jump until layout has run, so
    // addInstructionsHeadline.getTop() gives its laid-out position rather than 0.
    if (getIntent().getBooleanExtra("fromDialog", false)) {
      activityWrapper.post(new Runnable() {
        @Override
        public void run() {
          jumpToAddInstructions(null);
        }
      });
    }
  }

  /**
   * A null view, as in the post-resume jump, only scrolls; a button view also counts the click
   * with its widget type, which stays an empty string for any other id.
   */
  public void jumpToAddInstructions(View view) {
    activityWrapper.scrollTo(0, addInstructionsHeadline.getTop());
    if (view != null) {
      int widgetTypeClicked = view.getId();
      String widgetTypeGA = "";
      switch (widgetTypeClicked) {
        case R.id.add_it_launcher:
          widgetTypeGA = mApplication.getString(R.string.k4_launcher);
          break;
        case R.id.add_it_preview:
          widgetTypeGA = mApplication.getString(R.string.k4_preview);
          break;
        case R.id.add_it_data_usage:
          widgetTypeGA = mApplication.getString(R.string.k4_data_usage);
          break;
        default:
          break;
      }
      mApplication.getAlraRelClient().count(mApplication.getAlraRelClient().getSessionId(),
              mApplication.getString(R.string.k1_widget_promo_v3),
          1, mApplication.getString(R.string.k2_add_it_clicked), mApplication.getExperimentManager()
          .getExperimentVariant(R.string.widget_promo_v3).toString(), widgetTypeGA);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        // Home closes this screen instead of opening a parent activity.
        finish();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }
}
