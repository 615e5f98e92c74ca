package com.alrarel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.alrarel.app.activities.BrowserActivity;
import com.alrarel.app.activities.FaqActivity;
import com.alrarel.app.activities.HomeActivity;
import com.alrarel.app.activities.SettingsActivity;
import com.alrarel.app.activities.SplashActivity;
import com.alrarel.app.activities.mcentprofile.AlraRelProfileActivity;
import com.alrarel.app.activities.mcentprofile.AlraRelProfileSaveActivity;
import com.alrarel.app.activities.mcentprofile.CropProfileImageActivity;
import com.alrarel.app.dialogs.AddEmailDialog;
import com.alrarel.app.dialogs.ChangePrimaryEmailDialog;
import com.alrarel.app.dialogs.ConfirmEmailDialog;
import com.alrarel.client.AlraRelRequest;
import com.alrarel.client.api.settings.Settings;
import com.alrarel.client.api.settings.SettingsResponse;
import com.alrarel.client.model.AccountSettings;
import com.alrarel.stubserver.StubServer;

import java.io.File;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings and profile (jobs I1-I5): a signed-in member's settings, language, help, e-mail and profile screens. */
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
        while (shadowOf(member.app).getNextStartedActivity() != null) ;
        Robolectric.buildActivity(SplashActivity.class, link).setup();
        Intent next = SignedInApp.waitFor(() -> {
            Intent i = shadowOf(member.app).getNextStartedActivity();
            return i == null || !i.getComponent().getClassName().equals(SettingsActivity.class.getName()) ? null : i;
        });
        assertNotNull("splash forwards the link to Settings", next);
        // Started as a stack, Settings on top of its parent: the host hands out the latest first, so Home comes next.
        Intent below = shadowOf(member.app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), below == null ? null : below.getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, next).setup().get();
        SignedInApp.waitFor(() -> settings.findViewById(R.id.settings_activity_wrapper).getVisibility() == View.VISIBLE);
        return settings;
    }

    /** The dialog shown after the one given. */
    private static AlertDialog nextDialog(Dialog after) throws Exception {
        return SignedInApp.waitFor(() -> ShadowDialog.getLatestDialog() != after ? (AlertDialog) ShadowDialog.getLatestDialog() : null);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    @Test
    public void settingsShowTheMemberAndChangeItsLanguage() throws Exception {
        SignedInApp member = onQuietHome("9812345672");
        SettingsActivity settings = openSettings(member);
        View screen = settings.getWindow().getDecorView();
        assertTrue(texts(settings.findViewById(R.id.settings_phone_numbers_container)).contains(member.phone));
        assertEquals("English", text(screen, R.id.settings_language_text));
        assertEquals("India", text(screen, R.id.settings_country_text));
        assertEquals("INR", text(screen, R.id.settings_currency_text));
        // E-wallet members do not see subscriptions, add-phone and offers.
        assertFalse(settings.findViewById(R.id.subscriptions).isShown());
        assertFalse(settings.findViewById(R.id.settings_add_phone).isShown());

        settings.findViewById(R.id.kraken_version).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.alrarel.app", shadowOf(member.app).getNextStartedActivity().getDataString());

        settings.findViewById(R.id.settings_language_text).performClick();
        AlertDialog dialog = nextDialog(null);
        ((Spinner) dialog.findViewById(R.id.new_language_spinner)).setSelection(1);
        SignedInApp.idle(1);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(Boolean.TRUE, SignedInApp.waitFor(() -> text(screen, R.id.settings_language_text).equals("Hindi")));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void settingsSwitchesAreStoredAndSent() throws Exception {
        SignedInApp member = onQuietHome("9812345673");
        // A member from the older sign-in (no e-wallet) sees the subscriptions and offers sections.
        member.app.getSharedPreferences().edit().putBoolean("com.alrarel.app.is_ewallet_user", false).commit();
        SettingsActivity settings = openSettings(member);
        SwitchCompat sms = settings.findViewById(R.id.settings_sms_notifications_switch);
        SwitchCompat hidden = settings.findViewById(R.id.settings_show_hidden_offers_switch);
        assertEquals(member.phone, text(settings.getWindow().getDecorView(), R.id.send_sms_to_number));
        assertTrue(sms.isShown() && sms.isChecked());
        assertTrue(hidden.isShown() && !hidden.isChecked());

        sms.performClick();
        hidden.performClick();
        SignedInApp.waitFor(sms::isClickable);
        settings.finish();

        // Reopened: the SMS choice comes back from the server, the hidden-offers one from the device.
        SettingsActivity again = openSettings(member);
        assertFalse(((SwitchCompat) again.findViewById(R.id.settings_sms_notifications_switch)).isChecked());
        assertTrue(((SwitchCompat) again.findViewById(R.id.settings_show_hidden_offers_switch)).isChecked());
    }

    @Test
    public void languageFromHomeMenuRestartsHomeInThatLanguage() throws Exception {
        SignedInApp member = onQuietHome("9812345671");
        HomeActivity home = member.home.get();
        assertTrue(shadowOf(home).getOptionsMenu().findItem(R.id.language_menu_item).isVisible());
        shadowOf(home).clickMenuItem(R.id.language_menu_item);
        AlertDialog dialog = nextDialog(null);
        Spinner spinner = dialog.findViewById(R.id.new_language_spinner);
        assertEquals("Hindi", spinner.getItemAtPosition(1).toString());
        assertFalse("the current language cannot be saved", dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        spinner.setSelection(1);
        SignedInApp.idle(1);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        Intent restart = SignedInApp.waitFor(() -> shadowOf(member.app).getNextStartedActivity());
        assertEquals(HomeActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(home.isFinishing());
        assertEquals("hi", member.app.getResources().getConfiguration().locale.getLanguage());
        assertEquals("hi", member.app.getSharedPreferences().getString("com.alrarel.app.member_language", null));
        assertFalse("offers reload", member.app.getSharedPreferences().contains("com.alrarel.app.last_offer_load_time"));
    }

    @Test
    public void helpOpensTheFaqAndSupport() throws Exception {
        SignedInApp member = onQuietHome("9812345674");
        shadowOf(member.home.get()).clickMenuItem(R.id.help_menu_item);
        Intent browser = shadowOf(member.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(member.app.getString(R.string.link_faq_default), browser.getDataString());

        // Older screens the host starts: the FAQ's support link writes to support, the in-app browser loads its URL.
        Robolectric.buildActivity(FaqActivity.class).setup().get().findViewById(R.id.faq_support_email_link).performClick();
        Intent mail = shadowOf(member.app).getNextStartedActivity();
        assertEquals("mailto:" + member.app.getString(R.string.support_email_address), mail.getDataString());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(member.memberId));

        String url = member.app.getString(R.string.link_faq_default);
        BrowserActivity web = Robolectric.buildActivity(BrowserActivity.class,
                new Intent(member.app, BrowserActivity.class).putExtra("start_offer_campaign_url", url)).setup().get();
        WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(url, shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void emailDialogsAddConfirmAndSetPrimary() throws Exception {
        SignedInApp member = onQuietHome("9812345675");
        SettingsActivity settings = openSettings(member);
        // Nothing in this version opens them: the host shows them on Settings, which listens to them.
        member.app.getDialogManager().showDialog(settings, new AddEmailDialog());
        AlertDialog add = nextDialog(null);
        EditText input = add.findViewById(R.id.settings_add_email_input);
        input.setText("member@example");
        add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(member.app.getString(R.string.invalid_email_address), SignedInApp.waitFor(ShadowToast::getTextOfLatestToast));
        assertTrue(add.isShowing());
        input.setText("member@example.com");
        add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(Boolean.TRUE, SignedInApp.waitFor(() -> !add.isShowing()));
        assertEquals("member@example.com", accountSettings(member).getUnconfirmedEmailAddresses().get(0).getAddress());

        Bundle args = new Bundle();
        args.putString("emailAddress", "member@example.com");
        ConfirmEmailDialog confirm = new ConfirmEmailDialog();
        confirm.setArguments(args);
        member.app.getDialogManager().showDialog(settings, confirm);
        AlertDialog resend = nextDialog(add);
        assertTrue(text(resend.getWindow().getDecorView(), R.id.confirm_email_info).contains("member@example.com"));
        resend.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(Boolean.TRUE, SignedInApp.waitFor(() -> !resend.isShowing()));

        args = new Bundle();
        args.putString("currentPrimaryEmail", "member@example.com");
        args.putStringArrayList("confirmedEmails", new ArrayList<>(List.of("member@example.com")));
        ChangePrimaryEmailDialog primary = new ChangePrimaryEmailDialog();
        primary.setArguments(args);
        member.app.getDialogManager().showDialog(settings, primary);
        AlertDialog set = nextDialog(resend);
        set.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(Boolean.TRUE, SignedInApp.waitFor(() -> !set.isShowing()));
        assertEquals("member@example.com", accountSettings(member).getPrimaryEmail());
    }

    /** The member's settings as the server now keeps them, fetched through the app's client. */
    private static AccountSettings accountSettings(SignedInApp member) throws Exception {
        AtomicReference<AccountSettings> got = new AtomicReference<>();
        member.app.logAndHandleAPIRequest(new AlraRelRequest<Settings>(new Settings(),
                r -> got.set(((SettingsResponse) r.getApiResponse()).getAccountSettings()), e -> { }), false);
        return SignedInApp.waitFor(got::get);
    }

    @Test
    public void profileIsCreatedSavedAndItsImageCropped() throws Exception {
        SignedInApp member = onQuietHome("9812345676");
        ActivityController<AlraRelProfileActivity> first = Robolectric.buildActivity(AlraRelProfileActivity.class).setup();
        assertNotNull("profile layout once the Facebook SDK is up", SignedInApp.waitFor(() -> first.get().findViewById(R.id.no_profile_wrapper)));
        first.get().doProfileCreate(null);
        Intent edit = shadowOf(member.app).getNextStartedActivity();
        first.pause().stop();

        AlraRelProfileSaveActivity save = Robolectric.buildActivity(AlraRelProfileSaveActivity.class, edit).setup().get();
        ((EditText) save.findViewById(R.id.edit_name)).setText("Asha Rao");
        save.doProfileSave(null);
        Intent saved = SignedInApp.waitFor(() -> shadowOf(member.app).getNextStartedActivity());
        AlraRelProfileActivity profile = Robolectric.buildActivity(AlraRelProfileActivity.class, saved).setup().get();
        SignedInApp.waitFor(() -> profile.findViewById(R.id.has_profile_wrapper));
        assertEquals(member.app.getString(R.string.profile_saved), SignedInApp.waitFor(ShadowToast::getTextOfLatestToast));
        assertEquals("Asha Rao", profile.getSupportActionBar().getTitle().toString());

        File photo = new File(member.app.getFilesDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent crop = new Intent(member.app, CropProfileImageActivity.class).putExtra("profile_image_uri", Uri.fromFile(photo).toString());
        CropProfileImageActivity cropper = Robolectric.buildActivity(CropProfileImageActivity.class, crop).setup().get();
        SignedInApp.idle(1);
        cropper.onClickOk(null);
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        File cropped = new File(Uri.parse(shadowOf(cropper).getResultIntent().getStringExtra("cropped_image_uri")).getPath());
        assertTrue(cropped.length() > 0);
    }

    @Test
    public void settingsAddConfirmAndSetTheOperatorOfAPhone() throws Exception {
        SignedInApp member = onQuietHome("9812345677");
        member.app.getSharedPreferences().edit().putBoolean("com.alrarel.app.is_ewallet_user", false).commit();
        SettingsActivity settings = openSettings(member);
        settings.findViewById(R.id.settings_add_phone).performClick();
        AlertDialog add = nextDialog(null);
        Spinner operator = SignedInApp.waitFor(() -> {
            Spinner s = add.findViewById(R.id.add_phone_operator_spinner);
            return s.getCount() > 1 ? s : null;
        });
        ((EditText) add.findViewById(R.id.settings_add_phone_input)).setText("9712345670");
        operator.setSelection(2);
        ((Spinner) add.findViewById(R.id.add_phone_circle_spinner)).setSelection(1);
        SignedInApp.idle(1);
        // The server texts a code to the new number; the member reads it from the server's log.
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        try {
            add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            SignedInApp.waitFor(() -> !add.isShowing() && log.toString().contains("+919712345670"));
        } finally {
            System.setOut(out);
        }
        Matcher code = Pattern.compile("\\+919712345670: your confirmation code is (\\d+)").matcher(log.toString());
        assertTrue(code.find());
        ViewGroup rows = settings.findViewById(R.id.settings_phone_numbers_container);
        assertEquals(Boolean.TRUE, SignedInApp.waitFor(() -> texts(rows).contains("+919712345670 - " + member.app.getString(R.string.settings_unconfirmed))));

        rows.getChildAt(2).performClick();
        AlertDialog confirm = nextDialog(add);
        ((EditText) confirm.findViewById(R.id.settings_confirm_token_input)).setText(code.group(1));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        SignedInApp.waitFor(() -> !confirm.isShowing());
        settings.finish();

        ViewGroup rowsAgain = openSettings(member).findViewById(R.id.settings_phone_numbers_container);
        assertEquals(List.of(member.phone, "SKYLINE", "+919712345670", "RIVERWAVE"), texts(rowsAgain));
        rowsAgain.getChildAt(0).performClick();
        AlertDialog setOperator = nextDialog(confirm);
        Spinner newOperator = SignedInApp.waitFor(() -> {
            Spinner s = setOperator.findViewById(R.id.phone_operator_spinner);
            return s.getCount() > 1 ? s : null;
        });
        newOperator.setSelection(3);
        ((Spinner) setOperator.findViewById(R.id.phone_circle_spinner)).setSelection(2);
        SignedInApp.idle(1);
        setOperator.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(Boolean.TRUE, SignedInApp.waitFor(() -> texts(rowsAgain).contains("SUNLINK")));
    }
}
