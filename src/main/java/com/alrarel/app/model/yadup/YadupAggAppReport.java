/*
 * Holds one app's aggregated report: identity, cycle, running and cycle bitmaps, data-usage totals
 * split by network, install and uninstall values, and a count of invalid data-usage cycles. Data
 * fields are either set outright or grown by the increment methods. Bitmaps only gain bits.
 * toString flattens everything into one colon-separated line that starts with the report version.
 */
package com.alrarel.app.model.yadup;

public class YadupAggAppReport {
    /*
    BASIC INFO
     */
    private String packageId;
    private int aggCycle;
    private int appRunningBitmap;

    /*
    DATA USAGE
     */
    private long totalDataUsed;
    private long dataUsed;
    private long wifiUsed;
    private long cellularUsed;

    /*
    APP LIFECYCLE
     */
    private int installedOn;
    private int uninstalledOn;

    private int cyclesBitmap;
    private int invalidDataUsageCycles;

    /**
     * Written as the first field of toString, so the line states which field layout follows it.
     */
    private static final String REPORT_VERSION = "2";

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public int getAggCycle() {
        return aggCycle;
    }

    public void setAggCycle(int aggCycle) {
        this.aggCycle = aggCycle;
    }

    public int getAppRunningBitmap() {
        return appRunningBitmap;
    }

    /**
     * ORs in one flag and never clears any. Java masks the shift count to 0–31, so bit 32 sets the
     * same flag as bit 0. Calling with 2 and then 5 gives binary 100100, which is 36.
     */
    public void setAppRunningBit(int bit) {
        this.appRunningBitmap |= (1 << bit);
    }

    public long getTotalDataUsed() {
        return totalDataUsed;
    }

    public void setTotalDataUsed(long totalDataUsed) {
        this.totalDataUsed = totalDataUsed;
    }

    public long getDataUsed() {
        return dataUsed;
    }

    public void setDataUsed(long dataUsed) {
        this.dataUsed = dataUsed;
    }

    public void incrementDataUsed(long dataUsed) {
        this.dataUsed += dataUsed;
    }

    public long getWifiUsed() {
        return wifiUsed;
    }

    public void setWifiUsed(long wifiUsed) {
        this.wifiUsed = wifiUsed;
    }

    public void incrementWifiUsed(long wifiUsed) {
        this.wifiUsed += wifiUsed;
    }

    public long getCellularUsed() {
        return cellularUsed;
    }

    public void setCellularUsed(long cellularUsed) {
        this.cellularUsed = cellularUsed;
    }

    public void incrementCellularUsed(long cellularUsed) {
        this.cellularUsed += cellularUsed;
    }

    public int getInstalledOn() {
        return installedOn;
    }

    public void setInstalledOn(int installedOn) {
        this.installedOn = installedOn;
    }

    public int getUninstalledOn() {
        return uninstalledOn;
    }

    public void setUninstalledOn(int uninstalledOn) {
        this.uninstalledOn = uninstalledOn;
    }

    public int getCyclesBitmap() {
        return cyclesBitmap;
    }

    /**
     * Same rule as setAppRunningBit: flags only accumulate, so bits 0 and 1 together give 3.
     */
    public void setCyclesBit(int bit) {
        this.cyclesBitmap |= (1 << bit);
    }

    public int getInvalidDataUsageCycles() {
        return invalidDataUsageCycles;
    }

    /**
     * Adds the given count rather than one. With no setter, the value starts at 0 and changes only
     * through this method.
     */
    public void incrementInvalidDataUsageCycles(int invalidDataUsageCycles) {
        this.invalidDataUsageCycles += invalidDataUsageCycles;
    }

    @Override
    public String toString() {
        // Fields are emitted by position with no names, so their order is the format. A report for
        // package p in cycle 3, with every other value 0, prints 2:p:3:0:0:0:0:0:0:0:0:0. A null
        // package id prints as null.
        return REPORT_VERSION+":"+
                this.getPackageId()+":"+
                this.getAggCycle()+":"+
                this.getAppRunningBitmap()+":"+
                this.getTotalDataUsed()+":"+
                this.getDataUsed()+":"+
                this.getWifiUsed()+":"+
                this.getCellularUsed()+":"+
                this.getInstalledOn()+":"+
                this.getUninstalledOn()+":"+
                this.getCyclesBitmap()+":"+
                this.getInvalidDataUsageCycles();
    }
}
