/*
 * Wires the navigation drawer for one activity: it builds the drawer rows, opens or closes the
 * drawer from a toolbar button, and routes row taps to account, settings, help, developer tools or
 * logout while counting each tap. Rows are plain maps rendered by a SimpleAdapter, and a tap is
 * resolved by comparing the row's visible text with the same localized strings used to build the
 * rows. A set of already-seen row titles is persisted in shared preferences and drives a "new"
 * indicator on the toolbar. The constructor only loads state; setUp must run before the listener
 * callbacks or backPressed are used, because they rely on the layout and activity it stores.
 */
package com.alrarel.app.utilities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ralvonix.ewallet.sdk.WalletSDK;
import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.activities.AccountActivity;
import com.alrarel.app.activities.BaseAlraRelActionBarActivity;
import com.alrarel.app.activities.DeveloperToolsActivity;
import com.alrarel.app.activities.SettingsActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListSet;

public class DrawerNavHelper implements DrawerLayout.DrawerListener, BackPressedManager.BackPressedListener {

    private DrawerLayout mLayout;
    private BaseAlraRelActionBarActivity activity;
    private AlraRelApplication alraRelApplication;

    /**
     * Rebuilt on every setUpAdapter call and handed to the adapter; handleNewOnNavOpen reads it,
     * so it is only valid after setUp has run.
     */
    List<Map<String, Object>> items;

    private ListView drawerList;

    /**
     * Titles of rows the user has already seen in an opened drawer, seeded from preferences and
     * written back on every open.
     */
    private ConcurrentSkipListSet<String> seenItems;
    /**
     * Titles that should light the toolbar indicator until seen; while the list is empty, nothing
     * counts as unseen.
     */
    private List<String> possibleNewItems;
    private Toolbar toolbar;

    public DrawerNavHelper(AlraRelApplication alraRelApplication) {
        this.alraRelApplication = alraRelApplication;

        SharedPreferences prefs = alraRelApplication.getSharedPreferences();

        // The stored set is copied into a sorted concurrent set, so later adds change only this
        // object until they are written back explicitly.
        seenItems = new ConcurrentSkipListSet<>(SharedPreferenceManager.getStringSetCopy(prefs,
            SharedPreferenceManager.personalizedPrefKey(
                "com.alrarel.app.seen_new_nav_drawer_items")));
        //add menu item names to this to show the red seen indicator
        possibleNewItems = new ArrayList<>();
    }

    /**
     * Looks up the drawer views in the activity's layout, so the activity must already have its
     * content view set; the toolbar must contain the drawer button and indicator views.
     */
    public void setUp(final BaseAlraRelActionBarActivity activity, Toolbar toolbar) {
        this.toolbar = toolbar;
        this.activity = activity;
        this.drawerList = (ListView) activity.findViewById(R.id.left_drawer);
        mLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // eWallet users cannot open the drawer by swiping; the button is hidden for them further
        // down.
        if (alraRelApplication.getEWalletHelper().isEWalletUser()) {
            mLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }


        drawerList.setAdapter(setUpAdapter());

        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Rows carry no identifier, so the displayed text is the only way to tell which
                // row was tapped.
                TextView textView = (TextView) view.findViewById(R.id.drawer_item_text);
                if (textView == null || textView.getText() == null) {
                    return;
                }

                String clicked = textView.getText().toString();

                Context context = view.getContext();
                Intent navDrawerIntent = null;
                int clickKeyId = -1;
                // Each branch compares against the current localized string, which is why
                // refreshForLanguageChange rebuilds the rows after a locale switch.
                if (clicked.equals(alraRelApplication.getString(R.string.your_account))) {

                    // eWallet users skip the account screen: the tap is counted with its own key
                    // and the wallet opens, returning early so the generic count below is not sent
                    // twice.
                    if (alraRelApplication.getEWalletHelper().isEWalletUser()) {
                        alraRelApplication.getAlraRelClient().count(
                            alraRelApplication.getString(R.string.k2_nav_drawer_click),
                            alraRelApplication.getString(R.string.k3_ewallet_started));

                        WalletSDK.startWallet(activity);
                        return;
                    } else {
                        navDrawerIntent = new Intent(context, AccountActivity.class);
                        clickKeyId = R.string.k3_nav_drawer_account;
                    }

                } else if (clicked.equals(alraRelApplication.getString(R.string.settings_activity_label))) {
                    navDrawerIntent = new Intent(context, SettingsActivity.class);
                    clickKeyId = R.string.k3_nav_drawer_settings;

                } else if (clicked.equals(alraRelApplication.getString(R.string.preview_logout))) {
                    // Logout starts no activity here, so navDrawerIntent stays null and only the
                    // count is sent.
                    alraRelApplication.getLogoutHelper().doLogout();
                    clickKeyId = R.string.k3_nav_drawer_signout;
                } else if (clicked.equals(alraRelApplication.getString(R.string.dev_tools))) {
                    // No click key is set for developer tools, so this tap is not counted.
                    navDrawerIntent = new Intent(context, DeveloperToolsActivity.class);
                } else if (clicked.equals(alraRelApplication.getString(R.string.faq_help_title))) {
                    // The help row opens the FAQ link in a browser right away rather than through
                    // navDrawerIntent, but it is still counted below.
                    clickKeyId = R.string.k3_nav_drawer_help;
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                    browserIntent.setData(Uri.parse(activity.getText(R.string.link_faq_default).toString()));
                    activity.startActivity(browserIntent);
                }

                // -1 marks branches that set no click key, including a tap on text that matches no
                // row.
                if (clickKeyId != -1) {
                    alraRelApplication.getAlraRelClient().count(
                        alraRelApplication.getString(R.string.k2_nav_drawer_click),
                        alraRelApplication.getString(clickKeyId));
                }


                if (navDrawerIntent != null) {
                    activity.startActivity(navDrawerIntent);
                }
            }

        });

        Button navButton = (Button) toolbar.findViewById(R.id.navigation_drawer_button);
        navButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked on each click, so the button toggles the drawer and only opening it
                // clears the new-item indicator.
                if (mLayout.isDrawerOpen(activity.findViewById(R.id.left_drawer))) {
                    mLayout.closeDrawer(GravityCompat.START);
                } else {
                    mLayout.openDrawer(GravityCompat.START);

                    // onDrawerOpened also runs this, so it may run twice per open; adding titles
                    // to a set again has no further effect.
                    handleNewOnNavOpen();
                }
            }
        });

        // Pairs with the lock mode above so eWallet users have no way to open the drawer.
        if (alraRelApplication.getEWalletHelper().isEWalletUser()) {
            navButton.setVisibility(View.GONE);
        }

        // With possibleNewItems empty, containsAll returns true and the indicator stays hidden.
        if (!hasSeenNewItems()) {
            View view = toolbar.findViewById(R.id.nav_drawer_new_indicator);
            view.setVisibility(View.VISIBLE);
        }

        // Registers this helper for drawer events, so swipe opens are counted and clear the
        // indicator just like button opens.
        mLayout.setDrawerListener(this);
    }

    /**
     * Marks every current row title as seen, persists the whole set under the member-personalized
     * key, and hides the toolbar indicator.
     */
    private void handleNewOnNavOpen() {
        for (Map<String, Object> item : items) {
            seenItems.add((String) item.get("text"));
        }
        alraRelApplication.getSharedPreferences().edit().putStringSet(
            SharedPreferenceManager.personalizedPrefKey(
                "com.alrarel.app.seen_new_nav_drawer_items"),
                seenItems
        ).apply();

        View view = toolbar.findViewById(R.id.nav_drawer_new_indicator);
        // The indicator view may not exist in the toolbar, so the lookup is guarded before hiding
        // it.
        if (view != null) {
            toolbar.findViewById(R.id.nav_drawer_new_indicator).setVisibility(View.GONE);
        }
    }

    /**
     * True when every possibly new title has been seen; an empty candidate list yields true.
     */
    private boolean hasSeenNewItems() {
        return seenItems.containsAll(possibleNewItems);
    }

    /**
     * Row order is account, developer tools when isDebug, settings, help, then logout when the
     * wallet SDK reports no login; each map uses the keys "text" and "icon", which map onto the
     * row's text and icon views.
     */
    private SimpleAdapter setUpAdapter() {
        items = new ArrayList<Map<String, Object>>();
        String[] from = { "text", "icon" };
        int[] to = { R.id.drawer_item_text, R.id.drawer_item_icon };
        items.add(getDrawerNavItem(alraRelApplication.getString(R.string.your_account), R.drawable.ic_account));

        if (DrawerNavHelper.isDebug()) {
            items.add(
                getDrawerNavItem(alraRelApplication.getString(R.string.dev_tools),
                    R.drawable.ic_drawer_developer_mode));
        }

        items.add(
            getDrawerNavItem(alraRelApplication.getString(R.string.settings_activity_label),
                R.drawable.ic_drawer_settings));

        items.add(
            getDrawerNavItem(alraRelApplication.getString(R.string.faq_help_title),
                R.drawable.ic_drawer_help));

        // The sign-out row is offered only when the wallet SDK does not report a logged-in user.
        if (!WalletSDK.isLoggedIn(alraRelApplication)) {
            items.add(
                getDrawerNavItem(alraRelApplication.getString(R.string.preview_logout),
                    R.drawable.ic_drawer_signout));
        }

        return new SimpleAdapter(alraRelApplication, items, R.layout.drawer_list_item, from, to);
    }

    /**
     * Compares two fixed literals, so as written it returns false and the developer tools row is
     * not added.
     */
    public static boolean isDebug() {
        return "release".equals("debug");
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) { }

    /**
     * Counts each open with the current time as an extra key, then marks rows as seen.
     */
    @Override
    public void onDrawerOpened(View drawerView) {
        alraRelApplication.getAlraRelClient().count(alraRelApplication.getString(R.string.k2_nav_drawer),
            alraRelApplication.getString(R.string.k3_view), String.valueOf(System.currentTimeMillis()));

        handleNewOnNavOpen();
    }

    @Override
    public void onDrawerClosed(View drawerView) { }

    @Override
    public void onDrawerStateChanged(int newState) { }

    private Map<String, Object> getDrawerNavItem(String text, int icon) {
        Map<String, Object> item = new HashMap<String, Object>();
        item.put("text", text);
        item.put("icon", icon);
        return item;
    }

    /**
     * Returns true when the drawer was not open, and false after closing it so the caller knows
     * this press was used.
     */
    @Override
    public boolean backPressed() {
        boolean drawerWasNotOpen = true;
        if (mLayout.isDrawerOpen(activity.findViewById(R.id.left_drawer))) {
            mLayout.closeDrawer(GravityCompat.START);
            drawerWasNotOpen = false;
        }
        return drawerWasNotOpen;
    }

    /**
     * Finds the list again and replaces its adapter so row titles come from the current locale's
     * strings; requires setUp to have stored the activity.
     */
    public void refreshForLanguageChange() {
        this.drawerList = (ListView) activity.findViewById(R.id.left_drawer);
        drawerList.setAdapter(setUpAdapter());
    }

}
