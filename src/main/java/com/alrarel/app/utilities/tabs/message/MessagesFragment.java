/*
 * Hosts the messaging tab, which shows a conversation list, a floating action menu and a footer of
 * free-messaging banners. onAttachActivity takes both helpers from the application object, so it
 * must run before onCreateFragmentView, onResumeFragment and onPause, which use them without null
 * checks. Each resume passes every bound view and the activity to the conversations list helper
 * and registers the fragment on the application's event bus; onPause unregisters it and lets the
 * helper pause. While registered, the layer-client events either repeat the resume handling or
 * forward authentication to the helper.
 */
package com.alrarel.app.utilities.tabs.message;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.BindView;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.calroto.atlas.AtlasConversationsList;
import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.activities.BaseAlraRelActionBarActivity;
import com.alrarel.app.constants.OttoEvents;
import com.alrarel.app.utilities.airtimegifting.AirtimeGiftingHelper;
import com.alrarel.app.utilities.messenger.LayerConversationsListHelper;
import com.alrarel.app.utilities.tabs.BasePageFragment;
import com.alrarel.app.utilities.tutorial.TutorialHelper;
import com.squareup.otto.Subscribe;

public class MessagesFragment extends BasePageFragment {

    public static final String TAG = "MessagesFragment";

    /**
     * Set in onAttachActivity and null until then; the two bus handlers check
     * conversationsListHelper for null before using it.
     */
    AlraRelApplication alraRelApplication;
    LayerConversationsListHelper conversationsListHelper;
    AirtimeGiftingHelper airtimeGiftingHelper;
    BaseAlraRelActionBarActivity activity;

    @BindView(R.id.action_menu)
    FloatingActionsMenu actionMenu;

    @BindView(R.id.new_messages)
    FloatingActionButton newMessageButton;

    @BindView(R.id.airtime_gifting_btn)
    FloatingActionButton airtimeGiftingButton;

    @BindView(R.id.conversation_list)
    AtlasConversationsList conversationsList;

    @BindView(R.id.conversation_list_in_progress)
    LinearLayout inProgressIndicator;

    @BindView(R.id.main_content)
    CoordinatorLayout mainContent;

    @BindView(R.id.faded_overlay)
    View fadedOverlay;

    @BindView(R.id.messaging_footer_container)
    LinearLayout freeMessagingBanner;

    @BindView(R.id.free_messaging_progress)
    RelativeLayout progressBanner;

    @BindView(R.id.free_messaging_progress_bar)
    ProgressBar progressBar;

    @BindView(R.id.free_messaging_earned)
    TextView compensatedBanner;

    @BindView(R.id.free_messaging_ended)
    TextView endedBanner;


    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public MessagesFragment() {
    }

    /**
     * Identifies this page to the tutorial helper as the messaging tab.
     */
    public TutorialHelper.TutorialId getFragmentId() {
        return TutorialHelper.TutorialId.MESSAGING_TAB;
    }

    /**
     * The casts require the host to be a BaseAlraRelActionBarActivity inside an AlraRelApplication, or
     * they throw ClassCastException. The helpers fetched here are later used without null checks
     * in onResumeFragment and onPause.
     */
    @Override
    public void onAttachActivity(Activity activity) {
        this.activity = (BaseAlraRelActionBarActivity)activity;
        alraRelApplication = (AlraRelApplication)activity.getApplication();
        conversationsListHelper  = alraRelApplication.getConversationsListHelper();
        airtimeGiftingHelper = alraRelApplication.getAirtimeGiftingHelper();
    }

    @Override
    public View onCreateFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_messenger, container, false);

        // Every @BindView field stays null until this bind, so no view may be touched before it.
        ButterKnife.bind(this, rootView);

        newMessageButton.setIcon(R.drawable.ic_action_chat);
        airtimeGiftingButton.setIcon(R.drawable.gifting);

        // The gifting button's visibility is decided only here, once per view creation. A change
        // in showInDrawer is not picked up on resume.
        if(!airtimeGiftingHelper.showInDrawer())
            airtimeGiftingButton.setVisibility(View.GONE);
        else
            airtimeGiftingButton.setVisibility(View.VISIBLE);

        // Shows the faded overlay while the menu is expanded and hides it when the menu collapses.
        actionMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                fadedOverlay.setVisibility(View.VISIBLE);
            }

            @Override
            public void onMenuCollapsed() {
                fadedOverlay.setVisibility(View.GONE);
            }
        });

        return rootView;
    }

    @Override
    public void onResumeFragment() {
        conversationsListHelper.handleConversationFragmentResume(actionMenu, newMessageButton, airtimeGiftingButton, conversationsList, inProgressIndicator, mainContent, activity,
                freeMessagingBanner, progressBanner, progressBar, compensatedBanner, endedBanner);
        // Registering here and unregistering in onPause keeps bus delivery limited to the resumed
        // period.
        alraRelApplication.getBus().register(this);
        // Starts each resume with the menu closed, which also hides the overlay through the
        // listener above.
        actionMenu.collapse();
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void layerClientAvailable(OttoEvents.LayerClientInitializedEvent event) {
        if (conversationsListHelper!=null) {
            // Repeats the resume call with the same views and activity once the layer client
            // reports it is initialized.
            conversationsListHelper.handleConversationFragmentResume(actionMenu, newMessageButton, airtimeGiftingButton, conversationsList, inProgressIndicator, mainContent, activity,
                    freeMessagingBanner, progressBanner, progressBar, compensatedBanner, endedBanner);
        }
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void layerClientAuthenticated(OttoEvents.LayerClientAuthenticated event) {
        if(conversationsListHelper!=null) {
            // The event can be posted off the main thread, so the helper's onAuthenticated is
            // moved onto the UI thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    conversationsListHelper.onAuthenticated();
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        alraRelApplication.getBus().unregister(this);
        conversationsListHelper.handleConversationFragmentPause();
    }
}
