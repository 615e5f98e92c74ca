/*
 * Holds usage figures for one package: a day timestamp, a last-updated timestamp, a data-usage
 * amount, a reported flag and an hourly-running value. These are exposed through plain getters and
 * setters, with no validation or derived values.
 */
package com.alrarel.app.utilities.appusage;

public class AppUsageDatum {

    private String packageId;
    private String isRunningHourly;
    /**
     * Boxed, so it is null until set and getReported can return null; unboxing that into a boolean
     * would throw.
     */
    private Boolean reported;
    private long dataUsage;
    private long lastTimestampUpdated;
    private long timestampDay;

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public void setTimestampDay(long timestampDay) { this.timestampDay = timestampDay; }

    public long getTimestampDay() {
        return timestampDay;
    }

    public String getIsRunningHourly() {
        return isRunningHourly;
    }

    public void setIsRunningHourly(String isRunningHourly) {
        this.isRunningHourly = isRunningHourly;
    }

    public Boolean getReported() {
        return reported;
    }

    public void setReported(Boolean reported) {
        this.reported = reported;
    }

    public long getDataUsage() {
        return dataUsage;
    }

    public void setDataUsage(long dataUsage) {
        this.dataUsage = dataUsage;
    }

    public long getLastTimestampUpdated() {
        return lastTimestampUpdated;
    }

    public void setLastTimestampUpdated(long lastTimestampUpdated) {
        this.lastTimestampUpdated = lastTimestampUpdated;
    }
}
