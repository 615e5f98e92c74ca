package com.alrarel.app.utilities;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.activities.BaseAlraRelActionBarActivity;
import com.alrarel.app.activities.RechargeActivity;
import com.alrarel.client.model.MemberBalance;

/**
 * Shows the member balance in the action bar button and shrinks its text so the whole action bar
 * stays on one line. It recomputes whenever the balance manager reports a change.
 */
public class BundleBalanceButtonHelper implements BalanceManager.UpdateBalanceViewsListener {
    private AlraRelApplication alraRelApplication;
    private BalanceManager balanceManager;
    public static final String TAG = "BalanceButtonHelper";
    private BaseAlraRelActionBarActivity activity;
    private LinearLayout balanceButtonContainer;
    private TextView balanceButtonText;
    private Button drawerNavButton;
    private FrameLayout balanceButtonWrapper;
    private int actionBarMarginsSize;
    private int actionBarLeeway = 20;

    public BundleBalanceButtonHelper(AlraRelApplication alraRelApplication) {
        this.alraRelApplication = alraRelApplication;
        balanceManager = alraRelApplication.getBalanceManager();
    }

    public void setUp(BaseAlraRelActionBarActivity activity, LinearLayout balanceButtonContainer, TextView balanceButtonText, Button drawerNavButton, FrameLayout balanceButtonWrapper) {
        this.activity = activity;
        this.balanceButtonContainer = balanceButtonContainer;
        this.balanceButtonText = balanceButtonText;
        this.drawerNavButton = drawerNavButton;
        this.balanceButtonWrapper = balanceButtonWrapper;
        // The view fields must be set before attaching, because updateBalanceViews can call back
        // into them at any time after this.
        balanceManager.attachListener(this);
        updateMemberBalance();

        // add up sizes
        Resources resources = alraRelApplication.getResources();
        // This is the sum of five pixel dimensions. It is truncated to int once, after adding, so
        // fractional pixels are not lost per term.
        actionBarMarginsSize = (int) (resources.getDimension(R.dimen.action_bar_drawer_nav_left_margin)
                + resources.getDimension(R.dimen.action_bar_alrarel_logo_left_margin)
                + resources.getDimension(R.dimen.action_bar_alrarel_logo_right_margin)
                + resources.getDimension(R.dimen.action_bar_balance_button_wrapper_left_margin)
                + resources.getDimension(R.dimen.action_bar_balance_button_wrapper_right_margin));

        balanceButtonContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alraRelApplication.getAlraRelClient().count(alraRelApplication.getString(R.string.k2_balance_button_click));
                startActivity(RechargeActivity.class);
            }
        });
        // OR keeps the existing paint flags and only adds the underline.
        balanceButtonText.setPaintFlags(balanceButtonText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    private void updateMemberBalance() {
        //get the balance information
        MemberBalance balance = balanceManager.getBalance();
        final String memberCountry = alraRelApplication.getLocaleManager().getMemberCountry();
        final String memberLanguage = alraRelApplication.getLocaleManager().getMemberLanguage();
        String balanceAmount = StringFormatManager.formatAmount(balance.getAmount(), balance.getCurrencyCode(), memberCountry, memberLanguage);
        //set the balance amount
        balanceButtonText.setText(balanceAmount);
        // revert back to default font size in order to measure it accurately
        balanceButtonText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);

        adjustBalanceTextSize();
    }

    /*
     * Sets the balance button text to be readable, and found all on one line
     */
    private void adjustBalanceTextSize() {
        // The work is posted so it runs after the view has been laid out with the new 22sp text.
        // Otherwise getWidth would not reflect that text.
        balanceButtonContainer.post(new Runnable() {
            @Override public void run() {
                // define the screen size
                DisplayMetrics metrics = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                int phoneWidth = metrics.widthPixels;

                // check if the width of all the items is less than the screen width
                if (doesActivityBarFitOnScreen(phoneWidth)) {
                    // if so, reset the size back to default
                    balanceButtonText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                }
                else {
                    // otherwise, we need to adjust the text
                    balanceButtonText.setTextSize(TypedValue.COMPLEX_UNIT_SP, findCorrectSPForScreen(phoneWidth));
                }
            }
        });
    }

    /**
     * Children width + margins is more than the size of the screen means we need smaller font to fit all items on one line
     * @param phoneWidth screen width in pixels
     * @return size in SP that is within range
     */
    private int findCorrectSPForScreen(int phoneWidth) {
        // find the width of the button space available
        int buttonSpace = phoneWidth - drawerNavButton.getWidth() - actionBarMarginsSize - actionBarLeeway;

        // find how much space our text will need
        double buttonSpacePct = (double) buttonSpace / balanceButtonWrapper.getWidth();
        // This scales 22sp by the share of the wrapper width that is actually available. For
        // example, with a 720 px screen, a 100 px drawer button, 80 px of margins and 20 px of
        // leeway, 520 px are left. With a 650 px wrapper, 22 * 0.8 = 17.6, which floors to 17sp.
        int sizeToSet = (int) Math.floor(22 * buttonSpacePct);
        // The text is never made larger than the 22sp default.
        return Math.min(sizeToSet, 22);
    }

    /**
     * Children widths + margins does not exceed the size of the screen
     * @param phoneWidth screen width in pixels
     * @return true if all action bar items fit on one line
     */
    private boolean doesActivityBarFitOnScreen(int phoneWidth) {
        // When there is no drawer button the bar is treated as fitting, so the text stays at 22sp.
        boolean canFitOnOneLine = true;
        if (drawerNavButton != null) {
            // actionBarLeeway adds 20 px of slack. A total exactly equal to the screen width
            // counts as not fitting.
            int actionBarVisibleChildrenWidth = drawerNavButton.getWidth() + balanceButtonWrapper.getWidth() + actionBarMarginsSize + actionBarLeeway;
            if (actionBarVisibleChildrenWidth >= phoneWidth) {
                canFitOnOneLine = false;
            }
        }
        return canFitOnOneLine;
    }

    private void startActivity(Class activityClass) {
        activity.startActivity(new Intent(activity, activityClass));
    }

    @Override
    public void updateBalanceViews() {
        updateMemberBalance();
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
