/*
 * Handles download-completion broadcasts and routes each finished download by its id. If the id
 * matches the stored app-update download, the file is MD5-hashed and offered for install only when
 * the hash equals the stored checksum; otherwise that download is removed and the mismatch is
 * counted. If the id belongs to an offer download whose status is started, its duration and size
 * are counted and the install screen is opened. Any other id is counted as an unexpected download.
 */
package com.alrarel.app.receivers;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.constants.SharedPreferenceKeys;
import com.alrarel.app.utilities.browser.OfferDownloadStats;
import com.alrarel.app.utilities.browser.OfferDownloadStatsHelper;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

public class UpdateDownloadReceiver extends AlraRelBroadCastReceiver {
	private static final String TAG = "UpdateDownloadReceiver";

	// Zero-padded MD5 hex digest of the file, or an empty string on failure
	private String computeChecksum(FileDescriptor fileToHash){
		InputStream input = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");

			input = new FileInputStream(fileToHash);

			byte[] buffer = new byte[8192];
			int len = 0;
			// The loop ends when read returns -1 at end of stream; each pass feeds only the len
			// bytes actually read, so stale buffer bytes from a previous pass are never hashed.
			while ((len = input.read(buffer)) > 0) {
				digest.update(buffer, 0, len);
			}

			byte[] md5Digest = digest.digest();
			// Signum 1 keeps the digest positive, but BigInteger drops leading zeros, so a digest
			// starting with byte 0x0a gives a 31-character string.
			String hash = new BigInteger(1, md5Digest).toString(16);
			// Left-pads to 32 characters and turns the spaces into zeros, so the 31-character
			// example becomes "0a…" and compares equal to a full hex checksum.
			return String.format("%32s", hash).replace(' ', '0');

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return "";
	}

	private void trackAPKDownloadStatistic(AlraRelApplication alraRelApplication, long downloadId) {
		OfferDownloadStatsHelper offerDownloadStatsHelper = alraRelApplication.getOfferDownloadStatsHelper();
		// Elapsed milliseconds between the recorded start time of this download and now.
		long totalDownloadAPKTime = System.currentTimeMillis() - offerDownloadStatsHelper.getDownloadStartTime(downloadId);
		alraRelApplication.getAlraRelClient().count(
				alraRelApplication.getString(R.string.k2_browser),
				alraRelApplication.getString(R.string.k3_browser_apk_download_stat),
				offerDownloadStatsHelper.getOfferId(downloadId),
				Long.toString(totalDownloadAPKTime),
				Long.toString(offerDownloadStatsHelper.getDownloadBytes(downloadId))
		);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (isContextValid(context)){
			AlraRelApplication alraRelApplication = (AlraRelApplication) context.getApplicationContext();
			SharedPreferences sharedPreferences = alraRelApplication.getSharedPreferences();
			DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
			long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			// The defaults differ (-1 versus -2), so a broadcast without an id can never match a
			// missing stored update id.
			long updateId = sharedPreferences.getLong(SharedPreferenceKeys.APP_UPDATE_DOWNLOAD_ID, -2);
			int campaignDownloadStatus = alraRelApplication.getOfferDownloadStatsHelper().getDownloadStatus(referenceId);

			if (referenceId == updateId) {
				try {
					// Throws FileNotFoundException when the file is gone; that case is caught
					// below and nothing is installed or removed.
					ParcelFileDescriptor pfd = downloadManager.openDownloadedFile(referenceId);
					String newCheckSum;
					try {
						FileDescriptor fd = pfd.getFileDescriptor();
						newCheckSum = this.computeChecksum(fd);
					} finally {
						try {
							pfd.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					// computeChecksum returns an empty string when hashing fails, so the isEmpty
					// check rejects a failed hash before comparing.
					if(newCheckSum != null && !newCheckSum.isEmpty() && newCheckSum.equals(sharedPreferences.getString(SharedPreferenceKeys.APP_UPDATE_DOWNLOAD_CHECKSUM, ""))){
						Intent installIntent = new Intent(Intent.ACTION_VIEW);
						// The string resource is passed as the MIME type so the system routes the
						// file to the package installer.
						installIntent.setDataAndType(
								downloadManager.getUriForDownloadedFile(updateId),
								context.getResources().getString(R.string.kraken_installing_apk)
						);
						installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(installIntent);
						sharedPreferences.edit().putBoolean(SharedPreferenceKeys.APP_UPDATE_INSTALL_IS_READY, true).apply();
					} else {
						Log.e(TAG, "CHECKSUMS DON'T MATCH: "
										+ "API checksum: " + sharedPreferences.getString(SharedPreferenceKeys.APP_UPDATE_DOWNLOAD_CHECKSUM, "")
										+ ", computeChecksum: " + newCheckSum
						);
						alraRelApplication.getAlraRelClient().count(
								alraRelApplication.getString(R.string.k2_china_apk_checksums_dont_match),
								newCheckSum
						);

						// Deletes the mismatched file through DownloadManager.
						downloadManager.remove(updateId);
					}

				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
			else if (campaignDownloadStatus == OfferDownloadStats.STATUS_DOWNLOAD_STARTED) {
				trackAPKDownloadStatistic(alraRelApplication, referenceId);
				// Moves the offer from started to installing before the installer screen is
				// launched.
				alraRelApplication.getOfferDownloadStatsHelper().setOfferStatus(referenceId, OfferDownloadStats.STATUS_START_INSTALLING);
				Intent installIntent = new Intent(Intent.ACTION_VIEW);
				installIntent.setDataAndType(
						downloadManager.getUriForDownloadedFile(referenceId),
						context.getResources().getString(R.string.kraken_installing_apk)
				);
				installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(installIntent);
			}
			else{
				// Reached for any other finished download, including one broadcast without an id,
				// which arrives as -1.
				alraRelApplication.getAlraRelClient().count(alraRelApplication.getString(R.string.k2_china_wrong_last_download));
			}
		}
	}
}
