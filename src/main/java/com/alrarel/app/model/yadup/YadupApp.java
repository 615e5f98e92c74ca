/*
 * Keeps per-app tracking state: the package id, the last install and uninstall values, the last
 * data-usage reading and a running data-usage total. Every field is a plain get/set pair, except
 * that the total can also be grown in place.
 */
package com.alrarel.app.model.yadup;

public class YadupApp {
    private String packageId;
    private int lastInstall;
    private int lastUninstall;
    private long lastDataUsage;
    private long accumulatedDataUsage;

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public int getLastInstall() {
        return lastInstall;
    }

    public void setLastInstall(int lastInstall) {
        this.lastInstall = lastInstall;
    }

    public int getLastUninstall() {
        return lastUninstall;
    }

    public void setLastUninstall(int lastUninstall) {
        this.lastUninstall = lastUninstall;
    }

    public long getLastDataUsage() {
        return lastDataUsage;
    }

    public void setLastDataUsage(long lastDataUsage) {
        this.lastDataUsage = lastDataUsage;
    }

    public long getAccumulatedDataUsage() {
        return accumulatedDataUsage;
    }

    public void setAccumulatedDataUsage(long accumulatedDataUsage) {
        this.accumulatedDataUsage = accumulatedDataUsage;
    }

    /**
     * Adds to the stored total instead of replacing it, so a negative argument lowers it.
     */
    public void incrementAccumulatedDataUsage(long accumulatedDataUsage) {
        this.accumulatedDataUsage += accumulatedDataUsage;
    }
}
