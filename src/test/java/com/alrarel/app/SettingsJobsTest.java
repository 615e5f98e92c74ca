package com.alrarel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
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
    public void settingsSwitchesAreStoredAndSent() throws Exception {
        SignedInApp member = onQuietHome("9812345673");
        // A member from the older sign-in (no e-wallet) sees the subscriptions and offers sections.
        member.app.getSharedPreferences().edit().putBoolean("com.alrarel.app.is_ewallet_user", false).commit();
        SettingsActivity settings = openSettings(member);
        SwitchCompat sms = settings.findViewById(R.id.settings_sms_notifications_switch);
        SwitchCompat hidden = settings.findViewById(R.id.settings_show_hidden_offers_switch);
        System.out.println("SW " + sms.isChecked() + " " + sms.isShown() + " " + hidden.isChecked() + " " + hidden.isShown() + " " + text(settings, R.id.send_sms_to_number));
        sms.performClick();
        hidden.performClick();
        SignedInApp.waitFor(sms::isClickable);
        settings.finish();
        SettingsActivity again = openSettings(member);
        SwitchCompat sms2 = again.findViewById(R.id.settings_sms_notifications_switch);
        SwitchCompat hidden2 = again.findViewById(R.id.settings_show_hidden_offers_switch);
        System.out.println("SW2 " + sms2.isChecked() + " " + hidden2.isChecked() + " " + member.app.getSharedPreferences().getAll());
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

    @Test
    public void helpOpensTheFaq() throws Exception {
        SignedInApp member = onQuietHome("9812345674");
        shadowOf(member.home.get()).clickMenuItem(R.id.help_menu_item);
        Intent browser = shadowOf(member.app).getNextStartedActivity();
        System.out.println("HELP " + browser + " " + browser.getData());
        com.alrarel.app.activities.FaqActivity faq = Robolectric.buildActivity(com.alrarel.app.activities.FaqActivity.class).setup().get();
        faq.findViewById(R.id.faq_support_email_link).performClick();
        Intent mail = shadowOf(member.app).getNextStartedActivity();
        System.out.println("MAIL " + mail + " " + mail.getData() + " " + mail.getExtras());
        Intent campaign = new Intent(member.app, com.alrarel.app.activities.BrowserActivity.class).putExtra("start_offer_campaign_url", "http://127.0.0.1:18080/faq");
        com.alrarel.app.activities.BrowserActivity b = Robolectric.buildActivity(com.alrarel.app.activities.BrowserActivity.class, campaign).setup().get();
        android.webkit.WebView wv = (android.webkit.WebView) ((android.view.ViewGroup) b.findViewById(android.R.id.content)).getChildAt(0);
        System.out.println("WEB " + shadowOf(wv).getLastLoadedUrl());
    }

    @Test
    public void emailDialogs() throws Exception {
        SignedInApp member = onQuietHome("9812345675");
        SettingsActivity settings = openSettings(member);
        member.app.getDialogManager().showDialog(settings, new com.alrarel.app.dialogs.AddEmailDialog());
        AlertDialog add = SignedInApp.waitFor(() -> (AlertDialog) ShadowDialog.getLatestDialog());
        ((android.widget.EditText) add.findViewById(R.id.settings_add_email_input)).setText("member@example.com");
        add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        SignedInApp.waitFor(() -> !add.isShowing());
        System.out.println("ADD showing " + add.isShowing());
        android.os.Bundle args = new android.os.Bundle();
        args.putString("emailAddress", "member@example.com");
        com.alrarel.app.dialogs.ConfirmEmailDialog confirm = new com.alrarel.app.dialogs.ConfirmEmailDialog();
        confirm.setArguments(args);
        member.app.getDialogManager().showDialog(settings, confirm);
        AlertDialog c = SignedInApp.waitFor(() -> ShadowDialog.getLatestDialog() != add ? (AlertDialog) ShadowDialog.getLatestDialog() : null);
        System.out.println("CONFIRM " + text2(c, R.id.confirm_email_info));
        c.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        SignedInApp.waitFor(() -> !c.isShowing());
        System.out.println("CONFIRM showing " + c.isShowing());
        args = new android.os.Bundle();
        args.putString("currentPrimaryEmail", "member@example.com");
        args.putStringArrayList("confirmedEmails", new java.util.ArrayList<>(java.util.List.of("member@example.com")));
        com.alrarel.app.dialogs.ChangePrimaryEmailDialog primary = new com.alrarel.app.dialogs.ChangePrimaryEmailDialog();
        primary.setArguments(args);
        member.app.getDialogManager().showDialog(settings, primary);
        AlertDialog pd = SignedInApp.waitFor(() -> ShadowDialog.getLatestDialog() != c ? (AlertDialog) ShadowDialog.getLatestDialog() : null);
        pd.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        SignedInApp.waitFor(() -> !pd.isShowing());
        System.out.println("PRIMARY showing " + pd.isShowing());
    }

    private static java.util.List<String> texts(View v) {
        java.util.List<String> out = new java.util.ArrayList<>();
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) out.addAll(texts(((android.view.ViewGroup) v).getChildAt(i)));
        return out;
    }

    private static String text2(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void profileScreens() throws Exception {
        SignedInApp member = onQuietHome("9812345676");
        org.robolectric.android.controller.ActivityController<com.alrarel.app.activities.mcentprofile.AlraRelProfileActivity> pc = Robolectric.buildActivity(com.alrarel.app.activities.mcentprofile.AlraRelProfileActivity.class).setup();
        com.alrarel.app.activities.mcentprofile.AlraRelProfileActivity profile = pc.get();
        SignedInApp.idle(3);
        System.out.println("PROFILE " + profile.findViewById(R.id.no_profile_wrapper) + " " + profile.getSupportActionBar().getTitle());
        profile.doProfileCreate(null);
        Intent save = shadowOf(member.app).getNextStartedActivity();
        System.out.println("SAVE " + save);
        pc.pause().stop();
        com.alrarel.app.activities.mcentprofile.AlraRelProfileSaveActivity sa = Robolectric.buildActivity(com.alrarel.app.activities.mcentprofile.AlraRelProfileSaveActivity.class, save).setup().get();
        ((android.widget.EditText) sa.findViewById(R.id.edit_name)).setText("Asha Rao");
        sa.doProfileSave(null);
        Intent back = SignedInApp.waitFor(() -> shadowOf(member.app).getNextStartedActivity());
        System.out.println("BACK " + back);
        com.alrarel.app.activities.mcentprofile.AlraRelProfileActivity p2 = Robolectric.buildActivity(com.alrarel.app.activities.mcentprofile.AlraRelProfileActivity.class, back).setup().get();
        SignedInApp.idle(3);
        for (java.util.Map.Entry<String, ?> e : member.app.getSharedPreferences().getAll().entrySet()) if (e.getKey().contains("rofile")) System.out.println("PREF " + e);
        System.out.println("TEXTS " + texts(p2.getWindow().getDecorView()));
        System.out.println("PROFILE2 " + p2.getSupportActionBar().getTitle() + " toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        java.io.File img = new java.io.File(member.app.getFilesDir(), "photo.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(img)) {
            android.graphics.Bitmap.createBitmap(200, 200, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent crop = new Intent(member.app, com.alrarel.app.activities.mcentprofile.CropProfileImageActivity.class).putExtra("profile_image_uri", android.net.Uri.fromFile(img).toString());
        org.robolectric.android.controller.ActivityController<com.alrarel.app.activities.mcentprofile.CropProfileImageActivity> cc = Robolectric.buildActivity(com.alrarel.app.activities.mcentprofile.CropProfileImageActivity.class, crop).setup();
        SignedInApp.idle(1);
        cc.get().onClickOk(null);
        System.out.println("CROP " + shadowOf(cc.get()).getResultCode() + " " + shadowOf(cc.get()).getResultIntent());
    }
}
