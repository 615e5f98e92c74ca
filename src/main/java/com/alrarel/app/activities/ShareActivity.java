/*
 * Builds the referral share screen. On create it takes the share, analytics and referral-history
 * helpers from the application, fills in the description, the optional reactivation text, the
 * incentive disclaimer, the optional manual code and the member link, shows a completed and
 * in-progress summary only when referral members exist, and then fills a grid of share targets.
 * Tapping a target launches an explicit send intent carrying the referral text and records counts
 * and events, or counts the error and shows an error toast if the launch fails. Resume and pause
 * start and stop a referral view event, and the copy handlers put the code or link on the
 * clipboard.
 */
package com.alrarel.app.activities;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.BindView;

import com.alrarel.app.R;
import com.alrarel.app.constants.SharedPreferenceKeys;
import com.alrarel.app.customviews.ExpandableHeightGridView;
import com.alrarel.app.utilities.FabricService;
import com.alrarel.app.utilities.ReferralHistoryHelper;
import com.alrarel.app.utilities.ShareManager;
import com.alrarel.app.utilities.StringFormatManager;
import com.alrarel.app.utilities.facebook.FacebookHelper;
import com.alrarel.app.utilities.localytics.LocalyticsManager;
import com.alrarel.client.model.referral.ReferralMember;

import java.util.ArrayList;
import java.util.List;

/*
 * Share Screen that encourages the member to Share the app.
 * It shows:
 * 1. Incentive Text
 * 2. Aggregated referral status
 * 3. Share buttons for various applications.
 */
public class ShareActivity extends BaseAlraRelActionBarActivity{
  private static final String TAG = "ShareActivity";
  /**
   * Assigned in onActivityCreate; the share grid listener and the copy handlers read it later, so
   * it must be set before any of them run.
   */
  private ShareManager shareManager;
  /**
   * Assigned in onActivityCreate and used by onActivityResume and onActivityPause to start and
   * stop the same view event.
   */
  private LocalyticsManager localyticsManager;

  ReferralHistoryHelper referralHistoryHelper;

  /**
   * Filled by ButterKnife.bind in onActivityCreate, so it is null until that call runs.
   */
  @BindView(R.id.share_app_list_container)
  ScrollView appListView;

  @BindView(R.id.referral_history_overview)
  TableLayout referralHistoryOverview;

  @Override
  protected void onActivityCreate(Bundle savedInstanceState) {
    super.onActivityCreate(savedInstanceState);
    // These three lookups must come first because the next line and the rest of setup read
    // shareManager.
    shareManager = mApplication.getShareManager();
    localyticsManager = mApplication.getLocalyticsManager();
    referralHistoryHelper = mApplication.getReferralHistoryHelper();
    String referralLink = shareManager.getMemberLink();
    setContentView(R.layout.activity_share);
    // Binding has to follow setContentView, since the bound views come from the inflated layout;
    // referralHistoryOverview is used further down and depends on it.
    ButterKnife.bind(this);

    TextView descText = (TextView) findViewById(R.id.share_activity_detail_description);
    descText.setText(shareManager.getShareActivityDescription());

    TextView reactivationReferralView = (TextView) findViewById(R.id.reactivation_referral_description);
    String reactivationReferralTxt = shareManager.getReactivationReferralText();
    // The view is hidden first and shown only for non-empty text, so both a null and an empty
    // string leave it hidden.
    reactivationReferralView.setVisibility(View.GONE);
    if(!TextUtils.isEmpty(reactivationReferralTxt)){
      reactivationReferralView.setText(reactivationReferralTxt);
      reactivationReferralView.setVisibility(View.VISIBLE);
    }

    //show the disclaimer only for incentivized referrals
    Boolean incentivized =  mSharedPreferences.getBoolean(SharedPreferenceKeys.NAR_INCENTIVIZED, false);
    // The preference defaults to false, so a member with no stored flag never sees the disclaimer.
    TextView disclaimer = (TextView) findViewById(R.id.nar_reward_disclaimer);
    if(incentivized){
      disclaimer.setVisibility(View.VISIBLE);
    } else {
      disclaimer.setVisibility(View.GONE);
    }

    // There is no else branch here, so when the code is not shown the layout keeps whatever
    // visibility its XML gives it.
    if(showReferralCode()) {
      View referralLayout = findViewById(R.id.manual_referral_code_layout);
      TextView referralDisplay = (TextView)findViewById(R.id.manual_referral_code_text);
      referralDisplay.setText(shareManager.getMemberCode());
      referralLayout.setVisibility(View.VISIBLE);
    }

    TextView memberLink = (TextView) findViewById(R.id.share_activity_detail_link);
    memberLink.setText(referralLink);

    // The earned amount is formatted even when the table below ends up hidden.
    String memberEarned = getMemberEarned();
    List<ReferralMember> referralMembers = referralHistoryHelper.fetchReferralMembers();
    // An empty member list hides the whole overview table instead of showing zero counts.
    if(referralMembers.size() > 0) {
      referralHistoryOverview.setVisibility(View.VISIBLE);
      setReferralHistoryTable(memberEarned, referralMembers);
    } else {
      referralHistoryOverview.setVisibility(View.GONE);
    }
    setShareButtons();
  }

  @Override
  protected void onActivityResume(){
    super.onActivityResume();
    localyticsManager.startReferralViewEvent(mSharedPreferences.getFloat(SharedPreferenceKeys.NAR_AMOUNT_USD, 0));
    mApplication.getFacebookHelper().showIncentivePrompt(this);
  }

  @Override
  protected void onActivityPause() {
    super.onActivityPause();
    localyticsManager.stopReferralViewEvent();
  }

  /**
   * Formats the stored earned amount, which defaults to 0, with the stored currency code, which
   * defaults to an empty string, for the member's country and language.
   */
  private String getMemberEarned() {
    String memberCountry = mApplication.getLocaleManager().getMemberCountry();
    String memberLanguage = mApplication.getLocaleManager().getMemberLanguage();
    return StringFormatManager.formatAmount(mSharedPreferences.getFloat(SharedPreferenceKeys.NAR_MEMBER_EARNED, new Float(0)), mSharedPreferences.getString(SharedPreferenceKeys.NAR_CURRENCY_CODE, ""), memberCountry, memberLanguage);
  }

  /**
   * Fills the summary counts and earned amount, and makes both rows open ReferralHistoryActivity
   * with the enum name under the "referral_type" extra, counting the click after the launch.
   */
  private void setReferralHistoryTable(String memberEarned, List<ReferralMember> referralMembers) {
    final TextView earnedReferralsText = (TextView) findViewById(R.id.earned_referrals_text);
    final TextView inProgressText = (TextView) findViewById(R.id.in_progress_referrals_text);
    final TextView completedText = (TextView) findViewById(R.id.completed_referrals_text);
    TableRow inProgressRow = (TableRow) findViewById(R.id.in_progress_referrals_row);
    TableRow completedReferralsRow = (TableRow) findViewById(R.id.completed_referrals_row);

    int completedCount = ReferralHistoryHelper.getCompletedCount(referralMembers);
    int inProgressCount = ReferralHistoryHelper.getInProgressCount(referralMembers);

    // Appending "" turns the int into text (3 becomes "3"); passing the int alone would call the
    // setText overload that takes a string resource id.
    completedText.setText(completedCount + "");
    inProgressText.setText(inProgressCount + "");
    earnedReferralsText.setText(memberEarned);

    inProgressRow.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(ShareActivity.this, ReferralHistoryActivity.class);
        intent.putExtra("referral_type", ReferralHistoryActivity.ReferralType.IN_PROGRESS.toString());
        startActivity(intent);
        mAlraRelClient.count(getString(R.string.k2_in_progress_referral_click));
      }
    });

    completedReferralsRow.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(ShareActivity.this, ReferralHistoryActivity.class);
        intent.putExtra("referral_type", ReferralHistoryActivity.ReferralType.COMPLETED.toString());
        startActivity(intent);
        mAlraRelClient.count(getString(R.string.k2_completed_referral_click));
      }
    });
  }

  /**
   * Lists the share targets from shareManager in filtered and sorted order and binds them to the
   * grid through an adapter. The member code and NAR amount are read once here and captured by the
   * listener, so a later preference change is not seen until this method runs again.
   */
  protected void setShareButtons() {
    List<ResolveInfo> sharingApps = shareManager.getShareActivities();
    sharingApps = shareManager.filterAndSortActivities(sharingApps);
    final String memberCode = mSharedPreferences.getString(SharedPreferenceKeys.MEMBER_CODE, null);
    final Float narAmountUsd = mSharedPreferences.getFloat(SharedPreferenceKeys.NAR_AMOUNT_USD, 0);
    ShareManager.AppListAdapter appListAdapter = shareManager.new AppListAdapter(sharingApps);
    ExpandableHeightGridView gridView = (ExpandableHeightGridView) this.findViewById(R.id.share_activity_applist);
    gridView.setExpanded(true);
    gridView.setAdapter(appListAdapter);
    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        mApplication.getFacebookHelper().loadIncentiveData(FacebookHelper.ConnectPromptSource.REFERRAL_SENT);
        // Each grid item is a ResolveInfo, and the ComponentName built from its package and
        // activity name turns the send intent into an explicit one aimed at exactly that app.
        ResolveInfo selectedApp = (ResolveInfo)adapter.getAdapter().getItem(position);
        String packageName = selectedApp.activityInfo.packageName;
        String trafficCode = shareManager.getShareSourceTrafficCode(packageName);
        ComponentName name = new ComponentName(selectedApp.activityInfo.packageName, selectedApp.activityInfo.name);
        Intent sendIntent = shareManager.getShareIntent();
        sendIntent.setComponent(name);
        // memberCode comes from preferences with a null default and is passed through unchanged.
        String link = shareManager.getGateWayToMarketPlace(trafficCode, memberCode, null);
        String shareText = shareManager.getReferralShareText(false, link, packageName, null, null);
        // The code is appended only when the manual-code feature applies and the code is
        // non-empty, giving the share text, a space, the code label, then the code.
        if(showReferralCode()) {
          if(!shareManager.getMemberCode().isEmpty()) {
            shareText += " " + getString(R.string.manual_referral_input_code) + shareManager.getMemberCode();
          }
        }
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);

        ArrayList<String> appsRequiringSubject = shareManager.getAppsRequiringSubject();
        // Some target apps also need a subject
        int subjectAppIndex = appsRequiringSubject.indexOf(packageName);
        // indexOf returns -1 when the package is not in the list, so only listed apps get
        // EXTRA_SUBJECT.
        if (subjectAppIndex > -1) {
          sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_text_subject));
        }

        // error stays null on success, and if startActivity throws, the counting and event calls
        // after it in the try block are skipped. Only the two catch blocks set it, so the error
        // handling below runs only when the launch failed.
        String error = null;
        try {
          startActivity(sendIntent);
          mAlraRelClient.count(getString(R.string.k2_referral), getString(R.string.k3_referrer), getString(R.string.k4_from_share_screen), getString(R.string.k5_initiate_share), narAmountUsd.toString());
          mAlraRelClient.count(mSharedPreferences.getString(SharedPreferenceKeys.AUTH_TOKEN_KEY, ""), getString(R.string.k1_referral),
            1, getString(R.string.k2_referrer_initiate_share), "kraken", getString(R.string.k4_from_share_screen), shareManager.getShareSourceTrafficCode(packageName), narAmountUsd.toString());
          localyticsManager.registerReferralStartEvent(trafficCode, narAmountUsd);
          mApplication.getFacebookHelper().logFacebookEvent(R.string.fb_event_referral_start);
          FabricService.shareEvent(shareManager.getShareSourceTrafficCode(packageName), getString(R.string.share_source_activity));
        } catch (ActivityNotFoundException ex) {
          error = "ActivityNotFoundException";
        } catch (SecurityException ex) {
          error = "SecurityException";
        }
        if (!TextUtils.isEmpty(error)) {
          Resources mResources = ShareActivity.this.getResources();
          mAlraRelClient.count(mResources.getString(R.string.k2_share),
                             mResources.getString(R.string.k3_error), packageName, error);
          mApplication.getToastHelper().showError(ShareActivity.this);
        }
      }
    });
  }

  /**
   * Takes a View so it can act as a click handler, and does nothing on API levels below Honeycomb,
   * where the android.content clipboard classes used here do not exist.
   */
  public void copyCode(View view) {
    if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
      copyCodeToClipboard(view);
    }
  }

  public void copyLink(View view) {
    if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
      copyLinkToClipboard(view);
    }
  }

  private void copyCodeToClipboard(View view) {
    copyToClipboard("ref_code", shareManager.getMemberCode());
  }

  private void copyLinkToClipboard(View view) {
    copyToClipboard("ref_link", shareManager.getMemberLink());
  }

  /**
   * The label names the clip ("ref_code" or "ref_link"), and the toast is shown only after the
   * primary clip has been replaced.
   */
  private void copyToClipboard(String label, String value) {
    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
    ClipData clip = ClipData.newPlainText(label, value);
    clipboard.setPrimaryClip(clip);
    mApplication.getToastHelper().showMessage(this, R.string.copied_to_clipboard);
  }

  /**
   * featureEnabled is always evaluated first, and the result is true only when the member is
   * Chinese and the flag is on.
   */
  private boolean showReferralCode() {
    boolean featureEnabled = mApplication.getExperimentManager().isFeatureFlagEnabled(getString(R.string.manual_referral_code_switch));
    return (mApplication.getLocaleManager().isChineseMember() && featureEnabled);
  }
}
