/*
 * Hosts the toolbar, the sliding tab strip and the tab ViewPager. onAttach takes the shared
 * helpers and the TabsManager from the application. onCreateView binds the layout's views and
 * hands them to those helpers. onViewCreated builds a TabsAdapter and wires it to the pager and
 * the strip. The adapter exists only after the view is created, so getTabsAdapter returns null
 * before that, which TabsManager checks for. Page changes requested from elsewhere go through
 * setCurrentPage on the UI thread.
 */
package com.alrarel.app.utilities.tabs;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.activities.BaseAlraRelActionBarActivity;
import com.alrarel.app.customviews.SlidingTabLayout;
import com.alrarel.app.customviews.SquaredLinearLayout;
import com.alrarel.app.customviews.TooltipButton;
import com.alrarel.app.utilities.BalanceButtonHelper;
import com.alrarel.app.utilities.DrawerNavHelper;
import com.alrarel.app.utilities.ReferButtonHelper;
import com.alrarel.app.utilities.toolbar.ToolbarManager;

public class TabsFragment extends Fragment {

    public static final String TAG = "TabsFragment";
    @BindView(R.id.balance_button) LinearLayout balanceButton;
    @BindView(R.id.balance_button_text) TextView balanceButtonText;
    @BindView(R.id.balance_button_wrapper) FrameLayout balanceButtonWrapper;
    @BindView(R.id.view_pager) ViewPager viewPager;
    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.sliding_tabs) SlidingTabLayout slidingTabLayout;
    @BindView(R.id.main_referral_button) TooltipButton referralButton;
    @BindView(R.id.navigation_drawer_button) Button drawerNavButton;
    @BindView(R.id.action_bar_alrarel_logo) ImageView alraRelLogo;
    @BindView(R.id.new_notification_bubble_wrapper) SquaredLinearLayout newNotificationBubbleWrapper;
    @BindView(R.id.new_notification_bubble_text) TextView newNotificationBubbleText;
    @BindView(R.id.balance_button_new_indicator_left_placeholder) View balanceButtonNewIndicatorLeftPlaceholder;

    /**
     * Helpers shared through the application, not owned by this fragment; each setUp call in
     * onCreateView hands them this fragment's views.
     */
    ToolbarManager toolbarManager;
    BalanceButtonHelper balanceButtonHelper;
    DrawerNavHelper drawerNavHelper;
    ReferButtonHelper referButtonHelper;
    TabsManager tabsManager;
    private AlraRelApplication alraRelApplication;
    private TabsAdapter tabsAdapter;
    private BaseAlraRelActionBarActivity activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a BaseAlraRelActionBarActivity, or this cast throws ClassCastException.
        this.activity = (BaseAlraRelActionBarActivity) activity;
        // The application supplies the helpers below; this runs before onCreateView, which uses
        // them.
        alraRelApplication = (AlraRelApplication) activity.getApplication();
        toolbarManager = alraRelApplication.getToolbarManager();
        drawerNavHelper = alraRelApplication.getDrawerNavHelper();
        referButtonHelper = alraRelApplication.getReferButtonHelper();
        balanceButtonHelper = alraRelApplication.getBalanceButtonHelper();
        tabsManager = alraRelApplication.getTabsManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_view_pager, container, false);
        // Binding must come first: the helper calls below read the annotated fields, which are
        // null until bound.
        ButterKnife.bind(this, rootView);

        toolbarManager.setUp(activity, toolbar);
        drawerNavHelper.setUp(activity, toolbar);
        referButtonHelper.setUp(activity, referralButton);
        balanceButtonHelper.setUp(activity, balanceButton, balanceButtonText, referralButton, alraRelLogo, drawerNavButton, balanceButtonWrapper, newNotificationBubbleWrapper, newNotificationBubbleText, balanceButtonNewIndicatorLeftPlaceholder);
        // TabsManager becomes the strip's tab-change listener and passes each change on to its own
        // listeners.
        tabsManager.attachTabChangeListener(slidingTabLayout);

        return rootView;
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {

        Resources res = getResources();

        // A new adapter is built each time the view is created, so tab visibility and TabsData
        // positions are re-evaluated then. TabsAdapter casts this context to AlraRelApplication, so
        // it must be the application context.
        tabsAdapter = new TabsAdapter(activity.getApplicationContext(), getChildFragmentManager(), slidingTabLayout);
        viewPager.setAdapter(tabsAdapter);
        // The limit is the number of all constants, which is never below the number of pages, so
        // every page stays created while the user swipes.
        viewPager.setOffscreenPageLimit(TabsData.values().length);
        // The strip reads its tabs and titles from the pager, so it is linked after setAdapter.
        slidingTabLayout.setViewPager(viewPager);

        slidingTabLayout.setSelectedIndicatorColors(res.getColor(R.color.white));
        slidingTabLayout.setDividerColors(res.getColor(R.color.alrarel_red));
        slidingTabLayout.setBackgroundColor(res.getColor(R.color.alrarel_red));
    }

    /**
     * Posts to the UI thread because callers may be on other threads; pagePos must be a valid page
     * index of the current adapter.
     */
    public void setCurrentPage(int pagePos) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                viewPager.setCurrentItem(pagePos);
            }
        });
    }

    public TabsAdapter getTabsAdapter() {
        return tabsAdapter;
    }

    /**
     * Returns -1 while no pager is bound, such as before onCreateView.
     */
    public int getCurrentPosition() {
        return viewPager != null ? viewPager.getCurrentItem(): -1;
    }
}
