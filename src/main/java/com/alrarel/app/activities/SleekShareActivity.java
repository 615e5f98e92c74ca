/*
 * Builds the referral sharing screen. On creation it wires the share app grid and the highlighted
 * share card through ShareManager, and it registers a one-shot layout listener that fills in the
 * member link and the bonus texts. When ReferralHistoryHelper returns any members, it also fills a
 * summary table with completed and in-progress counts and the earned amount. The daily limit,
 * earned amount and currency are read from shared preferences. The summary rows open
 * ReferralHistoryActivity for one referral type, and onClick copies the member link to the
 * clipboard.
 */
package com.alrarel.app.activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alrarel.app.R;
import com.alrarel.app.customviews.ExpandableHeightGridView;
import com.alrarel.app.utilities.BaseShareManager;
import com.alrarel.app.utilities.ReferralHistoryHelper;
import com.alrarel.app.utilities.ShareManager;
import com.alrarel.app.utilities.StringFormatManager;
import com.alrarel.app.utilities.Strings;
import com.alrarel.client.model.referral.ReferralMember;

import java.util.List;
import java.util.Locale;

public class SleekShareActivity extends BaseAlraRelActionBarActivity {

    public static final String TAG = "SleekShareActivity";

    @BindView(R.id.share_link_display)
    TextView shareLinkDisplay;
    @BindView(R.id.referral_history_overview)
    TableLayout referralHistoryOverview;
    @BindView(R.id.share_description_disclaimer_wrapper)
    LinearLayout shareDescriptionDisclaimerWrapper;
    @BindView(R.id.share_activity_description)
    TextView shareActivityDescription;
    @BindView(R.id.share_activity_disclaimer)
    TextView shareActivityDisclaimer;

    /**
     * Taken from the application in onActivityCreate; it supplies the member list and the static
     * count helpers.
     */
    ReferralHistoryHelper referralHistoryHelper;

    private ShareManager shareManager;
    /**
     * Holds 0 only until onActivityCreate reads the stored limit.
     */
    private int referralDailyLimit = 0;

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);

        setContentView(R.layout.activity_share_sleek);
        ButterKnife.bind(this);
        shareManager = mApplication.getShareManager();
        referralHistoryHelper = mApplication.getReferralHistoryHelper();
        // Falls back to 10 when the key is absent, so the disclaimer would then read with a limit
        // of 10.
        referralDailyLimit = mSharedPreferences.getInt("com.alrarel.app.nar_daily_limit", 10);

        // The grid is found by id and cast; the origin SHARE_ACTIVITY and the string resource tell
        // the share manager which screen the shares come from.
        shareManager.setShareButtons(
                this,
                BaseShareManager.ShareOrigin.SHARE_ACTIVITY,
                (ExpandableHeightGridView) findViewById(R.id.share_activity_applist_sleek),
                false,
                null,
                null,
                null,
                getString(R.string.k4_from_share_screen),
                null);

        // Filling the texts is deferred to the first global layout pass of the link view; the
        // listener removes itself at the end so later layouts do not run it again.
        ViewTreeObserver viewTreeObserver = shareLinkDisplay.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override public void onGlobalLayout() {
                shareLinkDisplay.setText(shareManager.getMemberLink());

                String narBonusString = shareManager.getNarBonusString();
                // A blank bonus string hides the whole description and disclaimer block. Otherwise
                // both texts are filled, and the disclaimer is formatted with the daily limit, for
                // example "10".
                if (Strings.isBlank(narBonusString)) {
                    shareDescriptionDisclaimerWrapper.setVisibility(View.GONE);
                } else {
                    shareActivityDescription.setText(getString(R.string.share_activity_description_v3, narBonusString));
                    shareActivityDisclaimer.setText(
                            getString(R.string.reward_disclaimer_with_daily_limit, Integer.toString(referralDailyLimit)));
                }

                // Fetches the observer again instead of reusing the one captured at registration,
                // because that one may no longer be alive, and removing from a dead observer
                // throws.
                ViewTreeObserver viewTreeObserver = shareLinkDisplay.getViewTreeObserver();
                // removeOnGlobalLayoutListener exists from API 16; older devices use the
                // deprecated removeGlobalOnLayoutListener.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    viewTreeObserver.removeOnGlobalLayoutListener(this);
                } else {
                    viewTreeObserver.removeGlobalOnLayoutListener(this);
                }
            }
        });

        String memberEarned = getMemberEarned();
        List<ReferralMember> referralMembers = referralHistoryHelper.fetchReferralMembers();
        // The table is shown only when at least one referral member exists; with an empty list it
        // is hidden and its rows get no click handlers.
        if (referralMembers.size() > 0) {
            referralHistoryOverview.setVisibility(View.VISIBLE);
            setReferralHistoryTable(memberEarned, referralMembers);
        } else {
            referralHistoryOverview.setVisibility(View.GONE);
        }

        shareManager.setupHighlightedShareCard(
                (ImageView) findViewById(R.id.highlighted_share_option_icon),
                (TextView) findViewById(R.id.highlighted_share_option_new_text),
                (TextView) findViewById(R.id.highlighted_share_option_title_text),
                (CardView) findViewById(R.id.highlighted_share_card));
    }

    /**
     * Copies the current member link as plain text labelled "ref_link", then confirms with a
     * toast.
     */
    public void onClick(View view) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("ref_link", shareManager.getMemberLink());
        clipboard.setPrimaryClip(clip);

        mApplication.getToastHelper().showMessage(this, R.string.link_copied);
    }

    /**
     * Formats the stored earned amount with the stored currency code for the member's country and
     * language. When no amount has been stored, it formats 0.0.
     */
    private String getMemberEarned() {
        String country = mApplication.getLocaleManager().getMemberCountry();
        String language = mApplication.getLocaleManager().getMemberLanguage();
        return StringFormatManager.formatAmount(
                mSharedPreferences.getFloat("com.alrarel.app.new_activation_referrals_member_earned", 0.0f),
                mSharedPreferences.getString("com.alrarel.app.new_activation_referrals_currency_code", ""), country, language);
    }

    /**
     * These views are looked up by id here rather than bound. The counts come from the static
     * helpers on the same member list. Formatting %d with the default locale renders the digits in
     * the device's locale.
     */
    private void setReferralHistoryTable(String memberEarned, List<ReferralMember> referralMembers) {
        TextView earnedReferralsTextView = (TextView) findViewById(R.id.earned_referrals_text);
        TextView inProgressReferralsTextView = (TextView) findViewById(R.id.in_progress_referrals_text);
        TextView completedReferralsTextView = (TextView) findViewById(R.id.completed_referrals_text);
        TableRow inProgressReferralsRow = (TableRow) findViewById(R.id.in_progress_referrals_row);
        TableRow completedReferralsRow = (TableRow) findViewById(R.id.completed_referrals_row);

        int completedReferralsCount = ReferralHistoryHelper.getCompletedCount(referralMembers);
        int inProgressReferralsCount = ReferralHistoryHelper.getInProgressCount(referralMembers);

        completedReferralsTextView.setText(String.format(Locale.getDefault(), "%d", completedReferralsCount));
        inProgressReferralsTextView.setText(String.format(Locale.getDefault(), "%d", inProgressReferralsCount));
        earnedReferralsTextView.setText(memberEarned);

        // Each row starts ReferralHistoryActivity with a "referral_type" extra holding the enum's
        // string form, then counts the click.
        inProgressReferralsRow.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Intent intent = new Intent(SleekShareActivity.this, ReferralHistoryActivity.class);
                intent.putExtra(
                        "referral_type", ReferralHistoryActivity.ReferralType.IN_PROGRESS.toString());
                startActivity(intent);
                mAlraRelClient.count(getString(R.string.k2_in_progress_referral_click));
            }
        });

        completedReferralsRow.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Intent intent = new Intent(SleekShareActivity.this, ReferralHistoryActivity.class);
                intent.putExtra(
                        "referral_type", ReferralHistoryActivity.ReferralType.COMPLETED.toString());
                startActivity(intent);
                mAlraRelClient.count(getString(R.string.k2_completed_referral_click));
            }
        });
    }
}
