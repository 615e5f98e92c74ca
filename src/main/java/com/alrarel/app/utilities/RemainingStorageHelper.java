/*
 * Measures internal and external storage and sends the figures as one client counter, together
 * with where the check came from and an offer id. Internal sizes come from StatFs on the data
 * directory, and external sizes are summed over the app's external files directories. The public
 * fire methods differ in the label they pass and in how they pick the offer id: from the first
 * offer matching a package, from the caller, or empty. One variant is limited to once a day
 * through a stored timestamp.
 */
package com.alrarel.app.utilities;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.content.ContextCompat;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.client.Client;
import com.alrarel.client.model.Offer;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Sends storage-usage counters, with all sizes in KB. The no-argument constructor leaves
 * alraRelApplication null, so every firing method then throws NullPointerException.
 */
public class RemainingStorageHelper {

    private AlraRelApplication alraRelApplication;

    public RemainingStorageHelper(AlraRelApplication alraRelApplication) {
        this.alraRelApplication = alraRelApplication;
    }

    public RemainingStorageHelper() {}

    public void fireRemainingStorageCounter(String firedFrom, String offerId) {
        Client client = alraRelApplication.getAlraRelClient();
        StatFs internalStat = new StatFs(Environment.getDataDirectory().getPath());
        long freeInternalMemory = getFreeMemory(internalStat);
        long totalInternalMemory = getTotalMemory(internalStat);
        // Used space is total minus free, both already in KB.
        long usedInternalMemory = totalInternalMemory - freeInternalMemory;

        long freeExternalMemory = 0;
        long usedExternalMemory = 0;

        if (externalMemoryAvailable()) {
            File[] storageList = ContextCompat.getExternalFilesDirs(alraRelApplication, null);
            for (File file: storageList) {
                // Only real, non-emulated volumes are summed, so a device with just emulated
                // storage reports zero for both external values.
                if (file == null || !file.exists() || Strings.isBlank(file.getAbsolutePath()) || file.getAbsolutePath().contains("emulated")) {
                    // skip missing, blank or emulated storage
                    continue;
                }
                long totalSpace = file.getTotalSpace();
                long usableMemory = file.getFreeSpace();

                // this is in terms of KBs
                freeExternalMemory += usableMemory/numBytesInKb;
                // Each volume is divided on its own, so truncation happens per volume; 3,146,000
                // bytes free gives 3072 KB.
                usedExternalMemory += (totalSpace - usableMemory)/numBytesInKb;
            }
        }

        // The arguments go in this order: session, source label, the value 1, free internal, used
        // internal, free external, used external, then the offer id.
        client.count(client.getSessionId(), firedFrom, 1,
                Long.toString(freeInternalMemory), Long.toString(usedInternalMemory),
                Long.toString(freeExternalMemory), Long.toString(usedExternalMemory),
                offerId);

    }

    public static final long numBytesInKb = 1024;

    public static boolean externalMemoryAvailable() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    private long getFreeMemory(StatFs stat) {
        long ret;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            ret = stat.getFreeBlocksLong() * stat.getBlockSizeLong() / numBytesInKb;
        } else {
            // Casting the block size to long before multiplying keeps the product in long;
            // 2,000,000 blocks of 4096 bytes is 8,192,000,000 bytes, beyond the int range.
            ret = stat.getFreeBlocks() * (long)stat.getBlockSize() / numBytesInKb;
        }
        return ret;
    }

    private long getTotalMemory(StatFs stat) {
        long ret;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            ret = stat.getBlockSizeLong() * stat.getBlockCountLong() / numBytesInKb;
        } else {
            ret = (long)stat.getBlockSize() * stat.getBlockCount() / numBytesInKb;
        }
        return ret;
    }

    public void fireRemainingStorageCounterPostUninstall(String packageId) {
        List<Offer> offers = alraRelApplication.getOfferDataSource().getOffersByPackageId(packageId);

        // With no offer for the package, the offer id is empty; otherwise only the first match is
        // reported.
        if (offers.size() == 0) {
            fireRemainingStorageCounter(alraRelApplication.getString(R.string.k1_storage_stats_uninstall), "");
        } else {
            Offer offer = offers.get(0);
            fireRemainingStorageCounter(alraRelApplication.getString(R.string.k1_storage_stats_uninstall), offer.getOfferId());
        }
    }

    public void fireRemainingStorageCounterOncePerDayOnStart() {
        SharedPreferences sharedPreferences = alraRelApplication.getSharedPreferences();
        // A missing timestamp reads as 0, so the first start always fires. After that more than
        // 86,400,000 ms must pass, and the time is stored only after firing.
        if ((System.currentTimeMillis() - sharedPreferences.getLong("com.alrarel.app.last_remaining_storage_counter_fire_time", 0)) > TimeUnit.DAYS.toMillis(1)) {
            fireRemainingStorageCounter(alraRelApplication.getString(R.string.k1_storage_stats_alrarel_open), "");
            sharedPreferences.edit().putLong("com.alrarel.app.last_remaining_storage_counter_fire_time", System.currentTimeMillis()).apply();
        }
    }

    public void fireRemainingStorageCounterPostInstall(String packageId) {
        List<Offer> offers = alraRelApplication.getOfferDataSource().getOffersByPackageId(packageId);

        if (offers.size() == 0) {
            fireRemainingStorageCounter(alraRelApplication.getString(R.string.k1_storage_stats_app_install), "");
        } else {
            Offer offer = offers.get(0);
            fireRemainingStorageCounter(alraRelApplication.getString(R.string.k1_storage_stats_app_install), offer.getOfferId());
        }
    }

    public void fireRemainingStorageCounterOnStart(String offerId) {
        fireRemainingStorageCounter(alraRelApplication.getString(R.string.k1_storage_stats_start), offerId);
    }
}
