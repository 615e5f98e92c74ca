package com.alrarel.app.model;

import com.alrarel.app.utilities.Strings;

/**
 * One row of the APK engagement table: a package installed on this device, per member. The id is
 * "packageId:memberId" ("_" when no member is known), which getPackageId and getMemberId split.
 */
public class APKEngagement {
    private String id;
    private String offerId;
    private long dataUsage;
    private long dataUsageOffset;
    private long dataUsageDaily;
    private String status;
    private long uninstallTimestamp;
    private long dataUsedLastTimestamp;
    private String campaignId;
    private long installTimestamp;
    private String extra3;

    public APKEngagement() {
    }

    public APKEngagement(String packageId, String memberId, String offerId, long dataUsageOffset, String campaignId, long timestamp) {
        this.id = packageId + ":" + memberId;
        this.offerId = offerId;
        this.dataUsageOffset = dataUsageOffset;
        this.campaignId = campaignId;
        this.installTimestamp = timestamp;
        this.dataUsedLastTimestamp = timestamp;
        this.status = "is_installed";
    }

    /**
     * True when an offer of this app led to the install.
     */
    public boolean isAttributedToKraken() {
        return !Strings.isBlank(offerId);
    }

    public String getPackageId() {
        int separator = id == null ? -1 : id.lastIndexOf(':');
        return separator < 0 ? id : id.substring(0, separator);
    }

    public String getMemberId() {
        int separator = id == null ? -1 : id.lastIndexOf(':');
        return separator < 0 ? "_" : id.substring(separator + 1);
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getOfferId() { return offerId; }
    public void setOfferId(String offerId) { this.offerId = offerId; }
    public long getDataUsage() { return dataUsage; }
    public void setDataUsage(long dataUsage) { this.dataUsage = dataUsage; }
    public long getDataUsageOffset() { return dataUsageOffset; }
    public void setDataUsageOffset(long dataUsageOffset) { this.dataUsageOffset = dataUsageOffset; }
    public long getDataUsageDaily() { return dataUsageDaily; }
    public void setDataUsageDaily(long dataUsageDaily) { this.dataUsageDaily = dataUsageDaily; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public long getUninstallTimestamp() { return uninstallTimestamp; }
    public void setUninstallTimestamp(long uninstallTimestamp) { this.uninstallTimestamp = uninstallTimestamp; }
    public long getDataUsedLastTimestamp() { return dataUsedLastTimestamp; }
    public void setDataUsedLastTimestamp(long dataUsedLastTimestamp) { this.dataUsedLastTimestamp = dataUsedLastTimestamp; }
    public String getCampaignId() { return campaignId; }
    public void setCampaignId(String campaignId) { this.campaignId = campaignId; }
    public long getInstallTimestamp() { return installTimestamp; }
    public void setInstallTimestamp(long installTimestamp) { this.installTimestamp = installTimestamp; }
    public String getExtra3() { return extra3; }
    public void setExtra3(String extra3) { this.extra3 = extra3; }
}
