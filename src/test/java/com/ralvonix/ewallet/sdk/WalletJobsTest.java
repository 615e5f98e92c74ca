package com.ralvonix.ewallet.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alrarel.stubserver.StubServer;
import com.ralvonix.apiclient.util.Clock;
import com.ralvonix.ewallet.sdk.activity.EWalletAddNumberActivity;
import com.ralvonix.ewallet.sdk.activity.EWalletEditNumberActivity;
import com.ralvonix.ewallet.sdk.activity.EWalletLoginActivity;
import com.ralvonix.ewallet.sdk.activity.EWalletMainActivity;
import com.ralvonix.ewallet.sdk.core.ApiClientProvider;
import com.ralvonix.ewallet.sdk.core.PrefsHelper;
import com.ralvonix.ewallet.sdk.database.accounts.AccountsDao;
import com.ralvonix.ewallet.sdk.database.counter.CounterStore;
import com.ralvonix.ewallet.sdk.database.transactions.TransactionDao;
import com.ralvonix.ewallet.sdk.fragment.task.ManageNumberTaskFragment;
import com.ralvonix.ewallet.sdk.fragment.task.TransactionHistoryFragment;
import com.ralvonix.ewallet.sdk.helper.BusHelper;
import com.ralvonix.ewallet.sdk.helper.JobHelper;
import com.ralvonix.ewallet.sdk.service.FCMInstanceIdService;
import com.ralvonix.ewallet.sdk.service.FCMMessagingService;
import com.ralvonix.ewallet.sdk.view.KeyValueSpinner;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The e-wallet SDK's jobs, driven as the host app drives them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest {
    private static boolean startedServer;
    private static int nextPhone = 1000;
    private Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        try (Socket running = new Socket("127.0.0.1", StubServer.PORT_B)) {
            return;
        } catch (java.io.IOException notRunning) {
            StubServer.start();
            startedServer = true;
        }
    }

    @AfterClass
    public static void stopServer() {
        if (startedServer) StubServer.stop();
    }

    @Before
    public void initialize() throws Exception {
        // Each test is a new process: the SDK's singletons start empty, as they do on a device, and the
        // host sets the SDK up as AlraRelApplication.onCreate does.
        for (Class<?> type : new Class<?>[]{AccountsDao.class, TransactionDao.class, CounterStore.class, PrefsHelper.class,
                JobHelper.class, ApiClientProvider.class, Clock.class, BusHelper.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers()) && !field.getType().isPrimitive()) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        app = RuntimeEnvironment.getApplication();
        WalletSDK.initialize(app, "com.alrarel.app");
        WalletSDK.applyLocale(app);
        WalletSDK.enableLanguageSelection(app, true);
        WalletSDK.setShowLoginDisclaimer(app, true);
    }

    @Test
    public void hostInitializationSchedulesTheJobsAndShapesTheLoginScreen() throws Exception {
        JobScheduler scheduler = app.getSystemService(JobScheduler.class);
        assertEquals(93600000L, scheduler.getPendingJob("com.ralvonix.ewallet.sdk.DailyJobService".hashCode()).getIntervalMillis());
        assertEquals(5400000L, scheduler.getPendingJob("com.ralvonix.ewallet.sdk.HourlyJobService".hashCode()).getIntervalMillis());

        WalletSDK.startRegistrationFlow(app);
        EWalletLoginActivity login = Robolectric.buildActivity(EWalletLoginActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_disclaimer_card).getVisibility());
        ((KeyValueSpinner) login.findViewById(R.id.login_phone_number_country_select_spinner)).setSelectionByKey("in");
        idle();
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_phone_number_language_select_layout).getVisibility());
        ((KeyValueSpinner) login.findViewById(R.id.login_phone_number_language_select_spinner)).setSelectionByKey("hi");
        idle();
        assertEquals("hi", WalletSDK.getWalletLanguage(app));
    }

    @Test
    public void registrationSignsInWithTheSmsCodeTheOperatorAndTheProfile() throws Exception {
        String phone = signIn(true);
        assertTrue(WalletSDK.isLoggedIn(app));
        assertEquals("+" + phone, WalletSDK.getLastLoginPhoneNumber(app));
        assertEquals("INR", WalletSDK.getBalance(app).getCurrency());
        Object user = serverUser(phone);
        assertEquals("cir1", field(((Map<?, ?>) field(user, "phones")).get("+" + phone), "circleId"));
        assertEquals("Asha", field(user, "firstName"));
        assertEquals("female", field(user, "gender"));
    }

    @Test
    public void walletTopsUpFromTheBalanceAndListsItInTheActivityTab() throws Exception {
        String phone = signIn(false);
        credit(phone, "50");
        WalletSDK.forceBalanceRefresh(app);
        EWalletMainActivity wallet = openWallet(0);
        TextView header = wallet.findViewById(R.id.activity_main_header_balance);
        assertNotNull(waitFor(() -> header.getText().toString().contains("50")));

        DialogFragment dialog = confirmFirstProduct(wallet);
        View success = dialog.getDialog().findViewById(R.id.dialog_topup_confirmation_success);
        assertNotNull(waitFor(() -> success.getVisibility() == View.VISIBLE));
        assertNotNull(waitFor(() -> header.getText().toString().contains("40")));

        ((ViewPager) wallet.findViewById(R.id.activity_main_view_pager)).setCurrentItem(1, false);
        idle();
        pullToRefresh(wallet, TransactionHistoryFragment.class);
        RecyclerView history = wallet.findViewById(R.id.fragment_task_history_recycler);
        assertNotNull(waitFor(() -> layout(history).getChildCount() > 1));
    }

    @Test
    public void topUpBeyondTheBalanceIsRefusedWithItsMessage() throws Exception {
        signIn(false);
        EWalletMainActivity wallet = openWallet(0);
        DialogFragment dialog = confirmFirstProduct(wallet);
        assertNotNull(waitFor(() -> ShadowToast.getTextOfLatestToast()));
        assertEquals(app.getString(R.string.ewallet_error_insufficient_balance), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, dialog.getDialog().findViewById(R.id.dialog_topup_confirmation_details).getVisibility());
        assertEquals(0, WalletSDK.getBalance(app).getBalance().signum());
    }

    @Test
    public void wrongSmsCodeKeepsTheLoginOnTheCodeStep() throws Exception {
        WalletSDK.startRegistrationFlow(app);
        EWalletLoginActivity login = Robolectric.buildActivity(EWalletLoginActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ((KeyValueSpinner) login.findViewById(R.id.login_phone_number_country_select_spinner)).setSelectionByKey("in");
        ((EditText) login.findViewById(R.id.login_phone_number_input)).setText("98765" + (nextPhone++) + "1");
        login.findViewById(R.id.activity_login_next_button).performClick();
        ViewPager pager = login.findViewById(R.id.activity_login_view_pager);
        waitFor(() -> pager.getCurrentItem() == 1);
        ((EditText) login.findViewById(R.id.login_phone_confirmation_input)).setText("12345");
        login.findViewById(R.id.activity_login_next_button).performClick();
        assertNotNull(waitFor(() -> ShadowToast.getTextOfLatestToast()));
        assertEquals(app.getString(R.string.invalid_confirmation_code), ShadowToast.getTextOfLatestToast());
        assertEquals(1, pager.getCurrentItem());
        assertFalse(WalletSDK.isLoggedIn(app));
    }

    @Test
    public void addedNumberIsConfirmedBySmsAndListedInTheSimsTab() throws Exception {
        signIn(false);
        EWalletMainActivity wallet = openWallet(2);
        wallet.findViewById(R.id.fragment_task_manage_numbers_add_number).performClick();
        EWalletAddNumberActivity add = Robolectric.buildActivity(EWalletAddNumberActivity.class, shadowOf(wallet).getNextStartedActivity()).setup().get();
        String phone = "91" + enterNumberAndCode(add);
        waitFor(() -> add.<ViewPager>findViewById(R.id.activity_login_view_pager).getCurrentItem() == 2
                && ((KeyValueSpinner) add.findViewById(R.id.registration_select_operator_spinner_operator)).getAdapter() != null);
        ((KeyValueSpinner) add.findViewById(R.id.registration_select_operator_spinner_circle)).setSelectionByKey("cir2");
        add.findViewById(R.id.activity_login_next_button).performClick();
        assertNotNull(waitFor(add::isFinishing));

        pullToRefresh(wallet, ManageNumberTaskFragment.class);
        RecyclerView numbers = wallet.findViewById(R.id.fragment_task_manage_numbers_recycler);
        assertNotNull(waitFor(() -> texts(layout(numbers)).contains("Skyline Mobile (Mumbai)")));
        assertEquals("cir2", AccountsDao.getInstance(app).getPhoneNumber("+" + phone).getCircleId());
    }

    @Test
    public void editedNicknameIsSavedOnTheServerAndShownInTheSimsTab() throws Exception {
        String phone = signIn(false);
        EWalletMainActivity wallet = openWallet(2);
        RecyclerView numbers = wallet.findViewById(R.id.fragment_task_manage_numbers_recycler);
        layout(numbers).getChildAt(1).findViewById(R.id.widget_sectioned_recycler_item_value).performClick();
        EWalletEditNumberActivity edit = Robolectric.buildActivity(EWalletEditNumberActivity.class, shadowOf(wallet).getNextStartedActivity()).setup().get();
        ((EditText) edit.findViewById(R.id.activity_edit_number_nickname)).setText("Home SIM");
        edit.findViewById(R.id.activity_edit_number_update_button).performClick();
        assertNotNull(waitFor(edit::isFinishing));

        assertNotNull(waitFor(() -> texts(layout(numbers)).contains("Home SIM")));
        Object user = serverUser(phone);
        assertEquals("Home SIM", field(((Map<?, ?>) field(user, "phones")).get("+" + phone), "nickname"));
    }

    @Test
    public void jobsScheduledAtInitializeSyncTheBalanceAndTheCreditHistory() throws Exception {
        JobScheduler scheduler = app.getSystemService(JobScheduler.class);
        String phone = signIn(false);
        credit(phone, "25");
        Field clock = Clock.class.getDeclaredField("instance");
        clock.setAccessible(true);
        clock.set(null, new Clock() {
            @Override
            public long currentTimeMillis() {
                return System.currentTimeMillis() + 13 * 3600 * 1000L;
            }
        });

        runJob(scheduler, "com.ralvonix.ewallet.sdk.HourlyJobService");
        assertNotNull(waitFor(() -> WalletSDK.getBalance(app).getBalance().compareTo(new BigDecimal("25")) == 0));
        runJob(scheduler, "com.ralvonix.ewallet.sdk.DailyJobService");
        assertNotNull(waitFor(() -> TransactionDao.getInstance(app).getCredits().length == 1));
    }

    @Test
    public void pushesUpdateTheBalanceAndNotifyATopUpAndTheTokenReachesTheServer() throws Exception {
        String phone = signIn(false);
        push("event_id", "balance_change", "currency_code", "INR", "amount", "75.50", "balance_timestamp", String.valueOf(System.currentTimeMillis() + 1000));
        assertNotNull(waitFor(() -> WalletSDK.getBalance(app).getBalance().compareTo(new BigDecimal("75.50")) == 0));

        push("event_id", "topup_status_change", "airtime_id", "a77", "status", "success", "source_app", "com.alrarel.app",
                "product_code", "SKYLINE:10:INR", "topup_cost", "10", "currency", "INR", "created_at", "1700000000000");
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        assertNotNull(waitFor(() -> shadowOf(notifications).getAllNotifications().size() == 1));
        assertEquals("Top-up successful", shadowOf(notifications.getActiveNotifications()[0].getNotification()).getContentTitle());
        assertEquals(1, TransactionDao.getInstance(app).getTopups().length);

        Robolectric.buildService(FCMInstanceIdService.class).create().startCommand(0, 1);
        Object user = serverUser(phone);
        assertNotNull(waitFor(() -> field(user, "fcmToken")));
    }

    @Test
    public void hostReadsTheSessionAndEndsIt() throws Exception {
        String phone = signIn(false);
        Object user = serverUser(phone);
        assertEquals(field(user, "walletId"), WalletSDK.getUserId(app));
        assertEquals(field(user, "walletToken"), WalletSDK.getSessionToken(app));
        assertEquals("en", WalletSDK.getWalletLanguage(app));
        WalletSDK.destroyEWalletSession(app);
        assertFalse(WalletSDK.isLoggedIn(app));
        assertNull(WalletSDK.getSessionToken(app));
    }

    private static void runJob(JobScheduler scheduler, String tag) throws Exception {
        JobInfo job = scheduler.getPendingJob(tag.hashCode());
        @SuppressWarnings("unchecked")
        Class<? extends android.app.Service> service = (Class<? extends android.app.Service>) Class.forName(job.getService().getClassName());
        ((android.app.job.JobService) Robolectric.buildService(service).create().get()).onStartJob(null);
    }

    private void push(String... data) {
        Intent message = new Intent(app, FCMMessagingService.class);
        for (int i = 0; i < data.length; i += 2) message.putExtra(data[i], data[i + 1]);
        Robolectric.buildService(FCMMessagingService.class, message).create().startCommand(0, 1);
    }

    private EWalletMainActivity openWallet(int tab) {
        WalletSDK.startWallet(app);
        EWalletMainActivity wallet = Robolectric.buildActivity(EWalletMainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ((ViewPager) wallet.findViewById(R.id.activity_main_view_pager)).setCurrentItem(tab, false);
        idle();
        return wallet;
    }

    /** Taps the first pack of the Recharge tab and confirms it in the dialog. */
    private static DialogFragment confirmFirstProduct(EWalletMainActivity wallet) throws Exception {
        RecyclerView products = wallet.findViewById(R.id.fragment_task_topup_product_recyclerview);
        waitFor(() -> layout(products).getChildCount() > 0);
        products.getChildAt(0).findViewById(R.id.widget_topup_product_button).performClick();
        idle();
        DialogFragment dialog = (DialogFragment) wallet.getSupportFragmentManager().findFragmentByTag("topup_confirmation_dialog");
        dialog.getDialog().findViewById(R.id.dialog_topup_confirmation_ok).performClick();
        return dialog;
    }

    private static void pullToRefresh(EWalletMainActivity wallet, Class<?> tab) {
        for (Fragment fragment : wallet.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(fragment)) ((SwipeRefreshLayout.OnRefreshListener) fragment).onRefresh();
        }
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    private static RecyclerView layout(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 720, 1280);
        return list;
    }

    /** The member earned this much in the host app: the stand-in server credits the wallet user. */
    private static void credit(String phone, String amount) throws Exception {
        Object store = store();
        Object user = serverUser(phone);
        Method credit = store.getClass().getDeclaredMethod("credit", user.getClass(), BigDecimal.class, String.class, String.class);
        credit.setAccessible(true);
        credit.invoke(store, user, new BigDecimal(amount), "offer", "Earned in the app");
    }

    /** Runs the login flow as a user does: India, a new number, the code from the SMS, an operator, the profile page if shown. */
    private String signIn(boolean demoData) throws Exception {
        WalletSDK.setShowDemoDataPage(app, demoData);
        WalletSDK.startRegistrationFlow(app);
        ActivityController<EWalletLoginActivity> controller = Robolectric.buildActivity(EWalletLoginActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        EWalletLoginActivity login = controller.get();
        ViewPager pager = login.findViewById(R.id.activity_login_view_pager);
        String phone = "91" + enterNumberAndCode(login);
        waitFor(() -> pager.getCurrentItem() == 2 && ((KeyValueSpinner) login.findViewById(R.id.registration_select_operator_spinner_operator)).getAdapter() != null);
        ((KeyValueSpinner) login.findViewById(R.id.registration_select_operator_spinner_circle)).setSelectionByKey("cir1");
        login.findViewById(R.id.activity_login_next_button).performClick();
        if (demoData) {
            waitFor(() -> pager.getCurrentItem() == 3);
            ((EditText) login.findViewById(R.id.demo_data_name_entry)).setText("Asha");
            login.findViewById(R.id.demo_data_birthday_entry).performClick();
            idle();
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateDate(1990, 4, 17);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            ((KeyValueSpinner) login.findViewById(R.id.demo_data_gender_spinner)).setSelectionByKey("female");
            ViewGroup interests = login.findViewById(R.id.demo_data_user_interests);
            // The interests, laid out without a line limit, fit on the screen.
            assertTrue(interests.getHeight() < login.getWindow().getDecorView().getHeight());
            interests.getChildAt(2).performClick();
            login.findViewById(R.id.activity_login_next_button).performClick();
        }
        assertNotNull(waitFor(login::isFinishing));
        controller.pause().stop().destroy();
        return phone;
    }

    /** Steps 1 and 2 of the login and add-number flows: an Indian number, then the code the server sent it. */
    private static String enterNumberAndCode(Activity flow) throws Exception {
        ViewPager pager = flow.findViewById(R.id.activity_login_view_pager);
        ((KeyValueSpinner) flow.findViewById(R.id.login_phone_number_country_select_spinner)).setSelectionByKey("in");
        idle();
        String national = "98765" + (nextPhone++) + "1";
        ((EditText) flow.findViewById(R.id.login_phone_number_input)).setText(national);
        flow.findViewById(R.id.activity_login_next_button).performClick();
        waitFor(() -> pager.getCurrentItem() == 1);
        ((EditText) flow.findViewById(R.id.login_phone_confirmation_input)).setText(smsCode("91" + national));
        flow.findViewById(R.id.activity_login_next_button).performClick();
        return national;
    }

    /** The last SMS code the stand-in server sent to the number (its Store keeps it). */
    private static String smsCode(String phone) throws Exception {
        return (String) ((Map<?, ?>) field(store(), "smsCodes")).get("+" + phone);
    }

    /** The stand-in server's user who owns the number. */
    private static Object serverUser(String phone) throws Exception {
        return ((Map<?, ?>) field(store(), "byPhone")).get("+" + phone);
    }

    private static Object store() throws Exception {
        Field store = StubServer.class.getDeclaredField("store");
        store.setAccessible(true);
        return store.get(null);
    }

    private static Object field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper while the SDK's threads talk to the server, until the value shows up. */
    private static <T> T waitFor(Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            idle();
            T result = value.get();
            if (result != null && !Boolean.FALSE.equals(result)) return result;
            Thread.sleep(100);
        }
        return null;
    }
}
