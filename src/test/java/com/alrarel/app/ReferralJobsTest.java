package com.alrarel.app;

import static com.alrarel.app.SignedInApp.idle;
import static com.alrarel.app.SignedInApp.waitFor;
import static com.alrarel.app.TopUpJobsTest.get;
import static com.alrarel.app.TopUpJobsTest.seed;
import static com.alrarel.app.TopUpJobsTest.set;
import static com.alrarel.app.TopUpJobsTest.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.alrarel.app.activities.NewActivationReferralsLinkActivity;
import com.alrarel.app.activities.NewShareActivity;
import com.alrarel.app.activities.ReferralActivity;
import com.alrarel.app.activities.ReferralHistoryActivity;
import com.alrarel.app.activities.ShareActivity;
import com.alrarel.app.activities.SleekShareActivity;
import com.alrarel.app.activities.SplashActivity;
import com.alrarel.app.activities.WebSignInLinkActivity;
import com.alrarel.stubserver.StubServer;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Group C: invite screen and referral history, referral arrival, the share prompt after a top-up. */
@RunWith(RobolectricTestRunner.class)
public class ReferralJobsTest {
    private static boolean startedServer;

    @BeforeClass
    public static void startServer() throws Exception {
        TopUpJobsTest.dropQueuedAttributionActions();
        startedServer = SignedInApp.startServer();
    }

    @After
    public void endProcess() throws Exception {
        TopUpJobsTest.dropQueuedAttributionActions();
    }

    @AfterClass
    public static void stopServer() {
        if (startedServer) StubServer.stop();
    }

    @Test
    public void inviteScreenShowsTheLinkAndTheFriendsWhoJoined() throws Exception {
        // On the server, a friend already joined with this member's code and has tried no app yet.
        Object referrer = seed("+919812345610", "0");
        Object friend = seed("+919912345611", "0");
        set(friend, "member", true);
        @SuppressWarnings("unchecked") List<JSONObject> referrals = (List<JSONObject>) get(referrer, "referrals");
        referrals.add(new JSONObject().put("member_id", get(referrer, "id")).put("referred_member_id", get(friend, "id"))
                .put("referred_member_phone", "+919912345611").put("join_day", "2026-12-16").put("joined", System.currentTimeMillis())
                .put("offers_completed", 0).put("payout_amount", 0.0).put("currency_code", "INR"));
        SignedInApp m = SignedInApp.signIn("9812345610");

        shadowOf(m.home.get()).clickMenuItem(R.id.refer_menu_item);
        Intent shareIntent = waitFor(() -> shadowOf(m.app).getNextStartedActivity());
        SleekShareActivity share = Robolectric.buildActivity(SleekShareActivity.class, shareIntent).setup().get();
        idle(1);
        TextView link = share.findViewById(R.id.share_link_display);
        assertTrue(link.getText().toString(), link.getText().toString().endsWith("/" + get(referrer, "memberCode")));
        link.performClick();
        assertEquals(link.getText().toString(), m.app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("1", ((TextView) share.findViewById(R.id.in_progress_referrals_text)).getText().toString());

        share.findViewById(R.id.in_progress_referrals_row).performClick();
        Intent historyIntent = shadowOf(m.app).getNextStartedActivity();
        ReferralHistoryActivity history = Robolectric.buildActivity(ReferralHistoryActivity.class, historyIntent).setup().get();
        TableRow row = (TableRow) ((TableLayout) history.findViewById(R.id.referrals_table)).getChildAt(0);
        assertEquals("Phone: +919912345611", ((TextView) row.findViewById(R.id.phone_number_id)).getText().toString());
    }

    /** C5 (older screen, which the host opens): a friend who stopped using the app is listed on the lapsed-friends tab. */
    @Test
    public void lapsedFriendsTabListsAFriendWhoStoppedUsingTheApp() throws Exception {
        Object referrer = seed("+919812345614", "0");
        Object friend = seed("+919912345615", "0");
        set(friend, "member", true);
        set(friend, "lastActive", (long) get(friend, "lastActive") - 30 * 86400L);
        @SuppressWarnings("unchecked") List<JSONObject> referrals = (List<JSONObject>) get(referrer, "referrals");
        referrals.add(new JSONObject().put("member_id", get(referrer, "id")).put("referred_member_id", get(friend, "id"))
                .put("referred_member_phone", "+919912345615").put("join_day", "2026-11-16").put("joined", System.currentTimeMillis())
                .put("offers_completed", 0).put("payout_amount", 0.0).put("currency_code", "INR"));
        SignedInApp m = SignedInApp.signIn("9812345614");

        ReferralActivity referral = Robolectric.buildActivity(ReferralActivity.class).setup().get();
        TextView name = waitFor(() -> {
            TextView shown = referral.findViewById(R.id.lapsed_user_card_name);
            return shown != null && shown.getText().length() > 0 ? shown : null;
        });
        assertEquals("+919912345615", name.getText().toString());
        GradientDrawable circle = (GradientDrawable) referral.findViewById(R.id.lapsed_user_card_coloured_circle).getBackground();
        assertEquals(m.app.getColorsManager().getRandomColor("+919912345615"), circle.getColor().getDefaultColor());
    }

    @Test
    public void installReferrerMakesTheNewMemberTheReferrersFriend() throws Exception {
        Object referrer = seed("+919712345620", "0");
        set(referrer, "member", true);
        AlraRelApplication app = (AlraRelApplication) RuntimeEnvironment.getApplication();
        BackgroundJobsTest.systemDelivers(app, new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "mcode=" + get(referrer, "memberCode") + "&traffic_code=tc1"));

        SignedInApp.signIn("9812345620");
        @SuppressWarnings("unchecked") List<JSONObject> referrals = (List<JSONObject>) get(referrer, "referrals");
        assertEquals(1, referrals.size());
        assertEquals("+919812345620", referrals.get(0).getString("referred_member_phone"));
    }

    @Test
    public void referralAndSignInLinksRecordTheArrivalAndOpenTheApp() throws Exception {
        AlraRelApplication app = (AlraRelApplication) RuntimeEnvironment.getApplication();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1/r?mcode=RLINK1&tc=tc2"));
        Robolectric.buildActivity(NewActivationReferralsLinkActivity.class, link).setup();
        Intent next = waitFor(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        JSONObject arrival = waitFor(() -> {
            try {
                for (Object r : (List<?>) get(store(), "records")) {
                    JSONObject record = (JSONObject) r;
                    if ("referree_arrived".equals(record.optString("endpoint")) && "RLINK1".equals(record.getJSONObject("params").optString("mcode"))) return record;
                }
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return null;
        });
        assertEquals("tc2", arrival.getJSONObject("params").getString("traffic_code"));

        Robolectric.buildActivity(WebSignInLinkActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1/signin?tc=tc3"))).setup();
        assertEquals(SplashActivity.class.getName(), waitFor(() -> shadowOf(app).getNextStartedActivity()).getComponent().getClassName());
    }

    @Test
    public void membersReferralAppLinkOpensTheReferralLinkScreen() throws Exception {
        SignedInApp member = SignedInApp.signIn("9812345621");
        Robolectric.buildActivity(SplashActivity.class, new Intent(member.app, SplashActivity.class).putExtra("deeplink", "alrarel://l/r?mcode=RLINK2")).setup();
        assertNotNull(OfferJobsTest.started(member.app, NewActivationReferralsLinkActivity.class));
    }

    @Test
    public void topUpSuccessLeadsToTheSharePromptOnHome() throws Exception {
        SignedInApp m = SignedInApp.signIn("9812345612");
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message_key", "topup_callback")
                .putExtra("member_id", m.memberId).putExtra("status", "success").putExtra("amount", "20.00")
                .putExtra("currency_code", "INR").putExtra("phone_number", m.phone).putExtra("airtime_id", "a2");
        TopUpJobsTest.deliverPush(m.app, push);
        waitFor(() -> shadowOf(m.app.getSystemService(NotificationManager.class)).getNotification(2));

        m.home.pause().resume();
        Dialog prompt = waitFor(() -> ShadowDialog.getLatestDialog());
        TextView header = prompt.findViewById(R.id.social_share_header);
        assertEquals(m.app.getString(R.string.facebook_share_dialog_top_up_text, "₹20"), header.getText().toString());
    }

    @Test
    public void olderShareScreensShowTheMemberLinkAndTheInvitePicker() throws Exception {
        SignedInApp m = SignedInApp.signIn("9812345630");
        String memberLink = m.app.getShareManager().getMemberLink();
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
        assertEquals(memberLink, ((TextView) share.findViewById(R.id.share_activity_detail_link)).getText().toString());

        NewShareActivity invite = Robolectric.buildActivity(NewShareActivity.class).setup().get();
        assertEquals(m.app.getShareManager().getNewShareActivityDescription(),
                ((TextView) invite.findViewById(R.id.share_activity_detail_description)).getText().toString());
        assertTrue(invite.findViewById(R.id.contact_search_single).isShown());
    }
}
