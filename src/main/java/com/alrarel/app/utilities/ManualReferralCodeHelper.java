/*
 * Recovers a referral code from the name of a downloaded file on external storage and asks the
 * server to validate it. setReferralCodeFromApk first checks shouldSetReferralCode, then walks
 * external storage through traverseFilePath, skipping hidden folders and the standard media
 * folders gathered by getManualInputIgnorePath, and collects files whose names start with
 * kraken-cn. The newest match's name goes to validateReferralCode, which splits it on hyphens and
 * passes the parts to verifyReferralSecurityCode. That method stamps a verify time in shared
 * preferences as soon as the request is queued. On a valid answer it sets a validated flag, which
 * stops later scans.
 */
package com.alrarel.app.utilities;

import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.constants.Constants;
import com.alrarel.app.constants.FeatureFlags;
import com.alrarel.client.AlraRelRequest;
import com.alrarel.client.AlraRelResponse;
import com.alrarel.client.api.exceptions.AlraRelError;
import com.alrarel.client.api.member.ValidateReferralCode;
import com.alrarel.client.api.member.ValidateReferralCodeResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

public class ManualReferralCodeHelper extends BaseHelper {
    private static final String TAG = "ManualReferralHelper";

    /**
     * Prefix paths that the scan must not enter; empty until setReferralCodeFromApk fills it, so
     * isInIgnorePath excludes nothing before that call.
     */
    private String[] MANUAL_INPUT_IGNORE_PATH = new String[0];

    public ManualReferralCodeHelper(AlraRelApplication alraRelApplication) {
        super(alraRelApplication);
    }

    /**
     * True only when the file-scan flag is on, the last verify attempt is more than ten minutes
     * old, and no code has been validated yet; a missing timestamp reads as 0, so the first run
     * passes the time check.
     */
    private boolean shouldSetReferralCode() {
        boolean directApkReferralValidated = sharedPreferences.getBoolean("com.alrarel.app.direct_apk_referral_validated", false);
        boolean shouldVerifyDirectApkReferral = new Date().getTime() > sharedPreferences.getLong("com.alrarel.app.direct_apk_referral_verify_timestamp", 0) + Constants.TEN_MINUTES;
        return alraRelApplication.getExperimentManager().isFeatureFlagEnabled(FeatureFlags.REFERRAL_CODE_VIA_FILE_SCAN) && shouldVerifyDirectApkReferral && !directApkReferralValidated;
    }

    public void setReferralCodeFromApk() {
        if (shouldSetReferralCode()) {
            // Filled before the walk because isInIgnorePath reads this field for every directory
            // visited.
            MANUAL_INPUT_IGNORE_PATH = getManualInputIgnorePath();

            // This is the root of external storage, so every
            // non-ignored folder under it is searched.
            File externalStorageRoot = Environment.getExternalStorageDirectory();

            // Scan duration in milliseconds is reported, along with the match count, in the first
            // counter below.
            long startScanTime = System.currentTimeMillis();
            // If the root cannot be listed, listFiles gives null and traverseFilePath returns the
            // fresh list unchanged, so no counters fire and nothing is validated.
            ArrayList<File> result = traverseFilePath(externalStorageRoot.listFiles(), new ArrayList<File>());
            long totalScanTime = System.currentTimeMillis() - startScanTime;
            
            File[] krakenFiles = null;
            if (result != null) {
                krakenFiles = result.toArray(new File[result.size()]);
            }

            if (krakenFiles != null && krakenFiles.length > 0) {
                client.count(getString(R.string.k2_cn_referrals), getString(R.string.k3_cn_referrals_file_scan),
                        Long.toString(totalScanTime), Integer.toString(krakenFiles.length));

                //If there are multiple kraken files on external storage, pick the latest one.
                Arrays.sort(krakenFiles, new Comparator<File>() {
                    @Override
                    public int compare(File file1, File file2) {
                        long modified1 = file1.lastModified();
                        long modified2 = file2.lastModified();
                        // Sorts by last-modified time, newest first: a larger timestamp compares
                        // as smaller, so index 0 holds the most recent file.
                        return modified1 < modified2 ? 1 : (modified1 == modified2 ? 0 : -1);
                    }
                });
                // Only the bare file name is passed on; the codes are read from it, not from its
                // folder path.
                String krakenFileName = krakenFiles[0].getName();
                client.count(getString(R.string.k2_cn_referrals), getString(R.string.k3_cn_referrals_apk_detected), krakenFileName);
                validateReferralCode(krakenFileName);
            }
        }
    }

    /**
     * Drops the text from the last dot onward; a name with no dot, or whose only dot is the first
     * character (pos 0 fails the > 0 test), comes back unchanged.
     */
    private String getFilenameWithoutSuffix(String name) {
        int pos = name.lastIndexOf(".");
        if (pos > 0) {
            name = name.substring(0, pos);
        }
        return name;
    }

    public void validateReferralCode(String krakenFileName) {
        krakenFileName = getFilenameWithoutSuffix(krakenFileName);
        // Example: kraken-cn-ABC123-XYZ-7.apk loses .apk and splits into kraken, cn, ABC123, XYZ,
        // 7, giving referral ABC123, security XYZ and traffic 7.
        String[] splitName = krakenFileName.split("-");
        // At least four parts are needed, so index 3 always exists inside this block; the traffic
        // code at index 4 is optional and defaults to empty.
        if (splitName.length > 3) {
            final String referralCode = splitName[2];
            final String securityCode = splitName.length > 3 ? splitName[3] : "";
            final String trafficCode = splitName.length > 4 ? splitName[4] : "";

            // Blank parts send no request and no counter, e.g. kraken-cn--XYZ splits into kraken,
            // cn, an empty string and XYZ, so the referral code is blank.
            if (!Strings.isBlank(referralCode) && !Strings.isBlank(securityCode)) {
                client.count(getString(R.string.k2_cn_referrals), getString(R.string.k3_cn_referrals_attempt_validation),
                        referralCode, securityCode);
                verifyReferralSecurityCode(referralCode, securityCode, trafficCode);
            }
        }
    }

    /**
     * Queues the request and returns true at once; whether the code was valid is known only inside
     * the callbacks.
     */
    private boolean verifyReferralSecurityCode(final String referralCode, final String securityCode, final String trafficCode) {
        AlraRelRequest<ValidateReferralCode> validateReferralCode = new AlraRelRequest(new ValidateReferralCode(referralCode, securityCode), new AlraRelResponse.ResponseCallback() {
            @Override
            public void onResponse(AlraRelResponse response) {
                ValidateReferralCodeResponse memberCodeResponse = (ValidateReferralCodeResponse) response.getApiResponse();
                // A valid code is handed with the traffic code to the install-referrer helper, and
                // the validated flag is set, so shouldSetReferralCode returns false from then on.
                if (memberCodeResponse.isReferralValid()) {
                    alraRelApplication.getInstallReferrerHelper().processChinaReferralData(referralCode, trafficCode);

                    client.count(getString(R.string.k2_cn_referrals), getString(R.string.k3_cn_referrals_ref_valid), referralCode, securityCode);

                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("com.alrarel.app.direct_apk_referral_validated", true);
                    editor.apply();
                } else {
                    client.count(getString(R.string.k2_cn_referrals), getString(R.string.k3_cn_referrals_ref_invalid), referralCode, securityCode);
                }
            }

        }, new AlraRelResponse.ErrorResponseCallback() {
            @Override
            public void onErrorResponse(AlraRelError error) {
                // Only logs; the validated flag stays unset, so another scan may run after the
                // ten-minute window.
                Log.e(TAG, "Referral security code validation failed");
            }
        });

        alraRelApplication.logAndHandleAPIRequest(validateReferralCode);
        // Written right after queuing rather than in a callback, so the ten-minute throttle starts
        // whether or not the server answers.
        sharedPreferences.edit().putLong("com.alrarel.app.direct_apk_referral_verify_timestamp", new Date().getTime()).apply();
        return true;
    }

    /**
     * Builds ignore prefixes from the public alarms, DCIM, movies, music, notifications, pictures,
     * podcasts and ringtones folders; each is added only when both the directory constant and its
     * resolved File are non-null.
     */
    private String[] getManualInputIgnorePath() {
        ArrayList<String> result = new ArrayList<>();
        if (Environment.DIRECTORY_ALARMS != null && Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_ALARMS) != null) {
            result.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_ALARMS).getPath());
        }
        if (Environment.DIRECTORY_DCIM != null && Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) != null) {
            result.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath());
        }
        if (Environment.DIRECTORY_MOVIES != null && Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES) != null) {
            result.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getPath());
        }
        if (Environment.DIRECTORY_MUSIC != null && Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC) != null) {
            result.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getPath());
        }
        if (Environment.DIRECTORY_NOTIFICATIONS != null && Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_NOTIFICATIONS) != null) {
            result.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_NOTIFICATIONS).getPath());
        }
        if (Environment.DIRECTORY_PICTURES != null && Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) != null) {
            result.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath());
        }
        if (Environment.DIRECTORY_PODCASTS != null && Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PODCASTS) != null) {
            result.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PODCASTS).getPath());
        }
        if (Environment.DIRECTORY_RINGTONES != null && Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES) != null) {
            result.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES).getPath());
        }
        return result.toArray(new String[result.size()]);
    }

    /**
     * Prefix match on the full path string; since only directories are tested, an ignored folder's
     * whole subtree is skipped.
     */
    private boolean isInIgnorePath(String path) {
        for (String ignoredPath : MANUAL_INPUT_IGNORE_PATH) {
            if (path.startsWith(ignoredPath)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Depth-first walk that appends matches to the one shared list and returns that same list; a
     * null array from an unlistable folder is passed over without error.
     */
    private ArrayList<File> traverseFilePath(File[] dir, ArrayList<File> result) {
        if (dir != null) {
            for (File file : dir) {
                //Directory filter
                if (file.isDirectory()) {
                    //Skip restricted and hidden directories
                    if(isInIgnorePath(file.getPath()) || file.getName().startsWith(".")) continue;
                    traverseFilePath(file.listFiles(), result);
                } else {
                    // Case-sensitive prefix test on the file name alone.
                    if (file.getName().startsWith("kraken-cn")) {
                        result.add(file);
                    }
                }
            }
        }
        return result;
    }
}
