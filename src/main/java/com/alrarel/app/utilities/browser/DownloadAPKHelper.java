/*
 * Starts an APK download for an offer through Android's DownloadManager and records the returned
 * download id with the application's offer download stats helper. It then hands that id to a
 * DownloadMonitorRunnable on a worker thread. Calling startDownloadAPKHelper(offerId, false) only
 * has an id to watch after download() has run. With restart set to true, the id is instead looked
 * up by offer id from the stats helper, so a download recorded earlier can be watched again.
 */
package com.alrarel.app.utilities.browser;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.activities.BaseAlraRelActionBarActivity;
import com.alrarel.app.utilities.browser.utility.BrowserStatus;
import com.alrarel.app.utilities.browser.utility.UrlUtility;
import com.alrarel.client.model.Offer;

/**
 * Main class for helping w/APK downloads
 */

public class DownloadAPKHelper {
    private static String TAG = "DownloadAPKHelper";

    private BaseAlraRelActionBarActivity activity;
    private AlraRelApplication alraRelApplication;

    private UrlUtility urlUtility;
    private Offer offer;

    private String apkDownloadURL;

    /**
     * Holds -1 until download() enqueues a request; the monitor start below rejects any id of 0 or
     * less.
     */
    private long downloadId = -1;

    public DownloadAPKHelper(AlraRelApplication alraRelApplication, BaseAlraRelActionBarActivity activity, UrlUtility urlUtility, Offer offer, String apkDownloadUrl) {
        this.alraRelApplication = alraRelApplication;
        this.activity = activity;
        this.urlUtility = urlUtility;
        this.offer = offer;
        this.apkDownloadURL = apkDownloadUrl;
    }

    /**
     * Same as the other constructor, but it builds its own UrlUtility.
     */
    public DownloadAPKHelper(AlraRelApplication alraRelApplication, BaseAlraRelActionBarActivity activity, Offer offer, String apkDownloadURL) {
        this.alraRelApplication = alraRelApplication;
        this.activity = activity;
        this.urlUtility = new UrlUtility();
        this.offer = offer;
        this.apkDownloadURL = apkDownloadURL;
    }

    /**
     * Attempt downloading APK via download manager
     */
    public int download() {
        // Enqueues the APK with the system DownloadManager and asks for a progress monitor. Each
        // failure sends the user home with an error and returns its own negative code.
        // LAUNCHED_APK_DOWNLOAD is returned after monitoring was requested.
        DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);

        DownloadManager.Request downloadManagerRequest = getDownloadManagerRequest();
        if (downloadManagerRequest == null) {
            alraRelApplication.getWebManager().goBackToHomePageAndDisplayError(offer.getOfferId());
            return BrowserStatus.ERROR_LAUNCH_APK_NULL_DM_REQUEST;
        }

        downloadId = downloadManager.enqueue(downloadManagerRequest);
        if (downloadId < 0) {
            alraRelApplication.getWebManager().goBackToHomePageAndDisplayError(offer.getOfferId());
            return BrowserStatus.ERROR_LAUNCH_APK_INVALID_DOWNLOAD_ID;
        }

        // Add to ApkDownloads list
        alraRelApplication.getOfferDownloadStatsHelper().addOffer(offer.getOfferId(), downloadId, System.currentTimeMillis());

        // Start monitoring the download
        startDownloadAPKHelper(offer.getOfferId(), false);

        return BrowserStatus.LAUNCHED_APK_DOWNLOAD;
    }

    private DownloadManager.Request getDownloadManagerRequest() {
        // The file name taken from the URL serves as both the notification description and the
        // file name under the app's external Downloads directory.
        String APKFileName = urlUtility.getAPKFileName(apkDownloadURL);
        DownloadManager.Request downloadManagerRequest = new DownloadManager.Request(Uri.parse(apkDownloadURL));
        downloadManagerRequest.setTitle(offer.getTitle());
        downloadManagerRequest.setDescription(APKFileName);

        // Media scanning and the completion notification setting are only applied from API 11 on,
        // so older devices get the request without them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            downloadManagerRequest.allowScanningByMediaScanner();
            downloadManagerRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        }

        // If the external files destination can't be set, the IllegalStateException is caught and
        // null is returned. download() then sends the user home and reports
        // ERROR_LAUNCH_APK_NULL_DM_REQUEST.
        try {
            downloadManagerRequest.setDestinationInExternalFilesDir(alraRelApplication, Environment.DIRECTORY_DOWNLOADS, APKFileName);
        } catch (IllegalStateException e) {
            return null;
        }

        return downloadManagerRequest;
    }

    public void startDownloadAPKHelper(String offerId, boolean restart) {

        long reference = downloadId;
        // A restart reads the id that download() saved through the stats helper. This is the only
        // way to get an id when this instance never enqueued anything and its own downloadId is
        // still -1.
        if (restart) {
            reference = alraRelApplication.getOfferDownloadStatsHelper().getDownloadId(offerId);
        }

        // Both the -1 default and a missing stored id end here: the problem is logged and no
        // monitor is started.
        if (reference <= 0) {
            Log.e(TAG, "Undefine Download Reference " + reference + " for offerID: " + offerId);
            return;
        }

        // The DownloadManager and the activity go to the monitor, which polls by id until the
        // download ends or the activity is no longer active.
        DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);

        // Monitor the download on a worker thread
        alraRelApplication.getThreadPoolManager().createWorkerTask("apk_download_progress_monitor", new DownloadMonitorRunnable(alraRelApplication, activity, reference, downloadManager, offerId));
    }

}
