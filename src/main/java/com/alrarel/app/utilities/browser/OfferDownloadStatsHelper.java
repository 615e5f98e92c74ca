/*
 * Keeps one record per offer of an APK download (offer id, download id, status, start time, bytes)
 * in a single SharedPreferences string joined by ";", and answers lookups by offer id or by
 * download id. The first lookup, removal or insertion loads the records into an in-memory list,
 * and every later read and change goes to that list. The modified flag marks unsaved changes.
 * Insertion and the status and byte setters write the whole list back at once, while removal
 * writes only when asked. A lookup that finds nothing returns "", 0, STATUS_OFFER_NOT_EXIST or
 * false.
 */
package com.alrarel.app.utilities.browser;

import android.content.SharedPreferences;

import com.google.common.base.Strings;
import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.constants.SharedPreferenceKeys;

import java.util.ArrayList;
import java.util.Iterator;

public class OfferDownloadStatsHelper {
    /**
     * Records are split on this when read back, so each record is rebuilt from the text between
     * two delimiters.
     */
    public static final String DELIMITER_OFFERS = ";";
    /**
     * When null, loading yields an empty list of records.
     */
    private SharedPreferences sharedPreferences;
    /**
     * In-memory copy of the stored records, in stored order. It is null until setUpBuffer runs,
     * which activateBuffer triggers on first use.
     */
    private ArrayList<OfferDownloadStats> buffer;
    /**
     * Set by every change to the buffer and cleared after a write, so writeToSharedPreference does
     * nothing when nothing changed since the last save.
     */
    private boolean modified;
    /**
     * False until the first load. After that the buffer is not reloaded from storage unless
     * setUpBuffer is called directly.
     */
    private boolean bufferActivated = false;

    public OfferDownloadStatsHelper(AlraRelApplication application) {
        sharedPreferences = application.getSharedPreferences();
        bufferActivated = false;
    }

    // ----| Buffer maintenance |----
    public void setUpBuffer() {
        // Replaces the buffer with a fresh load from storage, dropping any unsaved changes. Each
        // stored segment becomes one record through the string constructor.
        bufferActivated = true;
        modified = false;
        buffer = new ArrayList<>();
        String[] downloadList = readFromSharedPreference();
        for (String offer : downloadList) {
            buffer.add(new OfferDownloadStats(offer));
        }
    }

    private String[] readFromSharedPreference() {
        if (sharedPreferences == null) {
            return new String[]{};
        } else {
            String stored = sharedPreferences.getString(SharedPreferenceKeys.CAMPAIGN_APK_DOWNLOAD_LIST, "");
            // An empty or missing value gives zero records, not one record built from "". For
            // example "a;b" splits into two segments; String.split also drops trailing empty
            // segments.
            return Strings.isNullOrEmpty(stored) ? new String[]{} : stored.split(DELIMITER_OFFERS);
        }
    }

    /**
     * Saves the whole buffer as one string with apply(), which commits in the background. It is
     * skipped when modified is false.
     */
    private void writeToSharedPreference() {
        if (!modified) {
            return;
        } else {
            sharedPreferences.edit().putString(SharedPreferenceKeys.CAMPAIGN_APK_DOWNLOAD_LIST, assembleBufferToString()).apply();
            modified = false;
            return;
        }
    }

    /**
     * Joins each record's toString with ";" between them and none at the ends, so three records
     * give "r0;r1;r2". A null or empty buffer gives "", which readFromSharedPreference later reads
     * as no records.
     */
    public String assembleBufferToString() {
        String entire = "";
        if (buffer != null && buffer.size() > 0) {
            StringBuilder content = new StringBuilder(buffer.get(0).toString());
            for (int i = 1; i < buffer.size(); i++) {
                content.append(DELIMITER_OFFERS).append(buffer.get(i).toString());
            }
            entire = content.toString();
        }
        return entire;
    }

    /**
     * Loads from storage only once. Every lookup, removal and insertion calls this before touching
     * buffer.
     */
    private void activateBuffer() {
        if (!bufferActivated) {
            setUpBuffer();
        }
    }

    // ----| Pointer Retrieval Function |----
    private OfferDownloadStats getOfferDownloadStats(String offerId) {
        // Returns the first record whose offer id equals offerId, or null. A null or empty id
        // returns null without loading the buffer.
        OfferDownloadStats offerDownloadStats = null;
        if (!Strings.isNullOrEmpty(offerId)) {
            activateBuffer();
            for (OfferDownloadStats item : buffer) {
                if (item.getOfferId().equals(offerId)) {
                    offerDownloadStats = item;
                    break;
                }
            }
        }
        return offerDownloadStats;
    }

    private OfferDownloadStats getOfferDownloadStats(long downloadId) {
        // Same linear search by download id. Unlike the offer-id version it has no guard on the id
        // and loads the buffer for any value.
        OfferDownloadStats offerDownloadStats = null;
        activateBuffer();
        for (OfferDownloadStats item : buffer) {
            if (item.getDownloadId() == downloadId) {
                offerDownloadStats = item;
                break;
            }
        }
        return offerDownloadStats;
    }

    // ----| Retrieval Interface |----
    /*
     * Retrieval can be based on either offer id or download id
     * but not the both
     */
    public String getOfferId(long downloadId) {
        OfferDownloadStats downloadItem = getOfferDownloadStats(downloadId);
        // "" means no record has this download id.
        String offerId = downloadItem == null ? "" : downloadItem.getOfferId();
        return offerId;
    }

    public long getDownloadId(String offerId) {
        OfferDownloadStats downloadItem = getOfferDownloadStats(offerId);
        // 0 means no record; a null or empty offerId also gives 0.
        long downloadId = downloadItem == null ? 0 : downloadItem.getDownloadId();
        return downloadId;
    }

    /**
     * STATUS_OFFER_NOT_EXIST is returned when no record matches. It must stay distinct from the
     * stored states checked below.
     */
    public int getDownloadStatus(String offerId) {
        OfferDownloadStats downloadItem = getOfferDownloadStats(offerId);
        int status = downloadItem == null ? OfferDownloadStats.STATUS_OFFER_NOT_EXIST : downloadItem.getStatus();
        return status;
    }

    public int getDownloadStatus(long downloadId) {
        OfferDownloadStats downloadItem = getOfferDownloadStats(downloadId);
        int status = downloadItem == null ? OfferDownloadStats.STATUS_OFFER_NOT_EXIST : downloadItem.getStatus();
        return status;
    }

    public long getDownloadStartTime(long downloadId) {
        OfferDownloadStats downloadItem = getOfferDownloadStats(downloadId);
        long startTime = downloadItem == null ? 0 : downloadItem.getDownloadStartTime();
        return startTime;
    }

    public long getDownloadBytes(long downloadId) {
        OfferDownloadStats downloadItem = getOfferDownloadStats(downloadId);
        long bytes = downloadItem == null ? 0 : downloadItem.getDownloadBytes();
        return bytes;
    }

    public boolean isDownloading(long downloadId) {
        boolean isTrue = false;
        OfferDownloadStats downloadItem = getOfferDownloadStats(downloadId);
        if (downloadItem != null) {
            // True only while the status is exactly STATUS_DOWNLOAD_STARTED.
            if (downloadItem.getStatus() == OfferDownloadStats.STATUS_DOWNLOAD_STARTED) {
                isTrue = true;
            }
        }
        return isTrue;
    }

    public boolean isDownloading(String offerId) {
        boolean isTrue = false;
        OfferDownloadStats downloadItem = getOfferDownloadStats(offerId);
        if (downloadItem != null) {
            if (downloadItem.getStatus() == OfferDownloadStats.STATUS_DOWNLOAD_STARTED) {
                isTrue = true;
            }
        }
        return isTrue;
    }

    public boolean isDownloadComplete(String offerId) {
        boolean isTrue = false;
        OfferDownloadStats downloadItem = getOfferDownloadStats(offerId);
        if (downloadItem != null) {
            // Complete here means status STATUS_START_INSTALLING; any other status returns false.
            if (downloadItem.getStatus() == OfferDownloadStats.STATUS_START_INSTALLING) {
                isTrue = true;
            }
        }
        return isTrue;
    }

    public boolean isError(String offerId) {
        boolean isTrue = false;
        OfferDownloadStats downloadItem = getOfferDownloadStats(offerId);
        if (downloadItem != null) {
            if (downloadItem.getStatus() == OfferDownloadStats.STATUS_ERROR) {
                isTrue = true;
            }
        }
        return isTrue;
    }

    public boolean isOfferExist(String offerId) {
        boolean isTrue = false;
        OfferDownloadStats downloadItem = getOfferDownloadStats(offerId);
        if (downloadItem != null) {
            isTrue = true;
        }
        return isTrue;
    }

    // ----| Removal Interface |----
    public void removeOffer(String offerId, boolean writeThrough) {
        // Removes every record with this offer id, not just the first. modified is set only when
        // something was removed, and with writeThrough false the change stays in memory until a
        // later write.
        if (!Strings.isNullOrEmpty(offerId)) {
            activateBuffer();
            Iterator<OfferDownloadStats> it = buffer.iterator();
            while (it.hasNext()) {
                OfferDownloadStats item = it.next();
                if (item.getOfferId().equals(offerId)) {
                    it.remove();
                    modified = true;
                }
            }
            if (writeThrough) {
                writeToSharedPreference();
            }
        }
    }

    public void removeOffer(long downloadId, boolean writeThrough) {
        // Download ids of 0 or below are ignored.
        if (downloadId > 0) {
            activateBuffer();
            Iterator<OfferDownloadStats> it = buffer.iterator();
            while (it.hasNext()) {
                OfferDownloadStats item = it.next();
                if (item.getDownloadId() == downloadId) {
                    it.remove();
                    modified = true;
                }
            }
            if (writeThrough) {
                writeToSharedPreference();
            }
        }
    }

    // ----| Insertion Interface |----
    // new offers start with STATUS_DOWNLOAD_STARTED
    public void addOffer(String offerId, long downloadId, long startTime) {
        // Dropping any earlier record for this offer keeps one record per offer id, so a restarted
        // download replaces the old one. This removal does not write; the single write below saves
        // both changes.
        removeOffer(offerId, false);
        activateBuffer();
        buffer.add(new OfferDownloadStats(offerId,
                OfferDownloadStats.STATUS_DOWNLOAD_STARTED,
                downloadId,
                startTime));
        // Set here because removeOffer sets it only when it removed something.
        modified = true;
        writeToSharedPreference();
    }

    // ----| Alteration Interface |----
    public void setOfferStatus(long downloadId, int status) {
        // An unknown download id is ignored with no write. The status is stored as given, without
        // checking that it is a known state.
        OfferDownloadStats downloadItem = getOfferDownloadStats(downloadId);
        if (downloadItem != null) {
            downloadItem.setStatus(status);
            modified = true;
            writeToSharedPreference();
        }
    }

    /**
     * Changes the record in memory and then rewrites the whole stored string, so each progress
     * update saves the full list.
     */
    public void setDownloadBytes(long downloadId, long bytes) {
        OfferDownloadStats downloadItem = getOfferDownloadStats(downloadId);
        if (downloadItem != null) {
            downloadItem.setDownloadBytes(bytes);
            modified = true;
            writeToSharedPreference();
        }
    }
}
