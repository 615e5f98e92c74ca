/*
 * Shows one conversation. Its views and launching intent go to LayerMessageActivityHelper, which
 * handles the list, composer, loading screen and menu actions. Each resume registers the
 * no-internet manager, runs the helper's resume handling, processes notifications and joins the
 * event bus, and pause reverses these. When the Layer client is initialized or authenticated, bus
 * events run the helper's resume handling again on the UI thread. The options menu chooses which
 * actions to show from the conversation's participant count.
 */
package com.alrarel.app.activities.layermessenger;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.BindView;

import com.calroto.atlas.AtlasMessageComposer;
import com.calroto.atlas.AtlasMessagesList;
import com.calroto.atlas.AtlasTypingIndicator;
import com.alrarel.app.R;
import com.alrarel.app.activities.BaseAlraRelActionBarActivity;
import com.alrarel.app.constants.OttoEvents;
import com.alrarel.app.utilities.NoInternetNotificationManager;
import com.alrarel.app.utilities.NotificationHelper;
import com.alrarel.app.utilities.airtimegifting.AirtimeGiftingHelper;
import com.alrarel.app.utilities.messenger.LayerMessageActivityHelper;
import com.squareup.otto.Subscribe;

public class MessageActivity extends BaseAlraRelActionBarActivity {
    private static final String TAG = MessageActivity.class.getSimpleName();

    @BindView(R.id.messageslist)
    AtlasMessagesList messagesList;
    @BindView(R.id.typingindicator)
    AtlasTypingIndicator typingIndicator;
    @BindView(R.id.message_input)
    AtlasMessageComposer atlasMessageComposer;
    @BindView(R.id.messages_container)
    LinearLayout messageContainer;
    @BindView(R.id.loading_screen) LinearLayout loadingScreen;

    /**
     * These helpers come from the application in onActivityCreate and are used again on every
     * resume, pause and menu build.
     */
    LayerMessageActivityHelper layerMessageActivityHelper;
    NoInternetNotificationManager noInternetNotificationManager;
    AirtimeGiftingHelper airtimeGiftingHelper;
    NotificationHelper notificationHelper;

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);

        setContentView(R.layout.activity_layer_message);
        ButterKnife.bind(this);

        layerMessageActivityHelper = mApplication.getLayerMessageActivityHelper();
        // The helper gets this activity's intent, so what it shows depends on the intent that
        // started the screen.
        layerMessageActivityHelper.setUp(this, messagesList, typingIndicator, atlasMessageComposer, messageContainer, loadingScreen, this.getIntent());

        airtimeGiftingHelper = mApplication.getAirtimeGiftingHelper();

        notificationHelper = mApplication.getNotificationHelper();
        // The notification helper is bound to this activity once, and its handleNotifications runs
        // on each resume.
        notificationHelper.setUp(this);

        noInternetNotificationManager = mApplication.getNoInternetNotificationManager();
    }

    @Override
    protected void onActivityResume(){
        super.onActivityResume();
        ViewGroup layout = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        noInternetNotificationManager.registerActivity(this, layout);
        layerMessageActivityHelper.handleOnResume();
        notificationHelper.handleNotifications();
        // Registering last means the client events below can only arrive after the helper's resume
        // handling has run once.
        mApplication.getBus().register(this);
    }

    @Override
    protected void onActivityPause() {
        noInternetNotificationManager.unregisterActivity();
        super.onActivityPause();
        mApplication.getBus().unregister(this);
        layerMessageActivityHelper.handlerOnPause();
    }

    @Subscribe
    public void layerClientAvailable(OttoEvents.LayerClientInitializedEvent event){
        // The helper's resume logic runs on the UI thread here, the same way it does in a normal
        // resume.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                layerMessageActivityHelper.handleOnResume();
            }
        });
    }

    @Subscribe
    public void layerClientAuthenticated(OttoEvents.LayerClientAuthenticated event){
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                layerMessageActivityHelper.handleOnResume();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.messages_menu, menu);

        MenuItem airtimeGiftMenuItem = menu.findItem(R.id.action_send_gift);
        MenuItem groupSettingsMenuItem = menu.findItem(R.id.action_group_settings);

        // Example: with 2 participants, the gift item shows only if showInDrawer() is true and
        // group settings is left alone. With 3, the gift item is hidden and group settings is
        // shown.
        int conversationParticipantCount = this.layerMessageActivityHelper.getNumParticipants();

        if (airtimeGiftingHelper.showInDrawer() && conversationParticipantCount <= 2) {
            airtimeGiftMenuItem.setVisible(true);
        } else {
            airtimeGiftMenuItem.setVisible(false);
        }

        // This only ever sets the item visible; otherwise the item keeps the visibility it has in
        // the menu resource.
        if (conversationParticipantCount > 2) groupSettingsMenuItem.setVisible(true);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // All item handling, including the return value, comes from the helper.
        return layerMessageActivityHelper.onOptionsItemSelected(item);
    }
}
