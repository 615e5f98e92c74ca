package com.alrarel.app;

import static com.alrarel.app.SignedInApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrarel.app.activities.HomeActivity;
import com.alrarel.app.activities.RewardsActivity;
import com.alrarel.app.activities.SplashActivity;
import com.alrarel.app.activities.UpdateRequiredActivity;
import com.alrarel.app.utilities.tabs.airtimegifting.AirtimeGiftPageFragment;
import com.alrarel.app.utilities.tabs.topup.TopUpPageFragment;
import com.alrarel.stubserver.StubServer;
import com.ralvonix.ewallet.sdk.activity.EWalletLoginActivity;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Start and account jobs (A3-A10), from the program's start against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    private static boolean startedServer;

    @BeforeClass
    public static void startServer() throws Exception {
        startedServer = SignedInApp.startServer();
    }

    @AfterClass
    public static void stopServer() {
        if (startedServer) StubServer.stop();
    }

    /** A4: a new number signs up through the wallet; the next start of the app goes straight to Home. */
    @Test
    public void newMemberSignsUpAndTheNextStartOpensHome() throws Exception {
        SignedInApp member = SignedInApp.signIn("9812345670");
        assertEquals("+919812345670", member.phone);
        assertTrue(member.app.memberLoggedIn());
        assertTrue(member.app.getSharedPreferences().getBoolean("com.alrarel.app.is_ewallet_user", false));

        member.home.pause().stop();
        Robolectric.buildActivity(SplashActivity.class, member.app.getPackageManager().getLaunchIntentForPackage(member.app.getPackageName())).setup();
        Intent next = waitFor(() -> shadowOf(member.app).getNextStartedActivity());
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
    }

    /** A3: when the server requires a newer version, the app opens the update screen, whose button opens the store page. */
    @Test
    @org.robolectric.annotation.experimental.LazyApplication(org.robolectric.annotation.experimental.LazyApplication.LazyLoad.ON)
    public void serverRequiringANewerVersionBlocksTheApp() throws Exception {
        // The server requires version 1 (this build is version 0) before the app starts.
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), StandardCharsets.UTF_8));
        data.put("minimum_version_code", 1);
        Path file = Paths.get("target/data-update-required.json");
        Files.write(file, data.toString().getBytes(StandardCharsets.UTF_8));
        StubServer.stop();
        StubServer.start(file.toString());
        try {
            AlraRelApplication app = (AlraRelApplication) RuntimeEnvironment.getApplication();
            Robolectric.buildActivity(SplashActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
            Intent update = waitFor(() -> shadowOf(app).getNextStartedActivity());
            assertEquals(UpdateRequiredActivity.class.getName(), update.getComponent().getClassName());
            assertEquals(1, app.getSharedPreferences().getInt("com.alrarel.app.update_required_version", 0));
            android.app.Activity screen = Robolectric.buildActivity(UpdateRequiredActivity.class, update).setup().get();
            android.view.ViewGroup texts = (android.view.ViewGroup) ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
            assertEquals(app.getString(R.string.update_required_message), ((TextView) texts.getChildAt(1)).getText().toString());
            texts.getChildAt(2).performClick();
            assertEquals("market://details?id=com.alrarel.app", shadowOf(app).getNextStartedActivity().getDataString());
        } finally {
            StubServer.stop();
            StubServer.start();
        }
    }

    /** A5: the server forgets the member's session; pulling the offers down clears the member and opens the wallet login. */
    @Test
    public void lostSessionSendsTheMemberBackToLogin() throws Exception {
        SignedInApp member = SignedInApp.signIn("9812345672");
        StubServer.stop();
        StubServer.start();
        android.support.v4.widget.SwipeRefreshLayout offers = member.home.get().findViewById(R.id.swipe_refresh_layout);
        java.lang.reflect.Field listener = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(offers)).onRefresh();
        Intent login = waitFor(() -> shadowOf(member.app).getNextStartedActivity());
        assertEquals(EWalletLoginActivity.class.getName(), login.getComponent().getClassName());
        assertFalse(member.app.memberLoggedIn());
    }

    /** A7 (older screens) and A10: register with number and password, confirm the SMS code, skip the Facebook step, land on Home. */
    @Test
    public void registersWithPasswordConfirmsTheCodeAndSkipsFacebook() throws Exception {
        AlraRelApplication app = (AlraRelApplication) registered("9912345673", "secret1").get().getApplication();
        assertTrue(app.memberLoggedIn());

        // This member has the Gift and Top-up tabs; the top-up notice opens Home on the Top-up tab.
        assertTrue(app.getTabsManager().getFragmentIndex(AirtimeGiftPageFragment.class) > 0);
        TopUpJobsTest.deliverPush(app, new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message_key", "topup_available")
                .putExtra("member_id", app.getSharedPreferences().getString("com.alrarel.app.id", null))
                .putExtra("min_top_up_amount", "10").putExtra("currency_code", "INR"));
        Notification available = waitFor(() -> shadowOf(app.getSystemService(NotificationManager.class)).getNotification(20));
        HomeActivity fromNotice = Robolectric.buildActivity(HomeActivity.class, shadowOf(available.contentIntent).getSavedIntent()).setup().get();
        int topUpTab = app.getTabsManager().getFragmentIndex(TopUpPageFragment.class);
        assertTrue(topUpTab > 0);
        ViewPager tabs = fromNotice.findViewById(R.id.view_pager);
        assertEquals(topUpTab, (int) waitFor(() -> tabs.getCurrentItem() == topUpTab ? topUpTab : null));
    }

    /** A6: a member without a wallet session signs out from the drawer and is back at the splash, logged out. */
    @Test
    public void memberSignsOutFromTheDrawer() throws Exception {
        AlraRelApplication app = signedOut(registered("9912345674", "secret1"));
        assertFalse(app.memberLoggedIn());
    }

    /** A8 (older screen): a signed-out member logs in with number and password and lands on Home. */
    @Test
    public void memberLogsInWithPassword() throws Exception {
        AlraRelApplication app = signedOut(registered("9912345675", "secret1"));
        android.app.Activity login = Robolectric.buildActivity(com.alrarel.app.activities.LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.login_phone_number)).setText("9912345675");
        ((TextView) login.findViewById(R.id.login_password)).setText("secret1");
        login.findViewById(R.id.login_action_button).performClick();
        Intent home = waitFor(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(app.memberLoggedIn());

        // The login stored the rewards settings: the rewards screen lists the period's two tiers.
        RewardsActivity rewards = Robolectric.buildActivity(RewardsActivity.class).setup().get();
        LinearLayout levels = rewards.findViewById(R.id.reward_levels_container);
        assertEquals(2, (int) waitFor(() -> levels.getChildCount() > 0 ? levels.getChildCount() : null));

        // Once the period's settings are gone, the rewards screen sends the member home instead.
        app.getRewardsHelper().clearRewardsSettings();
        Robolectric.buildActivity(RewardsActivity.class).setup();
        assertEquals(HomeActivity.class.getName(), waitFor(() -> shadowOf(app).getNextStartedActivity()).getComponent().getClassName());
    }

    /** A8 error path: a wrong password is refused with the invalid-login message, and the member stays logged out. */
    @Test
    public void wrongPasswordIsRefused() throws Exception {
        AlraRelApplication app = signedOut(registered("9912345677", "secret1"));
        android.app.Activity login = Robolectric.buildActivity(com.alrarel.app.activities.LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.login_phone_number)).setText("9912345677");
        ((TextView) login.findViewById(R.id.login_password)).setText("secret9");
        login.findViewById(R.id.login_action_button).performClick();
        String message = app.getString(com.alrarel.client.R.string.invalid_login_fields);
        assertEquals(message, waitFor(() -> message.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()) ? message : null));
        assertFalse(app.memberLoggedIn());
        assertEquals(android.view.View.GONE, login.findViewById(R.id.login_layout_overlay).getVisibility());
    }

    /** A9 (older screens): forgot password, SMS token, new password, then Home. */
    @Test
    public void memberResetsTheForgottenPassword() throws Exception {
        AlraRelApplication app = signedOut(registered("9912345676", "secret1"));
        android.app.Activity login = Robolectric.buildActivity(com.alrarel.app.activities.LoginActivity.class).setup().get();
        login.findViewById(R.id.login_forgot_password_button).performClick();
        android.app.Activity forgot = Robolectric.buildActivity(com.alrarel.app.activities.ForgotPasswordActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ((TextView) forgot.findViewById(R.id.forgot_password_input)).setText("9912345676");
        Intent[] tokenIntent = new Intent[1];
        String code = SignedInApp.smsCode("+919912345676", () -> {
            forgot.findViewById(R.id.forgot_password_next_button).performClick();
            tokenIntent[0] = waitFor(() -> shadowOf(app).getNextStartedActivity());
        });
        android.app.Activity token = Robolectric.buildActivity(com.alrarel.app.activities.ForgotPasswordTokenActivity.class, tokenIntent[0]).setup().get();
        ((TextView) token.findViewById(R.id.forgot_password_token_input)).setText(code);
        token.findViewById(R.id.forgot_password_submit_token_button).performClick();
        Intent newIntent = waitFor(() -> shadowOf(app).getNextStartedActivity());
        android.app.Activity newPassword = Robolectric.buildActivity(com.alrarel.app.activities.NewPasswordActivity.class, newIntent).setup().get();
        ((TextView) newPassword.findViewById(R.id.forgot_password_new)).setText("secret2");
        ((TextView) newPassword.findViewById(R.id.forgot_password_verify)).setText("secret2");
        newPassword.findViewById(R.id.new_password_submit_button).performClick();
        Intent home = waitFor(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(app.memberLoggedIn());
    }

    /** Taps "Sign out" in Home's drawer; returns the application once the splash is started. */
    private static AlraRelApplication signedOut(org.robolectric.android.controller.ActivityController<HomeActivity> home) throws Exception {
        AlraRelApplication app = (AlraRelApplication) home.get().getApplication();
        android.widget.ListView drawer = home.get().findViewById(R.id.left_drawer);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            android.view.View item = drawer.getAdapter().getView(i, null, drawer);
            if (app.getString(R.string.preview_logout).equals(((TextView) item.findViewById(R.id.drawer_item_text)).getText().toString())) {
                drawer.performItemClick(item, i, i);
            }
        }
        Intent splash = waitFor(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertTrue(splash.getBooleanExtra("finish", false));
        home.pause().stop().destroy();
        return app;
    }

    /** The older registration screens, which the host opens (nothing in the current app leads to them). */
    private static org.robolectric.android.controller.ActivityController<HomeActivity> registered(String nationalNumber, String password) throws Exception {
        AlraRelApplication app = (AlraRelApplication) RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(android.telephony.TelephonyManager.class)).setSimCountryIso("in");
        SignedInApp.startToWelcome(app).pause().stop();
        // As on a device, a spinner tells of a selection made in code after the next layout, not at once.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        android.app.Activity registration = Robolectric.buildActivity(com.alrarel.app.activities.registration.RegistrationActivity.class).setup().get();
        ((TextView) registration.findViewById(R.id.registration_phone_number_input)).setText(nationalNumber);
        ((TextView) registration.findViewById(R.id.registration_password_input)).setText(password);
        String code = SignedInApp.smsCode("+91" + nationalNumber, () -> {
            registration.findViewById(R.id.registration_action_button).performClick();
            waitFor(() -> app.pendingRegistration());
        });
        Intent confirmIntent = waitFor(() -> shadowOf(app).getNextStartedActivity());
        android.app.Activity confirm = Robolectric.buildActivity(com.alrarel.app.activities.registration.RegistrationConfirmActivity.class, confirmIntent).setup().get();
        ((TextView) confirm.findViewById(R.id.registration_confirm_code_input)).setText(code);
        confirm.findViewById(R.id.registration_confirm_action_button).performClick();

        Intent facebookIntent = waitFor(() -> shadowOf(app).getNextStartedActivity());
        android.app.Activity facebook = Robolectric.buildActivity(com.alrarel.app.activities.FacebookConnectActivity.class, facebookIntent).setup().get();
        // "Continue with Facebook" opens the Facebook SDK's login screen; back from it, the member skips the step.
        android.view.View connect = waitFor(() -> facebook.findViewById(R.id.connect_button));
        connect.performClick();
        Intent facebookLogin = waitFor(() -> shadowOf(app).getNextStartedActivity());
        assertEquals("com.facebook.FacebookActivity", facebookLogin.getComponent().getClassName());
        android.view.View skip = waitFor(() -> facebook.findViewById(R.id.close_x));
        skip.performClick();
        Intent home = waitFor(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        System.clearProperty("robolectric.useRealSpinnerSelection");
        return Robolectric.buildActivity(HomeActivity.class, home).setup();
    }
}
