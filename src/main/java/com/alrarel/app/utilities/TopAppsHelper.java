/*
 * Fetches the member's most used apps from the API and shows them as numbered, clickable rows in a
 * container. setUp must supply the activity and three views before requestData runs. requestData
 * shows a progress wheel and sends GetTopApps keyed by the stored member id. Its callback passes
 * the result to generateViews, which builds rows either from server-supplied store info or from
 * bare package ids checked against the package manager. Rows are then added on the UI thread, or a
 * not-enough-data view is shown when fewer than the minimum result; an API error shows a toast and
 * finishes the activity.
 */
package com.alrarel.app.utilities;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.activities.BaseAlraRelActionBarActivity;
import com.alrarel.app.constants.SharedPreferenceKeys;
import com.alrarel.app.utilities.appusage.AppUsageManager;
import com.alrarel.client.AlraRelRequest;
import com.alrarel.client.AlraRelResponse;
import com.alrarel.client.api.exceptions.AlraRelError;
import com.alrarel.client.api.member.GetTopApps;
import com.alrarel.client.api.member.GetTopAppsResponse;
import com.alrarel.profiler.TraceRunnable;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TopAppsHelper {
    public static final String TAG = "TopAppsHelper";
    private AlraRelApplication alraRelApplication;
    private BaseAlraRelActionBarActivity activity;
    private LinearLayout topAppsContainer;
    private View infoTextWrapper;
    private View progressWheelWrapper;
    /**
     * Lower bound applied twice by generateViews: once to the raw list and once to the rows
     * actually built.
     */
    public static final int MINIMUM_NUMBER_OF_APPS_TO_SHOW = 3;
    /**
     * 1048576 is 1024 × 1024, so dividing a byte count by it gives mebibytes.
     */
    double BYTES_TO_MB_DIVISOR = 1048576D;

    public TopAppsHelper(AlraRelApplication alraRelApplication) {
        this.alraRelApplication = alraRelApplication;
    }

    /**
     * Must be called before requestData or generateViews, which use all four fields without null
     * checks (except the container inside the clearing runnable).
     */
    public void setUp(BaseAlraRelActionBarActivity activity, LinearLayout topAppsContainer, View infoTextWrapper, View progressWheelWrapper) {
        this.activity = activity;
        this.topAppsContainer = topAppsContainer;
        this.infoTextWrapper = infoTextWrapper;
        this.progressWheelWrapper = progressWheelWrapper;
    }

    public void requestData() {
        // The wheel is hidden again only on success; the error path finishes the activity instead.
        progressWheelWrapper.setVisibility(View.VISIBLE);
        AlraRelRequest<GetTopApps> getTopAppsRequest = new AlraRelRequest<GetTopApps>(
            new GetTopApps(
                alraRelApplication.getSharedPreferences().getString(SharedPreferenceKeys.MEMBER_ID, "")
            ), new AlraRelResponse.ResponseCallback() {
                @Override
                public void onResponse(AlraRelResponse alraRelResponse) {
                    GetTopAppsResponse getTopAppsResponse = (GetTopAppsResponse) alraRelResponse.getApiResponse();
                    final List<View> topAppViews;
                    // Server-provided app info wins when present; otherwise only package ids are
                    // available and must be resolved on the device.
                    if(getTopAppsResponse.isTopAppsInfoPresent()) {
                        ArrayList<GetTopAppsResponse.TopAppInfo> topAppsInfo = getTopAppsResponse.getTopAppsInfo();
                        topAppViews = generateViews(topAppsInfo, true);
                    } else {
                        ArrayList<String> topApps = getTopAppsResponse.getTopApps();
                        topAppViews = generateViews(topApps, false);
                    }
                    // Views are built before this point, so only attaching them and changing
                    // visibility is deferred to the UI thread.
                    activity.runOnUiThread(TraceRunnable.trace(new Runnable() {
                        @Override
                        public void run() {
                            // A null list is generateViews' signal that there were too few apps,
                            // not an error.
                            if(topAppViews == null) {
                                TopAppsHelper.this.showNotEnoughDataView();
                            } else {
                                for (View topAppView : topAppViews) {
                                    topAppsContainer.addView(topAppView);
                                }
                                progressWheelWrapper.setVisibility(View.GONE);
                            }
                        }
                    }));
                }
            },
            new AlraRelResponse.ErrorResponseCallback() {
                @Override
                public void onErrorResponse(AlraRelError alraRelError) {
                    alraRelApplication.getToastHelper().showMessage(activity, R.string.something_went_wrong);
                    // Finishing the activity leaves the screen rather than showing an empty list.
                    returnToHome();
                }
            }
        );
        alraRelApplication.logAndHandleAPIRequest(getTopAppsRequest, true);
    }

    public List<View> generateViews(ArrayList topApps, boolean hasPlayStoreInfo) {

        // runOnUiThread runs at once on the UI thread and otherwise queues; either way this clear
        // runs before the add runnable that requestData queues afterwards, so stale rows never mix
        // with new ones.
        activity.runOnUiThread(TraceRunnable.trace(new Runnable() {
            @Override
            public void run() {
                if (topAppsContainer != null) topAppsContainer.removeAllViews();
            }
        }));
        List<View> topAppViews;

        // Short-circuits with fewer than three entries, so no view is built at all.
        if (topApps.size() < MINIMUM_NUMBER_OF_APPS_TO_SHOW) {
            topAppViews = null;
        } else {
            if (hasPlayStoreInfo) {
                topAppViews = handleViewGenerationWithPlayStoreInfo(topApps);
            } else {
                topAppViews = handleViewGeneration(topApps);
            }

            // Needed for the package-id path, where uninstalled or unlabeled apps are dropped; for
            // example, five ids with three missing leave two rows and return null.
            if (topAppViews.size() < MINIMUM_NUMBER_OF_APPS_TO_SHOW) {
                topAppViews = null;
            } else {
                View lastView = topAppViews.get(topAppViews.size() - 1);
                View bottomBorder = lastView.findViewById(R.id.bottom_border);
                // Only the last row loses its divider, so the list has no trailing line.
                if (bottomBorder != null) bottomBorder.setVisibility(View.GONE);
            }
        }
        return topAppViews;
    }

    private List<View> handleViewGeneration(ArrayList<String> topApps) {
        List<View> topAppViews = Lists.newArrayList();
        for (String packageId : topApps) {
            if (appInfoAccessible(packageId)) {
                // Passing the current list size as the index keeps the numbering contiguous: if
                // the first id is not installed, the second becomes row "1."
                View topAppView = createTopAppView(packageId, topAppViews.size());
                if (topAppView != null) {
                    topAppViews.add(topAppView);
                }
            }
        }
        return topAppViews;
    }

    private List<View> handleViewGenerationWithPlayStoreInfo(ArrayList<GetTopAppsResponse.TopAppInfo> topApps) {
        List<View> topAppViews = Lists.newArrayList();

        for (GetTopAppsResponse.TopAppInfo topAppInfo : topApps) {
            // Every entry becomes a row with no installation check, so this list is always as long
            // as the input.
            topAppViews.add(createTopAppView(topAppInfo, topAppViews.size()));
        }

        return topAppViews;
    }

    private void showNotEnoughDataView() {
        // Also hides the progress wheel, which is otherwise left visible on this path.
        infoTextWrapper.setVisibility(View.VISIBLE);
        progressWheelWrapper.setVisibility(View.GONE);
    }

    public boolean appInfoAccessible(String packageId) {
        boolean isAppInstalled = false;
        try {
            PackageManager packageManager = activity.getPackageManager();
            // Success means the package is known to the package manager under this flag;
            // NameNotFoundException leaves the result false.
            packageManager.getApplicationInfo(packageId, PackageManager.GET_UNINSTALLED_PACKAGES);
            isAppInstalled = true;
        } catch (PackageManager.NameNotFoundException exception) {

        }
        return  isAppInstalled;
    }

    public View createTopAppView(final String packageId, int index) {
        View listItemView = null;
        AppUsageManager appUsageManager = alraRelApplication.getAppUsageManager();
        final Drawable icon = appUsageManager.getAppIconFromPackageId(packageId);
        final String appLabelText = appUsageManager.getAppNameFromPackageId(packageId);
        // Returns null when Strings.isNullOrEmpty rejects the label. handleViewGeneration skips
        // null rows, so they do not count toward the minimum.
        if(!Strings.isNullOrEmpty(appLabelText)) {
            listItemView = LayoutInflater.from(alraRelApplication).inflate(R.layout.template_top_apps_list_item, null);
            TextView appLabel = (TextView) listItemView.findViewById(R.id.top_app_app_label);
            ImageView appIcon = (ImageView) listItemView.findViewById(R.id.top_app_icon);
            // The index is zero-based, so index 0 with label "Maps" gives "1. Maps".
            String positionAndName = String.valueOf(index + 1) + ". " + appLabelText;
            appLabel.setText(positionAndName);
            if (icon != null) {
                appIcon.setImageDrawable(icon);
            } else {
                // Falls back to the bundled icon when the usage manager has none.
                appIcon.setImageResource(R.drawable.default_app_icon);
            }
            listItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Logs a launch event tagged as coming from top apps, with the label and
                    // package id, before launching the app.
                    alraRelApplication.getAlraRelClient().count(alraRelApplication.getAlraRelClient().getSessionId(), 1, alraRelApplication.getString(R.string.k2_app_launch),
                        alraRelApplication.getString(R.string.k3_from_top_apps), appLabelText, packageId);
                    alraRelApplication.getAppUsageManager().launchActivityForPackageId(activity, packageId);
                }
            });
        }
        return listItemView;
    }

    public View createTopAppView(final GetTopAppsResponse.TopAppInfo info, int index) {
        View listItemView = LayoutInflater.from(alraRelApplication).inflate(R.layout.template_top_apps_list_item, null);
        TextView appLabel = (TextView) listItemView.findViewById(R.id.top_app_app_label);
        final ImageView appIcon = (ImageView) listItemView.findViewById(R.id.top_app_icon);

        // Posting through a main-looper Handler makes the Picasso request start on the main thread
        // even when this runs inside the API callback; the placeholder shows until the logo
        // arrives.
        Handler mainHandler = new Handler(alraRelApplication.getMainLooper());
        Runnable getAppLogo = new Runnable() {
            @Override
            public void run() {
                Picasso.with(alraRelApplication).load(info.logoUrl)
                        .placeholder(R.drawable.default_app_icon).into(appIcon);
            }
        };
        mainHandler.post(getAppLogo);

        String positionAndName = String.valueOf(index + 1) + ". " + info.appName;
        appLabel.setText(positionAndName);
        listItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Installed apps are launched and counted; others open the store page instead, and
                // no event is logged for them.
                boolean isAppInstalled = alraRelApplication.isAppInstalled(info.packageId);

                if(isAppInstalled){
                    alraRelApplication.getAlraRelClient().count(alraRelApplication.getAlraRelClient().getSessionId(), 1, alraRelApplication.getString(R.string.k2_app_launch),
                            alraRelApplication.getString(R.string.k3_from_top_apps), info.appName, info.packageId);
                    alraRelApplication.getAppUsageManager().launchActivityForPackageId(activity, info.packageId);
                } else {
                    // The store URI resource is formatted with the package id as its argument.
                    Uri webPage = Uri.parse(alraRelApplication.getString(R.string.play_store_uri, info.packageId));
                    Intent intent = new Intent(Intent.ACTION_VIEW, webPage);
                    // The activity is started from the application context rather than an
                    // activity, which Android allows only with FLAG_ACTIVITY_NEW_TASK.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    alraRelApplication.startActivity(intent);
                }
            }
        });
        return listItemView;
    }

    /**
     * Returns the APK size in MB as text, or null when the app info is unavailable or the File
     * cannot be created from its source path.
     */
    public String getAPKSizeFromPackageId(String packageId) {
        String apkSize = null;
        ApplicationInfo applicationInfo = alraRelApplication.getAppUsageManager().getApplicationInfoFromPackageId(packageId);

        if (applicationInfo != null) {
            File file;
            try {
                file = new File(applicationInfo.publicSourceDir);
            } catch (Exception exception) {
                return apkSize;
            }
            // Example: 5242880 bytes gives "5.00". String.format uses the default locale, so the
            // decimal separator can be a comma.
            apkSize = String.format("%.2f", file.length()/BYTES_TO_MB_DIVISOR);
        }
        return apkSize;
    }

    /**
     * Finishes the host activity and always reports true.
     */
    public boolean returnToHome() {
        activity.finish();
        return true;
    }
}
