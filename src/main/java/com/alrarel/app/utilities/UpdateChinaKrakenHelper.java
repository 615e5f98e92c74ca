/*
 * Checks a server-reported app version against the installed one and, when the installed build is
 * older, shows an update dialog and can download the update APK through the system
 * DownloadManager. showDialog is the entry point: it first cleans up a finished update's APK,
 * then, behind a feature flag and a 24-hour gate kept in SharedPreferences, fetches the latest
 * version and compares it on the UI thread. initiateUpdateDownload fetches a download URL and
 * checksum, then queues the download and stores its id so a later showDialog can remove it. setUp
 * must supply the activity before showDialog or initiateUpdateDownload runs, because their
 * callbacks read it.
 */
package com.alrarel.app.utilities;

import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.activities.BaseAlraRelActionBarActivity;
import com.alrarel.app.constants.SharedPreferenceKeys;
import com.alrarel.app.dialogs.UpdateChinaKrakenDialog;
import com.alrarel.client.Client;
import com.alrarel.client.AlraRelRequest;
import com.alrarel.client.AlraRelResponse;
import com.alrarel.client.api.common.StartSessionResponse;
import com.alrarel.client.api.exceptions.AlraRelError;
import com.alrarel.client.api.member.GetKrakenVersion;
import com.alrarel.client.api.member.GetKrakenVersionResponse;
import com.alrarel.client.api.member.GetUpdateDownloadUrl;
import com.alrarel.client.api.member.GetUpdateDownloadUrlResponse;
import com.alrarel.profiler.TraceRunnable;

import java.util.Calendar;

public class UpdateChinaKrakenHelper {

  private static final String TAG = "UpdateChinaKrakenHelper";
  private static final int MIN_HOURS_BETWEEN_NUDGES = 24;
  /**
   * Set only by setUp, so it is null until then; the response callbacks and scheduleDownload
   * dereference it.
   */
  BaseAlraRelActionBarActivity activity;

  AlraRelApplication mAlraRelApplication;
  SharedPreferences mSharedPreferences;
  Client mAlrarelClient;
  /**
   * Starts empty and is filled only in conditionallyShowUpgradeNudge, so failure counters fired
   * before the first successful check report an empty version.
   */
  String memberVersion;
  DownloadManager downloadManager;
  private DialogManager dialogManager;

  public void setUp(BaseAlraRelActionBarActivity activity) {
    this.activity = activity;
  }

  public UpdateChinaKrakenHelper(AlraRelApplication mApplication) {
    mAlraRelApplication = mApplication;
    mSharedPreferences = mAlraRelApplication.getSharedPreferences();
    mAlrarelClient = mAlraRelApplication.getAlraRelClient();
    dialogManager = mAlraRelApplication.getDialogManager();
    downloadManager = (DownloadManager) mAlraRelApplication.getSystemService(Context.DOWNLOAD_SERVICE);
    memberVersion = "";
  }

  /**
   * Returns -1, 0 or 1. For example, "1.2.10" vs "1.2.9" skips two equal parts, then compares 10
   * with 9 and returns 1. A non-numeric part that differs throws NumberFormatException, which
   * conditionallyShowUpgradeNudge catches.
   */
  public Integer compareVersions(String v1, String v2) {

    String[] vals1 = v1.split("\\.");
    String[] vals2 = v2.split("\\.");

    // Skip over the leading parts that are equal.
    int i = 0;
    // Parts are equal if the strings match or their integer values match, so "01" equals "1";
    // parseInt runs only when the strings differ.
    while (i < vals1.length && i < vals2.length
        && (vals1[i].equals(vals2[i]) || Integer.parseInt(vals1[i]) == Integer.parseInt(vals2[i]))) {
      i++;
    }

    Integer versionDifference;

    if (i<vals1.length && i<vals2.length) {
      versionDifference = Integer.valueOf(vals1[i]).compareTo(Integer.valueOf(vals2[i]));
      versionDifference = Integer.signum(versionDifference);
    } else {
      // In the case that one version string is a prefix of another,
      // return a notional difference in lengths.
      versionDifference = Integer.signum(vals1.length - vals2.length);
    }
    return(versionDifference);
  }

  public boolean isItTimeToCheckVersion() {

    Long lastChecked = mSharedPreferences.getLong(SharedPreferenceKeys.TIME_CHINA_KRAKEN_VERSION_CHECKED, 0);

    // Without a stored time, the default is older than the cutoff.
    Calendar time = Calendar.getInstance();
    // True once the stored time is more than 24 hours before now; the same key is written by
    // storeLastNudgeSeen.
    time.add(Calendar.HOUR_OF_DAY, -1 * MIN_HOURS_BETWEEN_NUDGES);

    return time.getTimeInMillis() > lastChecked;
  }

  private void storeLastNudgeSeen() {
    Calendar rightNow = Calendar.getInstance();
    long inMillis = rightNow.getTimeInMillis();
    mSharedPreferences.edit().putLong(SharedPreferenceKeys.TIME_CHINA_KRAKEN_VERSION_CHECKED, inMillis).apply();
  }

  /**
   * DownloadManager.remove cancels the download and deletes its file; the stored id is left in
   * preferences afterwards.
   */
  private void deleteUpdateApk() {
    // Delete the APK associated with this update if it exists
    long downloadReference = mSharedPreferences.getLong(SharedPreferenceKeys.APP_UPDATE_DOWNLOAD_ID, -1);
    if (downloadReference != -1) {
      downloadManager.remove(downloadReference);
    }
  }

  private void scheduleDownload(String downloadUrl) {
    Uri downloadUri = Uri.parse(downloadUrl);
    DownloadManager.Request request = new DownloadManager.Request(downloadUri);
    // Limits the download to Wi-Fi without roaming, so on mobile data it stays queued until Wi-Fi
    // is available.
    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
    request.setAllowedOverRoaming(false);
    String updateTitle = activity.getString(R.string.update_china_kraken_title);
    String updateApkName = activity.getString(R.string.kraken_china_update_apk);
    request.setTitle(updateTitle);
    request.setDestinationInExternalFilesDir(mAlraRelApplication, Environment.DIRECTORY_DOWNLOADS, updateApkName);

    long downloadReference = downloadManager.enqueue(request);
    // Saves the enqueue id so deleteUpdateApk can later remove this download and its file.
    mSharedPreferences.edit().putLong(SharedPreferenceKeys.APP_UPDATE_DOWNLOAD_ID, downloadReference).apply();
  }

  private void conditionallyShowUpgradeNudge(GetKrakenVersionResponse api_response, BaseAlraRelActionBarActivity activity){

    PackageInfo packageInfo;
    try {
      packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
    } catch (PackageManager.NameNotFoundException e){
      return;
    }

    // Builds a dotted string such as "3.4" + "." + 120 = "3.4.120", so the server value must use
    // the same name-plus-code format to match exactly.
    memberVersion = packageInfo.versionName + "." + packageInfo.versionCode;
    String currentVersion;
    try {
      currentVersion = api_response.getKrakenVersion();
      // Three outcomes: exact match, installed build older (counted, then the update dialog is
      // shown), or installed build newer (counted with the member id).
      if (memberVersion.equals(currentVersion)) {
        mAlrarelClient.count(mAlraRelApplication.getString(R.string.k2_china_member_on_current_version), currentVersion);
      } else if (compareVersions(memberVersion, currentVersion) < 0) {

        mAlrarelClient.count(mAlraRelApplication.getString(R.string.k2_china_update_initiated), currentVersion, memberVersion);
        UpdateChinaKrakenDialog dialog = new UpdateChinaKrakenDialog();
        dialogManager.showDialog(activity, dialog);

      } else {
        mAlrarelClient.count(
          mAlraRelApplication.getString(R.string.k2_china_member_on_higher_version),
          currentVersion,
          memberVersion,
          mSharedPreferences.getString(SharedPreferenceKeys.MEMBER_ID, ""));
      }
    } catch (NumberFormatException e){
      // Reached when compareVersions meets a part that is not an integer in either string.
      mAlrarelClient.count(mAlraRelApplication.getString(R.string.k2_china_version_number_api_error), api_response.getKrakenVersion(), memberVersion);
    }
  }

  /**
   * Sends the request through the client's retry path. The flag belongs to this one callback
   * instance, so each request reports at most one failure count, however many times onFailure is
   * called.
   */
  private void makeRetryRequestCallWithOnFailure(AlraRelRequest alraRelRequest, final String errorKey){

    mAlrarelClient.makeRetryRequestCall(alraRelRequest, new Client.ReadyCallback() {
      private boolean errorCounterHasBeenFired = false;

      @Override
      public void onReady(StartSessionResponse response) {}

      @Override
      public void onFailure(AlraRelError error) {

        if(!errorCounterHasBeenFired) {
          mAlrarelClient.count(errorKey, memberVersion);
          errorCounterHasBeenFired = true;
        }
      }
    });
  }

  public void showDialog() {

    // If they've updated to a new version, delete the downloaded APK
    Boolean updateCompleted = mSharedPreferences.getBoolean(SharedPreferenceKeys.APP_UPDATE_INSTALL_IS_READY, false);
    // The install-ready flag is reset after the APK is removed, so the cleanup runs once per
    // completed update.
    if (updateCompleted) {
      deleteUpdateApk();
      mSharedPreferences.edit().putBoolean(SharedPreferenceKeys.APP_UPDATE_INSTALL_IS_READY, false).apply();
    }

    if (mAlraRelApplication.getExperimentManager().isFeatureFlagEnabled(R.string.kraken_direct_apk_update)) {
      if (isItTimeToCheckVersion()) {

        // The check time is stored before the request goes out, so a failed or slow request still
        // waits another 24 hours before retrying.
        storeLastNudgeSeen();

        AlraRelRequest upgradeMessageRequest = new AlraRelRequest<>(new GetKrakenVersion(), new AlraRelResponse.ResponseCallback() {
          @Override
          public void onResponse(AlraRelResponse alraRelResponse) {

            final GetKrakenVersionResponse krakenVersionResponse = (GetKrakenVersionResponse)alraRelResponse.getApiResponse();
            // The response is handed to a worker task, which posts back to the activity's UI
            // thread because the comparison may show a dialog.
            mAlraRelApplication.getThreadPoolManager().createWorkerTask("china_update_nudge", new Runnable() {
              @SuppressWarnings("unchecked")
              @Override
              public void run() {
                activity.runOnUiThread(TraceRunnable.trace(new Runnable() {
                  @Override
                  public void run() {
                    conditionallyShowUpgradeNudge(krakenVersionResponse, activity);
                  }
                }));
              }
            });
          }
        }, new AlraRelResponse.ErrorResponseCallback() {
          @Override
          public void onErrorResponse(AlraRelError alraRelError) {}
        });

        makeRetryRequestCallWithOnFailure(upgradeMessageRequest, mAlraRelApplication.getString(R.string.k2_china_version_check_error));
      }
    }
  }

  public void initiateUpdateDownload() {

    AlraRelRequest updateDownloadRequest = new AlraRelRequest<>(new GetUpdateDownloadUrl(), new AlraRelResponse.ResponseCallback() {
      @Override
      public void onResponse(AlraRelResponse alraRelResponse) {

        final GetUpdateDownloadUrlResponse updateDownloadUrlResponse = (GetUpdateDownloadUrlResponse) alraRelResponse.getApiResponse();
        String downloadUrl = updateDownloadUrlResponse.getUpdateUrl();
        String checksum = updateDownloadUrlResponse.getUpdateHash();

        // The checksum is stored even when the URL is null, overwriting any earlier value.
        mSharedPreferences.edit().putString(SharedPreferenceKeys.APP_UPDATE_DOWNLOAD_CHECKSUM, checksum).apply();

        if (downloadUrl != null) {
          scheduleDownload(downloadUrl);
        }
      }

    }, new AlraRelResponse.ErrorResponseCallback() {
      @Override
      public void onErrorResponse(AlraRelError alraRelError) {}
    });

    makeRetryRequestCallWithOnFailure(updateDownloadRequest, mAlraRelApplication.getString(R.string.k2_china_update_download_failed));
  }
}
