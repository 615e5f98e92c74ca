/*
 * Drives the action-bar balance button: it shows the member's stored balance, tracks unseen
 * balance changes in per-member preferences as a count bubble, and shrinks the balance text when
 * the bar would overflow the screen. setUp must run first, because it stores every view this class
 * touches, attaches the helper to BalanceManager and draws the first balance. After that,
 * BalanceManager calls updateBalanceViews whenever the stored balance changes, and each redraw
 * compares the amount with a saved baseline to decide whether to raise the bubble. Clicking the
 * button clears the bubble and opens either the wallet or the account screen.
 */
package com.alrarel.app.utilities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Paint;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvonix.ewallet.sdk.WalletSDK;
import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.activities.AccountActivity;
import com.alrarel.app.activities.BaseAlraRelActionBarActivity;
import com.alrarel.app.customviews.SquaredLinearLayout;
import com.alrarel.client.model.MemberBalance;

// handles initializing and lifecycle events of the action bar balance button
public class BalanceButtonHelper implements BalanceManager.UpdateBalanceViewsListener {

    /**
     * BalanceManager stores listeners under this tag, so a second helper attached with it replaces
     * the first.
     */
    public static final String TAG = "BalanceButtonHelper";

    private AlraRelApplication alraRelApplication;
    private SharedPreferences sharedPreferences;
    private BaseAlraRelActionBarActivity activity;

    private TextView balanceButtonText;
    private LinearLayout balanceButtonContainer;
    private Button referralButton;
    private BalanceManager balanceManager;
    private ImageView alraRelLogo;
    private Button drawerNavButton;
    private FrameLayout balanceButtonWrapper;
    /**
     * Pixel sum of five action-bar margin dimensions, set in setUp and added to the view widths
     * when deciding whether the bar overflows.
     */
    private int actionBarMarginsSize;
    /**
     * Extra pixels of slack added to the width totals, so the bar counts as overflowing slightly
     * before the views' widths actually reach the screen width.
     */
    private int actionBarLeeway = 20;
    private View leftPlaceHolder;
    private SquaredLinearLayout newNotificationBubbleWrapper;
    private TextView newNotificationBubbleText;

    /**
     * Balance text size in sp; the shrink step never returns a larger size than this.
     */
    public static final int FONT_SIZE = 16	;

    /**
     * Only shared application state is taken here; all view fields stay null until setUp runs.
     */
    public BalanceButtonHelper(AlraRelApplication alraRelApplication) {
        this.alraRelApplication = alraRelApplication;
        this.sharedPreferences = alraRelApplication.getSharedPreferences();
        this.balanceManager = alraRelApplication.getBalanceManager();
    }

    /**
     * sets up action bar/balance button views
     */
    public void setUp(BaseAlraRelActionBarActivity activity, LinearLayout balanceButtonContainer, TextView balanceButtonText, Button referralButton, ImageView centLogo, Button drawerNavButton, FrameLayout buttonWrapper, SquaredLinearLayout newNotificationBubbleWrapper, TextView newNotificationBubbleText, View leftPlaceHolderView) {

        this.activity = activity;
        this.balanceButtonContainer = balanceButtonContainer;
        this.balanceButtonText = balanceButtonText;
        this.referralButton = referralButton;
        this.alraRelLogo = centLogo;
        this.drawerNavButton = drawerNavButton;
        this.balanceButtonWrapper = buttonWrapper;
        this.newNotificationBubbleWrapper = newNotificationBubbleWrapper;
        this.newNotificationBubbleText = newNotificationBubbleText;
        this.leftPlaceHolder = leftPlaceHolderView;

        // The helper is attached before the first draw so that later balance writes reach
        // updateBalanceViews; the first draw itself may raise the new indicator.
        this.balanceManager.attachListener(this);
        this.updateMemberBalance();

        Resources resources = this.alraRelApplication.getResources();
        // The five float dimensions are summed first and truncated to int only once.
        this.actionBarMarginsSize = (int) (resources.getDimension(R.dimen.action_bar_drawer_nav_left_margin) +
                resources.getDimension(R.dimen.action_bar_alrarel_logo_left_margin) +
                resources.getDimension(R.dimen.action_bar_alrarel_logo_right_margin) +
                resources.getDimension(R.dimen.action_bar_balance_button_wrapper_left_margin) +
                resources.getDimension(R.dimen.action_bar_balance_button_wrapper_right_margin));

        balanceButtonContainer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            // Clearing the stored flag and count and hiding the bubble before leaving the screen
            // marks the changes as seen.
            clearBalanceButtonNew();
            alraRelApplication.getAlraRelClient().count(alraRelApplication.getString(R.string.k2_balance_button_click));
            // eWallet members open the wallet SDK; everyone else goes to AccountActivity.
            if (alraRelApplication.getEWalletHelper().isEWalletUser()){
                    WalletSDK.startWallet(activity);
            } else {
                BalanceButtonHelper.this.startActivity(AccountActivity.class);
            }
            }
         });
    }

    /**
     * Returns false when no flag has been stored under this member's personalized key.
     */
    public boolean shouldShowNewIndicator(){
        return sharedPreferences.getBoolean(SharedPreferenceManager.personalizedPrefKey("com.alrarel.app.should_show_new_indicator"), false);
    }

    /**
     * Returns 0 when no count has been stored.
     */
    public int getNumUnviewedBalanceChanges(){
    return sharedPreferences.getInt(SharedPreferenceManager.personalizedPrefKey("com.alrarel.app.unviewed_balance_changes"), 0);
    }

    /**
     * The balance-change check runs first and may itself increment the count and show the bubble;
     * then, if the flag is set and at least one change is unseen, the stored count is shown on the
     * UI thread, so a count of 3 displays "3".
     */
    public void handleNewIndicatorOnHomeResume(){
        handleNewIndicatorIfBalanceChanged(balanceManager.getBalance());
        final int finalNumChanges = getNumUnviewedBalanceChanges();

        if (sharedPreferences.getBoolean(SharedPreferenceManager.personalizedPrefKey("com.alrarel.app.should_show_new_indicator"), false)
            && finalNumChanges >= 1){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BalanceButtonHelper.this.newNotificationBubbleWrapper.setVisibility(View.VISIBLE);
                    BalanceButtonHelper.this.newNotificationBubbleText.setText(String.valueOf(finalNumChanges));
                    handlePaddingForNewIndicatorOn();
                }
            });
        }
    }

    /**
     * While the bubble is visible, the left placeholder is shown and the container gets 0dp side
     * padding with 5dp top and bottom.
     */
    public void handlePaddingForNewIndicatorOn(){
        leftPlaceHolder.setVisibility(View.VISIBLE);
        int PADDING_NOTIFICATION_BUBBLE_SIDE = PixelConversionHelper.getPixelsInUnitSize(TypedValue.COMPLEX_UNIT_DIP, 0);
        int PADDING_NOTIFICATION_BUBBLE_TOP_BOTTOM = PixelConversionHelper.getPixelsInUnitSize(TypedValue.COMPLEX_UNIT_DIP, 5);
        balanceButtonContainer.setPadding(PADDING_NOTIFICATION_BUBBLE_SIDE, PADDING_NOTIFICATION_BUBBLE_TOP_BOTTOM, PADDING_NOTIFICATION_BUBBLE_SIDE, PADDING_NOTIFICATION_BUBBLE_TOP_BOTTOM);

    }

    /**
     * Reverses the bubble layout: it hides the placeholder and restores 10dp side padding, keeping
     * 5dp top and bottom.
     */
    private void handlePaddingForNewIndicatorOff(){
        leftPlaceHolder.setVisibility(View.GONE);
        int PADDING_BALANCE_BUTTON_SIDE = PixelConversionHelper.getPixelsInUnitSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        int PADDING_NOTIFICATION_BUBBLE_TOP_BOTTOM = PixelConversionHelper.getPixelsInUnitSize(TypedValue.COMPLEX_UNIT_DIP, 5);
        balanceButtonContainer.setPadding(PADDING_BALANCE_BUTTON_SIDE, PADDING_NOTIFICATION_BUBBLE_TOP_BOTTOM, PADDING_BALANCE_BUTTON_SIDE, PADDING_NOTIFICATION_BUBBLE_TOP_BOTTOM);
    }

    /**
     * Returns -1 when no earlier amount is stored; handleNewIndicatorIfBalanceChanged treats that
     * as having no baseline.
     */
    public float getPreviousBalanceAmount(){
        SharedPreferences sharedPreferences = alraRelApplication.getSharedPreferences();
        return sharedPreferences.getFloat(SharedPreferenceManager.personalizedPrefKey("com.alrarel.app.prev_balance_amount"), -1);
    }
    /**
     * Saves the balance manager's current amount as the baseline for the next comparison.
     */
    public void setBalanceAmount(){
        SharedPreferences sharedPreferences = alraRelApplication.getSharedPreferences();
        sharedPreferences.edit().putFloat(SharedPreferenceManager.personalizedPrefKey("com.alrarel.app.prev_balance_amount"), alraRelApplication.getBalanceManager().getBalance().getAmount()).apply();
    }


    /**
     * Reads the stored count, adds one and saves it, shows it in the bubble, counts the event, and
     * sets the show flag so that handleNewIndicatorOnHomeResume can redisplay the bubble later.
     */
    public void handleNewIndicatorBalanceChanged() {
        int unviewedBalanceChanges = sharedPreferences.getInt(SharedPreferenceManager.personalizedPrefKey("com.alrarel.app.unviewed_balance_changes"), 0);
        unviewedBalanceChanges += 1;
        incrementBalanceButtonNewIndicator(unviewedBalanceChanges);
        this.newNotificationBubbleWrapper.setVisibility(View.VISIBLE);
        handlePaddingForNewIndicatorOn();
        this.newNotificationBubbleText.setText(String.valueOf(unviewedBalanceChanges));
        alraRelApplication.getAlraRelClient().count(alraRelApplication.getString(R.string.k2_balance_button_new_shown));
        setShowNewIndicator();
    }

    public void setShowNewIndicator(){
        this.sharedPreferences.edit().putBoolean(SharedPreferenceManager.personalizedPrefKey("com.alrarel.app.should_show_new_indicator"), true).apply();
    }

    public void incrementBalanceButtonNewIndicator(int unviewedBalanceChanges){
        this.sharedPreferences.edit().putInt(SharedPreferenceManager.personalizedPrefKey("com.alrarel.app.unviewed_balance_changes"), unviewedBalanceChanges).apply();
    }

    /**
     * Example: with a baseline of 5.0 and a new amount of 7.5, the baseline becomes 7.5 and a
     * count of 0 becomes 1 with the bubble showing "1". A baseline of -1, or an equal amount,
     * changes nothing, and because the new baseline is stored first, the same amount is not
     * counted twice.
     */
    public void handleNewIndicatorIfBalanceChanged(MemberBalance memberBalance) {
        float previousBalanceAmount = getPreviousBalanceAmount();
        float currentBalanceAmount = memberBalance.getAmount();
        if (previousBalanceAmount != currentBalanceAmount && previousBalanceAmount!=-1){
           setBalanceAmount();
           handleNewIndicatorBalanceChanged();
        }
    }

    /**
     * Both preference values are reset in one edit; the view work is skipped before setUp, when
     * the bubble field is still null.
     */
    public void clearBalanceButtonNew(){
        sharedPreferences.edit().putBoolean(SharedPreferenceManager.personalizedPrefKey("com.alrarel.app.should_show_new_indicator"), false).putInt(SharedPreferenceManager.personalizedPrefKey("com.alrarel.app.unviewed_balance_changes"), 0).apply();
        if (this.newNotificationBubbleWrapper != null){
            this.newNotificationBubbleWrapper.setVisibility(View.GONE);
            handlePaddingForNewIndicatorOff();
        }
    }

    /**
     * Update member balance amount
     */
    private void updateMemberBalance() {
        MemberBalance memberBalance = this.balanceManager.getBalance();
        handleNewIndicatorIfBalanceChanged(memberBalance);
        String country = this.alraRelApplication.getLocaleManager().getMemberCountry();
        String language = this.alraRelApplication.getLocaleManager().getMemberLanguage();
        // The amount is formatted in the member's currency, using their country and language.
        String formatedAmount = StringFormatManager.formatAmount(memberBalance.getAmount(), memberBalance.getCurrencyCode(), country, language);
        // eWallet members see a bold, underlined recharge label with the amount in small
        // parentheses; others see the plain amount, underlined through the paint flag.
        if (this.alraRelApplication.getEWalletHelper().isEWalletUser()){
            this.balanceButtonText.setText(Html.fromHtml(String.format("<b><u>%s</u></b> <small>(%s)</small>", this.alraRelApplication.getString(R.string.recharge), formatedAmount)));
        } else {
            BalanceButtonHelper.this.balanceButtonText.setPaintFlags(balanceButtonText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            this.balanceButtonText.setText(formatedAmount);
        }
        // The size is reset to full before adjusting, so a size shrunk earlier does not stay once
        // the bar fits again.
        this.balanceButtonText.setTextSize(TypedValue.COMPLEX_UNIT_SP, FONT_SIZE);
        adjustBalanceTextSize();
    }

    /**
     * Adjusts balance text size according to screen size, if screen too small
     */
    @SuppressWarnings("deprecation")
    private void adjustBalanceTextSize() {
        // Posted to the container's queue so the view widths are read later on the UI thread
        // rather than inside the current call.
        balanceButtonContainer.post(new Runnable() {
            @SuppressWarnings("deprecation")
            @Override
            public void run() {
                DisplayMetrics displaymetrics = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                int phoneWidth = displaymetrics.widthPixels;
                if (doesActivityBarFitOnScreen(phoneWidth)) {
                    balanceButtonText.setTextSize(TypedValue.COMPLEX_UNIT_SP, FONT_SIZE);
                } else {
                    balanceButtonText.setTextSize(TypedValue.COMPLEX_UNIT_SP, findCorrectSPForScreen(phoneWidth));
                }

            }
        });
    }

    /**
     * Scales FONT_SIZE by the share of the wrapper's width still free. For example, a 1080px
     * screen minus 100 (drawer), 200 (logo), 150 (referral), 100 (margins) and 20 (leeway) leaves
     * 510; divided by a 600px wrapper that gives 0.85, and floor(16 × 0.85) = 13sp. The result is
     * capped at 16.
     */
    private int findCorrectSPForScreen(int phoneWidth) {
        int remainingWidthForButtonWrapper = phoneWidth - drawerNavButton.getWidth()
                - alraRelLogo.getWidth() - referralButton.getWidth() - actionBarMarginsSize
                - actionBarLeeway;
        double buttonSpaceLeftPercentage = remainingWidthForButtonWrapper
                / (double) balanceButtonWrapper.getWidth();
        return Math.min((int) Math.floor(FONT_SIZE * buttonSpaceLeftPercentage), FONT_SIZE);
    }

    /**
     * The bar fits only when the total is strictly less than the screen width; with no drawer
     * button it always counts as fitting.
     */
    private boolean doesActivityBarFitOnScreen(int phoneWidth) {
        if (this.drawerNavButton != null) {
            int totalWidth = this.drawerNavButton.getWidth() + alraRelLogo.getWidth() + referralButton.getWidth()
                    + balanceButtonWrapper.getWidth() + actionBarMarginsSize + actionBarLeeway;
            return !(totalWidth >= phoneWidth);
        }
        else {
            return true;
        }
    }

    /**
     * Starts defined activity.
     *
     * @param activityToStart activity to start
     */
    private void startActivity(Class activityToStart) {
        Intent intent = new Intent(this.activity, activityToStart);
        this.activity.startActivity(intent);
    }

    /**
     * Updates member balance
     */
    @Override
    public void updateBalanceViews() {
        // BalanceManager calls this on each change to the stored member_balance;
        // updateMemberBalance re-reads the balance from preferences.
        this.updateMemberBalance();
    }

    @Override
    public String getTag() {
        return BalanceButtonHelper.TAG;
    }
}
