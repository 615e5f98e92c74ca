/*
 * Carries one app's figures for a single cycle: package id, cycle number, a running value, and
 * data-usage deltas in total and per network. Each delta can be set outright or grown with an
 * increment method, so several samples can be summed into one report.
 */
package com.alrarel.app.model.yadup;

public class YadupAppReport {

    private String packageId;
    private int cycle;
    private int appRunning;
    private long deltaDataUsed;
    private long deltaWifiUsed;
    private long deltaCellularUsed;

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public int getCycle() {
        return cycle;
    }

    public void setCycle(int cycle) {
        this.cycle = cycle;
    }

    public int getAppRunning() {
        return appRunning;
    }

    public void setAppRunning(int appRunning) {
        this.appRunning = appRunning;
    }

    public long getDeltaDataUsed() {
        return deltaDataUsed;
    }

    public void setDeltaDataUsed(long deltaDataUsed) {
        this.deltaDataUsed = deltaDataUsed;
    }

    /**
     * Adds to the current delta: from zero, calling with 100 and then 50 leaves 150, whereas
     * setDeltaDataUsed would overwrite it.
     */
    public void incrementDeltaDataUsed(long deltaDataUsed) {
        this.deltaDataUsed += deltaDataUsed;
    }

    public long getDeltaWifiUsed() {
        return deltaWifiUsed;
    }

    public void setDeltaWifiUsed(long deltaWifiUsed) {
        this.deltaWifiUsed = deltaWifiUsed;
    }

    public void incrementDeltaWifiUsed(long deltaWifiUsed) {
        this.deltaWifiUsed += deltaWifiUsed;
    }

    public long getDeltaCellularUsed() {
        return deltaCellularUsed;
    }

    public void setDeltaCellularUsed(long deltaCellularUsed) {
        this.deltaCellularUsed = deltaCellularUsed;
    }

    public void incrementDeltaCellularUsed(long deltaCellularUsed) {
        this.deltaCellularUsed += deltaCellularUsed;
    }
}
