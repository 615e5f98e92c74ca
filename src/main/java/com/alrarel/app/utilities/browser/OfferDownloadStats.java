/*
 * Holds one offer's download state and converts it to and from a single string of five
 * '#'-separated fields: offer id, status, download id, start time and byte count. toString builds
 * that string and the one-argument constructor parses it back; for example, "o1#0#42#1000#5000000"
 * round-trips to the same values.
 */
package com.alrarel.app.utilities.browser;

/**
 * OfferDownloadStats wraps the download state of an offer.
 * It is stored as a string of fields separated by DELIMITER_STATUS.
 */
public class OfferDownloadStats {
    /**
     * The offer id must not contain this delimiter, or the parsed field count no longer comes out
     * as five.
     */
    public final static String DELIMITER_STATUS = "#";

    /**
     * Status codes stored in the second field of the string.
     */
    public final static int STATUS_DOWNLOAD_STARTED = 0;
    public final static int STATUS_START_INSTALLING = 1;
    public final static int STATUS_ERROR = 2;
    public final static int STATUS_OFFER_NOT_EXIST = 3;

    /**
     * Field positions within the split string. FIELD_COUNT must match the number of fields that
     * toString writes.
     */
    public final static int FIELD_COUNT = 5;
    public final static int FIELD_OFFER_ID = 0;
    public final static int FIELD_OFFER_STATUS = 1;
    public final static int FIELD_DOWNLOAD_ID = 2;
    public final static int FIELD_DOWNLOAD_START_TIME = 3;
    public final static int FIELD_DOWNLOAD_BYTES = 4;

    private String offerId;
    private int status = STATUS_DOWNLOAD_STARTED;
    private long downloadId;
    private long downloadStartTime;
    private long downloadBytes;

    public OfferDownloadStats(String offerStatsString) {
        // String.split drops trailing empty parts, so "o1#0#42#1000#" yields four parts and falls
        // into the bare-id branch below.
        String[] infos = offerStatsString.split(DELIMITER_STATUS);

        // Any string without exactly five parts, such as a bare "o1", becomes the offer id with
        // status STATUS_DOWNLOAD_STARTED and all numbers at zero.
        if (infos.length != FIELD_COUNT) {
            offerId = offerStatsString;
        } else {
            offerId = infos[FIELD_OFFER_ID];
            // Non-numeric text in the numeric fields makes parseInt or parseLong throw
            // NumberFormatException out of the constructor.
            status = Integer.parseInt(infos[FIELD_OFFER_STATUS]);
            downloadId = Long.parseLong(infos[FIELD_DOWNLOAD_ID]);
            downloadStartTime = Long.parseLong(infos[FIELD_DOWNLOAD_START_TIME]);
            downloadBytes = Long.parseLong(infos[FIELD_DOWNLOAD_BYTES]);
        }
    }

    /**
     * The shorter constructors set to zero every number they don't take.
     */
    public OfferDownloadStats(String offerId, int status) {
        this.offerId = offerId;
        this.status = status;
        this.downloadId = 0;
        this.downloadStartTime = 0;
        this.downloadBytes = 0;
    }

    public OfferDownloadStats(String offerId, int status, long downloadId) {
        this.offerId = offerId;
        this.status = status;
        this.downloadId = downloadId;
        this.downloadStartTime = 0;
        this.downloadBytes = 0;
    }

    public OfferDownloadStats(String offerId, int status, long downloadId, long downloadStartTime) {
        this.offerId = offerId;
        this.status = status;
        this.downloadId = downloadId;
        this.downloadStartTime = downloadStartTime;
        this.downloadBytes = 0;
    }

    public OfferDownloadStats(String offerId, int status, long downloadId, long downloadStartTime, long downloadBytes) {
        this.offerId = offerId;
        this.status = status;
        this.downloadId = downloadId;
        this.downloadStartTime = downloadStartTime;
        this.downloadBytes = downloadBytes;
    }

    @Override
    public String toString() {
        // Writes the fields in FIELD_* index order, so the result parses back through the
        // one-argument constructor.
        return  this.offerId             + DELIMITER_STATUS +
                this.status              + DELIMITER_STATUS +
                this.downloadId          + DELIMITER_STATUS +
                this.downloadStartTime   + DELIMITER_STATUS +
                this.downloadBytes;
    }

    public String getOfferId() {
        return offerId;
    }

    public void setOfferId(String offerId) {
        this.offerId = offerId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(long downloadId) {
        this.downloadId = downloadId;
    }

    public long getDownloadStartTime() {
        return downloadStartTime;
    }

    public void setDownloadStartTime(long downloadStartTime) {
        this.downloadStartTime = downloadStartTime;
    }

    public long getDownloadBytes() {
        return this.downloadBytes;
    }

    public void setDownloadBytes(long downloadBytes) {
        this.downloadBytes = downloadBytes;
    }
}
