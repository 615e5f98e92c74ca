/*
 * Lets the user rename a conversation. It looks up the conversation from the
 * "layer_conversation_id" Uri extra and finishes if there is none. Each resume shows the current
 * title, but only while the Layer client is authenticated. Pressing Done in the name field hides
 * the keyboard, trims the text and stores it as the conversation title, counting an analytics
 * event only when there was no title before. Policy list updates refresh the field as well.
 */
package com.alrarel.app.activities.layermessenger;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.BindView;

import com.google.common.base.Strings;
import com.calroto.atlas.Atlas;
import com.calroto.sdk.LayerClient;
import com.calroto.sdk.listeners.LayerChangeEventListener;
import com.calroto.sdk.listeners.LayerPolicyListener;
import com.calroto.sdk.messaging.Conversation;
import com.calroto.sdk.policy.Policy;
import com.alrarel.app.R;
import com.alrarel.app.activities.BaseAlraRelActionBarActivity;

import java.util.List;

@SuppressWarnings("unused") public class ConversationSettingsActivity extends BaseAlraRelActionBarActivity
        implements LayerChangeEventListener, LayerPolicyListener {
    private Conversation mConversation;

    @BindView(R.id.conversation_name)
    EditText mConversationName;

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);

        setContentView(R.layout.activity_group_message_settings);
        ButterKnife.bind(this);
        Uri id = getIntent().getParcelableExtra("layer_conversation_id");
        mConversation = mApplication.getLayerMessengerManager().getConversation(id);
        if (mConversation == null) {
            // finish() only schedules closing; it does not return from this method, so the
            // listener setup below still runs.
            finish();
        }

        mConversationName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false for any other action or key-up event leaves it to the default
                // editor handling.
                boolean handled = false;
                // Accepts Done with no key event (soft keyboard) or on key-down only, so a single
                // press is handled.
                if (actionId == EditorInfo.IME_ACTION_DONE &&
                        (event == null || event.getAction() == KeyEvent.ACTION_DOWN)) {

                    // Close soft keyboard
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mConversationName.getWindowToken(), 0);

                    // Set conversation title
                    String title = v.getText().toString().trim();
                    // A null old title marks a conversation that has never been named, and that is
                    // what the check below relies on.
                    String oldTitle = Atlas.getTitle(mConversation);
                    // With no previous title, empty input (Strings.isNullOrEmpty) is dropped but
                    // the action still counts as handled. Only a first title gets counted as an
                    // event.
                    if(oldTitle == null){
                        if(Strings.isNullOrEmpty(title)) return true;
                        mAlraRelClient.count(
                                    mApplication.getString(R.string.k2_messaging),
                                    mApplication.getString(R.string.k3_group_convo_title),
                                    mApplication.getString(R.string.k4_set_title)
                                );
                    }
                    // When a title already exists, empty input is not rejected. For example, "  "
                    // trims to "" and is saved as the title.
                    Atlas.setTitle(mConversation, title);
                    Toast.makeText(v.getContext(), R.string.toast_group_name_updated, Toast.LENGTH_SHORT)
                            .show();
                    handled = true;
                }
                return handled;
            }
        });
    }

    private void refresh() {
        // If the client is not authenticated, the field keeps whatever text it already holds.
        if (mApplication.getLayerMessengerManager().layerClient.isAuthenticated()) {
            mConversationName.setText(Atlas.getTitle(mConversation));
        }
    }

    @Override
    protected void onActivityResume() {
        super.onActivityResume();
        refresh();
    }

    @Override
    protected void onActivityPause() {
        super.onActivityPause();
    }

    @Override
    public void onPolicyListUpdate(LayerClient client, List<Policy> updated, List<Policy> removed) {
        // Any policy change reloads the title; the updated and removed lists are not inspected.
        refresh();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow behaves like Back. Every other item returns false, meaning it was not
        // handled here.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return false;
    }

}
