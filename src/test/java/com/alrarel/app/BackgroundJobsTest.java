package com.alrarel.app;

import static com.alrarel.app.SignedInApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alrarel.app.services.BackgroundService;
import com.alrarel.app.services.NotificationIntentService;
import com.alrarel.stubserver.StubServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

/** Group G: what the system starts (pushes, alarms, boot) and what the member then sees. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // signed-out starts first, as a device is before anyone signs in
public class BackgroundJobsTest {
    private static final String WELCOME_MESSAGE = "Welcome! Try an app from the list to earn your first airtime.";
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
    public void gcmPushForTheSignedInMemberShowsItsNotificationAndSwipeClearsTheBadge() throws Exception {
        SignedInApp member = SignedInApp.signIn("9812345601");
        AlraRelApplication app = member.app;
        systemDelivers(app, topUpPush(app, "someone-else"));
        assertNull("a push for another member shows nothing", runNotificationService(app, 2, 5));

        systemDelivers(app, topUpPush(app, member.memberId));
        Notification shown = runNotificationService(app, 2, 60);
        assertNotNull(shown);
        assertEquals(app.getString(R.string.notification_single_transaction_success_title_v2), shown.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("+919800000001"));
        assertNotNull("badge", waitFor(() -> app.getSharedPreferences().getInt("com.alrarel.app.app_notification_count", 0) == 1));

        shown.deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, app.getSharedPreferences().getInt("com.alrarel.app.app_notification_count", -1));
    }

    @Test
    public void homeShowsTheMembersMessageAndPrefetchesOffers() throws Exception {
        SignedInApp member = SignedInApp.signIn("9812345602");
        assertNotNull(waitFor(() -> StubServer.records("programmatic_prefetch").stream().anyMatch(r -> member.memberId.equals(r.optString("member_id")))));
        // Home may put other dialogs over it; the message is among the dialogs on screen.
        Dialog message = waitFor(() -> {
            for (Dialog shown : ShadowDialog.getShownDialogs()) {
                List<String> texts = new ArrayList<>();
                collectTexts(shown.getWindow().getDecorView(), texts);
                if (shown.isShowing() && texts.contains(WELCOME_MESSAGE)) return shown;
            }
            return null;
        });
        assertNotNull(message);
    }

    @Test
    public void bootStartsTheSchedulerAndLowBatteryStopsItsJobs() throws Exception {
        AlraRelApplication app = (AlraRelApplication) RuntimeEnvironment.getApplication();
        SignedInApp.startToWelcome(app);
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));

        systemDelivers(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent service = waitFor(() -> nextService(app, BackgroundService.class));
        assertNotNull(service);
        Robolectric.buildService(BackgroundService.class, service).create().startCommand(0, 1);
        List<String> scheduled = scheduledActions(alarms);
        assertTrue(scheduled.toString(), scheduled.contains("com.alrarel.app.PUSH_MESSAGE_HEART_BEAT"));
        assertTrue(scheduled.toString(), scheduled.contains("com.alrarel.app.REGISTRATION_REMINDER_HEART_BEAT"));

        systemDelivers(app, new Intent(Intent.ACTION_BATTERY_LOW));
        assertFalse(scheduledActions(alarms).toString(), scheduledActions(alarms).contains("com.alrarel.app.PUSH_MESSAGE_HEART_BEAT"));
    }

    @Test
    public void scheduledAlarmsSendTheMembersAppAndDataUsageReports() throws Exception {
        SignedInApp member = SignedInApp.signIn("9812345603");
        AlraRelApplication app = member.app;
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        Robolectric.buildService(BackgroundService.class).create().startCommand(0, 1);

        // The member now brings another app to the front.
        shadowOf(app.getSystemService(UsageStatsManager.class)).addEvent("com.example.game", System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
        Thread.sleep(10);
        fireAlarm(app, alarms, "com.alrarel.app.APP_USAGE_HEART_BEAT");
        int dataReports = StubServer.records("daily_data_usage").size();
        fireAlarm(app, alarms, "com.alrarel.app.DATA_USAGE_HEART_BEAT");
        assertNotNull(waitFor(() -> StubServer.records("app_usage").stream().anyMatch(r -> r.optJSONObject("params").optString("app_usage_data").startsWith("com.example.game:"))));
        assertNotNull(waitFor(() -> StubServer.records("daily_data_usage").size() > dataReports));
    }

    /** The alarm goes off: its broadcast reaches the receiver the app scheduled. */
    static void fireAlarm(AlraRelApplication app, ShadowAlarmManager alarms, String action) throws Exception {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                alarm.operation.send();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no alarm for " + action);
    }

    private static List<String> scheduledActions(ShadowAlarmManager alarms) {
        List<String> actions = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            actions.add(shadowOf(alarm.operation).getSavedIntent().getAction());
        }
        return actions;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** The system sends a broadcast (a push, boot, low battery); the host hands it to the receivers the manifest declares. */
    static void systemDelivers(AlraRelApplication app, Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A GCM message as the push service delivers it to the app. */
    private static Intent topUpPush(AlraRelApplication app, String memberId) {
        return new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("member_id", memberId).putExtra("message_key", "topup_callback").putExtra("status", "success")
                .putExtra("amount", "20").putExtra("currency_code", "INR").putExtra("phone_number", "+919800000001")
                .putExtra("airtime_id", "a-" + memberId);
    }

    /** The system runs the service the app started, as it would; returns the notification id once posted. */
    static Notification runNotificationService(AlraRelApplication app, int id, int seconds) throws Exception {
        Intent intent = waitFor(() -> nextService(app, NotificationIntentService.class));
        assertNotNull("NotificationIntentService started", intent);
        Robolectric.buildService(NotificationIntentService.class, intent).create().startCommand(0, 1);
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Notification shown = shadowOf(manager).getNotification(id);
            if (shown != null) return shown;
            Thread.sleep(100);
        }
        return null;
    }

    static Intent nextService(AlraRelApplication app, Class<?> service) {
        Intent next;
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(service.getName())) return next;
        }
        return null;
    }
}
