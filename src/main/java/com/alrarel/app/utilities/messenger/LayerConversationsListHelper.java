package com.alrarel.app.utilities.messenger;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.calroto.atlas.AtlasConversationsList;
import com.calroto.sdk.LayerClient;
import com.calroto.sdk.messaging.Conversation;
import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.activities.AirtimeGiftingActivity;
import com.alrarel.app.activities.BaseAlraRelActionBarActivity;
import com.alrarel.app.activities.layermessenger.ContactListActivity;
import com.alrarel.app.activities.layermessenger.GroupMessagingContactListActivity;
import com.alrarel.app.activities.layermessenger.MessageActivity;
import com.alrarel.app.dialogs.FreeMessagingDialog;
import com.alrarel.app.utilities.BackPressedManager;
import com.alrarel.app.utilities.NotificationBadgeHelper;
import com.alrarel.app.utilities.tabs.TabsData;
import com.alrarel.app.utilities.tabs.TabsManager;
import com.alrarel.app.utilities.tabs.message.MessagesFragment;
import com.alrarel.profiler.TraceRunnable;

import java.util.ArrayList;

public class LayerConversationsListHelper implements BackPressedManager.BackPressedListener, LayerEventsListenerHelper.NewMessageListener, LayerMessengerConnectionListener.MessagingConnectionListener, LayerMessengerManager.ContactsUpdatedListener, TabsManager.TabChangeListener {
    public static final String TAG = LayerConversationsListHelper.class.getSimpleName();

    private AtlasConversationsList conversations;
    private AlraRelApplication alraRelApplication;
    private LayerMessengerManager layerMessengerManager;
    private FloatingActionButton messgeButton;
    private FloatingActionButton airtimeGiftingButton;
    private BaseAlraRelActionBarActivity activity;
    private CoordinatorLayout mainContent;
    private LinearLayout inProgressIndicator;
    private FloatingActionsMenu actionMenu;
    private LinearLayout freeMessagingBanner;
    private RelativeLayout progressBanner;
    private ProgressBar progressBar;
    private TextView compensatedBanner;
    private TextView endedBanner;

    public LayerConversationsListHelper(AlraRelApplication alraRelApplication) {
        this.alraRelApplication = alraRelApplication;
        this.layerMessengerManager = this.alraRelApplication.getLayerMessengerManager();
    }

    public void setupViews(FloatingActionButton messsageButton, FloatingActionButton airtimeGiftingButton, AtlasConversationsList conversationsList) {
        this.messgeButton = messsageButton;
        this.airtimeGiftingButton = airtimeGiftingButton;
        this.messgeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startContactListActivity();
            }
        });
        this.airtimeGiftingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent resultIntent = new Intent(activity, AirtimeGiftingActivity.class);
                activity.startActivity(resultIntent);
            }
        });
        conversations = conversationsList;
        LayerClient layerClient = layerMessengerManager.getAuthenticatedLayerClient();
        conversations.init(layerClient, alraRelApplication.getMessengerContactsProvider());
        conversations.setClickListener(new AtlasConversationsList.ConversationClickListener() {
            @Override
            public void onItemClick(Conversation conversation) {
                if (conversation == null) {
                    startContactListActivity();
                } else {
                    layerMessengerManager.startMessagesActivity(conversation);
                }
            }
        });
        layerClient.registerEventListener(conversations);
        conversations.updateValues();
        fireConversationListViewed();
    }

    public void startContactListActivity(){
        Class className = ContactListActivity.class;
        if (alraRelApplication.getContactListHelper().isGroupMessagingEnabled()) {
            className = GroupMessagingContactListActivity.class;
        }
        Intent resultIntent = new Intent(activity, className);
        resultIntent.putExtra("should_pull_contacts", true);
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        activity.startActivity(resultIntent);
    }

    public void fireConversationListViewed() {
        alraRelApplication.getAlraRelClient().count(alraRelApplication.getString(R.string.k2_messaging), alraRelApplication.getString(R.string.k3_conversation_list), alraRelApplication.getString(R.string.k4_view));
    }

    private void startMessagesActivity(Conversation conversation) {
        Intent intent = new Intent(alraRelApplication, MessageActivity.class);
        intent.putExtra(LayerMessengerManager.CONVERSATION_ID_KEY, conversation.getId().toString());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        alraRelApplication.startActivity(intent);
    }

    public void handleConversationFragmentResume(final FloatingActionsMenu actionMenu, final FloatingActionButton messageButton, final FloatingActionButton airtimeGiftingButton, final AtlasConversationsList conversationsList, final LinearLayout inProgressIndicator, final CoordinatorLayout mainContent, BaseAlraRelActionBarActivity activity, final LinearLayout freeMessagingBanner, final RelativeLayout progressBanner, final ProgressBar progressBar, final TextView compensatedBanner, final TextView endedBanner) {
        final LayerClient client = layerMessengerManager.getAuthenticatedLayerClient();
        if (client != null) {
            this.activity = activity;
            this.mainContent = mainContent;
            this.inProgressIndicator = inProgressIndicator;
            this.actionMenu = actionMenu;
            this.freeMessagingBanner = freeMessagingBanner;
            this.progressBar = progressBar;
            this.progressBanner = progressBanner;
            this.compensatedBanner = compensatedBanner;
            this.endedBanner = endedBanner;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setupViews(messageButton, airtimeGiftingButton, conversationsList);
                    client.registerEventListener(conversations);

                    layerMessengerManager.getLayerMessengerConnectionListener().registerMessagingConnectionListener(TAG, LayerConversationsListHelper.this);
                    alraRelApplication.getLayerEventsListenerHelper().registerNewMessagesListener(TAG, LayerConversationsListHelper.this);

                    layerMessengerManager.registerContactsUpdatedListener(TAG, LayerConversationsListHelper.this);
                    showLoadingState();
                    layerMessengerManager.updateConversationParticipants();
                    updateConversationsView();
                }
            });
        }
    }

    @Override
    public void onContactsUpdated(){
        if (activity == null || activity.isFinishing()){
            return;
        }
        activity.runOnUiThread(TraceRunnable.trace(new Runnable() {
            @Override
            public void run() {
                showConversationListIfReady();
                if (conversations != null && conversations.isFocused()) {
                    conversations.updateValues();
                }
            }
        }));
    }

    public void handleConversationFragmentPause() {
        if (layerMessengerManager.getAuthenticatedLayerClient() != null) {
            layerMessengerManager.getAuthenticatedLayerClient().unregisterEventListener(conversations);
            layerMessengerManager.getLayerMessengerConnectionListener().unregisterMessagingConnectionListener(TAG);
            layerMessengerManager.unregisterContactsUpdatedListener(TAG);
            alraRelApplication.getLayerEventsListenerHelper().unregisterNewMessagesListener(TAG);
        }
    }

    public void updateConversationsView() {
        if (conversations != null) {
            conversations.updateValues();
        }
    }

    public boolean showTab(TabsData data) {
        boolean isMessagesTab = data.getFragmentClass().equals(MessagesFragment.class);
        return !isMessagesTab ? true : alraRelApplication.getLayerMessengerManager().isMessagingOn();
    }

    public void onAuthenticated() {
        showConversationListIfReady();
    }

    public void setMessageTabNotificationBubble(){
        final TabsManager tabsManager = alraRelApplication.getTabsManager();
        Long unread = layerMessengerManager.getNumberOfUnreadConversations();
        if (unread != null) {
            final int unreadConvos = unread.intValue();
            if (tabsManager.isSetUp) {
                int tabIndex = tabsManager.getFragmentIndex(MessagesFragment.class);
                final Fragment fragment = tabsManager.getAllFragments().get(tabIndex);
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(TraceRunnable.trace(new Runnable() {
                    @Override
                    public void run() {
                        tabsManager.setTabNotificationCount(fragment, unreadConvos);
                        if (NotificationBadgeHelper.getValueExperimentVariant(alraRelApplication) == 1) {
                            NotificationBadgeHelper.showCount(alraRelApplication);
                        }
                    }
                }));
            }
        }
    }

    @Override
    public void onConnectionEstablished() {
        showConversationListIfReady();
    }

    private boolean messagingIsReady() {
        return (layerMessengerManager.getAuthenticatedLayerClient().isConnected()
                && layerMessengerManager.getAuthenticatedLayerClient().isAuthenticated()
                && alraRelApplication.getMessengerContactsProvider().isParticipantProviderPopulated());
    }

    @Override
    public void onNewMessageReceived() {
        setMessageTabNotificationBubble();
    }

    public void showConversationListIfReady() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (messagingIsReady()) {
            alraRelApplication.getAlraRelClient().count(alraRelApplication.getResources().getString(R.string.k2_messaging), alraRelApplication.getResources().getString(R.string.k3_conversation_list), alraRelApplication.getResources().getString(R.string.k4_is_ready));
            mainContent.setVisibility(View.VISIBLE);
            inProgressIndicator.setVisibility(View.GONE);
            setMessageTabNotificationBubble();
            handleFreeMessagingBanner();
        } else {
            showLoadingState();
        }
    }

    public void showFreeMessagingDialog() {
        MessagingCompensationHelper messagingCompensationHelper = new MessagingCompensationHelper(alraRelApplication);
        if (messagingCompensationHelper.timeToShowDialog()) {
            FreeMessagingDialog dialog = new FreeMessagingDialog();
            alraRelApplication.getDialogManager().showModalDialog(activity, dialog);
        }
    }

    public void handleFreeMessagingBanner() {
        final MessagingCompensationHelper messagingCompensationHelper = new MessagingCompensationHelper(alraRelApplication);
        TabsData currentTab = TabsData.getViewPagerData(alraRelApplication.getTabsManager().getCurrentPage());
        if (messagingCompensationHelper.shouldShowFreeMessaging()) {
            if (currentTab == TabsData.MESSAGE) {
                if (!messagingCompensationHelper.getHasSeenDialog()) {
                    showFreeMessagingDialog();
                }
                else {
                    ArrayList<Animator> animators = new ArrayList();
                    updateFreeMessagingProgress(messagingCompensationHelper, animators);
                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.playSequentially(animators);
                    animatorSet.start();
                }
            }
        }
    }

    @Override
    public boolean backPressed() {
        if (actionMenu != null && actionMenu.isExpanded()) {
            actionMenu.collapse();
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onTabChange(int position) {
        if (actionMenu != null && actionMenu.isExpanded()) {
            actionMenu.toggle();
        }
        handleFreeMessagingBanner();
    }

    public void showSuccessBanner(MessagingCompensationHelper messagingCompensationHelper, ArrayList<Animator> animators) {
        animators.add(createFadeOutProgress());
        animators.add(createFadeInCompensate(messagingCompensationHelper));
        animators.add(createFadeOutCompensate());
    }

    public void updateFreeMessagingProgress(MessagingCompensationHelper messagingCompensationHelper, ArrayList<Animator> animators) {
        if (freeMessagingBanner != null) {
            if (messagingCompensationHelper.getNumberOfMessages() >= messagingCompensationHelper.getMessagesPerCompensation()) {
                messagingCompensationHelper.claimCompensation();
            }
            if(freeMessagingBanner.getVisibility() == View.GONE) {
                slideInFreeMessaging(messagingCompensationHelper);
            }
            else if (animators.size() > 0) {
                animators.add(createFadeInProgress(messagingCompensationHelper));
            }
            else {
                TextView progressBarText = (TextView) progressBanner.findViewById(R.id.free_messaging_progress_bar_text);
                progressBarText.setText(alraRelApplication.getString(R.string.free_messaging_bar_text, (int) messagingCompensationHelper.getNumberOfMessages()));
                progressBar.setSecondaryProgress((int) messagingCompensationHelper.getNumberOfMessages());
            }
        }
    }

    public void endFreeMessaging(ArrayList<Animator> animators) {
        animators.add(createFadeInEnded());
    }

    private ObjectAnimator createFadeOutProgress() {
        ObjectAnimator fadeOutProgress = ObjectAnimator.ofFloat(progressBanner, "alpha", (float) 1.0, (float) 0.0);
        fadeOutProgress.setDuration(1000);
        fadeOutProgress.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {}

            @Override
            public void onAnimationEnd(Animator animation) {
                progressBanner.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}
        });
        return fadeOutProgress;
    }

    private ObjectAnimator createFadeInCompensate(final MessagingCompensationHelper messagingCompensationHelper) {
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(compensatedBanner, "alpha", (float) 0.0, (float) 1.0);
        fadeIn.setDuration(1000);
        fadeIn.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                compensatedBanner.setVisibility(View.VISIBLE);
                compensatedBanner.setText(alraRelApplication.getString(R.string.free_messaging_earned_v2, (int)(messagingCompensationHelper.getCompensationAmount() * 100)));
            }

            @Override
            public void onAnimationEnd(Animator animation) {}

            @Override
            public void onAnimationCancel(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}
        });
        return fadeIn;
    }

    private ObjectAnimator createFadeOutCompensate() {
        ObjectAnimator fadeOutCompensate = ObjectAnimator.ofFloat(compensatedBanner, "alpha", (float) 1.0, (float) 0.0);
        fadeOutCompensate.setDuration(1000);
        fadeOutCompensate.setStartDelay(5000);
        fadeOutCompensate.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {}

            @Override
            public void onAnimationEnd(Animator animation) {
                compensatedBanner.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}
        });
        return fadeOutCompensate;
    }

    private ObjectAnimator createFadeInProgress(final MessagingCompensationHelper messagingCompensationHelper) {
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(progressBanner, "alpha", (float) 0.0, (float) 1.0);
        fadeIn.setDuration(1000);
        fadeIn.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                progressBanner.setVisibility(View.VISIBLE);
                TextView progressText = (TextView) progressBanner.findViewById(R.id.free_messaging_progress_text);
                progressText.setText(alraRelApplication.getString(R.string.free_messaging_progress_text_v2, messagingCompensationHelper.getMessagesPerCompensation(), (int)(messagingCompensationHelper.getCompensationAmount() * 100)));
                TextView progressBarText = (TextView) progressBanner.findViewById(R.id.free_messaging_progress_bar_text);
                progressBarText.setText(alraRelApplication.getString(R.string.free_messaging_bar_text, (int)messagingCompensationHelper.getNumberOfMessages()));
                progressBar.setSecondaryProgress((int)messagingCompensationHelper.getNumberOfMessages());
            }

            @Override
            public void onAnimationEnd(Animator animation) {}

            @Override
            public void onAnimationCancel(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}
        });
        return fadeIn;
    }

    private ObjectAnimator createFadeInEnded() {
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(endedBanner, "alpha", (float) 0.0, (float) 1.0);
        fadeIn.setDuration(1000);
        fadeIn.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                endedBanner.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

                Animation bottomDown = AnimationUtils.loadAnimation(alraRelApplication, R.anim.slide_down_into_bottom);
                bottomDown.setDuration(1000);
                bottomDown.setStartOffset(5000);
                bottomDown.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        freeMessagingBanner.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });

                freeMessagingBanner.startAnimation(bottomDown);
            }

            @Override
            public void onAnimationCancel(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}
        });
        return fadeIn;
    }

    private void slideInFreeMessaging(final MessagingCompensationHelper messagingCompensationHelper) {
        Animation bottomUp = AnimationUtils.loadAnimation(alraRelApplication, R.anim.slide_up_from_bottom);
        bottomUp.setDuration(1000);
        bottomUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                freeMessagingBanner.setVisibility(View.VISIBLE);
                progressBanner.setVisibility(View.VISIBLE);
                TextView progressText = (TextView) progressBanner.findViewById(R.id.free_messaging_progress_text);
                progressText.setText(alraRelApplication.getString(R.string.free_messaging_progress_text_v2, messagingCompensationHelper.getMessagesPerCompensation(), (int)(messagingCompensationHelper.getCompensationAmount() * 100)));
                TextView progressBarText = (TextView) progressBanner.findViewById(R.id.free_messaging_progress_bar_text);
                progressBarText.setText(alraRelApplication.getString(R.string.free_messaging_bar_text, (int)messagingCompensationHelper.getNumberOfMessages()));
                progressBar.setSecondaryProgress((int)messagingCompensationHelper.getNumberOfMessages());
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        freeMessagingBanner.startAnimation(bottomUp);
    }

    private void showLoadingState() {
        mainContent.setVisibility(View.GONE);
        inProgressIndicator.setVisibility(View.VISIBLE);
    }
}
