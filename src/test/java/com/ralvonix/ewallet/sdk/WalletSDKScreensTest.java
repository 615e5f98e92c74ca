package com.ralvonix.ewallet.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.TextView;

import com.ralvonix.ewallet.sdk.activity.EWalletAddNumberActivity;
import com.ralvonix.ewallet.sdk.activity.EWalletEditNumberActivity;
import com.ralvonix.ewallet.sdk.activity.EWalletLoginActivity;
import com.ralvonix.ewallet.sdk.activity.EWalletMainActivity;
import com.ralvonix.ewallet.sdk.database.accounts.AccountsDao;
import com.ralvonix.ewallet.sdk.database.model.PhoneNumber;
import com.ralvonix.ewallet.sdk.helper.CurrencyHelper;
import com.ralvonix.ewallet.sdk.helper.SessionHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The SDK's screens, opened the way its entry points open them. */
@RunWith(RobolectricTestRunner.class)
public class WalletSDKScreensTest {
    private Application app;

    @Before
    public void initialize() {
        app = RuntimeEnvironment.getApplication();
        WalletSDK.initialize(app, "com.alrarel.app");
    }

    /** Builds the activity that the last startActivity asked for. */
    private <T extends Activity> T openStarted(Class<T> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return activity;
    }

    private void assertPhoneNumberStep(Activity activity) {
        ViewPager pager = activity.findViewById(R.id.activity_login_view_pager);
        assertEquals(0, pager.getCurrentItem());
        TextView heading = activity.findViewById(R.id.login_phone_number_heading);
        assertEquals("Enter your mobile number", heading.getText().toString());
        assertEquals("Next", ((Button) activity.findViewById(R.id.activity_login_next_button)).getText().toString());
    }

    @Test
    public void registrationFlowOpensOnThePhoneNumberStep() {
        WalletSDK.startRegistrationFlow(app, "9876543210");
        EWalletLoginActivity activity = openStarted(EWalletLoginActivity.class);
        assertPhoneNumberStep(activity);
        assertEquals("9876543210", ((TextView) activity.findViewById(R.id.login_phone_number_input)).getText().toString());
    }

    private EWalletMainActivity openWallet() {
        SessionHelper.setSessionToken(app, "session-1");
        CurrencyHelper.saveCurrencyCode(app, "INR");
        WalletSDK.startWallet(app);
        return openStarted(EWalletMainActivity.class);
    }

    @Test
    public void walletOpensWithThreeTabs() {
        EWalletMainActivity activity = openWallet();
        TabLayout tabs = activity.findViewById(R.id.home_view_pager_tab_strip);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Recharge", tabs.getTabAt(0).getText().toString());
        assertEquals("Activity", tabs.getTabAt(1).getText().toString());
        assertEquals("SIMs", tabs.getTabAt(2).getText().toString());
    }

    @Test
    public void addNumberOpensOnThePhoneNumberStep() {
        EWalletMainActivity wallet = openWallet();
        ((ViewPager) wallet.findViewById(R.id.activity_main_view_pager)).setCurrentItem(2, false);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        wallet.findViewById(R.id.fragment_task_manage_numbers_add_number).performClick();
        assertPhoneNumberStep(openStarted(EWalletAddNumberActivity.class));
    }

    @Test
    public void editNumberOpensWithTheNumbersDetails() {
        AccountsDao.getInstance(app).insertPhoneNumber(
                new PhoneNumber("919876543210", "brand", "op1", null, "Operator", null, "Work", true));
        EWalletMainActivity wallet = openWallet();
        ((ViewPager) wallet.findViewById(R.id.activity_main_view_pager)).setCurrentItem(2, false);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        RecyclerView numbers = wallet.findViewById(R.id.fragment_task_manage_numbers_recycler);
        numbers.measure(0, 0);
        numbers.layout(0, 0, 720, 1280);
        numbers.getChildAt(1).findViewById(R.id.widget_sectioned_recycler_item_value).performClick();
        EWalletEditNumberActivity activity = openStarted(EWalletEditNumberActivity.class);
        assertTrue(activity.getTitle().toString().startsWith("Edit "));
        assertEquals("Work", ((TextView) activity.findViewById(R.id.activity_edit_number_nickname)).getText().toString());
    }
}
