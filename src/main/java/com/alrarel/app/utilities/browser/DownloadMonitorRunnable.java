/*
 * Polls DownloadManager every two seconds for one download id and turns each reading into a
 * percentage, posted to the application bus on the UI thread. Each pass of run() reads the row,
 * stores bytes and status in setDownloadStats, reacts to success or failure in
 * verifyDownloadStatus, posts the percentage only if it changed, then sleeps.
 * isCurrentlyDownloading is the stop signal: a missing row, a final status or an interrupt clears
 * it. The loop also ends once the activity is no longer active.
 */
package com.alrarel.app.utilities.browser;

import android.app.DownloadManager;
import android.database.Cursor;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.activities.BaseAlraRelActionBarActivity;
import com.alrarel.app.activities.HomeActivity;
import com.alrarel.app.constants.OttoEvents;

/**
 * Tracks download progress on a worker thread
 */

public class DownloadMonitorRunnable implements Runnable {

    private static final String TAG = "DownloadMonitorRunnable";

    /**
     * Example: at 2,000 ms per poll, a 30-second download is sampled about 15 times.
     */
    private static final int PROGRESS_QUERY_INTERVAL = 2000; // milliseconds
    /**
     * An estimated total of 5,000,000 bytes, used when DownloadManager reports the size as -1
     * while running, so a percentage can still be shown.
     */
    private static final int DEFAULT_APP_SIZE_IN_BYTES = 5*1000*1000;

    private AlraRelApplication alraRelApplication;

    private BaseAlraRelActionBarActivity activity;
    private DownloadManager downloadManager;
    private long downloadId = -1;
    private String offerId;
    private boolean isCurrentlyDownloading = true;
    private boolean bytesToDownloadUnknown = false;
    private boolean bytesToDownloadSet = false;

    private long bytesDownloaded = -1;
    /**
     * Stays negative until a total, real or estimated, is read; setDownloadStats only reads the
     * total while it is negative.
     */
    private long bytesToDownload = -1;
    private int downloadStatus = -1;
    /**
     * Holds the last percentage posted to the bus. Starting at -1 makes the first reading, even 0,
     * count as a change and get posted.
     */
    private int downloadPercentage = -1;

    public DownloadMonitorRunnable(AlraRelApplication alraRelApplication, BaseAlraRelActionBarActivity activity, long downloadId, DownloadManager downloadManager, String offerId) {
        this.alraRelApplication = alraRelApplication;
        this.activity = activity;
        this.downloadId = downloadId;
        this.downloadManager = downloadManager;
        this.offerId = offerId;
    }

    @Override
    public void run() {

        if (downloadId < 0 || downloadManager == null) {
            // Don't proceed if there is no valid downloadId or the downloadManager doesn't exist
            return;
        }

        // The activity check ends monitoring when the activity goes away, even if DownloadManager
        // keeps downloading.
        while (isCurrentlyDownloading && activity.isActivityActive()) {
            int currentDownloadProgress = setDownloadStats(getDownloadCursor());
            verifyDownloadStatus(currentDownloadProgress);
            updateProgressToUI(currentDownloadProgress);
            waitForNextQuery();
        }
    }

    public Cursor getDownloadCursor() {
        //query db for download information
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor c = downloadManager.query(query);

        // Position the cursor on the first row before handing it out
        c.moveToFirst();
        return c;
    }

    public int setDownloadStats(Cursor c) {
        if (!c.moveToFirst()) {
            // The download row is gone (for example, cancelled), so stop monitoring
            c.close();
            isCurrentlyDownloading = false;
            // Returns the field, which is the last posted percentage, so updateProgressToUI posts
            // nothing for this pass.
            return downloadPercentage;
        }
        // Fetch current download stats
        bytesDownloaded = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
        if (bytesToDownload < 0) { // only do this if the bytesToDownload value hasn't already been set
            bytesToDownload = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
            // downloadStatus still holds the previous poll's status here, because it is updated
            // further down. On the first poll it is -1, so an unknown total is read again on later
            // polls and is only replaced with the estimate once a running status has been seen.
            if (bytesToDownload == -1 && downloadStatus == DownloadManager.STATUS_RUNNING) {
                bytesToDownloadUnknown = true;
                bytesToDownload = getDefaultAppSizeInBytes();
            }
        }
        // The total, real or estimated, is saved to the stats helper once per monitor, the first
        // time it is positive.
        if (bytesToDownload > 0 && bytesToDownloadSet == false) {
            bytesToDownloadSet = true;
            alraRelApplication.getOfferDownloadStatsHelper().setDownloadBytes(downloadId, bytesToDownload);
        }
        // Because this is read after the size logic, the new status only affects the size check on
        // the next poll.
        downloadStatus = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));

        c.close();

        // Guard against divide by zero
        int downloadPercentage = (bytesToDownload == 0 ? 0 : (int) (bytesDownloaded * 100 / bytesToDownload));
        if (downloadStatus == DownloadManager.STATUS_RUNNING && bytesToDownloadUnknown && downloadPercentage > 99) {
            downloadPercentage = 99;
        }
        return downloadPercentage;
    }

    public void verifyDownloadStatus(final int currentDownloadPercentage) {
        // Only success and failure are handled; any other status leaves the loop running. On
        // success, 100 is posted directly.
        switch (downloadStatus) {
            case DownloadManager.STATUS_SUCCESSFUL:
                isCurrentlyDownloading = false;
                updateProgressToUI(100);
                break;
            case DownloadManager.STATUS_FAILED:
                isCurrentlyDownloading = false;
                // The offer is marked as errored in the stats helper before the reason is counted
                // and the user is sent home.
                alraRelApplication.getOfferDownloadStatsHelper().setOfferStatus(downloadId, OfferDownloadStats.STATUS_ERROR);

                countDownloadErrorReason(currentDownloadPercentage);

                // The home navigation event is posted from the UI thread, the same way progress
                // events are.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        goBackToHomePageAndDisplayError();
                    }
                });
                break;
        }
    }

    public void updateProgressToUI(final int currentDownloadProgress) {
        // Posting only on change keeps the bus quiet while a download stalls. The field is updated
        // here, on the worker thread, before the UI-thread post.
        if (currentDownloadProgress != downloadPercentage) {
            downloadPercentage = currentDownloadProgress;
            final OttoEvents.StartOfferProgressEvent event = new OttoEvents.StartOfferProgressEvent(offerId, downloadPercentage);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    alraRelApplication.getBus().post(event);
                }
            });
        }
    }

    private void waitForNextQuery() {
        // The sleep is skipped once monitoring has stopped, so run() exits at once. An interrupt
        // also stops monitoring instead of polling again.
        if (isCurrentlyDownloading) {
            try {
                Thread.sleep(PROGRESS_QUERY_INTERVAL);
            } catch (InterruptedException e) {
                isCurrentlyDownloading = false;
            }
        }
    }

    // Go back to the home page and show a generic error
    private void goBackToHomePageAndDisplayError() {
        alraRelApplication.getBus().post(
                new OttoEvents.GoToActivityEvent(
                        HomeActivity.class,
                        offerId,
                        activity.getString(R.string.browser_generic_error)
                )
        );
    }

    private void countDownloadErrorReason(int currentDownloadProgress) {
        // The row is queried again to read COLUMN_REASON for the failed download.
        Cursor c = getDownloadCursor();
        int downloadErrorReason = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON));
        c.close();

        String downloadErrorReasonString;
        // Known DownloadManager error codes map to fixed names. Any other reason value, which for
        // a failed download is an HTTP status code, becomes "error_http_" plus the number; for
        // example, 404 gives "error_http_404".
        switch (downloadErrorReason) {
            case DownloadManager.ERROR_CANNOT_RESUME:
                downloadErrorReasonString = "error_cannot_resume";
                break;
            case DownloadManager.ERROR_DEVICE_NOT_FOUND:
                downloadErrorReasonString = "error_device_not_found";
                break;
            case DownloadManager.ERROR_FILE_ALREADY_EXISTS:
                downloadErrorReasonString = "error_file_already_exists";
                break;
            case DownloadManager.ERROR_FILE_ERROR:
                downloadErrorReasonString = "error_file_error";
                break;
            case DownloadManager.ERROR_HTTP_DATA_ERROR:
                downloadErrorReasonString = "error_http_data_error";
                break;
            case DownloadManager.ERROR_INSUFFICIENT_SPACE:
                downloadErrorReasonString = "error_insufficient_space";
                break;
            case DownloadManager.ERROR_TOO_MANY_REDIRECTS:
                downloadErrorReasonString = "error_too_many_redirects";
                break;
            case DownloadManager.ERROR_UNHANDLED_HTTP_CODE:
                downloadErrorReasonString = "error_unhandled_http_code";
                break;
            case DownloadManager.ERROR_UNKNOWN:
                downloadErrorReasonString = "error_unknown";
                break;
            default:
                downloadErrorReasonString = "error_http_" + downloadErrorReason;
                break;
        }
        // Caps the reason at 32 characters before it is counted.
        if (downloadErrorReasonString.length() > 32) {
            downloadErrorReasonString = downloadErrorReasonString.substring(0, 32);
        }
        // The count carries the offer id, the progress at the moment of failure as text, and the
        // reason string.
        alraRelApplication.getAlraRelClient().
                count(alraRelApplication.getString(R.string.k2_browser),
                        alraRelApplication.getString(R.string.k3_browser_error_apk_download_failed),
                        offerId,
                        Integer.toString(currentDownloadProgress),
                        downloadErrorReasonString
                );
    }

    /**
     * Supplies the fallback total that setDownloadStats uses when the real size is unknown.
     */
    public int getDefaultAppSizeInBytes() {
        return DEFAULT_APP_SIZE_IN_BYTES;
    }

    /**
     * These accessors read and overwrite the same fields the polling loop uses, so a value set
     * between polls changes what the next pass computes.
     */
    public boolean isCurrentlyDownloading() {
        return isCurrentlyDownloading;
    }

    public void setIsCurrentlyDownloading(boolean isCurrentlyDownloading) {
        this.isCurrentlyDownloading = isCurrentlyDownloading;
    }

    public boolean isBytesToDownloadUnknown() {
        return bytesToDownloadUnknown;
    }

    public void setBytesToDownloadUnknown(boolean bytesToDownloadUnknown) {
        this.bytesToDownloadUnknown = bytesToDownloadUnknown;
    }

    public long getBytesDownloaded() {
        return bytesDownloaded;
    }

    public void setBytesDownloaded(long bytesDownloaded) {
        this.bytesDownloaded = bytesDownloaded;
    }

    public long getBytesToDownload() {
        return bytesToDownload;
    }

    public void setBytesToDownload(long bytesToDownload) {
        this.bytesToDownload = bytesToDownload;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public int getDownloadPercentage() {
        return downloadPercentage;
    }

    public void setDownloadPercentage(int downloadPercentage) {
        this.downloadPercentage = downloadPercentage;
    }
}
