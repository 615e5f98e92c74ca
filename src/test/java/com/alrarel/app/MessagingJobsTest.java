package com.alrarel.app;

import static com.alrarel.app.SignedInApp.idle;
import static com.alrarel.app.SignedInApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Base64;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.alrarel.app.activities.layermessenger.ContactListActivity;
import com.alrarel.app.activities.layermessenger.ConversationSettingsActivity;
import com.alrarel.app.activities.layermessenger.GroupMessagingContactListActivity;
import com.alrarel.app.constants.OttoEvents;
import com.alrarel.app.dialogs.FreeMessagingDialog;
import com.alrarel.app.dialogs.permissions.ContactsExplanationDialog;
import com.alrarel.app.utilities.messenger.MessagingCompensationHelper;
import com.alrarel.app.utilities.tabs.message.MessagesFragment;
import com.alrarel.app.activities.layermessenger.MessageActivity;
import com.alrarel.app.utilities.messenger.LayerMessengerManager;
import com.alrarel.client.AlraRelRequest;
import com.alrarel.client.Client;
import com.alrarel.client.api.ApiRequest;
import com.alrarel.client.api.member.Register;
import com.alrarel.client.api.member.RegisterConfirmation;
import com.alrarel.client.api.member.RegisterResponse;
import com.alrarel.stubserver.StubServer;
import com.calroto.atlas.AlrarelMessage;
import com.calroto.atlas.AtlasMessageComposer;
import com.calroto.sdk.LayerClient;
import com.calroto.sdk.exceptions.LayerException;
import com.calroto.sdk.listeners.LayerAuthenticationListener;
import com.calroto.sdk.messaging.Conversation;
import com.calroto.sdk.messaging.MessageOptions;
import com.squareup.otto.Subscribe;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.annotation.Config;

/** Messaging (older-version screens): the host opens them for a signed-in member, as the app's own helpers would. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MessagingJobsTest {

    private static boolean startedServer;
    /** The app keeps its helpers weakly once experiments load; as its screens do, the member's session holds these. */
    private static final List<Object> held = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        startedServer = SignedInApp.startServer();
    }

    @AfterClass
    public static void stopServer() {
        if (startedServer) StubServer.stop();
    }

    @Test
    public void memberChatsWithFriendsThenWithBothAsANamedGroupAndSeesTheirList() throws Exception {
        SignedInApp me = SignedInApp.signIn("9811111112");
        String asha = registerFriend(me.app.getAlraRelClient(), "9822222223");
        String ravi = registerFriend(me.app.getAlraRelClient(), "9822222224");
        addressBook("Asha", "+91 98222 22223", "Ravi", "+91 98222 22224");
        signInToMessaging(me);

        // One-to-one: the member finds a friend on the new-chat screen and writes to her.
        Intent chat = chatFromContactList(me, "Ash");
        assertEquals(MessageActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(asha, chat.getStringExtra("participant_mid"));
        MessageActivity screen = Robolectric.buildActivity(MessageActivity.class, chat).setup().get();
        idle(1);
        send(screen, "Hello Asha");
        assertTrue(texts(screen.findViewById(R.id.messageslist)).contains("Hello Asha"));
        chatFromContactList(me, "Rav");

        // The group picker lists the friends who are members; the member ticks both and writes to them.
        GroupMessagingContactListActivity picker = Robolectric.buildActivity(GroupMessagingContactListActivity.class).setup().get();
        RecyclerView list = picker.findViewById(R.id.contact_list_container);
        assertNotNull(waitFor(() -> { measure(picker); return list.getChildCount() == 2; }));
        View first = list.getChildAt(0), second = list.getChildAt(1);
        first.findViewById(R.id.container).performClick();
        second.findViewById(R.id.container).performClick();
        measure(picker);
        assertEquals(texts(picker.findViewById(R.id.selected_contacts)).toString(), 2, ((ViewGroup) picker.findViewById(R.id.selected_contacts)).getChildCount());
        ((EditText) picker.findViewById(R.id.contact_list_message)).setText("Hi both");
        picker.findViewById(R.id.contact_list_send).performClick();
        Intent groupChat = waitFor(() -> shadowOf(me.app).getNextStartedActivity());
        MessageActivity group = Robolectric.buildActivity(MessageActivity.class, groupChat).setup().get();
        idle(1);
        measure(group);
        assertTrue(texts(group.findViewById(R.id.messageslist)).contains("Hi both"));

        // Group settings: the member names the group, and the chat shows the name.
        shadowOf(group).clickMenuItem(R.id.action_group_settings);
        Intent settingsIntent = shadowOf(me.app).getNextStartedActivity();
        ConversationSettingsActivity settings = Robolectric.buildActivity(ConversationSettingsActivity.class, settingsIntent).setup().get();
        EditText name = settings.findViewById(R.id.conversation_name);
        name.setText("Weekend");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(settings.getString(R.string.toast_group_name_updated), ShadowToast.getTextOfLatestToast());
        MessageActivity again = Robolectric.buildActivity(MessageActivity.class, groupChat).setup().get();
        idle(1);
        assertEquals("Weekend", again.getSupportActionBar().getTitle());

        // Asha answers on her own phone. An empty reply shows no notification; her "See you" reaches the member's
        // chat, and its push shows a notification that opens the chat with the reply.
        LayerClient ashasPhone = phoneOf(me.app, asha);
        Conversation hers = ashasPhone.getConversationsWithParticipants(me.memberId).get(0);
        MessageOptions emptyPush = new MessageOptions().pushNotificationMessage(
                new JSONObject().put("sender", asha).put("message", "").put("message_type", "default").toString());
        byte[] empty = new AlrarelMessage("", "both_users", "default", null).toJson().toString().getBytes(StandardCharsets.UTF_8);
        hers.send(ashasPhone.newMessage(emptyPush, Collections.singletonList(ashasPhone.newMessagePart("application/json+alrarelMessageOptions", empty))));
        idle(1);
        NotificationManager notifications = me.app.getSystemService(NotificationManager.class);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        AtlasMessageComposer ashaTypes = new AtlasMessageComposer(me.app);
        ashaTypes.init(ashasPhone, hers);
        ((EditText) ashaTypes.getChildAt(0)).setText("See you");
        ashaTypes.getChildAt(1).performClick();
        Notification shown = waitFor(() -> shadowOf(notifications).getAllNotifications().stream().findFirst().orElse(null));
        assertEquals("Asha:", shadowOf(shown).getContentTitle());
        assertEquals("See you", shadowOf(shown).getContentText());
        Intent opened = shadowOf(shown.contentIntent).getSavedIntent();
        MessageActivity reply = Robolectric.buildActivity(MessageActivity.class, opened).setup().get();
        idle(1);
        measure(reply);
        assertTrue(texts(reply.findViewById(R.id.messageslist)).contains("See you"));
        assertTrue(texts(reply.findViewById(R.id.messageslist)).contains("Hello Asha"));

        // The conversation list (a tab of the earlier Home) shows both chats, Asha's with her reply first.
        MessagesFragment messages = new MessagesFragment();
        reply.getSupportFragmentManager().beginTransaction().add(android.R.id.content, messages).commitNow();
        idle(1);
        measure(reply);
        List<String> rows = texts(messages.getView().findViewById(R.id.conversation_list));
        assertEquals(rows.toString(), Arrays.asList("Asha", "See you", "Weekend", "Hi both"), rows);

        // Ravi answers in the group; his message's notification leaves Asha's still opening her chat.
        LayerClient ravisPhone = phoneOf(me.app, ravi);
        AtlasMessageComposer raviTypes = new AtlasMessageComposer(me.app);
        raviTypes.init(ravisPhone, ravisPhone.getConversationsWithParticipants(me.memberId, asha).get(0));
        ((EditText) raviTypes.getChildAt(0)).setText("Me too");
        raviTypes.getChildAt(1).performClick();
        assertNotNull(waitFor(() -> shadowOf(notifications).getAllNotifications().stream().anyMatch(n -> "Me too".equals(shadowOf(n).getContentText()))));
        assertFalse(shadowOf(shown.contentIntent).isCanceled());

        // Free messaging: the member starts it from its dialog; the server counts her chats and compensates her once.
        me.app.getDialogManager().showModalDialog(reply, new FreeMessagingDialog());
        AlertDialog dialog = waitFor(() -> (AlertDialog) ShadowDialog.getLatestDialog());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MessagingCompensationHelper compensation = new MessagingCompensationHelper(me.app);
        assertNotNull(waitFor(() -> compensation.getTimesCompensated() == 1));
        assertEquals(1f, compensation.getCompensationAmount(), 0f);
    }

    @Test
    public void contactWhoIsNoMemberIsInvitedBySms() throws Exception {
        SignedInApp me = SignedInApp.signIn("9811111113");
        addressBook("Neha", "+91 98333 33333");
        signInToMessaging(me);

        Intent invite = chatFromContactList(me, "Neh");
        assertEquals("smsto:919833333333", invite.getDataString());
        assertEquals(me.app.getString(R.string.messenger_sms_invite_contacts, me.app.getShareManager().getMemberLink()), invite.getStringExtra("sms_body"));
    }

    @Test
    public void newChatScreenExplainsThenAsksForContactsEvenAfterTheSystemRecreatesIt() throws Exception {
        SignedInApp me = SignedInApp.signIn("9811111114");
        // The member refused contacts before, so the screen explains first; then the phone is turned.
        shadowOf(me.app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS, true);
        ActivityController<ContactListActivity> screen = Robolectric.buildActivity(ContactListActivity.class).setup();
        assertNotNull(waitFor(() -> screen.get().getSupportFragmentManager().findFragmentByTag(ContactsExplanationDialog.TAG)));
        screen.recreate();
        DialogFragment explanation = waitFor(() -> (DialogFragment) screen.get().getSupportFragmentManager().findFragmentByTag(ContactsExplanationDialog.TAG));
        ((AlertDialog) explanation.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(List.of(Manifest.permission.READ_CONTACTS), List.of(shadowOf(screen.get()).getLastRequestedPermission().requestedPermissions));
    }

    /** A friend's own phone: a client of the messaging stand-in, signed in as her, with no pushes set up. */
    private static LayerClient phoneOf(Context app, String member) throws Exception {
        LayerClient phone = LayerClient.newInstance(app, app.getString(R.string.layer_app_id), new LayerClient.Options());
        phone.registerAuthenticationListener(new LayerAuthenticationListener() {
            @Override public void onAuthenticationChallenge(LayerClient client, String nonce) {
                String claims = new JSONObject(Map.of("prn", member, "nce", nonce)).toString();
                client.answerAuthenticationChallenge("e30." + Base64.encodeToString(claims.getBytes(StandardCharsets.UTF_8),
                        Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP) + ".");
            }
            @Override public void onAuthenticated(LayerClient client, String userId) { }
            @Override public void onAuthenticationError(LayerClient client, LayerException exception) { }
            @Override public void onDeauthenticated(LayerClient client) { }
        });
        phone.connect();
        phone.authenticate();
        assertNotNull(waitFor(phone::isAuthenticated));
        return phone;
    }

    /** The new-chat screen, as the conversation list opens it: the member searches a friend and taps her. */
    private static Intent chatFromContactList(SignedInApp me, String search) throws Exception {
        Intent open = new Intent(me.app, ContactListActivity.class).putExtra("should_pull_contacts", true);
        ContactListActivity contacts = Robolectric.buildActivity(ContactListActivity.class, open).setup().get();
        EditText box = contacts.findViewById(R.id.contact_search_single);
        RecyclerView list = contacts.findViewById(R.id.contact_list_container);
        // The list is rebuilt whenever messenger contacts update; the member types again on an empty list.
        AtomicInteger tries = new AtomicInteger();
        View row = waitFor(() -> {
            if (tries.getAndIncrement() % 10 == 0) box.setText(search);
            measure(contacts);
            return list.getChildCount() > 0 && texts(list.getChildAt(0)).get(0).startsWith(search) ? list.getChildAt(0) : null;
        });
        assertNotNull("rows " + list.getChildCount() + ", address book " + me.app.getAddressBookManager().getCachedAddressBookContacts().size(), row);
        row.findViewById(R.id.container).performClick();
        return waitFor(() -> shadowOf(me.app).getNextStartedActivity());
    }

    private static void send(MessageActivity screen, String text) throws Exception {
        AtlasMessageComposer composer = screen.findViewById(R.id.message_input);
        ((EditText) composer.getChildAt(0)).setText(text);
        composer.getChildAt(1).performClick();
        idle(1);
        measure(screen);
    }

    /** The device's address book: one contact with one number, as the contacts provider gives it. */
    private static void addressBook(String... namesAndNumbers) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        ContentProvider provider = new ContentProvider() {
            @Override public boolean onCreate() { return true; }
            @Override public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
                MatrixCursor cursor = new MatrixCursor(columns);
                boolean phones = uri.toString().startsWith(Phone.CONTENT_URI.toString());
                for (int i = 0; i < namesAndNumbers.length && (phones || uri.equals(ContactsContract.Contacts.CONTENT_URI)); i += 2) {
                    String id = String.valueOf(i), name = namesAndNumbers[i];
                    cursor.addRow(phones ? new Object[] {id, namesAndNumbers[i + 1]} : new Object[] {id, "k" + id, name, 1, null, name});
                }
                return cursor;
            }
            @Override public String getType(Uri uri) { return null; }
            @Override public Uri insert(Uri uri, ContentValues values) { return null; }
            @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
            @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        };
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, provider);
    }

    private static void measure(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
    }

    private static void signInToMessaging(SignedInApp me) throws Exception {
        LayerMessengerManager messenger = me.app.getLayerMessengerManager();
        held.add(messenger);
        held.add(me.app.getAddressBookManager());
        held.add(me.app.getMessengerContactsProvider());
        held.add(me.app.getContactListHelper());
        AtomicReference<Object> ready = new AtomicReference<>();
        me.app.getBus().register(new Object() {
            @Subscribe public void on(OttoEvents.LayerClientInitializedEvent event) { ready.set(event); }
        });
        messenger.initializeClient();
        waitFor(ready::get);
        messenger.loginToMessaging();
        waitFor(() -> messenger.layerClient.isAuthenticated());
        assertEquals(me.memberId, messenger.layerClient.getAuthenticatedUserId());
        // As the older log-in did: the address book is read once the member is in.
        me.app.getAddressBookManager().refreshContactsCache();
        assertNotNull(waitFor(() -> !me.app.getAddressBookManager().getCachedAddressBookContacts().isEmpty()));
    }

    /** A friend joins through the older registration requests; the SMS code comes from the server's log. */
    private static String registerFriend(Client client, String number) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        RegisterResponse registered;
        try {
            registered = (RegisterResponse) answer(client, new Register(client.getSessionId(), number, "secret1", "IN", "en",
                    client.getDeviceInfo(), null, new HashMap<String, Object>()));
        } finally {
            System.setOut(out);
        }
        Matcher sms = Pattern.compile("confirmation code is (\\d{4})").matcher(log.toString());
        assertTrue(log.toString(), sms.find());
        answer(client, new RegisterConfirmation(registered.getConfirmationToken(), sms.group(1), null, null, null, null, "sms"));
        return registered.getMemberId();
    }

    private static Object answer(Client client, ApiRequest request) throws Exception {
        AtomicReference<Object> answer = new AtomicReference<>();
        client.handle(new AlraRelRequest<>(request, response -> answer.set(response.getApiResponse()), answer::set));
        return waitFor(answer::get);
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return texts;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i))); 
        return texts;
    }
}
