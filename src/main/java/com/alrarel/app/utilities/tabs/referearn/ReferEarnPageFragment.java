/*
 * Runs the refer-and-earn tab. It inflates a summary bar, a list and a pull-to-refresh container,
 * then hands them to a helper that it gets from the application. onAttachActivity has to run
 * before onCreateFragmentView, because it stores the host activity and the helper that the view
 * setup uses. The two handleAPI methods hide or show the summary bar through runOnUiThread, so
 * they can be called from a background thread. Each pause saves the helper's state, and
 * postResumeFragmentTask restores it.
 */
package com.alrarel.app.utilities.tabs.referearn;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.BindView;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.activities.BaseAlraRelActionBarActivity;
import com.alrarel.app.utilities.tabs.BasePageFragment;
import com.alrarel.app.utilities.tabs.FragmentResumeActions;

public class ReferEarnPageFragment extends BasePageFragment implements FragmentResumeActions {

    @BindView(R.id.summary_bar_refer_earn)
    RelativeLayout referEarnBar;

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;

    @BindView(R.id.refer_earn_money_made)
    TextView moneyMadeView;

    private AlraRelApplication alraRelApplication;
    private ReferEarnHelper referEarnHelper;
    private BaseAlraRelActionBarActivity activity;

    /**
     * Hides the summary bar. Before onAttachActivity has stored the host, activity is null and
     * nothing happens.
     */
    public void handleAPIError() {
        if (activity != null) {
            Runnable runnable =  new Runnable() {
                @Override
                public void run() {
                    referEarnBar.setVisibility(View.GONE);
                }
            };
            activity.runOnUiThread(runnable);
        }
    }

    /**
     * Does the reverse of handleAPIError: it shows the summary bar again, under the same
     * null-activity guard.
     */
    public void handleAPINoError() {
        if (activity != null) {
            Runnable runnable =  new Runnable() {
                @Override
                public void run() {
                    referEarnBar.setVisibility(View.VISIBLE);
                }
            };
            activity.runOnUiThread(runnable);
        }
    }

    /**
     * The host must be a BaseAlraRelActionBarActivity, or the cast throws. This has to run before
     * onCreateFragmentView, which uses referEarnHelper.
     */
    @Override
    public void onAttachActivity(Activity activity) {
        this.activity = (BaseAlraRelActionBarActivity) activity;
        alraRelApplication = (AlraRelApplication) this.activity.getApplication();
        referEarnHelper = alraRelApplication.getReferEarnHelper();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateFragmentView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_activity_refer_earn, container, false);
        ButterKnife.bind(this, view);

        // The ButterKnife bind above has to come first, or the helper would receive null views.
        referEarnHelper.setUp(this, activity, recyclerView, swipeRefreshLayout, moneyMadeView, container.getContext());
        ViewTreeObserver viewTreeObserverOuter = view.getViewTreeObserver();
        viewTreeObserverOuter.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // Size the list to the space left beside the summary bar, then stop listening
                ViewTreeObserver viewTreeObserverInner = view.getViewTreeObserver();
                // setPadding takes raw pixels, so the bar gets 18 px above and 18 px below
                // whatever the screen density.
                referEarnBar.setPadding(0, 18, 0, 18);
                int barHeight = referEarnBar.getHeight();
                // Worked example: a root 1000 px tall with a 120 px bar gives a list height of
                // 1010 - 120 = 890.
                int totalHeight = view.getHeight() + 10;
                int newHeight = totalHeight - barHeight;
                ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
                params.height = newHeight;
                recyclerView.setLayoutParams(params);
                // The listener removes itself after the first layout, so the list is sized only
                // once. API 16 and up use the newer method name, and older versions fall back to
                // the deprecated one.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    viewTreeObserverInner.removeOnGlobalLayoutListener(this);
                } else {
                    viewTreeObserverInner.removeGlobalOnLayoutListener(this);
                }
            }
        });

        return view;
    }

    @Override
    public void onResumeFragment() {
    }
    
    @Override
    public void onPause() {
        // Each pause saves the helper's state, which postResumeFragmentTask later restores.
        super.onPause();
        referEarnHelper.saveInstanceState();
    }
    
    @Override
    public void postResumeFragmentTask() {
        referEarnHelper.restoreInstanceState();
    }

}
