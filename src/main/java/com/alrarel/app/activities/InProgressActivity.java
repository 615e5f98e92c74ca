/*
 * Shows the in-progress list screen: on create it inflates the layout, binds the recycler view,
 * swipe-refresh layout and empty message, and fetches InProgressHelper. On resume it passes those
 * views and this activity to the helper. The action bar gets a red background and a title picked
 * by an experiment variant.
 */
package com.alrarel.app.activities;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.BindView;

import com.alrarel.app.R;
import com.alrarel.app.utilities.InProgressHelper;

public class InProgressActivity extends BaseAlraRelActionBarActivity {

	InProgressHelper inProgressHelper;

    @BindView(R.id.recycler_view) protected RecyclerView recyclerView;
    @BindView(R.id.swipe_refresh_layout) protected SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.empty_message) protected TextView emptyMessage;

	@Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);

        setContentView(R.layout.activity_in_progress);

        ButterKnife.bind(this);

		inProgressHelper = mApplication.getInProgressHelper();
    }

    @Override
    protected void onActivityResume() {
        super.onActivityResume();

		inProgressHelper.setUpViews(this, recyclerView, swipeRefreshLayout, emptyMessage);
    }

	@Override
	protected void refreshActionBar() {
		android.support.v7.app.ActionBar actionBar = getSupportActionBar();

		// The action bar can be null, in which case neither the background nor the title is set.
		if (actionBar != null) {
			actionBar.setBackgroundDrawable(android.support.v4.content.ContextCompat.getDrawable(mApplication, R.drawable.alrarel_red_background));
			actionBar.setTitle(getInProgressTabTitle());
		}
	}

    /**
     * Variants 2, 3 and 4 pick their own strings. Any other value keeps R.string.reminders,
     * because the switch has no default branch. For example, variant 3 gives apps_i_am_trying,
     * while variant 1 gives reminders.
     */
    private String getInProgressTabTitle() {
        int inProgressExperiment = mApplication.getExperimentManager().getExperimentVariant(R.string.remove_in_progress_tab);
        String inProgressTitle = mApplication.getString(R.string.reminders);

		switch(inProgressExperiment) {
			case 2: {
				inProgressTitle = mApplication.getString(R.string.app_reminders);
				break;
			}
			case 3: {
				inProgressTitle = mApplication.getString(R.string.apps_i_am_trying);
				break;
			}
			case 4: {
				inProgressTitle = mApplication.getString(R.string.to_do_list);
				break;
			}
		}

        return inProgressTitle;
    }

}
