package com.alrarel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.Spinner;

import com.alrarel.app.activities.FancyWelcomeActivity;
import com.alrarel.app.activities.HomeActivity;
import com.alrarel.app.activities.SplashActivity;
import com.alrarel.stubserver.StubServer;
import com.ralvonix.ewallet.sdk.activity.EWalletLoginActivity;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.Socket;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowUsageStatsManager;

/**
 * A member signed in the way the program does it: the app starts against the stand-in server, the
 * welcome screen's "Start now" opens the e-wallet login, the member types a number and the SMS code
 * the server sent, picks a circle, and the app's ewallet_entry lands on Home.
 */
public final class SignedInApp {
    public final AlraRelApplication app;
    public final ActivityController<HomeActivity> home;
    /** The number as the server keeps it, e.g. "+919812345678", and the app's member id. */
    public final String phone, memberId;

    private SignedInApp(AlraRelApplication app, ActivityController<HomeActivity> home, String phone) {
        this.app = app;
        this.home = home;
        this.phone = phone;
        this.memberId = app.getSharedPreferences().getString("com.alrarel.app.id", null);
    }

    /** Starts the stand-in server unless it runs already; true when this call started it. */
    public static boolean startServer() throws Exception {
        try (Socket running = new Socket("127.0.0.1", StubServer.PORT_A)) {
            return false;
        } catch (java.io.IOException notRunning) {
            StubServer.start();
            return true;
        }
    }

    /** A fresh install from its launcher: splash, consent dialog, usage access granted, welcome screen. */
    public static ActivityController<FancyWelcomeActivity> startToWelcome(AlraRelApplication app) throws Exception {
        // The device has the usage-access settings screen that the consent dialog leads to.
        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "UsageAccessSettings";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), settings);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launch).setup();

        waitFor(() -> app.getSharedPreferences("com.alrarel.app", 0).getLong("com.alrarel.app.last_session_start", -1) > 0);
        assertNotNull(app.getAlraRelClient().getSessionId());

        // A new member is asked for consent first; OK leads to the usage-access settings, where access is granted.
        AlertDialog consent = waitFor(() -> (AlertDialog) ShadowDialog.getLatestDialog());
        consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent settingsScreen = waitFor(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, settingsScreen.getAction());
        splash.pause().stop();
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf(app.getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(app.getPackageName()).setLastTimeStamp(1L).build());
        shadowOf(splash.get()).receiveResult(settingsScreen, Activity.RESULT_OK, null);
        splash.restart().resume();

        Intent next = waitFor(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(FancyWelcomeActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<FancyWelcomeActivity> welcome = Robolectric.buildActivity(FancyWelcomeActivity.class, next).setup();
        idle(2);
        return welcome;
    }

    /** Starts the app and signs in the Indian number +91 nationalNumber (a new member on first use). */
    public static SignedInApp signIn(String nationalNumber) throws Exception {
        AlraRelApplication app = (AlraRelApplication) RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimCountryIso("in");
        ActivityController<FancyWelcomeActivity> welcome = startToWelcome(app);

        welcome.get().findViewById(R.id.fancy_signup).performClick();
        Intent loginIntent = waitFor(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(EWalletLoginActivity.class.getName(), loginIntent.getComponent().getClassName());
        welcome.pause().stop();
        EWalletLoginActivity login = Robolectric.buildActivity(EWalletLoginActivity.class, loginIntent).setup().get();
        ViewPagerSteps steps = new ViewPagerSteps(login);

        // Step 1: the number; the server "sends" the code, which the member reads from its log.
        String code = smsCode("+91" + nationalNumber, () -> {
            steps.input(com.ralvonix.ewallet.sdk.R.id.login_phone_number_input).setText(nationalNumber);
            steps.next();
            waitFor(() -> steps.page() == 1);
        });

        // Step 2: the code; step 3 (a new number): the operator is preset from the prefix, the circle is picked.
        steps.input(com.ralvonix.ewallet.sdk.R.id.login_phone_confirmation_input).setText(code);
        steps.next();
        waitFor(() -> login.isFinishing() || steps.page() == 2);
        if (!login.isFinishing()) {
            Spinner circle = waitFor(() -> {
                Spinner s = login.findViewById(com.ralvonix.ewallet.sdk.R.id.registration_select_operator_spinner_circle);
                return s != null && s.isEnabled() && s.getCount() > 1 ? s : null;
            });
            circle.setSelection(1);
            steps.next();
            waitFor(login::isFinishing);
        }
        assertEquals("e-wallet login finished", true, login.isFinishing());

        // Back on the welcome screen, which exchanges the wallet session for a member session.
        welcome.restart().resume();
        Intent homeIntent = waitFor(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(HomeActivity.class.getName(), homeIntent.getComponent().getClassName());
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, homeIntent).setup();
        idle(2);
        return new SignedInApp(app, home, "+91" + nationalNumber);
    }

    /** Something the member does on the phone; may throw. */
    public interface Step {
        void run() throws Exception;
    }

    /** Does the step and returns the SMS code the stand-in server sent to the phone meanwhile (read from its log). */
    public static String smsCode(String phone, Step step) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(new TeeStream(out, log), true));
        try {
            step.run();
        } finally {
            System.setOut(out);
        }
        Matcher sms = Pattern.compile("SMS to " + Pattern.quote(phone) + ": your confirmation code is (\\d+)").matcher(log.toString());
        assertEquals("SMS to " + phone + " in the server log", true, sms.find());
        return sms.group(1);
    }

    /** Runs the main looper while the app's threads talk to the server, until the value shows up (or 15 s). */
    public static <T> T waitFor(Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 150; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T result = value.get();
            if (result != null && !Boolean.FALSE.equals(result)) return result;
            Thread.sleep(100);
        }
        return null;
    }

    /** Runs the main looper for that many seconds while the app's threads talk to the server. */
    public static void idle(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }

    /**
     * Each test is a fresh install in a new process; Robolectric keeps one class loader for many tests, so before
     * each test's application starts this drops the process-wide singletons that the client and the wallet SDK
     * keep (a client bound to the last test's application, its preferences and databases, queued attribution
     * actions, the messaging stand-in's clients and conversations). Registered in
     * META-INF/services as a Robolectric plugin.
     */
    public static final class NewProcess implements org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin {
        @Override
        public void onSetupApplicationState() {
            String[][] singletons = {{"com.alrarel.client.ClientFactory", "instance"},
                    {"com.ralvonix.ewallet.sdk.core.PrefsHelper", "prefs"}, {"com.ralvonix.ewallet.sdk.core.ApiClientProvider", "client"},
                    {"com.ralvonix.ewallet.sdk.database.accounts.AccountsDao", "instance"},
                    {"com.ralvonix.ewallet.sdk.database.transactions.TransactionDao", "instance"},
                    {"com.ralvonix.ewallet.sdk.database.counter.CounterStore", "instance"}, {"com.ralvonix.ewallet.sdk.helper.BusHelper", "bus"},
                    {"com.ralvonix.ewallet.sdk.helper.JobHelper", "dispatcher"}, {"com.ralvonix.ewallet.sdk.helper.ThreadUtils", "mainHandler"},
                    {"com.alrarel.app.utilities.attribution.AttributionServiceHandler", "activeHelper"},
                    {"com.alrarel.app.utilities.attribution.AttributionServiceHandler", "deferredAttributionActions"},
                    {"com.calroto.sdk.LayerClient", "clients"}, {"com.calroto.sdk.LayerClient", "conversationsByUser"}};
            for (String[] singleton : singletons) {
                try {
                    java.lang.reflect.Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
                    field.setAccessible(true);
                    if (field.get(null) instanceof java.util.Collection) ((java.util.Collection<?>) field.get(null)).clear();
                    else if (field.get(null) instanceof java.util.Map) ((java.util.Map<?, ?>) field.get(null)).clear();
                    else field.set(null, null);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /** The login screen's pages and its one "next" button. */
    private static final class ViewPagerSteps {
        final EWalletLoginActivity login;

        ViewPagerSteps(EWalletLoginActivity login) {
            this.login = login;
        }

        int page() {
            return ((android.support.v4.view.ViewPager) login.findViewById(com.ralvonix.ewallet.sdk.R.id.activity_login_view_pager)).getCurrentItem();
        }

        EditText input(int id) {
            return login.findViewById(id);
        }

        void next() {
            login.findViewById(com.ralvonix.ewallet.sdk.R.id.activity_login_next_button).performClick();
        }
    }

    private static final class TeeStream extends java.io.OutputStream {
        final java.io.OutputStream a, b;

        TeeStream(java.io.OutputStream a, java.io.OutputStream b) {
            this.a = a;
            this.b = b;
        }

        @Override
        public synchronized void write(int x) throws java.io.IOException {
            a.write(x);
            b.write(x);
        }

        @Override
        public synchronized void write(byte[] buf, int off, int len) throws java.io.IOException {
            a.write(buf, off, len);
            b.write(buf, off, len);
        }
    }
}
