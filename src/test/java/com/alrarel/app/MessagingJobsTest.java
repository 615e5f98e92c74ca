package com.alrarel.app;

import static com.alrarel.app.SignedInApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alrarel.app.activities.layermessenger.ContactListActivity;
import com.alrarel.app.constants.OttoEvents;
import com.alrarel.app.activities.layermessenger.MessageActivity;
import com.alrarel.app.utilities.messenger.LayerMessengerManager;
import com.alrarel.client.AlraRelRequest;
import com.alrarel.client.Client;
import com.alrarel.client.api.ApiRequest;
import com.alrarel.client.api.member.Register;
import com.alrarel.client.api.member.RegisterConfirmation;
import com.alrarel.client.api.member.RegisterResponse;
import com.alrarel.stubserver.StubServer;
import com.calroto.atlas.AtlasMessageComposer;
import com.squareup.otto.Subscribe;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.annotation.Config;

/** Messaging (older-version screens): the host opens them for a signed-in member, as the app's own helpers would. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MessagingJobsTest {

    private static boolean startedServer;

    @BeforeClass
    public static void startServer() throws Exception {
        startedServer = SignedInApp.startServer();
    }

    @AfterClass
    public static void stopServer() {
        if (startedServer) StubServer.stop();
    }

    @Test
    public void memberSignsInToMessagingAndChatsWithAFriend() throws Exception {
        SignedInApp me = SignedInApp.signIn("9811111111");
        String friend = registerFriend(me.app.getAlraRelClient(), "9822222222");

        addressBook(me.app, "Asha", "+91 98222 22222");
        LayerMessengerManager messenger = signInToMessaging(me);

        // The new-chat screen, as the conversation list opens it: the member searches the friend and taps her.
        Intent picker = new Intent(me.app, ContactListActivity.class).putExtra("should_pull_contacts", true);
        ContactListActivity contacts = Robolectric.buildActivity(ContactListActivity.class, picker).setup().get();
        settle();
        ((EditText) contacts.findViewById(R.id.contact_search_single)).setText("Ash");
        RecyclerView list = contacts.findViewById(R.id.contact_list_container);
        View row = waitFor(() -> { measure(contacts); return list.getChildCount() > 0 ? list.getChildAt(0) : null; });
        System.out.println("Contacts: " + texts(list));
        row.findViewById(R.id.container).performClick();
        Intent chat = waitFor(() -> shadowOf(me.app).getNextStartedActivity());
        assertEquals(MessageActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(friend, chat.getStringExtra("participant_mid"));
        MessageActivity screen = Robolectric.buildActivity(MessageActivity.class, chat).setup().get();
        settle();
        AtlasMessageComposer composer = screen.findViewById(R.id.message_input);
        ((EditText) composer.getChildAt(0)).setText("Hello Asha");
        composer.getChildAt(1).performClick();
        settle();
        List<String> texts = texts(screen.findViewById(R.id.messageslist));
        System.out.println("Chat: " + texts + " title " + screen.getSupportActionBar().getTitle());
        assertTrue(texts.toString(), texts.contains("Hello Asha"));
    }

    /** The device's address book: one contact with one number, as the contacts provider gives it. */
    private static void addressBook(Context context, String name, String number) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        ContentProvider provider = new ContentProvider() {
            @Override public boolean onCreate() { return true; }
            @Override public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
                MatrixCursor cursor = new MatrixCursor(columns);
                boolean phones = uri.toString().startsWith(Phone.CONTENT_URI.toString());
                if (phones || uri.equals(ContactsContract.Contacts.CONTENT_URI)) cursor.addRow(phones ? new Object[] {"1", number} : new Object[] {"1", "k1", name, 1, null, name});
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

    private static LayerMessengerManager signInToMessaging(SignedInApp me) throws Exception {
        LayerMessengerManager messenger = me.app.getLayerMessengerManager();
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
        waitFor(me.app.getAddressBookManager()::isAddressBookCached);
        return messenger;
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

    /** Lets the app's threads and the main looper run for a second. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return texts;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i))); 
        return texts;
    }
}
