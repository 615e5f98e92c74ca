package com.alrarel.app;

import static com.alrarel.app.SignedInApp.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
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
import org.robolectric.shadows.ShadowApplication;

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
        assertFalse(preview.toString(), preview.contains(app.getString(R.string.widget_sign_up_or_log_in_text)));
        assertTrue(preview.toString(), preview.contains(app.getString(R.string.fetching_offers)));
        // The app asks for a redraw once offers are in; the system passes its update broadcast to the provider.
        int previewId = lastId;
        List<String> redrawn = waitFor(() -> {
            List<String> texts = texts(app, previewId);
            return texts.contains(app.getString(R.string.fetching_offers)) ? null : texts;
        });
        assertNotNull(redrawn);
        assertTrue("balance the server computed: " + redrawn, redrawn.contains("\u20b90"));

        show(app, TopAppsWidgetProvider.class, R.layout.widget_top_apps_layout);
        int topAppsId = lastId;
        assertNotNull(waitFor(() -> texts(app, topAppsId).contains(app.getString(R.string.your_top_apps_no_apps_to_show_v2))));
        // The member has one of the server's top apps; the system updates the widget again after the period its info gives.
        OfferJobsTest.install(app, "com.example.wordgarden");
        ComponentName topApps = new ComponentName(app, TopAppsWidgetProvider.class);
        XmlResourceParser info = app.getPackageManager().getReceiverInfo(topApps, PackageManager.GET_META_DATA)
                .loadXmlMetaData(app.getPackageManager(), AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
        while (info.next() != XmlResourceParser.START_TAG) { }
        assertTrue("the system updates the widget", info.getAttributeIntValue("http://schemas.android.com/apk/res/android", "updatePeriodMillis", 0) > 0);
        Bundle placed = new Bundle(); // the launcher gives it the info's minimum height: two rows
        placed.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 110);
        AppWidgetManager.getInstance(app).updateAppWidgetOptions(topAppsId, placed);
        assertNotNull("fetched for the next update", waitFor(() -> !app.getTopAppsWidgetHelper().getTopAppsForWidget().isEmpty()));
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(topApps).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{topAppsId}));
        assertNotNull(waitFor(() -> texts(app, topAppsId).contains("com.example.wordgarden"))); // its label
        show(app, DataUsageWidgetProvider.class, R.layout.widget_data_usage);
        assertNotNull(waitFor(() -> texts(app, lastId).contains(app.getString(R.string.not_enough_data))));
    }

    @Test
    public void signedOutPreviewWidgetAsksToSignIn() throws Exception {
        AlraRelApplication app = (AlraRelApplication) RuntimeEnvironment.getApplication();
        SignedInApp.startToWelcome(app);
        show(app, AlraRelPreviewWidgetProvider.class, R.layout.widget_alrarel_preview_layout);
        assertNotNull(waitFor(() -> texts(app, lastId).contains(app.getString(R.string.widget_sign_up_or_log_in_text))));
    }

    /** The member places the widget: the launcher shows what its provider's first update drew. */
    static List<String> show(AlraRelApplication app, Class<? extends AppWidgetProvider> provider, int layout) {
        namedProviderOnly(app);
        lastId = shadowOf(AppWidgetManager.getInstance(app)).createWidget(provider, layout);
        return texts(app, lastId);
    }

    static List<String> texts(AlraRelApplication app, int id) {
        List<String> texts = new ArrayList<>();
        collectTexts(shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id), texts);
        return texts;
    }

    /**
     * The system hands a broadcast that names its receiver to that receiver alone; Robolectric also hands it to every
     * other receiver whose filter takes its action, and the three providers share the widget-update action.
     */
    private static void namedProviderOnly(AlraRelApplication app) {
        for (ShadowApplication.Wrapper declared : shadowOf(app).getRegisteredReceivers()) {
            BroadcastReceiver provider = declared.broadcastReceiver;
            if (!(provider instanceof AppWidgetProvider)) continue;
            app.unregisterReceiver(provider);
            app.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    ComponentName named = intent.getComponent();
                    if (named == null || named.getClassName().equals(provider.getClass().getName())) provider.onReceive(context, intent);
                }
            }, declared.intentFilter);
        }
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
