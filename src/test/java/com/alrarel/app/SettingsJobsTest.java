package com.alrarel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Spinner;

import com.alrarel.app.activities.HomeActivity;
import com.alrarel.app.activities.SettingsActivity;
import com.alrarel.app.activities.SplashActivity;
import com.alrarel.stubserver.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingsJobsTest {

    private static boolean startedServer;

    @BeforeClass
    public static void startServer() throws Exception {
        startedServer = SignedInApp.startServer();
    }

    @AfterClass
    public static void stopServer() {
        if (startedServer) StubServer.stop();
    }

    /** Home has loaded its offers; the member closes the pop-ups it showed with back. */
    private static SignedInApp onQuietHome(String number) throws Exception {
        SignedInApp member = SignedInApp.signIn(number);
        SignedInApp.idle(3);
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) d.cancel();
        SignedInApp.idle(1);
        return member;
    }

    /** A link to /settings (as a notification hands it over) opens Settings through the splash screen. */
    private static SettingsActivity openSettings(SignedInApp member) throws Exception {
        Intent link = new Intent(member.app, SplashActivity.class).putExtra("deeplink", "alrarel://l/settings");
        Robolectric.buildActivity(SplashActivity.class, link).setup();
        Intent next = SignedInApp.waitFor(() -> {
            Intent i = shadowOf(member.app).getNextStartedActivity();
            return i == null || !i.getComponent().getClassName().equals(SettingsActivity.class.getName()) ? null : i;
        });
        assertNotNull(next);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, next).setup().get();
        SignedInApp.waitFor(() -> settings.findViewById(R.id.settings_activity_wrapper).getVisibility() == View.VISIBLE);
        return settings;
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void settingsShowTheMemberAndChangeItsLanguage() throws Exception {
        SignedInApp member = onQuietHome("9812345672");
        SettingsActivity settings = openSettings(member);
        LinearLayout phones = settings.findViewById(R.id.settings_phone_numbers_container);
        System.out.println("PHONES " + phones.getChildCount() + " " + text(settings, R.id.settings_language_text) + " " + text(settings, R.id.settings_country_text) + " " + text(settings, R.id.settings_currency_text) + " " + text(settings, R.id.kraken_version));
        settings.findViewById(R.id.kraken_version).performClick();
        System.out.println("STORE " + shadowOf(member.app).getNextStartedActivity());
        settings.findViewById(R.id.settings_language_text).performClick();
        AlertDialog dialog = SignedInApp.waitFor(() -> (AlertDialog) ShadowDialog.getLatestDialog());
        ((Spinner) dialog.findViewById(R.id.new_language_spinner)).setSelection(1);
        SignedInApp.idle(1);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        SignedInApp.waitFor(() -> text(settings, R.id.settings_language_text).equals("Hindi"));
        System.out.println("LANG " + text(settings, R.id.settings_language_text));
    }

    @Test
    public void languageFromHomeMenu() throws Exception {
        SignedInApp member = onQuietHome("9812345671");
        HomeActivity home = member.home.get();
        Menu menu = shadowOf(home).getOptionsMenu();
        assertNotNull(menu);
        assertTrue(menu.findItem(R.id.language_menu_item).isVisible());
        shadowOf(home).clickMenuItem(R.id.language_menu_item);
        AlertDialog dialog = SignedInApp.waitFor(() -> (AlertDialog) ShadowDialog.getLatestDialog());
        System.out.println("DIALOG " + dialog + " " + ShadowDialog.getShownDialogs() + " " + home.getSupportFragmentManager().getFragments());
        Spinner spinner = dialog.findViewById(R.id.new_language_spinner);
        System.out.println("SPINNER " + spinner.getCount() + " " + spinner.getItemAtPosition(1));
        spinner.setSelection(1);
        SignedInApp.idle(1);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent restart = SignedInApp.waitFor(() -> shadowOf(member.app).getNextStartedActivity());
        System.out.println("RESTART " + restart + " " + member.app.getResources().getConfiguration().locale + " finishing " + home.isFinishing());
    }
}
