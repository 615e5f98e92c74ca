// Stand-in for the messaging UI kit com.calroto.atlas (no registry serves it): plain views over
// the local messaging stand-in com.calroto.sdk.
package com.calroto.atlas;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calroto.sdk.LayerClient;
import com.calroto.sdk.changes.LayerChangeEvent;
import com.calroto.sdk.listeners.LayerChangeEventListener;
import com.calroto.sdk.messaging.Conversation;
import com.calroto.sdk.messaging.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * The authenticated user's conversations, latest activity first: title and last message, the
 * title in bold while it has unread messages. A tap hands the conversation to the click listener.
 */
public class AtlasConversationsList extends ListView implements LayerChangeEventListener.MainThread {

    public interface ConversationClickListener {
        void onItemClick(Conversation conversation);
    }

    private LayerClient client;
    private Atlas.ParticipantProvider provider;
    private ConversationClickListener clickListener;
    private final List<Conversation> conversations = new ArrayList<>();
    private final Adapter adapter = new Adapter();

    public AtlasConversationsList(Context context) {
        super(context);
    }

    public AtlasConversationsList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AtlasConversationsList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void init(LayerClient client, Atlas.ParticipantProvider provider) {
        this.client = client;
        this.provider = provider;
        setAdapter(adapter);
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (clickListener != null) {
                    clickListener.onItemClick(conversations.get(position));
                }
            }
        });
    }

    public void setClickListener(ConversationClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void updateValues() {
        conversations.clear();
        if (client != null) {
            conversations.addAll(client.getConversations());
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onEventMainThread(LayerChangeEvent event) {
        updateValues();
    }

    private class Adapter extends BaseAdapter {
        @Override
        public int getCount() {
            return conversations.size();
        }

        @Override
        public Object getItem(int position) {
            return conversations.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout row = (LinearLayout) convertView;
            if (row == null) {
                row = new LinearLayout(getContext());
                row.setOrientation(LinearLayout.VERTICAL);
                int padding = (int) (12 * getResources().getDisplayMetrics().density);
                row.setPadding(padding, padding, padding, padding);
                row.addView(new TextView(getContext()));
                TextView last = new TextView(getContext());
                last.setSingleLine(true);
                row.addView(last);
            }
            Conversation conversation = conversations.get(position);
            String userId = client.getAuthenticatedUserId();
            TextView title = (TextView) row.getChildAt(0);
            title.setText(Atlas.getTitle(conversation, provider, userId));
            title.setTypeface(conversation.hasUnreadMessages() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            Message last = conversation.getLastMessage();
            String text = last == null ? null : AtlasMessagesList.getMessageText(last, provider, userId);
            ((TextView) row.getChildAt(1)).setText(text == null ? "" : text);
            return row;
        }
    }
}
