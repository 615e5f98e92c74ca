package com.alrarel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.usage.UsageStatsManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alrarel.app.activities.FancyWelcomeActivity;
import com.alrarel.app.activities.SplashActivity;
import com.alrarel.stubserver.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowUsageStatsManager;

/**
 * A fresh install starts as Android starts it: the application from the manifest, then its launcher
 * activity, against the stand-in server. Launcher runs this class to print the screen and save its PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartTest {

    private static boolean startedServer;

    @BeforeClass
    public static void startServer() throws Exception {
        try (Socket running = new Socket("127.0.0.1", StubServer.PORT_A)) {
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

    @Test
    public void freshInstallStartsItsSessionAndShowsTheWelcomeScreen() throws Exception {
        AlraRelApplication app = (AlraRelApplication) RuntimeEnvironment.getApplication();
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
        printTexts("Consent dialog", consent.getWindow().getDecorView());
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
        Activity welcome = Robolectric.buildActivity(FancyWelcomeActivity.class, next).setup().get();
        waitFor(() -> null);

        List<String> texts = printTexts("Screen " + welcome.getClass().getSimpleName(), welcome.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains(welcome.getString(R.string.start_now)));
        saveScreenshot(welcome, new File("target/screens/welcome.png"));
    }

    /** Runs the main looper while the app's threads talk to the server, until the value shows up. */
    private static <T> T waitFor(Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 150; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T result = value.get();
            if (result != null && !Boolean.FALSE.equals(result)) return result;
            Thread.sleep(100);
        }
        return null;
    }

    private static List<String> printTexts(String title, View root) {
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println(title + ":");
        for (String text : texts) System.out.println("  " + text);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    private static void saveScreenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file.getAbsolutePath());
    }
}
