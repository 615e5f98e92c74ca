/*
 * Builds and launches referral shares. It queries installed apps that accept a plain-text
 * ACTION_SEND, orders them by a per-country preference array, filters them against a whitelist for
 * Chinese members and shows them in a grid through the inner AppListAdapter. setShareButtons must
 * run before anything else on a screen: it resets and then fills the per-screen state (host
 * activity, origin, offer fields, dialog, member code) that the click listener, handleItemClick
 * and the share-text builders read later. A click resolves a traffic code from the package, asks
 * the subclass for a marketplace link through getGateWayToMarketPlace, picks share text by origin
 * and app, starts the chosen component and reports through the abstract collectShareEventData.
 * Referral settings are written to SharedPreferences by storeReferralData, which also notifies
 * attached listeners, and read back by getReferralData and the description builders.
 */
package com.alrarel.app.utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.activities.SleekShareActivity;
import com.alrarel.app.constants.FeatureFlags;
import com.alrarel.app.constants.TrafficCodes;
import com.alrarel.app.customviews.ExpandableHeightGridView;
import com.alrarel.app.datasource.OfferDataSource;
import com.alrarel.app.utilities.wechat.WeChatHelper;
import com.alrarel.client.AlraRelRequest;
import com.alrarel.client.api.referrals.RecordReferralEvent;
import com.alrarel.client.model.ReferralData;
import com.alrarel.client.model.referral.ReferralEvent;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Base manager class for any Share functionality.
 */
public abstract class BaseShareManager extends BaseHelper {

    public static final String TAG = "ShareManager";
    /**
     * Package-id string resource ids. getAppsRequiringShortText resolves them to package names,
     * and a package found in that list gets R.string.share_text_short instead of the medium text.
     */
    public static final int[] mAppsRequiringShortText = new int[] { R.string.package_id_twitter, R.string.package_id_messaging };
    /**
     * Packages in this list receive EXTRA_SUBJECT, and only when the share starts from
     * SHARE_ACTIVITY.
     */
    public static final int[] mAppsRequiringSubject = new int[] { R.string.package_id_gmail, R.string.package_id_native_email };
    public static final int[] mShortAppList = new int[] { R.string.package_id_facebook, R.string.package_id_whatsapp, R.string.package_id_twitter };
    /**
     * A click on this package from SHARE_ACTIVITY sends the installed APK plus the referral
     * details file instead of share text.
     */
    public static final String HIGHLIGHTED_APK_SHARE_OPTION_PACKAGE = "com.lenovo.anyshare.gps";


    /**
     * Built once in the constructor and used by getMemberLink for the HTTP host.
     */
    protected AlraRelInformation alraRelInformation;
    protected String referralSource;
    /**
     * Read from preferences in setShareButtons and cleared by resetOnItemClickListener. The
     * share-text and link code calls the abstract getMemberCode instead of reading this field.
     */
    protected String memberCode;
    /**
     * Set per screen by setShareButtons. It picks the share text, the subject extra, dialog
     * dismissal, grid styling and whether the timeline entry is added. It is null until
     * setShareButtons runs, and a switch over a null enum throws NullPointerException.
     */
    protected ShareOrigin shareOrigin;
    /**
     * Loaded from preferences with default 0 on each setShareButtons call.
     */
    protected Float narAmountUsd;
    private final String referralTextVariantEmoji = " \uD83D\uDE04 \uD83D\uDCF1";
    /**
     * storeReferralData notifies these in insertion order. attachListener does not check for
     * duplicates, so a listener attached twice is notified twice.
     */
    private ArrayList<ReferralDataUpdatedListener> referralDataUpdatedListeners = new ArrayList<ReferralDataUpdatedListener>();
    /**
     * Built lazily by setUpCNWhiteList the first time filterAndSortActivities handles a Chinese
     * member, then reused for the life of this object.
     */
    private ArrayList<ShareActivityInfo> cnWhitelistSharingActivities;
    /**
     * Host used to start share intents and to show error toasts. It is null between
     * resetOnItemClickListener and the end of setShareButtons.
     */
    private Activity activity;
    private String offerId;
    private Boolean isOfferReferral;
    private String offerTitle;
    private String offerIncentive;
    /**
     * Dismissed after a text share from either dialog origin. It can be null on the share screen.
     */
    private AlertDialog dialog;
    private AppListAdapter appListAdapter;
    /**
     * Cached by getShareButtonOnItemClickListener and cleared on every reset, so each
     * setShareButtons call binds a fresh listener.
     */
    private AdapterView.OnItemClickListener shareButtonOnItemClickListener;

    public BaseShareManager(AlraRelApplication alraRelApplication) {
        super(alraRelApplication);
        this.alraRelApplication = alraRelApplication;
        // Built here once. getMemberLink reads the HTTP host from it.
        this.alraRelInformation = new AlraRelInformation(this.alraRelApplication);
    }

    public void attachListener(ReferralDataUpdatedListener listener) {
        referralDataUpdatedListeners.add(listener);
    }

    /**
     * Resolves each resource id to its string in array order and builds a new list on every call.
     */
    public ArrayList<String> getAppsRequiringShortText() {
        String[] apps = new String[mAppsRequiringShortText.length];
        for(byte i = 0; i < mAppsRequiringShortText.length; i++) {
            apps[i] = alraRelApplication.getString(mAppsRequiringShortText[i]);
        }
        return new ArrayList<String>(Arrays.asList(apps));
    }

    /**
     * Exact, case-sensitive match against the resolved package names.
     */
    public boolean appRequiresShortText(String app) {
        ArrayList<String> shortTextApps = getAppsRequiringShortText();
        return shortTextApps.indexOf(app) > -1;
    }

    /**
     * Returns a string resource id, not text. getReferralShareText formats it with the market
     * link.
     */
    public int getShareTextKey(String app) {
        return appRequiresShortText(app) ? R.string.share_text_short : R.string.share_text_medium;
    }

    private ArrayList<String> getShortAppList() {
        String[] apps = new String[mShortAppList.length];
        for(byte i = 0; i < mShortAppList.length; i++) {
            apps[i] = alraRelApplication.getString(mShortAppList[i]);
        }
        return new ArrayList<String>(Arrays.asList(apps));
    }

    /**
     * Compares the package against each known package-id resource in turn and returns the first
     * match's traffic code. Anything unlisted maps to OTHER. shareSource must be non-null because
     * equals is called on it. Example: a package equal to R.string.package_id_twitter returns
     * TrafficCodes.TWITTER's code.
     */
    public String getShareSourceTrafficCode(String shareSource) {
        Resources res = alraRelApplication.getResources();

        return shareSource.equals(res.getString(R.string.package_id_facebook)) ? TrafficCodes.FACEBOOK.getTrafficCode() :
                shareSource.equals(res.getString(R.string.package_id_gmail))  ? TrafficCodes.GMAIL.getTrafficCode() :
                shareSource.equals(res.getString(R.string.package_id_momo))  ? TrafficCodes.MOMO.getTrafficCode() :
                shareSource.equals(res.getString(R.string.package_id_native_email))  ? TrafficCodes.NATIVE_EMAIL.getTrafficCode() :
                shareSource.equals(res.getString(R.string.package_id_qq))  ? TrafficCodes.QQ.getTrafficCode() :
                shareSource.equals(res.getString(R.string.package_id_renren))  ? TrafficCodes.RENREN.getTrafficCode() :
                shareSource.equals(res.getString(R.string.package_id_shareit))  ? TrafficCodes.SHAREIT.getTrafficCode() :
                shareSource.equals(res.getString(R.string.package_id_twitter))  ? TrafficCodes.TWITTER.getTrafficCode() :
                shareSource.equals(res.getString(R.string.package_id_wechat))  ? TrafficCodes.WECHAT.getTrafficCode() :
                shareSource.equals(res.getString(R.string.package_id_weibo))  ? TrafficCodes.WEIBO.getTrafficCode() :
                shareSource.equals(res.getString(R.string.package_id_whatsapp))  ? TrafficCodes.WHATSAPP.getTrafficCode() :
                shareSource.equals(res.getString(R.string.package_id_yahoo))  ? TrafficCodes.YAHOO_MAIL.getTrafficCode() :
                        TrafficCodes.OTHER.getTrafficCode();
    }

    /**
     * Resolved list of subject-taking packages. handleItemClick checks it only when the origin is
     * SHARE_ACTIVITY.
     */
    public ArrayList<String> getAppsRequiringSubject() {
        String[] apps = new String[mAppsRequiringSubject.length];
        for(byte i = 0; i < mAppsRequiringShortText.length; i++) {
            apps[i] = alraRelApplication.getString(mAppsRequiringSubject[i]);
        }
        return new ArrayList<String>(Arrays.asList(apps));
    }

    /**
     * A plain-text ACTION_SEND with no component or extras. It serves both to query share targets
     * and as the base intent for every text share.
     */
    public Intent getShareIntent() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        return shareIntent;
    }

    public Intent getShareAPKReferralIntent() {
        File apkReferralFile = getShareApkReferralDetailsFile();
        File apk = new File(alraRelApplication.getApplicationInfo().sourceDir);
        Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.setType("*/*");
        ArrayList<Uri> uris = new ArrayList<Uri>();
        if (apkReferralFile != null) {
            uris.add(Uri.fromFile(apkReferralFile));
        }
        uris.add(Uri.fromFile(apk));
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        return shareIntent;
    }

    /**
     * Returns true only for MEDIA_MOUNTED. MEDIA_MOUNTED_READ_ONLY and every other state return
     * false.
     */
    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * Returns null when external storage is not mounted or the file cannot be written, and callers
     * then share the APK alone. The
     * file goes in the app-specific Downloads directory under a fixed name, so each call
     * overwrites it.
     */
    public File getShareApkReferralDetailsFile() {
        File dest = null;
        if (isExternalStorageWritable()) {
            dest = new File(alraRelApplication.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "alrarel_referral_code.txt");
            Writer writer = null;
            try {
                // FileOutputStream truncates any earlier copy, so the file never holds leftovers
                // from an older member code.
                writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(dest.getAbsolutePath()), "utf-8"));

                // A query-string pair: the member-code param set to getMemberCode() and the
                // traffic-code param set to the SHAREIT code, joined by &.
                String params = alraRelApplication.getString(R.string.param_member_code) + "=" + this.getMemberCode() +
                                "&"+ alraRelApplication.getString(R.string.param_traffic_code) + "=" + TrafficCodes.SHAREIT.getTrafficCode();

                writer.write(alraRelApplication.getResources().getString(R.string.shareit_referral_details_file_contents, params));
                // Closing inside the try means a failure while flushing reaches the catch, which
                // nulls dest.
                writer.close();
            } catch (IOException e) {
                // The file may be empty or partial, so it is not shared.
                dest = null;
            } finally {
                // Covers the case where write threw before the close above. Close errors are
                // ignored here because dest already reflects whether the write worked.
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        return dest;
    }

    /**
     * Collects every activity that handles the plain-text send intent, sorts them by the country
     * preference list, then hands them to filterAndSortActivities for the Chinese-member
     * whitelist.
     */
    public List<ResolveInfo> getShareActivities() {
        PackageManager packageManager = alraRelApplication.getPackageManager();
        final List<ResolveInfo> allAvailableApps = packageManager.queryIntentActivities(getShareIntent(), 0);
        String defaultCountry = alraRelApplication.getLocaleManager().getDefaultCountry();
        // getSortingByCountryExp picks the array from the default country code. Packages not in
        // the array are still kept; they just sort after the listed ones.
        String[] apps = getSortingByCountryExp(defaultCountry);
        final ArrayList<String> preferredApps = new ArrayList<>(Arrays.asList(apps));

        // Listed packages come first, in the order of the preference array. Unlisted ones follow,
        // with isDefault entries ahead of the others. Example: with preferences [a, b], comparing
        // b to a gives 1 - 0 = 1, so a comes first. Two activities from the same package share an
        // index and compare equal, and Collections.sort is stable, so they keep
        // queryIntentActivities order.
        Collections.sort(allAvailableApps, new Comparator<ResolveInfo>() {
            @Override
            public int compare(ResolveInfo resolveInfoA, ResolveInfo resolveInfoB) {
                final int indexA = preferredApps.indexOf(resolveInfoA.activityInfo.packageName);
                final int indexB = preferredApps.indexOf(resolveInfoB.activityInfo.packageName);

                int result = 0;

                if (indexA < 0 && indexB < 0) {
                    if (resolveInfoA.isDefault && !resolveInfoB.isDefault) {
                        return -1;
                    } else if (resolveInfoB.isDefault && !resolveInfoA.isDefault) {
                        return 1;
                    }
                } else if (indexA < 0) {
                    // An unlisted A goes after a listed B.
                    result = 1;
                } else if (indexB < 0) {
                    // A listed A goes before an unlisted B.
                    result = -1;
                } else {
                    // Both values are small list positions, so the subtraction cannot overflow.
                    result = indexA - indexB;
                }

                return result;
            }
        });

        return filterAndSortActivities(allAvailableApps);
    }

    /**
     * Six allowed entries. The qq and wechat package entries carry a class name from resources,
     * and the others pass null as the second argument.
     */
    private void setUpCNWhiteList() {
        cnWhitelistSharingActivities = new ArrayList<ShareActivityInfo>();
        cnWhitelistSharingActivities.add(new ShareActivityInfo(alraRelApplication.getString(R.string.package_id_native_email), null));
        cnWhitelistSharingActivities.add(new ShareActivityInfo(alraRelApplication.getString(R.string.package_id_messaging), null));
        cnWhitelistSharingActivities.add(new ShareActivityInfo(alraRelApplication.getString(R.string.package_id_qq), alraRelApplication.getString(R.string.package_class_name_qq)));
        cnWhitelistSharingActivities.add(new ShareActivityInfo(alraRelApplication.getString(R.string.package_id_qq_zone), null));
        cnWhitelistSharingActivities.add(new ShareActivityInfo(alraRelApplication.getString(R.string.package_id_weibo), null));
        cnWhitelistSharingActivities.add(new ShareActivityInfo(alraRelApplication.getString(R.string.package_id_wechat), alraRelApplication.getString(R.string.package_class_name_wechat)));
    }

    /**
     * Non-Chinese members get the list unchanged. For Chinese members, the method removes every
     * activity whose package and class pair is not contained in the whitelist, in place through
     * the iterator, so the caller's list itself is changed and also returned.
     */
    public List<ResolveInfo> filterAndSortActivities(List<ResolveInfo> activities) {
        if (!alraRelApplication.getLocaleManager().isChineseMember()) {
            //For non CN member, we just returning the sorted result.
            return activities;
        } else {
            //For CN member, we filter the each share activity against a white list.
            if (cnWhitelistSharingActivities == null) {
                setUpCNWhiteList();
            }
            // A copy of the first wechat-package activity is taken before the whitelist check can
            // remove it. The timeline entry can then be built even if no wechat activity survives
            // the filter.
            ActivityInfo wechatBase = null;
            for (Iterator<ResolveInfo> i = activities.iterator(); i.hasNext(); ) {
                final ResolveInfo resolveInfo = i.next();
                ActivityInfo activity = resolveInfo.activityInfo;

                if (wechatBase == null && activity.packageName.equals(getString(R.string.package_id_wechat))) {
                    wechatBase = new ActivityInfo(activity);
                }

                //remove unauthorized sharing activity
                if (!cnWhitelistSharingActivities.contains(new ShareActivityInfo(activity.packageName, activity.name))) {
                    i.remove();
                }
            }

            // Only the share screen and the social dialog get the extra timeline entry.
            // handleItemClick routes that entry's click only for the same two origins.
            if(shareOrigin == ShareOrigin.SHARE_ACTIVITY || shareOrigin == ShareOrigin.SOCIAL_SHARE_DIALOG){
                addWeChatShareToTimelineOption(activities, wechatBase);
            }
            return activities;
        }
    }

    /**
     * Entry point for each screen. It resets earlier state, stores this screen's context and offer
     * data, reads the member code and USD amount from preferences, builds the filtered list and
     * binds it to the grid with the shared click listener. Call it before any click or share-text
     * method, because those read the fields set here.
     */
    public void setShareButtons(Activity activity, ShareOrigin shareOrigin, ExpandableHeightGridView appList,
                                Boolean isOfferReferral, String offerId, String offerTitle,
                                String offerIncentive, String referralSource, AlertDialog dialog) {
        // Resetting first keeps values from an earlier screen, including the cached click
        // listener, out of this one.
        resetOnItemClickListener();
        this.activity = activity;
        this.shareOrigin = shareOrigin;
        // A null flag counts as false.
        this.isOfferReferral = isOfferReferral != null ? isOfferReferral.booleanValue() : false;
        this.offerId = offerId;
        this.offerTitle = offerTitle;
        this.offerIncentive = offerIncentive;
        this.referralSource = referralSource;
        this.dialog = dialog;
        this.memberCode = sharedPreferences.getString("com.alrarel.app.member_code", null);
        this.narAmountUsd = sharedPreferences.getFloat("com.alrarel.app.new_activation_referrals_amount_usd", 0);
        List<ResolveInfo> allAvailableApps = getShareActivities();
        this.appListAdapter = new AppListAdapter(allAvailableApps);
        // Must come after the adapter is created and shareOrigin is set, because it styles the
        // adapter by origin.
        setAppListBackGroundAndIconSize();
        appList.setExpanded(true);
        appList.setAdapter(appListAdapter);
        appList.setOnItemClickListener(getShareButtonOnItemClickListener());
    }

    /**
     * Creates one listener lazily and reuses it until resetOnItemClickListener clears it. The
     * listener takes the clicked ResolveInfo from the adapter and passes its package and activity
     * name to handleItemClick.
     */
    public AdapterView.OnItemClickListener getShareButtonOnItemClickListener() {
        if (this.shareButtonOnItemClickListener != null) {
            return this.shareButtonOnItemClickListener;
        }

        this.shareButtonOnItemClickListener =
                new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
                        // The item is the ResolveInfo at that position in the filtered, sorted
                        // list, including the timeline pseudo-entry.
                        ResolveInfo appInfo = (ResolveInfo) av.getAdapter().getItem(pos);
                        handleItemClick(appInfo.activityInfo.packageName, appInfo.activityInfo.name);
                    }
                };
        return this.shareButtonOnItemClickListener;
    }

    /**
     * Routes a click in a fixed order. The timeline pseudo-entry goes to the wechat helper. The
     * highlighted package on the share screen gets the APK intent. Every other target gets a text
     * share with a marketplace link. Each launch that returns normally reports through
     * collectShareEventData. Text-share failures are counted and shown as an error toast.
     */
    public void handleItemClick(String packageName, String activityName) {
        Resources mResources = alraRelApplication.getResources();
        // Computed first because every branch reports it.
        String trafficCode = getShareSourceTrafficCode(packageName);
        if (shareOrigin == ShareOrigin.SHARE_ACTIVITY || shareOrigin == ShareOrigin.SOCIAL_SHARE_DIALOG) {
            // The timeline entry is recognised by its activity name, which
            // addWeChatShareToTimelineOption replaced with the share_to_wechat_timeline string. It
            // is not a real component, so it must take this branch and never reach startActivity.
            if (packageName != null && activityName != null && packageName.equals(getString(R.string.package_id_wechat)) && activityName.equals(getString(R.string.share_to_wechat_timeline))) {
                handleWeChatShareToTimelineClickEvent(mResources, packageName, trafficCode);
                return;
            }
        }

        // Sends the APK and referral file straight to the chosen component. No share text or
        // market link is built on this path.
        if (shareOrigin == ShareOrigin.SHARE_ACTIVITY && packageName != null && packageName.equals(HIGHLIGHTED_APK_SHARE_OPTION_PACKAGE)) {
            ComponentName name = new ComponentName(packageName, activityName);
            Intent apkShareIntent = getShareAPKReferralIntent();
            apkShareIntent.setComponent(name);
            activity.startActivity(apkShareIntent);
            collectShareEventData(packageName, trafficCode);
            return;
        }

        String error = null;
        // new ComponentName throws NullPointerException when the package or class name is null.
        ComponentName name = new ComponentName(packageName, activityName);
        Intent shareIntent = getShareIntent();
        shareIntent.setComponent(name);

        // Only the NAR dialog puts the offer id into the market link. Other origins pass null.
        String offeridTemp = shareOrigin == ShareOrigin.NAR_SHARE_DIALOG ? offerId : null;

        String market_link = getGateWayToMarketPlace(trafficCode, offeridTemp, null);

        String shareText = getReferralShareTextAux(market_link, packageName);
        // Blank text aborts the share. It counts EmptyShareTextError and shows a toast instead of
        // launching, and no dialog is dismissed.
        if (Strings.isBlank(shareText)) {
            error = "EmptyShareTextError";
            client.count(mResources.getString(R.string.k2_share),
                    mResources.getString(R.string.k3_error),
                    packageName,
                    error);
            alraRelApplication.getToastHelper().showError(activity);
        } else {
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            // The subject extra is added only on the share screen, and only for packages in the
            // subject list.
            if (shareOrigin == ShareOrigin.SHARE_ACTIVITY) {
                ArrayList<String> appsRequiringSubject = this.getAppsRequiringSubject();
                if (appsRequiringSubject.indexOf(packageName) > -1) {
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_text_subject));
                }
            }

            // Only a launch that returns normally reaches collectShareEventData. The two caught
            // exceptions become error names that are counted below.
            try {
                activity.startActivity(shareIntent);
                collectShareEventData(packageName, trafficCode);
            } catch(ActivityNotFoundException e) {
                error = "ActivityNotFoundException";
            } catch(SecurityException e) {
                error = "SecurityException";
            }

            if (!Strings.isBlank(error)) {
                client.count(mResources.getString(R.string.k2_share),
                        mResources.getString(R.string.k3_error),
                        packageName,
                        error);
                alraRelApplication.getToastHelper().showError(activity);
            }

            // Both dialog origins close their dialog after a text share, whether or not the launch
            // failed. The share screen keeps its list open.
            if ((shareOrigin == ShareOrigin.NAR_SHARE_DIALOG || shareOrigin == ShareOrigin.SOCIAL_SHARE_DIALOG) && dialog != null) {
                dialog.dismiss();
            }
        }
    }

    /**
     * The NAR dialog adds offerId to the event. Other origins send only the traffic code and the
     * source.
     */
    protected void callFabricShareEvent(String trafficCode, FabricService.EventString shareSourceFabric) {
        if (shareOrigin == ShareOrigin.NAR_SHARE_DIALOG) {
            FabricService.shareEvent(trafficCode, shareSourceFabric, offerId);
        } else {
            FabricService.shareEvent(trafficCode, shareSourceFabric);
        }
    }

    /**
     * Maps the origin to its event string. A null shareOrigin throws NullPointerException at the
     * switch before default is reached.
     */
    protected FabricService.EventString getShareSourceStringForFabric() {
        FabricService.EventString shareSourceFabric;
        switch (shareOrigin) {
            case SHARE_ACTIVITY:
                shareSourceFabric = FabricService.EventString.ShareActivity;
                break;
            case NAR_SHARE_DIALOG:
                shareSourceFabric = FabricService.EventString.ShareNarDialog;
                break;
            case SOCIAL_SHARE_DIALOG:
                shareSourceFabric = FabricService.EventString.ShareDialog;
                break;
            default:
                shareSourceFabric = FabricService.EventString.Blank;
        }
        return shareSourceFabric;
    }

    /**
     * Clears every per-screen field and the cached listener. setShareButtons calls it first, then
     * sets the fields again.
     */
    private void resetOnItemClickListener() {
        activity = null;
        shareOrigin = null;
        isOfferReferral = false;
        offerId = null;
        offerTitle = null;
        offerIncentive = null;
        referralSource = null;
        dialog = null;
        memberCode = null;
        narAmountUsd = null;
        shareButtonOnItemClickListener = null;
    }

    /**
     * Registration and the share to the friend circle must both succeed. Each failure is counted
     * under its own error name and shows an error toast. The share is collected only when both
     * steps pass.
     */
    private void handleWeChatShareToTimelineClickEvent(Resources mResources, String packageName, String trafficCode) {
        WeChatHelper weChatHelper = alraRelApplication.getWeChatHelper();

        if (!weChatHelper.registerToWeChat()) {
            String error = "WeChatRegistrationFailed";
            client.count(mResources.getString(R.string.k2_share),
                    mResources.getString(R.string.k3_error),
                    packageName,
                    error);
            alraRelApplication.getToastHelper().showError(activity);
            return;
        }

        if (!weChatHelper.shareToFriendCircle()) {
            String error = "WeChatShareToFriendCircleFailed";
            client.count(mResources.getString(R.string.k2_share),
                    mResources.getString(R.string.k3_error),
                    packageName,
                    error);
            alraRelApplication.getToastHelper().showError(activity);
            return;
        }

        collectShareEventData(packageName, trafficCode);
    }

    /**
     * Both dialog origins use white text. The NAR and social dialogs each read an icon size from
     * their own integer resource, and the share screen keeps the adapter default, appIconSizeDP.
     */
    private void setAppListBackGroundAndIconSize() {
        if (shareOrigin == ShareOrigin.NAR_SHARE_DIALOG || shareOrigin == ShareOrigin.SOCIAL_SHARE_DIALOG) {
            appListAdapter.setTextColor(alraRelApplication.getResources().getColor(R.color.white));
        }

        if (shareOrigin == ShareOrigin.NAR_SHARE_DIALOG) {
            appListAdapter.setIconSize(alraRelApplication.getResources().getInteger(R.integer.share_icon_size));
        } else if (shareOrigin == ShareOrigin.SOCIAL_SHARE_DIALOG) {
            appListAdapter.setIconSize(alraRelApplication.getResources().getInteger(R.integer.share_icon_social_share_size));
        }
    }

    /**
     * Appends a pseudo-entry last: the copied wechat ActivityInfo, with its name replaced by the
     * timeline string, wrapped in a new ResolveInfo. The copy made in filterAndSortActivities
     * keeps the real wechat entry's name intact. When no wechat activity was seen, nothing is
     * added.
     */
    private void addWeChatShareToTimelineOption(List<ResolveInfo> shareOptions, ActivityInfo originalWeChatBase) {
        if (originalWeChatBase != null) {
            ResolveInfo shareToTimeline = new ResolveInfo();
            originalWeChatBase.name = getString(R.string.share_to_wechat_timeline);
            shareToTimeline.activityInfo = originalWeChatBase;
            shareOptions.add(shareToTimeline);
        }
    }

    /**
     * Exact, case-sensitive match on five country codes. Any other code, including a lowercase
     * one, gets the default array. countryCode must be non-null.
     */
    public String[] getSortingByCountryExp(String countryCode) {
        if (countryCode.equals("US")) {
            return alraRelApplication.getResources().getStringArray(R.array.US_sorting);
        } else if (countryCode.equals("ID")) {
            return alraRelApplication.getResources().getStringArray(R.array.ID_sorting);
        } else if (countryCode.equals("IN")) {
            return alraRelApplication.getResources().getStringArray(R.array.IN_sorting);
        } else if (countryCode.equals("BR")) {
            return alraRelApplication.getResources().getStringArray(R.array.BR_sorting);
        } else if (countryCode.equals("MX")) {
            return alraRelApplication.getResources().getStringArray(R.array.MX_sorting);
        } else {
            return alraRelApplication.getResources().getStringArray(R.array.default_shared_app_sorting);
        }
    }

    /**
     * True only when the member is Chinese and the manual referral code flag is on.
     */
    public boolean showReferralCode() {
        boolean manualReferralCodeSwitch = alraRelApplication.getExperimentManager().isFeatureFlagEnabled(FeatureFlags.MANUAL_REFERRAL_CODE_SWITCH);
        return alraRelApplication.getLocaleManager().isChineseMember() && manualReferralCodeSwitch;
    }

    /**
     * Joins the host, the activation-referrals path segment and the upper-cased member code.
     * Example: code ab12 gives host/segment/AB12. Locale.ENGLISH keeps the upper-casing
     * independent of the device locale. getMemberCode must return non-null.
     */
    public String getMemberLink() {
        String memberCode = getMemberCode();
        String ALRAREL_HOST = alraRelInformation.getAlraRelHttpHost();
        Uri.Builder uriBuilder = Uri.parse(ALRAREL_HOST).buildUpon();
        uriBuilder.appendPath(alraRelApplication.getResources().getString(R.string.url_segment_activation_referrals));
        uriBuilder.appendPath(memberCode.toUpperCase(Locale.ENGLISH));
        return uriBuilder.toString();
    }

    public String getNarBonusString() {
        return getNarBonusString(false);
    }

    /**
     * Uses the local-currency amount and currency code (default USD) written by storeReferralData.
     */
    public String getNarBonusString(boolean forceTruncateDecimals) {
        Float newActAmount = alraRelApplication.getSharedPreferences().getFloat("com.alrarel.app.new_activation_referrals_amount", 0);
        String currencyCode = alraRelApplication.getSharedPreferences().getString("com.alrarel.app.new_activation_referrals_currency_code", "USD");
        return getFormattedCurrency(newActAmount, currencyCode, forceTruncateDecimals);
    }

    public String getFormattedCurrency(Float amount, String currencyCode) {
        return getFormattedCurrency(amount, currencyCode, false);
    }

    /**
     * Formats only a positive amount. Zero or a negative amount gives an empty string. amount is
     * unboxed for the comparison, so null throws NullPointerException.
     */
    public String getFormattedCurrency(Float amount, String currencyCode, boolean forceTruncateDecimals) {
        String countryCode = alraRelApplication.getLocaleManager().getMemberCountry();
        String languageCode = alraRelApplication.getLocaleManager().getMemberLanguage();
        return amount > 0 ? StringFormatManager.formatAmount(amount, currencyCode, countryCode, languageCode, forceTruncateDecimals) : "";
    }

    /**
     * SHARE_ACTIVITY may append the manual-code prompt and the member code. The NAR dialog uses
     * offer or plain referral text. The social dialog always uses the plain short or medium text
     * and ignores offer data. A null origin throws at the switch.
     */
    private String getReferralShareTextAux(String market_link, String packageName) {
        String shareText;

        switch (shareOrigin) {
            case SHARE_ACTIVITY:
                shareText = getReferralShareText(market_link, packageName);
                // getMemberCode must be non-null here because isEmpty is called on it.
                if (showReferralCode() && !getMemberCode().isEmpty()) {
                    shareText += " " + getString(R.string.manual_referral_input_code) + getMemberCode();
                }
                break;
            case NAR_SHARE_DIALOG:
                shareText = getReferralShareText(market_link, packageName);
                break;
            case SOCIAL_SHARE_DIALOG:
                if (getAppsRequiringShortText().indexOf(packageName) > -1) {
                    shareText = getString(R.string.share_text_short, market_link);
                } else {
                    shareText = getString(R.string.share_text_medium, market_link);
                }
                break;
            default:
                shareText = "";
                break;
        }
        return shareText;
    }

    /**
     * Reads isOfferReferral, offerTitle and offerIncentive as set by setShareButtons.
     * isOfferReferral is unboxed, so it must have been set.
     */
    public String getReferralShareText(String market_link, String packageName) {
        return isOfferReferral ? getReferralShareTextForOfferReferrals(offerTitle, offerIncentive, market_link) : alraRelApplication.getString(getShareTextKey(packageName), market_link);
    }
    /**
     * The share text for an offer referral (with its title and incentive) or a plain referral.
     */
    public String getReferralShareText(boolean isOfferReferral, String market_link, String packageName, String offerTitle, String offerIncentive) {
        return isOfferReferral ? getReferralShareTextForOfferReferrals(offerTitle, offerIncentive, market_link) : alraRelApplication.getString(getShareTextKey(packageName), market_link);
    }

    /**
     * A blank incentive picks the non-incentive template filled with the title only. Otherwise
     * both the title and the incentive fill the template. A space and the link are then appended.
     * Example: title T and a blank incentive give whatsapp_offer_share_nonincent(T), a space, then
     * the link.
     */
    public String getReferralShareTextForOfferReferrals(String offerTitle, String offerIncentive, String offerLink) {
        String offerReferralShareText;

        if (Strings.isBlank(offerIncentive)) {
            offerReferralShareText = alraRelApplication.getString(R.string.whatsapp_offer_share_nonincent, offerTitle);
        } else {
            offerReferralShareText = alraRelApplication.getString(R.string.whatsapp_offer_share, offerTitle, offerIncentive);
        }

        return offerReferralShareText.concat(" " + offerLink);
    }

    /**
     * Direct offers keep the offer header. Otherwise the generic title is formatted with the
     * completed-offer count from OfferDataSource. isDirectOffer is unboxed, so null throws.
     */
    public String getShareDialogHeader(Boolean isDirectOffer) {
        Resources res = alraRelApplication.getResources();

        String title = res.getString(R.string.dialog_offer_share_header_v2);

        if (!isDirectOffer) {
            OfferDataSource offerDataSource = alraRelApplication.getOfferDataSource();
            int numberOfOffersCompleted = offerDataSource.getNumberOfCompletedOffers();
            title = res.getString(R.string.generic_nar_dialog_title_v2, numberOfOffersCompleted);
        }

        return title;
    }

    /**
     * Dialog description for the generic, non-direct case.
     */
    public String getShareDialogDescription() {
        return getShareDescription(true, false);
    }

    public String getShareDialogDescription(Boolean isDirectOffer) {
        return getShareDescription(true, isDirectOffer);
    }

    /**
     * Share-screen description. It passes isShareDialog false, so the daily-limit template can
     * apply.
     */
    public String getShareActivityDescription() {
        return getShareDescription(false, false);
    }

    /**
     * Starts from the non-incentive text and switches to its limit version when the stored daily
     * limit is positive. When the stored incentivized flag is true, the incentive text replaces
     * it. That text is parsed as HTML and flattened to plain text so markup in the resource does
     * not show.
     */
    public String getShareDescription(Boolean isShareDialog, Boolean isDirectOffer) {
        Resources res = alraRelApplication.getResources();
        SharedPreferences sp = alraRelApplication.getSharedPreferences();
        ReferralData nar = getReferralData();

        Integer narDailyLimit = nar.getDailyLimit();

        String text = res.getString(R.string.share_detail_nonincent);
        if (narDailyLimit > 0) {
            text = res.getString(R.string.share_detail_nonincent_with_limit, narDailyLimit);
        }

        Boolean incentivized = sp.getBoolean("com.alrarel.app.new_activation_referrals_incentivized", false);

        if (incentivized) {
            String referralText = createIncentShareText(isShareDialog, isDirectOffer, narDailyLimit);
            text = Html.fromHtml(referralText).toString();
        }

        return text;
    }

    /**
     * Picks one of five templates. The defaults serve the share screen and the dialogs override
     * some of them. The direct-offer dialog keeps the default multi-offer template and the
     * share-screen limit template. Checks run in order: offers and referrals both above 1, then
     * referrals above 1, then offers above 1, then a positive limit outside dialogs, otherwise the
     * single template. Example: offers 3 and referrals 1 give monar formatted with the bonus and
     * 3.
     */
    public String createIncentShareText(
        Boolean isShareDialog, Boolean isDirectOffer, int narDailyLimit
    ) {
        // default strings
        Integer sonar = R.string.share_activity_description_v2;
        Integer sonarLimit = R.string.share_activity_description_v2_with_limit;
        Integer monar = R.string.share_activity_description_variable_v2;
        Integer mrMonarSingle = R.string.share_activity_mrmonar_single_offer;
        Integer mrMonarMulti = R.string.share_activity_mrmonar_multi_offer;

        if (isShareDialog) {
            if (isDirectOffer) {
                // direct offer dialog strings
                sonar = R.string.dialog_offer_share_description_v2;
                monar = R.string.dialog_offer_share_description_variable_v2;
                mrMonarSingle = R.string.dialog_offer_share_mrmonar_single_offer;
            } else {
                // generic dialog strings
                sonar = R.string.generic_nar_dialog_description_v2;
                monar = R.string.generic_nar_dialog_description_variable_v2;
                mrMonarSingle = R.string.generic_nar_dialog_mrmonar_single_offer;
                mrMonarMulti = R.string.generic_nar_dialog_mrmonar_multi_offer;
            }
        }

        Resources res = alraRelApplication.getResources();
        String narBonus = getNarBonusString();
        ReferralData nar = getReferralData();

        Boolean isExperiment = nar.isInNARExperiment();

        if (isExperiment) {
            String narExperimentName = nar.getNarExperimentName();
            alraRelApplication.getExperimentManager().getExperimentVariant(narExperimentName);
        }

        // With nothing stored, both values default to 1 in getReferralData, which leads to the
        // sonar or sonarLimit template.
        Integer offersRequired = nar.getOffersRequired();
        Integer referralsRequired = nar.getReferralsRequired();

        String text;
        if (offersRequired > 1 && referralsRequired > 1) {
            text = res.getString(mrMonarMulti, narBonus, referralsRequired, offersRequired);
        } else if (referralsRequired > 1) {
            text = res.getString(mrMonarSingle, narBonus, referralsRequired);
        } else if (offersRequired > 1) {
            text = res.getString(monar, narBonus, offersRequired);
        } else if ((narDailyLimit > 0) && !isShareDialog) {
            text = res.getString(sonarLimit, narBonus, narDailyLimit);
        } else {
            text = res.getString(sonar, narBonus);
        }

        return text;
    }

    public Class getShareActivityClass() {
        return SleekShareActivity.class;
    }

    /**
     * The share screen, whichever screen asks for it.
     */
    public Class getShareActivityClass(String source) {
        return getShareActivityClass();
    }

    /**
     * Fills the referral context from stored preferences, each defaulting to an empty string.
     */
    public void recordReferralEvent(ReferralEvent referralEvent) {
        recordReferralEvent(referralEvent, sharedPreferences.getString("com.alrarel.app.referrer_code", ""), sharedPreferences.getString("com.alrarel.app.traffic_source", ""), sharedPreferences.getString("com.alrarel.app.referred_campaign_id", ""), sharedPreferences.getString("com.alrarel.app.referred_offer_id", ""));
    }

    /**
     * Does nothing when the referrer code is blank. For an authentication event with the post-auth
     * flag set, the flag is cleared first, and then a REFERREE_ARRIVED event is sent ahead of the
     * current one. Null traffic source, campaign and offer ids are sent as empty strings.
     */
    public void recordReferralEvent(ReferralEvent referralEvent, String referrerCode, String trafficSource, String campaignId, String offerId) {
        if (!Strings.isBlank(referrerCode)) {
            if (referralEvent.isAuthenticationEvent() && sharedPreferences.getBoolean("com.alrarel.app.track_referral_arrived_post_auth", false)) {
                SharedPreferenceManager.clearSharedPreference("com.alrarel.app.track_referral_arrived_post_auth");
                recordReferralEvent(ReferralEvent.REFERREE_ARRIVED, referrerCode, trafficSource, campaignId, offerId);
            }

            AlraRelRequest recordReferralEventRequest = new AlraRelRequest<>(new RecordReferralEvent(referralEvent, referrerCode, Strings.nullToEmpty(trafficSource), Strings.nullToEmpty(campaignId), Strings.nullToEmpty(offerId)));
            alraRelApplication.logAndHandleAPIRequest(recordReferralEventRequest);
        }
    }

    /**
     * Ignores null. It writes every field and calls apply(), which updates the in-memory
     * preferences at once and writes to disk later, so a getReferralData call right after sees the
     * new values. It then stores the referral members and notifies listeners in attach order.
     */
    public void storeReferralData(ReferralData nar) {
        if (nar != null) {
            SharedPreferences.Editor editor = alraRelApplication.getSharedPreferences().edit();
            editor.putBoolean("com.alrarel.app.new_activation_referrals_incentivized", nar.isIncentivized());
            editor.putFloat("com.alrarel.app.new_activation_referrals_amount", nar.getAmount());
            editor.putInt("com.alrarel.app.nar_daily_limit", nar.getDailyLimit());
            editor.putFloat("com.alrarel.app.new_activation_referrals_amount_usd", nar.getAmountUsd());
            editor.putString("com.alrarel.app.nar_experiment_name", nar.getNarExperimentName());
            editor.putString("com.alrarel.app.new_activation_referrals_mcode", nar.getMemberCode());
            editor.putString("com.alrarel.app.new_activation_referrals_currency_code", nar.getCurrencyCode());
            editor.putFloat("com.alrarel.app.new_activation_referrals_member_earned", nar.getMemberEarned());
            editor.putInt("com.alrarel.app.new_activation_referrals_member_num_refs", nar.getMemberNumRefs());
            editor.putInt("com.alrarel.app.new_activation_referrals_offers_required", nar.getOffersRequired());
            editor.putInt("com.alrarel.app.new_activation_referrals_referrals_required", nar.getReferralsRequired());
            editor.apply();

            alraRelApplication.getReferralHistoryHelper().storeReferralMembers(nar.getReferralMembers());

            for (ReferralDataUpdatedListener listener : referralDataUpdatedListeners) {
                listener.updatedReferralData();
            }
        }
    }

    /**
     * Rebuilds a ReferralData from preferences. With nothing stored, offersRequired and
     * referralsRequired default to 1, the amounts and the daily limit to 0, and the strings to
     * empty.
     */
    public ReferralData getReferralData() {
        ReferralData nar = new ReferralData();
        nar.setAmount(sharedPreferences.getFloat("com.alrarel.app.new_activation_referrals_amount", 0));
        nar.setAmountUsd(sharedPreferences.getFloat("com.alrarel.app.new_activation_referrals_amount_usd", 0));
        nar.setCurrencyCode(sharedPreferences.getString("com.alrarel.app.new_activation_referrals_currency_code", ""));
        nar.setMemberCode(sharedPreferences.getString("com.alrarel.app.new_activation_referrals_mcode", ""));
        nar.setNarExperimentName(sharedPreferences.getString("com.alrarel.app.nar_experiment_name", ""));
        nar.setIncentivized(sharedPreferences.getBoolean("com.alrarel.app.new_activation_referrals_incentivized", false));
        nar.setOffersRequired(sharedPreferences.getInt("com.alrarel.app.new_activation_referrals_offers_required", 1));
        nar.setReferralsRequired(sharedPreferences.getInt("com.alrarel.app.new_activation_referrals_referrals_required", 1));
        nar.setDailyLimit(sharedPreferences.getInt("com.alrarel.app.nar_daily_limit", 0));
        return nar;
    }

    public AppListAdapter getAppListAdapter(){
        return appListAdapter;
    }

    /**
     * Called after each launch that returns normally, with the traffic code computed from the
     * package.
     */
    protected abstract void collectShareEventData(String packageName, String trafficCode);

    /**
     * The returned link is embedded in the share text. handleItemClick always passes a null
     * channel.
     */
    public abstract String getGateWayToMarketPlace(String trafficCode, String offerId, String channel);

    /**
     * Implementations must return non-null, because getMemberLink and getReferralShareTextAux call
     * methods on the result.
     */
    public abstract String getMemberCode();

    public enum ShareOrigin {
        SHARE_ACTIVITY,
        SOCIAL_SHARE_DIALOG,
        NAR_SHARE_DIALOG
    }

    /**
     * Grid adapter over the filtered ResolveInfo list, which it keeps by reference. Each cell is
     * built in code as a vertical LinearLayout with the icon at child 0 and the label at child 1,
     * an order getView relies on when it recycles a cell.
     */
    public class AppListAdapter extends BaseAdapter {
        /**
         * Marks the timeline pseudo-entry so it gets its own label and icon.
         */
        private final int WECHAT_FRIEND_ZONE = 1;
        public static final int appIconSizeDP = 60;
        /**
         * Starts at appIconSizeDP, and getView passes it through ViewUtils.convertPixelsByDPI
         * before sizing the icon.
         */
        private int mIconSizePixels = appIconSizeDP;
        private List<ResolveInfo> mApps;
        private PackageManager mPackageManager;
        private int mTextColor;

        public AppListAdapter(List<ResolveInfo> all_apps) {
            this.mApps = all_apps;
            mPackageManager = alraRelApplication.getPackageManager();
        }

        public void setTextColor(int textColor) {
            this.mTextColor = textColor;
        }

        public void setIconSize(int appIconSizePixel) {
            this.mIconSizePixels = appIconSizePixel;
        }

        public int getIconSize() {
            return mIconSizePixels;
        }

        /**
         * Zero means unset, so black is used. As a result, a color whose int value is 0 can never
         * be applied.
         */
        public int getTextColor() {
            if(mTextColor == 0){
                return alraRelApplication.getResources().getColor(R.color.black);
            }else{
                return mTextColor;
            }
        }

        public int getCount() {
            return mApps.size();
        }

        public Object getItem(int position) {
            return mApps.get(position);
        }

        /**
         * Linear search by activity name that returns the first match or null. The package is not
         * compared, so two packages with the same activity name return the earlier one.
         */
        public Object getItem(String name) {
            ResolveInfo item = null;
            Iterator<ResolveInfo> iterator = mApps.iterator();
            while(iterator.hasNext()) {
                ResolveInfo app = iterator.next();
                if (app.activityInfo != null && app.activityInfo.name != null && app.activityInfo.name.equals(name)) {
                    item = app;
                    break;
                }
            }
            return item;
        }

        /**
         * A position past the end gives an empty string instead of throwing.
         */
        private String getPackageName(int position) {
            return  (mApps.size() > position) ? mApps.get(position).activityInfo.packageName : "";
        }

        private String getActivityName(int position) {
            return  (mApps.size() > position) ? mApps.get(position).activityInfo.name : "";
        }

        /**
         * Every item reports id 0.
         */
        public long getItemId(int position) {
            return 0;
        }

        /**
         * The timeline entry gets a fixed resource label. Every other entry loads its app label
         * through the package manager.
         */
        public CharSequence getItemLabel(int position, int specialApp) {
            switch(specialApp) {
                case WECHAT_FRIEND_ZONE:
                    return getString(R.string.wechat_friend_zone_name);
                default:
                    return mApps.get(position).loadLabel(mPackageManager);
            }
        }

        /**
         * The timeline entry gets a fixed drawable. Every other entry loads its icon through the
         * package manager.
         */
        public Drawable getItemIcon(int position, int specialApp) {
            switch (specialApp) {
                case WECHAT_FRIEND_ZONE:
                    return ContextCompat.getDrawable(alraRelApplication, R.drawable.wechat_friend_circle_icon);
                default:
                    return mApps.get(position).loadIcon(mPackageManager);
            }
        }

        /**
         * Reuses convertView when one is given. Icon size and text color are applied only when a
         * new cell is built, so a recycled cell keeps the values it was built with.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            int specialApp = 0;
            LinearLayout linearLayoutView;
            ImageView iconView;
            TextView textView;
            if (convertView == null) {
                // if it's not recycled, initialize some attributes
                linearLayoutView = new LinearLayout(alraRelApplication);
                linearLayoutView.setOrientation(LinearLayout.VERTICAL);

                AbsListView.LayoutParams linearLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
                        AbsListView.LayoutParams.FILL_PARENT);

                linearLayoutView.setLayoutParams(linearLayoutParams);

                //Icon view
                iconView = new ImageView(alraRelApplication);
                iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                int appIconSize = ViewUtils.convertPixelsByDPI(alraRelApplication, getIconSize());
                LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(appIconSize, appIconSize);
                imageLayoutParams.gravity = Gravity.CENTER;

                iconView.setLayoutParams(imageLayoutParams);

                linearLayoutView.addView(iconView);

                //Text
                textView = new TextView(alraRelApplication);
                textView.setPadding(0, 0, 0, 5);
                textView.setGravity(Gravity.CENTER);
                textView.setTextColor(getTextColor());

                linearLayoutView.addView(textView);

            } else {
                // Relies on the child order set when the cell was built: icon first, label second.
                linearLayoutView = (LinearLayout) convertView;
                iconView = (ImageView) linearLayoutView.getChildAt(0);
                textView = (TextView) linearLayoutView.getChildAt(1);
            }

            String packageName = getPackageName(position);
            String activityName = getActivityName(position);

            // Uses the same package and activity-name test as handleItemClick to spot the timeline
            // pseudo-entry.
            if (!Strings.isBlank(packageName) && !Strings.isBlank(activityName)) {
                if (packageName.equals(getString(R.string.package_id_wechat)) && activityName.equals(getString(R.string.share_to_wechat_timeline))) {
                    specialApp = WECHAT_FRIEND_ZONE;
                }
            }

            iconView.setImageDrawable(getItemIcon(position, specialApp));
            textView.setText(getItemLabel(position, specialApp));

            return linearLayoutView;
        }
    }

    /**
     * storeReferralData calls this after it writes new referral values, so attached screens can
     * refresh.
     */
    public interface ReferralDataUpdatedListener {
        void updatedReferralData();
    }
}
