package com.alrarel.app;

import static com.alrarel.app.SignedInApp.idle;
import static com.alrarel.app.SignedInApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.alrarel.app.activities.AirtimeGiftingActivity;
import com.alrarel.app.activities.HomeActivity;
import com.alrarel.app.activities.RechargeActivity;
import com.alrarel.app.activities.topup.TopUpCatalogActivity;
import com.alrarel.app.services.NotificationIntentService;
import com.alrarel.stubserver.StubServer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.time.Duration;
import java.util.Set;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Group D: the in-app recharge and gift screens (started by the host: for the e-wallet member the
 * program makes, Home hides their tabs), the gift-referral SMS check and the top-up push notice.
 */
@RunWith(RobolectricTestRunner.class)
public class TopUpJobsTest {
    private static boolean startedServer;

    @BeforeClass
    public static void startServer() throws Exception {
        dropQueuedAttributionActions();
        startedServer = SignedInApp.startServer();
    }

    @After
    public void endProcess() throws Exception {
        dropQueuedAttributionActions();
    }

    @AfterClass
    public static void stopServer() {
        if (startedServer) StubServer.stop();
    }

    @Test
    public void rechargeScreenBuysThePlanPickedInTheCatalog() throws Exception {
        Object member = seed("+919812345601", "100");
        SignedInApp.signIn("9812345601");
        RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        waitFor(() -> recharge.findViewById(R.id.top_up_content_container).isShown());
        assertEquals("Your balance: ₹100", text(recharge, R.id.top_up_balance));

        recharge.findViewById(R.id.browse_plans_buttons).performClick();
        Intent catalogIntent = shadowOf(recharge).getNextStartedActivityForResult().intent;
        assertEquals("+919812345601", catalogIntent.getStringExtra("phone_number"));
        TopUpCatalogActivity catalog = Robolectric.buildActivity(TopUpCatalogActivity.class, catalogIntent).setup().get();
        idle(1);
        RecyclerView plans = catalog.findViewById(R.id.topup_catalog_view);
        plans.getChildAt(0).findViewById(R.id.topup_catalog_user_cost_button).performClick();
        Intent picked = shadowOf(catalog).getResultIntent();
        assertEquals("SKYLINE:10:INR", picked.getStringExtra("selected_sku_key"));

        shadowOf(recharge).receiveResult(catalogIntent, Activity.RESULT_OK, picked);
        idle(1);
        assertEquals("₹10", text(recharge, R.id.topup_selected_sku));
        Button rechargeButton = recharge.findViewById(R.id.top_up_button);
        assertTrue("the cheapest plan can be bought", rechargeButton.isEnabled());
        rechargeButton.performClick();
        waitFor(() -> recharge.findViewById(R.id.top_up_response_container).isShown());
        assertEquals(recharge.getString(R.string.recharge_submitted_mainline), text(recharge, R.id.top_up_response_text));
        assertEquals(new BigDecimal("90.00"), get(member, "balance"));
    }

    @Test
    public void rechargeScreenOffersOnlyThePlansTheBalanceCovers() throws Exception {
        seed("+919812345604", "15");
        SignedInApp.signIn("9812345604");
        RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        waitFor(() -> recharge.findViewById(R.id.top_up_content_container).isShown());
        Spinner plans = recharge.findViewById(R.id.top_up_sku_spinner);
        assertEquals(2, plans.getCount());
        assertEquals("Select an amount", plans.getItemAtPosition(0).toString());
        assertEquals("₹10 (talktime)", plans.getItemAtPosition(1).toString());
    }

    @Test
    public void giftSendsAirtimeToAFriendFromTheBalance() throws Exception {
        Object sender = seed("+919812345602", "100");
        Object friend = seed("+919712345602", "0");
        set(friend, "member", true);
        SignedInApp.signIn("9812345602");
        AirtimeGiftingActivity gift = Robolectric.buildActivity(AirtimeGiftingActivity.class).setup().get();
        sendGift(gift, "9712345602");

        waitFor(() -> gift.findViewById(R.id.airtime_gifting_response_container).isShown());
        assertEquals(gift.getString(R.string.airtime_gift_sent), text(gift, R.id.airtime_gifting_response_title));
        assertEquals(new BigDecimal("10.00"), get(friend, "balance"));
        assertEquals(new BigDecimal("90.00"), get(sender, "balance"));
    }

    @Test
    public void giftNeedsABalanceOfTheSmallestDenomination() throws Exception {
        seed("+919812345605", "4");
        SignedInApp.signIn("9812345605");
        AirtimeGiftingActivity gift = Robolectric.buildActivity(AirtimeGiftingActivity.class).setup().get();
        waitFor(() -> gift.findViewById(R.id.airtime_gifting_message_container).isShown());
        assertEquals(gift.getString(R.string.need_more_for_airtime_gifting, "₹6"), text(gift, R.id.airtime_gifting_message_text));
    }

    @Test
    public void giftToSomeoneNotYetAMemberIsConfirmedOnceTheInviteSmsIsSent() throws Exception {
        seed("+919812345603", "100");
        SignedInApp m = SignedInApp.signIn("9812345603");
        AirtimeGiftingActivity gift = Robolectric.buildActivity(AirtimeGiftingActivity.class).setup().get();
        sendGift(gift, "9612345603");
        waitFor(() -> gift.findViewById(R.id.airtime_gifting_response_container).isShown());

        // Three seconds later the SMS app opens with the invitation; the member sends it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent sms = shadowOf(gift).getNextStartedActivity();
        assertEquals(Uri.parse("smsto:9612345603"), sms.getData());
        Robolectric.setupContentProvider(SentSms.class, "sms");
        m.app.getContentResolver().notifyChange(Uri.parse("content://sms/sent"), null);
        Set<String> expected = waitFor(() -> {
            Set<String> left = m.app.getSharedPreferences().getStringSet("com.alrarel.app.expected_text_message_ids", null);
            return left != null && left.isEmpty() ? left : null;
        });
        assertTrue("the invitation SMS was confirmed", expected != null);
    }

    @Test
    public void topUpPushesShowNoticesThatOpenHome() throws Exception {
        SignedInApp m = SignedInApp.signIn("9812345606");
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message_key", "topup_callback")
                .putExtra("member_id", m.memberId).putExtra("status", "success").putExtra("amount", "20.00")
                .putExtra("currency_code", "INR").putExtra("phone_number", m.phone).putExtra("airtime_id", "a1");
        deliverPush(m.app, push);

        NotificationManager manager = m.app.getSystemService(NotificationManager.class);
        Notification notice = waitFor(() -> shadowOf(manager).getNotification(2));
        assertTrue(shadowOf(notice).getContentText().toString(), shadowOf(notice).getContentText().toString().contains("₹20"));
        Intent opens = shadowOf(notice.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), opens.getComponent().getClassName());

        deliverPush(m.app, new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message_key", "topup_available")
                .putExtra("member_id", m.memberId).putExtra("min_top_up_amount", "10").putExtra("currency_code", "INR"));
        Notification available = waitFor(() -> shadowOf(manager).getNotification(20));
        assertEquals("top_up_tab", shadowOf(available.contentIntent).getSavedIntent().getAction());
    }

    /** A GCM push as the system delivers it: the receiver starts the notification service, which then runs. */
    static void deliverPush(AlraRelApplication app, Intent push) {
        BackgroundJobsTest.systemDelivers(app, push.addCategory(app.getPackageName()));
        Intent started;
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!NotificationIntentService.class.getName().equals(started.getComponent().getClassName()));
        Robolectric.buildIntentService(NotificationIntentService.class, started).create().handleIntent();
    }

    /** The sent-SMS store of the device, holding the invitation the member just sent. */
    public static class SentSms extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor sent = new MatrixCursor(new String[]{"address"});
            sent.addRow(new Object[]{"+919612345603"});
            return sent;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Types the number, picks the smallest amount and taps Send. */
    private static void sendGift(AirtimeGiftingActivity gift, String number) throws Exception {
        Spinner amounts = waitFor(() -> {
            Spinner s = gift.findViewById(R.id.gift_denomination_spinner);
            return s.isShown() && s.getCount() > 1 ? s : null;
        });
        ((EditText) gift.findViewById(R.id.phone_number)).setText(number);
        amounts.setSelection(1);
        idle(1);
        Button send = gift.findViewById(R.id.airtime_gifting_button);
        assertTrue(send.isEnabled());
        send.performClick();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The attribution queue is process-wide too: actions an earlier test's application queued would replay against
     * that application when this one's session starts (SignedInApp.NewProcess leaves this queue alone).
     */
    static void dropQueuedAttributionActions() throws Exception {
        Field queue = Class.forName("com.alrarel.app.utilities.attribution.AttributionServiceHandler").getDeclaredField("deferredAttributionActions");
        queue.setAccessible(true);
        ((java.util.List<?>) queue.get(null)).clear();
    }

    static Object store() throws Exception {
        Field f = StubServer.class.getDeclaredField("store");
        f.setAccessible(true);
        return f.get(null);
    }

    /** A person the stand-in server knows before the app signs them in, with that much on the balance. */
    static Object seed(String phone, String amount) throws Exception {
        Object store = store();
        Method newUser = store.getClass().getDeclaredMethod("newUser", String.class, String.class);
        newUser.setAccessible(true);
        Object user = newUser.invoke(store, phone, "IN");
        Method credit = store.getClass().getDeclaredMethod("credit", user.getClass(), BigDecimal.class, String.class, String.class);
        credit.setAccessible(true);
        if (new BigDecimal(amount).signum() > 0) credit.invoke(store, user, new BigDecimal(amount), "offer", "Offer completed");
        return user;
    }

    static Object get(Object o, String field) throws Exception {
        Field f = o.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return f.get(o);
    }

    static void set(Object o, String field, Object value) throws Exception {
        Field f = o.getClass().getDeclaredField(field);
        f.setAccessible(true);
        f.set(o, value);
    }
}
