package com.alrarel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alrarel.app.activities.AccountActivity;
import com.alrarel.app.activities.HomeActivity;
import com.alrarel.app.activities.SplashActivity;
import com.ralvonix.ewallet.sdk.activity.EWalletMainActivity;
import com.ralvonix.ewallet.sdk.fragment.task.TransactionHistoryFragment;
import com.alrarel.stubserver.StubServer;

import java.time.Duration;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OfferJobsTest {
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
    public void rewardsTabListsTheServersOffers() throws Exception {
        SignedInApp member = SignedInApp.signIn("9812345678");
        SignedInApp.idle(3);
        List<String> texts = texts(member.home.get().getWindow().getDecorView());
        System.out.println("HOME TEXTS " + texts);
        assertTrue(texts.toString(), texts.contains("Word Garden"));
    }

    @Test
    public void startingAnOfferAndInstallingItCreditsTheBalance() throws Exception {
        SignedInApp member = SignedInApp.signIn("9812345601");
        HomeActivity home = member.home.get();
        SignedInApp.waitFor(() -> card(home, "Word Garden"));
        SignedInApp.idle(2);
        card(home, "Word Garden").performClick();
        SignedInApp.waitFor(() -> {
            Button b = card(home, "Word Garden").findViewById(R.id.rewards_start_button);
            return b.getVisibility() == View.VISIBLE && b.hasOnClickListeners() ? b : null;
        }).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent store = SignedInApp.waitFor(() -> shadowOf(member.app).getNextStartedActivity());
        assertEquals("market://details?id=com.example.wordgarden", store.getDataString());

        // The member installs the app from the store: the system adds the package and says so.
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.wordgarden";
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = installed.packageName;
        shadowOf(member.app.getPackageManager()).installPackage(installed);
        deliver(member.app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.wordgarden")));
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

    /** The next activity the app starts of that class (others, such as parents stacked below it, are passed over). */
    static Intent started(Context app, Class<?> screen) throws Exception {
        return SignedInApp.waitFor(() -> {
            Intent next = shadowOf((android.app.Application) app).getNextStartedActivity();
            return next != null && next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName()) ? next : null;
        });
    }

    /** Delivers a system broadcast to the receivers that the manifest's filters (data scheme included) match. */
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
