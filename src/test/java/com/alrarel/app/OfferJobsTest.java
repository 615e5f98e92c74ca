package com.alrarel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.app.usage.UsageStatsManager;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alrarel.app.activities.AccountActivity;
import com.alrarel.app.activities.BundleHomeActivity;
import com.alrarel.app.activities.DeepViewLandingActivity;
import com.alrarel.app.activities.HomeActivity;
import com.alrarel.app.activities.TopAppsActivity;
import com.alrarel.app.activities.OfferActivity;
import com.alrarel.app.activities.OfferLinkActivity;
import com.alrarel.client.api.offers.GetOffersResponse;
import com.alrarel.app.activities.SplashActivity;
import com.alrarel.app.constants.SharedPreferenceKeys;
import com.alrarel.client.model.ExperimentData;
import com.alrarel.app.dialogs.ReviewPromptDialog;
import com.alrarel.app.dialogs.ShuttingDownDialog;
import com.alrarel.app.services.BackgroundService;
import com.alrarel.app.utilities.DialogManager;
import com.ralvonix.ewallet.sdk.activity.EWalletMainActivity;
import com.ralvonix.ewallet.sdk.fragment.task.TransactionHistoryFragment;
import com.alrarel.app.utilities.tabs.calendarinprogress.CalendarInProgressAdapter;
import com.alrarel.stubserver.StubServer;

import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowUsageStatsManager;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OfferJobsTest {
    private static boolean startedServer;
    /** One offer day on the stand-in server, in seconds. */
    private static final int DAY_SECONDS = 15;

    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("stubserver.daySeconds", String.valueOf(DAY_SECONDS));
        startedServer = SignedInApp.startServer();
    }

    @AfterClass
    public static void stopServer() {
        if (startedServer) StubServer.stop();
        System.clearProperty("stubserver.daySeconds");
    }

    @Test
    public void rewardsTabListsTheServersOffers() throws Exception {
        SignedInApp member = SignedInApp.signIn("9812345678");
        SignedInApp.idle(3);
        List<String> texts = texts(member.home.get().getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Word Garden"));

        // A reply's offer and balance update times are each kept, for the next request to send back.
        GetOffersResponse reply = new GetOffersResponse();
        reply.parseResponse(new JSONObject("{\"last_update\": \"100\", \"last_balance_update\": \"200\"}"));
        member.app.loadOffers(reply);
        assertEquals("100", member.app.getSharedPreferences().getString(SharedPreferenceKeys.LAST_OFFERS_UPDATE, null));
        assertEquals("200", member.app.getSharedPreferences().getString(SharedPreferenceKeys.LAST_BALANCE_UPDATE, null));
    }

    @Test
    public void startingAnOfferAndInstallingItCreditsTheBalance() throws Exception {
        SignedInApp member = SignedInApp.signIn("9812345601");
        HomeActivity home = member.home.get();
        Intent store = startOffer(member, "Word Garden");
        assertEquals("market://details?id=com.example.wordgarden", store.getDataString());
        install(member.app, "com.example.wordgarden");
        SignedInApp.idle(2);

        // The member's balance button opens the wallet; pulling its history down shows the credit the server computed.
        home.findViewById(R.id.balance_button).performClick();
        Intent walletIntent = SignedInApp.waitFor(() -> shadowOf(member.app).getNextStartedActivity());
        EWalletMainActivity wallet = Robolectric.buildActivity(EWalletMainActivity.class, walletIntent).setup().get();
        for (Fragment f : wallet.getSupportFragmentManager().getFragments()) {
            if (f instanceof TransactionHistoryFragment) ((TransactionHistoryFragment) f).onRefresh();
        }
        TextView header = wallet.findViewById(com.ralvonix.ewallet.sdk.R.id.activity_main_header_balance);
        assertNotNull(header.getText().toString(), SignedInApp.waitFor(() -> header.getText().toString().contains("10.00") ? header : null));

        // The account screen (link /acct) lists the completed offer.
        Intent link = new Intent(member.app, SplashActivity.class).putExtra("deeplink", "https://127.0.0.1/acct");
        while (shadowOf(member.app).getNextStartedActivity() != null) { }
        Robolectric.buildActivity(SplashActivity.class, link).setup();
        Intent accountIntent = started(member.app, AccountActivity.class); // above Home, its parent
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class, accountIntent).setup().get();
        assertNotNull(SignedInApp.waitFor(() -> texts(account.findViewById(R.id.recycler_view)).toString().contains("Word Garden") ? account : null));
    }

    @Test
    public void inProgressTabUnlocksTheNextDaysAction() throws Exception {
        SignedInApp member = SignedInApp.signIn("9812345602");
        HomeActivity home = member.home.get();
        startOffer(member, "Cricket Quiz Live");
        install(member.app, "com.example.cricketquiz");
        ViewPager tabs = home.findViewById(R.id.view_pager);
        tabs.setCurrentItem(1);
        SignedInApp.waitFor(() -> texts(inProgress(home)).contains("Congrats! You received ₹6"));
        assertTrue(texts(inProgress(home)).toString(), texts(inProgress(home)).contains("Unlocking soon"));

        // The next day the day-2 action unlocks; tapping it opens the app, and the server credits its amount.
        SignedInApp.idle(DAY_SECONDS);
        // At 11:00 local time the calendar reminder's alarm goes off and tells the member of the unlocked action.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(Math.floorMod(23 - ZonedDateTime.now(ZoneOffset.UTC).getHour(), 24) - 12)));
        try {
            Robolectric.buildService(BackgroundService.class).create().startCommand(0, 1);
            BackgroundJobsTest.fireAlarm(member.app, shadowOf(member.app.getSystemService(AlarmManager.class)), "com.alrarel.app.CALENDAR_IN_PROGRESS_PN_HEART_BEAT");
            Notification unlocked = BackgroundJobsTest.runNotificationService(member.app, 34, 30);
            assertEquals("New reward unlocked!", unlocked.extras.getString(Notification.EXTRA_TITLE));
        } finally {
            TimeZone.setDefault(zone);
        }
        tabs.setCurrentItem(0);
        tabs.setCurrentItem(1);
        View day2 = SignedInApp.waitFor(() -> {
            RecyclerView list = inProgress(home);
            for (int i = 0; i < list.getChildCount(); i++) if (texts(list.getChildAt(i)).toString().contains("Expires in")) return list.getChildAt(i);
            return null;
        });
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.example.cricketquiz";
        launcher.activityInfo.name = "com.example.cricketquiz.Main";
        shadowOf(member.app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.cricketquiz"), launcher);
        day2.findViewById(R.id.in_progress_item).performClick();
        assertNotNull(SignedInApp.waitFor(() -> {
            Intent next = shadowOf(member.app).getNextStartedActivity();
            return next != null && next.getComponent() != null && "com.example.cricketquiz".equals(next.getComponent().getPackageName()) ? next : null;
        }));
        shadowOf(member.app.getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName("com.example.cricketquiz")
                        .setFirstTimeStamp(System.currentTimeMillis() - 1000).setLastTimeStamp(System.currentTimeMillis()).setLastTimeUsed(System.currentTimeMillis()).build());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        SignedInApp.idle(2);
        pull((SwipeRefreshLayout) inProgress(home).getParent());
        // The card verifies, then (a second later on the device's clock) shows the amount earned.
        assertNotNull(SignedInApp.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return texts(inProgress(home)).contains("Congrats! You received ₹3");
        }));
    }

    /** The member pulls the list down: the layout's refresh listener runs. */
    static void pull(SwipeRefreshLayout layout) throws Exception {
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    @Test
    public void offerLinksOpenHomeAtTheOffer() throws Exception {
        SignedInApp member = SignedInApp.signIn("9812345603");
        // A cpi_ link opens the in-progress tab.
        Intent offerLink = link(member.app, "http://127.0.0.1/o/cpi_103", OfferLinkActivity.class);
        Robolectric.buildActivity(OfferLinkActivity.class, offerLink).setup();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, started(member.app, HomeActivity.class)).setup().get();
        assertEquals(1, ((ViewPager) SignedInApp.waitFor(() -> home.findViewById(R.id.view_pager))).getCurrentItem());

        // A shared /l/ link: the splash asks the server which offer it names, and Home lists that offer first.
        Intent shareLink = link(member.app, "http://127.0.0.1/l/cricket", SplashActivity.class);
        Robolectric.buildActivity(SplashActivity.class, shareLink).setup();
        HomeActivity linked = Robolectric.buildActivity(HomeActivity.class, started(member.app, HomeActivity.class)).setup().get();
        assertNotNull(SignedInApp.waitFor(() -> card(linked, "Cricket Quiz Live")));
        RecyclerView list = linked.findViewById(R.id.recycler_view);
        assertEquals("Cricket Quiz Live", texts(list.getChildAt(1)).get(0)); // below the header

        // A tap on a Today's Apps card opens Home at that offer.
        member.app.getTodaysAppsHelper().onOfferDetailClick("cpi_103");
        assertEquals("cpi_103", started(member.app, HomeActivity.class).getStringExtra("offer_id"));
    }

    @Test
    public void offerLinkShowsItsLandingBeforeSignUp() throws Exception {
        AlraRelApplication app = (AlraRelApplication) RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(SplashActivity.class, link(app, "http://127.0.0.1/l/wordgarden", SplashActivity.class)).setup();
        Intent landing = started(app, DeepViewLandingActivity.class);
        View shown = Robolectric.buildActivity(DeepViewLandingActivity.class, landing).setup().get().getWindow().getDecorView();
        assertTrue(texts(shown).toString(), texts(shown).containsAll(List.of("Word Garden", "18.0 M")));
    }

    @Test
    public void homeShowsTheOfferNotAvailableNotice() throws Exception {
        SignedInApp member = SignedInApp.signIn("9812345604");
        member.app.getDialogManager().clearDialogs(); // the member closes what Home showed first
        Intent notice = new Intent(member.app, HomeActivity.class).putExtra("show_offer_not_available_dialog", true)
                .putExtra("offer_id", "cpi_106").putExtra("offer_logo_url", "http://127.0.0.1:18080/logo/c106.png");
        Robolectric.buildActivity(HomeActivity.class, notice).setup();
        assertNotNull(SignedInApp.waitFor(() -> dialogWith(member.app.getString(R.string.offer_not_available))));
    }

    @Test
    public void homeKeepsTheHigherRankedDialog() throws Exception {
        SignedInApp member = SignedInApp.signIn("9812345608");
        DialogManager dialogs = member.app.getDialogManager();
        dialogs.clearDialogs();
        // The review prompt ranks above the closing notice, on every call of the manager.
        dialogs.showDialog(member.home.get(), ReviewPromptDialog.newInstance("home"));
        dialogs.showDialog(member.home.get(), new ShuttingDownDialog());
        dialogs.showDialog(member.home.get(), new ShuttingDownDialog());
        assertNull(dialogs.getActiveDialog(ShuttingDownDialog.TAG));
        assertNotNull(dialogs.getActiveDialog(ReviewPromptDialog.TAG));
    }

    @Test
    public void shutdownFlagShowsTheClosingNoticeOnEachResume() throws Exception {
        SignedInApp member = SignedInApp.signIn("9812345605");
        // The server's experiment data turns the davy_jones flag on.
        GetOffersResponse reply = new GetOffersResponse();
        reply.parseResponse(new JSONObject("{\"experiment_data\": {\"davy_jones\": 1}}"));
        member.app.getExperimentManager().storeExperimentData(reply);
        member.home.pause().resume();
        assertNotNull(SignedInApp.waitFor(() -> dialogWith(member.app.getString(R.string.alrarel_shutdown_title))));
    }

    @Test
    public void olderOfferScreenShowsAndStartsTheOffer() throws Exception {
        SignedInApp member = SignedInApp.signIn("9812345606");
        Intent open = new Intent(member.app, OfferActivity.class).putExtra("offer_id", "cpi_102");
        OfferActivity offer = Robolectric.buildActivity(OfferActivity.class, open).setup().get();
        Button start = SignedInApp.waitFor(() -> {
            Button b = offer.findViewById(R.id.start_offer_button);
            return b.isShown() && b.hasOnClickListeners() ? b : null;
        });
        assertTrue(texts(offer.getWindow().getDecorView()).containsAll(List.of("Pocket Ledger", "Track spending in seconds", "₹8", start.getText().toString())));
        start.performClick();
        Intent store = SignedInApp.waitFor(() -> shadowOf(member.app).getNextStartedActivity());
        assertEquals("market://details?id=com.example.pocketledger", store.getDataString());
    }

    @Test
    public void olderBundleAndTopAppsScreensShowTheServersApps() throws Exception {
        SignedInApp member = SignedInApp.signIn("9812345607");
        // Outside the bundle experiment the bundle screen hands over to Home and closes.
        BundleHomeActivity outside = Robolectric.buildActivity(BundleHomeActivity.class, new Intent(member.app, BundleHomeActivity.class)).create().get();
        assertNotNull(started(member.app, HomeActivity.class));
        assertTrue(outside.isFinishing());
        ExperimentData experiments = new ExperimentData(new JSONObject(member.app.getSharedPreferences().getString(SharedPreferenceKeys.MEMBER_EXPERIMENT_DATA, "{}")));
        experiments.setExperimentVariant("member_offer_bundle", 1);
        member.app.getExperimentManager().storeExperimentData(experiments);
        BundleHomeActivity bundle = Robolectric.buildActivity(BundleHomeActivity.class, new Intent(member.app, BundleHomeActivity.class)).setup().get();
        assertNotNull(SignedInApp.waitFor(() -> texts(bundle.getWindow().getDecorView()).containsAll(List.of("Word Garden", "Pocket Ledger", "Bus Buddy"))));
        TopAppsActivity top = Robolectric.buildActivity(TopAppsActivity.class, new Intent(member.app, TopAppsActivity.class)).setup().get();
        assertNotNull(SignedInApp.waitFor(() -> texts(top.getWindow().getDecorView()).contains("1. Word Garden")));
        // No app was installed and removed, so no "keep these apps installed" notice came with the offers.
        assertNull(dialogWith(member.app.getString(R.string.cpe_uninstall_dialog_description_multiple)));
    }

    /** A dialog on screen that shows the text. */
    static Dialog dialogWith(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && texts(d.getWindow().getDecorView()).contains(text)) return d;
        return null;
    }

    /** The activity a browser's link opens: resolved through the manifest's link filters. */
    static Intent link(Context app, String url, Class<?> expected) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(view, 0);
        assertEquals(url, 1, found.size());
        assertEquals(expected.getName(), found.get(0).activityInfo.name);
        return view.setClassName(app, expected.getName());
    }

    /** The in-progress tab's list. */
    static RecyclerView inProgress(View view) {
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() instanceof CalendarInProgressAdapter) return (RecyclerView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = inProgress(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    static RecyclerView inProgress(HomeActivity home) {
        return inProgress(home.getWindow().getDecorView());
    }

    /** Opens the offer's card on the Rewards tab and taps Start; 2 s later the app opens the store. */
    static Intent startOffer(SignedInApp member, String title) throws Exception {
        HomeActivity home = member.home.get();
        SignedInApp.waitFor(() -> card(home, title));
        SignedInApp.idle(2);
        // A tap while the list rebinds can be lost (or fold the card back): the member taps again.
        Button start = null;
        for (int tries = 0; start == null && tries < 4; tries++) {
            card(home, title).performClick();
            for (int i = 0; start == null && i < 30; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(100);
                Button b = card(home, title).findViewById(R.id.rewards_start_button);
                start = b.getVisibility() == View.VISIBLE && b.hasOnClickListeners() ? b : null;
            }
        }
        start.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return SignedInApp.waitFor(() -> shadowOf(member.app).getNextStartedActivity());
    }

    /** The store installs the package: the system adds it and says so. */
    static void install(Context app, String packageName) throws Exception {
        PackageInfo installed = new PackageInfo();
        installed.packageName = packageName;
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(installed);
        deliver(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName)));
    }

    /** The next activity the app starts of that class (others, such as parents stacked below it, are passed over). */
    static Intent started(Context app, Class<?> screen) throws Exception {
        return SignedInApp.waitFor(() -> {
            Intent next = shadowOf((android.app.Application) app).getNextStartedActivity();
            return next != null && next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName()) ? next : null;
        });
    }

    /**
     * The system's part for a broadcast with a data URI: the host registers the manifest's filters by their actions
     * alone, so it hands such a broadcast to no receiver; this delivers it to those whose filters (data scheme
     * included) match.
     */
    static void deliver(Context app, Intent broadcast) throws Exception {
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(broadcast, 0);
        assertTrue(broadcast.toString(), !receivers.isEmpty());
        for (ResolveInfo r : receivers) ((BroadcastReceiver) Class.forName(r.activityInfo.name).newInstance()).onReceive(app, broadcast);
    }

    /** The offer card whose title is the given text, once the list shows it. */
    static View card(HomeActivity home, String title) {
        RecyclerView list = home.findViewById(R.id.recycler_view);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(title)) return list.getChildAt(i);
        }
        return null;
    }

    static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        else if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
    }
}
