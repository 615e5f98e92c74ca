/*
 * Builds the referral share screen: the member's link, an optional manual referral code, a
 * referral history summary, and a grid of apps that can receive a share message. onAttachActivity
 * caches the application's services in fields, onCreateFragmentView binds the layout's views, and
 * onResumeFragment then calls setUp, which fills each section from SharedPreferences, the share
 * manager and the referral history helper. Because setUp runs on every resume, texts, visibilities
 * and click listeners are set again each time the page returns. Tapping the link or code copies
 * it, tapping a history row opens ReferralHistoryActivity, and tapping an app sends it the share
 * text and counts the attempt or its failure.
 */
package com.alrarel.app.utilities.tabs.referrals;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.activities.BaseAlraRelActionBarActivity;
import com.alrarel.app.activities.ReferralHistoryActivity;
import com.alrarel.app.constants.FeatureFlags;
import com.alrarel.app.utilities.BaseShareManager;
import com.alrarel.app.utilities.FabricService;
import com.alrarel.app.utilities.ReferralHistoryHelper;
import com.alrarel.app.utilities.ShareManager;
import com.alrarel.app.utilities.StringFormatManager;
import com.alrarel.app.utilities.Strings;
import com.alrarel.app.utilities.tabs.BasePageFragment;
import com.alrarel.client.Client;
import com.alrarel.client.model.referral.ReferralMember;

import java.util.ArrayList;
import java.util.List;

public class NewActivationReferralsFragment extends BasePageFragment {

    public final static String TAG = NewActivationReferralsFragment.class.getSimpleName();
    /**
     * The view fields below are filled by ButterKnife.bind in onCreateFragmentView and nulled by
     * the binding's unbind; they stay non-private because the binding class writes them directly.
     */
    @BindView(R.id.new_activation_fragment_applist)
    GridView gridView;
    @BindView(R.id.bottom_referral_link)
    LinearLayout referralLinkHolder;
    @BindView(R.id.nar_reward_disclaimer)
    TextView rewardDisclaimer;
    @BindView(R.id.share_activity_detail_link)
    EditText memberLink;
    @BindView(R.id.manual_referral_code_layout)
    View manualReferralLayout;
    @BindView(R.id.manual_referral_code_text)
    TextView manualReferralDisplay;
    @BindView(R.id.manual_referral_code_wrapper)
    LinearLayout manualReferralWrapper;

    // referral overview
    @BindView(R.id.referral_history_overview)
    TableLayout referralHistoryOverview;
    @BindView(R.id.earned_referrals_text)
    TextView earnedReferralsText;
    @BindView(R.id.in_progress_referrals_text)
    TextView inProgressText;
    @BindView(R.id.completed_referrals_text)
    TextView completedText;
    @BindView(R.id.in_progress_referrals_row)
    TableRow inProgressRow;
    @BindView(R.id.completed_referrals_row)
    TableRow completedReferralsRow;

    /**
     * Services cached by onAttachActivity and read by every setUp method, so attachment must
     * happen before onResumeFragment runs.
     */
    AlraRelApplication alraRelApplication;
    SharedPreferences sharedPreferences;
    Client client;
    BaseAlraRelActionBarActivity activity;
    ShareManager shareManager;
    ReferralHistoryHelper referralHistoryHelper;

    /**
     * Caches app-wide services for the setUp methods. The casts throw ClassCastException unless
     * the host is a BaseAlraRelActionBarActivity whose application is an AlraRelApplication.
     */
    @Override
    public void onAttachActivity(Activity activity) {
        this.activity = (BaseAlraRelActionBarActivity)activity;
        this.alraRelApplication = (AlraRelApplication)this.activity.getApplication();
        this.sharedPreferences = this.alraRelApplication.getSharedPreferences();
        this.client = this.alraRelApplication.getAlraRelClient();
        this.shareManager = this.alraRelApplication.getShareManager();
        this.referralHistoryHelper = this.alraRelApplication.getReferralHistoryHelper();
    }

    private void setUpReferralRewardDisclaimer() {
        // A missing key reads as false, so the disclaimer stays hidden until the incentive flag
        // has been stored.
        Boolean incentivized = this.sharedPreferences.getBoolean("com.alrarel.app.new_activation_referrals_incentivized", false);

        if (incentivized) {
            rewardDisclaimer.setVisibility(View.VISIBLE);
        }
        else {
            rewardDisclaimer.setVisibility(View.GONE);
        }
    }

    /**
     * True only when the locale manager reports a Chinese member and the manual-code feature flag
     * is on; the share click handler repeats this check before appending the code to the message.
     */
    private boolean shouldShowReferralCode() {
        boolean featureEnabled = alraRelApplication.getExperimentManager().isFeatureFlagEnabled(FeatureFlags.MANUAL_REFERRAL_CODE_SWITCH);
        return alraRelApplication.getLocaleManager().isChineseMember() && featureEnabled;
    }

    private void setUpManualReferralCode() {
        // When the check fails nothing is touched here, so the code layout keeps whatever
        // visibility it already had.
        if (shouldShowReferralCode()) {
            manualReferralDisplay.setText(shareManager.getMemberCode());
            manualReferralLayout.setVisibility(View.VISIBLE);
            manualReferralWrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    copyCodeToClipboard();
                }
            });
        }
    }

    private void setUpReferralLink() {
        String referralLink = shareManager.getMemberLink();

        // A tap on the link field copies the link, which copyLinkToClipboard reads again from the
        // share manager rather than from the field's text.
        memberLink.setText(referralLink);
        memberLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                copyLinkToClipboard();
            }
        });
    }

    // set up referral history
    private void setUpReferralHistory() {
        String memberCountry = this.alraRelApplication.getLocaleManager().getMemberCountry();
        String memberLanguage = this.alraRelApplication.getLocaleManager().getMemberLanguage();
        // The earned total comes from stored preferences, with defaults when the keys are missing,
        // and is formatted for the member's country and language.
        String memberEarned = StringFormatManager.formatAmount(
                sharedPreferences.getFloat("com.alrarel.app.new_activation_referrals_member_earned", 0f),
                sharedPreferences.getString("com.alrarel.app.new_activation_referrals_currency_code", ""),
                memberCountry, memberLanguage);
        List<ReferralMember> referralMembers = referralHistoryHelper.fetchReferralMembers();
        // The overview is shown only when the helper returns at least one member; with an empty
        // list it is hidden and the table setup is skipped, so the count texts are left unchanged.
        if (referralMembers.size() > 0) {
            referralHistoryOverview.setVisibility(View.VISIBLE);
            setUpReferralHistoryTable(memberEarned, referralMembers);
        } else {
            referralHistoryOverview.setVisibility(View.GONE);
        }
    }

    private void setUpReferralHistoryTable(String memberEarned, List<ReferralMember> referralMembers) {
        // Both counts come from the same list that decided visibility and are shown as decimal
        // strings by concatenation with an empty string.
        int completedCount = referralHistoryHelper.getCompletedCount(referralMembers);
        int inProgressCount = referralHistoryHelper.getInProgressCount(referralMembers);

        completedText.setText(completedCount + "");
        inProgressText.setText(inProgressCount + "");
        earnedReferralsText.setText(memberEarned);

        // Both rows open ReferralHistoryActivity under the same extra key; only the ReferralType
        // name passed as its value and the counted event differ.
        inProgressRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ReferralHistoryActivity.class);
                intent.putExtra("referral_type", ReferralHistoryActivity.ReferralType.IN_PROGRESS.toString());
                startActivity(intent);
                // The count runs only after startActivity returns; the qualified this reaches the
                // fragment's client from inside the anonymous listener.
                NewActivationReferralsFragment.this.client.count(getString(R.string.k2_in_progress_referral_click));
            }
        });
        completedReferralsRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ReferralHistoryActivity.class);
                intent.putExtra("referral_type", ReferralHistoryActivity.ReferralType.COMPLETED.toString());
                startActivity(intent);
                NewActivationReferralsFragment.this.client.count(getString(R.string.k2_completed_referral_click));
            }
        });
    }

    private void setUpShareButtons() {
        // Read once per setUp and captured by the click listener, so a value stored later is used
        // only after the next resume.
        String memberCode = sharedPreferences.getString("com.alrarel.app.member_code", null);
        // Kept as a boxed Float so it can be turned into a string for the count calls; 0 when
        // nothing is stored.
        Float narAmountUsd = sharedPreferences.getFloat("com.alrarel.app.new_activation_referrals_amount_usd", 0f);

        List<ResolveInfo> sharingApps = shareManager.getShareActivities();

        // AppListAdapter is an inner class of BaseShareManager, so it must be created through the
        // share manager instance.
        final BaseShareManager.AppListAdapter appListAdapter = shareManager.new AppListAdapter(sharingApps);

        gridView.setAdapter(appListAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v,int position, long id) {
                // The clicked item is read back from the adapter as a ResolveInfo; its package
                // picks the traffic code and, together with the activity name, the exact component
                // to launch.
                ResolveInfo selected = (ResolveInfo) parent.getAdapter().getItem(position);

                String packageName = selected.activityInfo.packageName;

                String trafficCode = shareManager.getShareSourceTrafficCode(packageName);

                ComponentName name = new ComponentName(
                        selected.activityInfo.packageName,
                        selected.activityInfo.name);

                final Intent sendIntent = shareManager.getShareIntent();

                // Setting the component sends the share intent to the chosen app's activity only.
                sendIntent.setComponent(name);

                // The link combines this app's traffic code with the member code read during
                // setUp.
                String link = shareManager.getGateWayToMarketPlace(trafficCode, null, memberCode);

                String shareText = shareManager.getReferralShareText(link, packageName);

                // The code is appended only when the same check that shows it on screen passes and
                // the code is non-empty, giving text, a space, the localized prompt, then the
                // code.
                if(shouldShowReferralCode() && !shareManager.getMemberCode().isEmpty()) {
                    shareText = shareText + " " + getString(R.string.manual_referral_input_code)+ shareManager.getMemberCode();
                }

                sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);

                ArrayList<String> requiringSubject;
                requiringSubject = shareManager.getAppsRequiringSubject();
                // Only packages in the share manager's list also get a subject line; indexOf
                // returns -1 when the package is absent.
                if (requiringSubject.indexOf(packageName) > -1) {
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_text_subject));
                }

                String error = null;
                // The counts and the share event happen only when startActivity returns normally;
                // either caught exception instead records its name in error.
                try {
                    startActivity(sendIntent);
                    client.count(getString(R.string.k2_referral), getString(R.string.k3_referrer), getString(R.string.k4_from_share_screen), getString(R.string.k5_initiate_share), narAmountUsd.toString());
                    // This second count also sends the stored auth token, or an empty string when
                    // none is stored, with a count of 1, the traffic code and the amount.
                    client.count(sharedPreferences.getString("com.alrarel.app.auth_token", ""), getString(R.string.k1_referral), 1, getString(R.string.k2_referrer_initiate_share), "kraken", getString(R.string.k4_from_share_screen), shareManager.getShareSourceTrafficCode(packageName), narAmountUsd.toString());
                    FabricService.shareEvent(shareManager.getShareSourceTrafficCode(packageName), FabricService.EventString.ShareActivity);
                } catch (ActivityNotFoundException e) {
                    error = "ActivityNotFoundException";
                } catch (SecurityException e) {
                    error = "SecurityException";
                }

                // error is still null after a successful launch, so this block runs only after one
                // of the two caught exceptions; it counts the failure with the package name and
                // shows an error toast.
                if (!Strings.isBlank(error)) {
                    Resources mResources = getResources();
                    client.count(mResources.getString(R.string.k2_share), mResources.getString(R.string.k3_error), packageName, error);
                    alraRelApplication.getToastHelper().showError(activity);
                }
            }
        });
    }

    /**
     * No step uses another's result; all rely on the fields cached in onAttachActivity and the
     * views bound in onCreateFragmentView.
     */
    private void setUp() {
        setUpReferralRewardDisclaimer();

        setUpManualReferralCode();

        setUpReferralLink();

        setUpReferralHistory();

        setUpShareButtons();
    }

    @Override
    public void onResumeFragment() {
        // Padding on the grid and link holder is cleared on every resume, before the sections are
        // filled.
        gridView.setPadding(0, 0, 0, 0);
        referralLinkHolder.setPadding(0, 0, 0, 0);
        setUp();
    }

    @Override
    public View onCreateFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false so the container attaches the returned view itself; binding here
        // fills the view fields that setUp needs, so this must run before onResumeFragment.
        View view = inflater.inflate(R.layout.fragment_new_activation_referrals, container, false);
        ButterKnife.bind(this, view);

        return view;
    }

    private void copyCodeToClipboard() {
        copyToClipboard("ref_code", shareManager.getMemberCode());
    }

    private void copyLinkToClipboard() {
        copyToClipboard("ref_link", shareManager.getMemberLink());
    }

    /**
     * Shared by both copy actions: label names the clip, value becomes its plain text,
     * setPrimaryClip replaces the current clipboard contents, and a confirmation toast follows.
     */
    private void copyToClipboard(String label, String value) {
        ClipboardManager clipboard = (ClipboardManager) alraRelApplication.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(label, value);
        clipboard.setPrimaryClip(clip);
        alraRelApplication.getToastHelper().showMessage(this.activity, R.string.copied_to_clipboard);
    }
}
