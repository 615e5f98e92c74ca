package com.alrarel.app;

import static com.alrarel.app.SignedInApp.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alrarel.app.receivers.AlraRelPreviewWidgetProvider;
import com.alrarel.app.widgets.datausage.DataUsageWidgetProvider;
import com.alrarel.app.widgets.topapps.TopAppsWidgetProvider;
import com.alrarel.stubserver.StubServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** Group H: the home-screen widgets as the launcher shows them after the system's update. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // signed-out starts first, as a device is before anyone signs in
public class WidgetJobsTest {
    private static boolean startedServer;
    static int lastId;

    @BeforeClass
    public static void startServer() throws Exception {
        startedServer = SignedInApp.startServer();
    }

    @AfterClass
    public static void stopServer() {
        if (startedServer) StubServer.stop();
    }

    @Test
    public void widgetsShowTheSignedInMembersBalanceTopAppsAndDataUsage() throws Exception {
        SignedInApp member = SignedInApp.signIn("9812345611");
        AlraRelApplication app = member.app;
        List<String> preview = show(app, AlraRelPreviewWidgetProvider.class, R.layout.widget_alrarel_preview_layout);
        assertTrue(preview.toString(), preview.contains(app.getString(R.string.alrarel_preview_widget)));
        assertTrue("balance the server computed: " + preview, preview.contains("\u20b90"));
        assertFalse(preview.toString(), preview.contains(app.getString(R.string.widget_sign_up_or_log_in_text)));
        assertTrue(preview.toString(), preview.contains(app.getString(R.string.fetching_offers)));
        // The app asks for a redraw once offers are in; the system passes its update broadcast to the provider.
        for (Intent sent : new ArrayList<>(shadowOf(app).getBroadcastIntents())) {
            if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(sent.getAction())) BackgroundJobsTest.systemDelivers(app, sent);
        }
        List<String> redrawn = new ArrayList<>();
        collectTexts(shadowOf(AppWidgetManager.getInstance(app)).getViewFor(lastId), redrawn);
        assertFalse(redrawn.toString(), redrawn.contains(app.getString(R.string.fetching_offers)));
        assertTrue(redrawn.toString(), redrawn.contains("\u20b90"));

        List<String> topApps = show(app, TopAppsWidgetProvider.class, R.layout.widget_top_apps_layout);
        assertTrue(topApps.toString(), topApps.contains(app.getString(R.string.your_top_apps_no_apps_to_show_v2)));
        List<String> dataUsage = show(app, DataUsageWidgetProvider.class, R.layout.widget_data_usage);
        assertTrue(dataUsage.toString(), dataUsage.contains(app.getString(R.string.not_enough_data)));
    }

    @Test
    public void signedOutPreviewWidgetAsksToSignIn() throws Exception {
        AlraRelApplication app = (AlraRelApplication) RuntimeEnvironment.getApplication();
        SignedInApp.startToWelcome(app);
        List<String> preview = show(app, AlraRelPreviewWidgetProvider.class, R.layout.widget_alrarel_preview_layout);
        assertTrue(preview.toString(), preview.contains(app.getString(R.string.widget_sign_up_or_log_in_text)));
    }

    static List<String> show(AlraRelApplication app, Class<? extends AppWidgetProvider> provider, int layout) throws Exception {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(provider, layout);
        lastId = id;
        waitFor(() -> null);
        List<String> texts = new ArrayList<>();
        collectTexts(widgets.getViewFor(id), texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
