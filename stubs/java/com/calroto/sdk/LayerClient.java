// Stand-in for the messaging SDK com.calroto.sdk (no registry serves it): a working local copy
// that keeps everything in memory in this process, for all its clients.
package com.calroto.sdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.calroto.sdk.changes.LayerChange;
import com.calroto.sdk.changes.LayerChangeEvent;
import com.calroto.sdk.exceptions.LayerException;
import com.calroto.sdk.listeners.LayerAuthenticationListener;
import com.calroto.sdk.listeners.LayerChangeEventListener;
import com.calroto.sdk.listeners.LayerConnectionListener;
import com.calroto.sdk.listeners.LayerPolicyListener;
import com.calroto.sdk.listeners.LayerTypingIndicatorListener;
import com.calroto.sdk.messaging.Conversation;
import com.calroto.sdk.messaging.LayerObject;
import com.calroto.sdk.messaging.Message;
import com.calroto.sdk.messaging.MessageOptions;
import com.calroto.sdk.messaging.MessagePart;
import com.calroto.sdk.policy.Policy;
import com.calroto.sdk.query.Query;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The messaging client. Authentication goes through the app: authenticate() hands the listeners a
 * nonce, the app gets an identity token for it from its own server and passes it to
 * answerAuthenticationChallenge. The token is a JWT whose payload carries the user id as "prn" and
 * the nonce as "nce". Each user's conversations and messages are kept in memory, in one store for
 * all clients, as the messaging service keeps them; listeners are told of every change on the main
 * thread. A message sent reaches the other participants' copies of the conversation, and a client
 * set up for pushes (with a GCM sender id) gets one for each message to its user that carries a
 * push text, as a broadcast to this app's receiver.
 */
public class LayerClient {

    public static class Options {
        public enum HistoricSyncPolicy { ALL_MESSAGES }

        String senderId;
        HistoricSyncPolicy historicSyncPolicy = HistoricSyncPolicy.ALL_MESSAGES;

        public Options googleCloudMessagingSenderId(String senderId) {
            this.senderId = senderId;
            return this;
        }

        public Options historicSyncPolicy(HistoricSyncPolicy policy) {
            this.historicSyncPolicy = policy;
            return this;
        }
    }

    /** The broadcast a push arrives as, for the app's own package, with the LAYER_PUSH permission. */
    private static final String PUSH_ACTION = "com.calroto.sdk.action.PUSH";
    private static final Map<String, List<Conversation>> conversationsByUser = new HashMap<>();
    private static final List<LayerClient> clients = new CopyOnWriteArrayList<>();

    private final Context context;
    private final String appId;
    private final Options options;
    private final List<Policy> policies = new ArrayList<>();
    private final List<LayerAuthenticationListener> authenticationListeners = new CopyOnWriteArrayList<>();
    private final List<LayerConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();
    private final List<LayerChangeEventListener> eventListeners = new CopyOnWriteArrayList<>();
    private final List<LayerPolicyListener> policyListeners = new CopyOnWriteArrayList<>();
    private final List<LayerTypingIndicatorListener> typingListeners = new CopyOnWriteArrayList<>();
    private Handler mainHandler;
    private boolean connected;
    private String pendingNonce;
    private String userId;

    private LayerClient(Context context, String appId, Options options) {
        this.context = context.getApplicationContext();
        this.appId = appId;
        this.options = options;
    }

    public static LayerClient newInstance(Context context, String appId, Options options) {
        LayerClient client = new LayerClient(context, appId, options);
        clients.add(client);
        return client;
    }

    public synchronized boolean isConnected() {
        return connected;
    }

    public synchronized boolean isAuthenticated() {
        return userId != null;
    }

    /** Null unless authenticated. */
    public synchronized String getAuthenticatedUserId() {
        return userId;
    }

    public void connect() {
        synchronized (this) {
            if (connected) {
                return;
            }
            connected = true;
        }
        for (final LayerConnectionListener listener : connectionListeners) {
            post(new Runnable() {
                public void run() {
                    listener.onConnectionConnected(LayerClient.this);
                }
            });
        }
    }

    /** Starts authentication with a fresh challenge, unless already authenticated. */
    public void authenticate() {
        final String nonce;
        synchronized (this) {
            if (userId != null) {
                return;
            }
            nonce = UUID.randomUUID().toString();
            pendingNonce = nonce;
        }
        for (final LayerAuthenticationListener listener : authenticationListeners) {
            post(new Runnable() {
                public void run() {
                    listener.onAuthenticationChallenge(LayerClient.this, nonce);
                }
            });
        }
    }

    public void answerAuthenticationChallenge(String identityToken) {
        String subject = null;
        String failure = null;
        synchronized (this) {
            try {
                String[] sections = identityToken == null ? new String[0] : identityToken.split("\\.");
                if (sections.length < 2) {
                    throw new JSONException("not a JWT");
                }
                JSONObject claims = new JSONObject(new String(
                        Base64.decode(sections[1], Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP), "UTF-8"));
                subject = claims.optString("prn", "");
                if (pendingNonce == null || !pendingNonce.equals(claims.optString("nce"))) {
                    failure = "identity token does not answer the current challenge";
                } else if (subject.isEmpty()) {
                    failure = "identity token names no user";
                } else {
                    pendingNonce = null;
                    userId = subject;
                }
            } catch (JSONException | IllegalArgumentException | java.io.UnsupportedEncodingException e) {
                failure = "unreadable identity token: " + e.getMessage();
            }
        }
        final String authenticatedId = subject;
        final LayerException error = failure == null ? null : new LayerException(failure);
        if (error == null) {
            synchronized (conversationsByUser) {
                for (Conversation conversation : conversationsOf(authenticatedId)) {
                    conversation.bindTo(this);
                }
            }
        }
        for (final LayerAuthenticationListener listener : authenticationListeners) {
            post(new Runnable() {
                public void run() {
                    if (error == null) {
                        listener.onAuthenticated(LayerClient.this, authenticatedId);
                    } else {
                        listener.onAuthenticationError(LayerClient.this, error);
                    }
                }
            });
        }
    }

    /** Signs the user out; their conversations stay here for their next sign-in. */
    public void deauthenticate() {
        synchronized (this) {
            pendingNonce = null;
            if (userId == null) {
                return;
            }
            userId = null;
        }
        for (final LayerAuthenticationListener listener : authenticationListeners) {
            post(new Runnable() {
                public void run() {
                    listener.onDeauthenticated(LayerClient.this);
                }
            });
        }
    }

    public void registerAuthenticationListener(LayerAuthenticationListener listener) {
        authenticationListeners.add(listener);
    }

    public void registerConnectionListener(LayerConnectionListener listener) {
        connectionListeners.add(listener);
    }

    /** A listener registered twice is told once. */
    public void registerEventListener(LayerChangeEventListener listener) {
        if (!eventListeners.contains(listener)) {
            eventListeners.add(listener);
        }
    }

    public void unregisterEventListener(LayerChangeEventListener listener) {
        eventListeners.remove(listener);
    }

    public void registerTypingIndicator(LayerTypingIndicatorListener listener) {
        if (!typingListeners.contains(listener)) {
            typingListeners.add(listener);
        }
    }

    public void unregisterTypingIndicator(LayerTypingIndicatorListener listener) {
        typingListeners.remove(listener);
    }

    public void registerPolicyListener(LayerPolicyListener listener) {
        policyListeners.add(listener);
    }

    public void unregisterPolicyListener(LayerPolicyListener listener) {
        policyListeners.remove(listener);
    }

    /** The authenticated user's conversations, or none when no one is authenticated. */
    public List<Conversation> getConversations() {
        return executeQuery(Query.builder(Conversation.class)
                .sortDescriptor(Conversation.Property.LAST_MESSAGE_SENT_AT, false).build());
    }

    /** The conversations whose participants are exactly these users plus the authenticated one. */
    public List<Conversation> getConversationsWithParticipants(String... participantIds) {
        Set<String> wanted = participantSet(participantIds);
        List<Conversation> result = new ArrayList<>();
        for (Conversation conversation : getConversations()) {
            if (new HashSet<>(conversation.getParticipants()).equals(wanted)) {
                result.add(conversation);
            }
        }
        return result;
    }

    public Conversation getConversation(Uri id) {
        for (Conversation conversation : getConversations()) {
            if (conversation.getId().equals(id)) {
                return conversation;
            }
        }
        return null;
    }

    /** A new conversation of the authenticated user with these other participants. */
    public Conversation newConversation(String... participantIds) {
        String self = getAuthenticatedUserId();
        if (self == null) {
            throw new IllegalStateException("not authenticated");
        }
        Conversation conversation = new Conversation(this, new ArrayList<>(participantSet(participantIds)));
        synchronized (conversationsByUser) {
            conversationsOf(self).add(conversation);
        }
        notifyChanges(new LayerChange(LayerChange.Type.INSERT, conversation));
        return conversation;
    }

    public MessagePart newMessagePart(String mimeType, byte[] data) {
        return new MessagePart(mimeType, data);
    }

    public Message newMessage(MessageOptions options, List<MessagePart> parts) {
        return new Message(options, parts);
    }

    /** Runs a query over the authenticated user's conversations or their messages. */
    public <T> List<T> executeQuery(Query<T> query) {
        List<LayerObject> candidates = new ArrayList<>();
        String self = getAuthenticatedUserId();
        if (self == null) {
            return new ArrayList<>();
        }
        synchronized (conversationsByUser) {
            for (Conversation conversation : conversationsOf(self)) {
                if (query.getQueryClass() == Message.class) {
                    candidates.addAll(conversation.getMessages());
                } else {
                    candidates.add(conversation);
                }
            }
        }
        return query.run(candidates);
    }

    public Long executeQueryForCount(Query<?> query) {
        return (long) executeQuery(query).size();
    }

    /** Tells the typing listeners that the authenticated user started or stopped typing. */
    public void sendTypingIndicator(final Conversation conversation, final boolean typing) {
        final String typist = getAuthenticatedUserId();
        if (typist == null) {
            return;
        }
        for (final LayerTypingIndicatorListener listener : typingListeners) {
            post(new Runnable() {
                public void run() {
                    listener.onTypingIndicator(LayerClient.this, conversation, typist, typing);
                }
            });
        }
    }

    public synchronized List<Policy> getPolicies() {
        return new ArrayList<>(policies);
    }

    public void addPolicy(Policy policy) {
        synchronized (this) {
            policies.add(policy);
        }
        notifyPolicies(Collections.singletonList(policy), Collections.<Policy>emptyList());
    }

    public void removePolicy(Policy policy) {
        synchronized (this) {
            if (!policies.remove(policy)) {
                return;
            }
        }
        notifyPolicies(Collections.<Policy>emptyList(), Collections.singletonList(policy));
    }

    /** Tells the change listeners of one batch of changes; used by the objects of this SDK. */
    public void notifyChanges(LayerChange... changes) {
        final LayerChangeEvent event = new LayerChangeEvent(Arrays.asList(changes));
        for (final LayerChangeEventListener listener : eventListeners) {
            if (listener instanceof LayerChangeEventListener.MainThread) {
                post(new Runnable() {
                    public void run() {
                        ((LayerChangeEventListener.MainThread) listener).onEventMainThread(event);
                    }
                });
            }
        }
    }

    /**
     * The messaging service's part of a send: every other participant gets the message, unread, in
     * their copy of the conversation (made with their first message in it); the clients signed in
     * as them are told, and pushed to when set up for pushes.
     */
    public void deliver(Conversation conversation, Message sent) {
        for (String participant : conversation.getParticipants()) {
            if (participant.equals(sent.getSender().getUserId())) {
                continue;
            }
            Conversation copy = null;
            boolean made = false;
            synchronized (conversationsByUser) {
                for (Conversation own : conversationsOf(participant)) {
                    if (own.getId().equals(conversation.getId())) {
                        copy = own;
                    }
                }
                if (copy == null) {
                    copy = new Conversation(signedIn(participant), conversation.getId(), conversation.getParticipants());
                    conversationsOf(participant).add(copy);
                    made = true;
                }
            }
            Message received = copy.receive(sent);
            for (LayerClient client : clients) {
                if (participant.equals(client.getAuthenticatedUserId())) {
                    LayerChange inConversation = new LayerChange(made ? LayerChange.Type.INSERT : LayerChange.Type.UPDATE, copy);
                    client.notifyChanges(new LayerChange(LayerChange.Type.INSERT, received), inConversation);
                    client.push(copy, received);
                }
            }
        }
    }

    /** The client signed in as this user, or this one until one is (it then takes the user's conversations). */
    private LayerClient signedIn(String user) {
        for (LayerClient client : clients) {
            if (user.equals(client.getAuthenticatedUserId())) {
                return client;
            }
        }
        return this;
    }

    /** A push about a received message that carries a push text, on a client set up for pushes. */
    private void push(Conversation conversation, Message message) {
        String text = message.getOptions() == null ? null : message.getOptions().getPushNotificationMessage();
        if (options == null || options.senderId == null || text == null) {
            return;
        }
        String app = context.getPackageName();
        Intent push = new Intent(PUSH_ACTION).addCategory(app).setPackage(app)
                .putExtra("layer-push-message", text).putExtra("layer-conversation-id", conversation.getId());
        context.sendBroadcast(push, app + ".permission.LAYER_PUSH");
    }

    private void notifyPolicies(final List<Policy> added, final List<Policy> removed) {
        for (final LayerPolicyListener listener : policyListeners) {
            post(new Runnable() {
                public void run() {
                    listener.onPolicyListUpdate(LayerClient.this, added, removed);
                }
            });
        }
    }

    private Set<String> participantSet(String... participantIds) {
        Set<String> set = new LinkedHashSet<>(Arrays.asList(participantIds));
        String self = getAuthenticatedUserId();
        if (self != null) {
            set.add(self);
        }
        return set;
    }

    private static List<Conversation> conversationsOf(String user) {
        List<Conversation> list = conversationsByUser.get(user);
        if (list == null) {
            list = new ArrayList<>();
            conversationsByUser.put(user, list);
        }
        return list;
    }

    private synchronized void post(Runnable runnable) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(runnable);
    }
}
