package com.alrarel.app.model;

/**
 * One row of the installed-APK table: a package seen on the device and whether it was reported.
 */
public class InstalledAPK {
    private String packageId;
    private boolean installed;
    private boolean installedWithKraken;
    private boolean recentlyOpened;
    private boolean reported;
    private long lastRunning;

    public String getPackageId() { return packageId; }
    public void setPackageId(String packageId) { this.packageId = packageId; }
    public boolean isInstalled() { return installed; }
    public void setInstalled(boolean installed) { this.installed = installed; }
    public boolean isInstalledWithKraken() { return installedWithKraken; }
    public void setInstalledWithKraken(boolean installedWithKraken) { this.installedWithKraken = installedWithKraken; }
    public boolean isRecentlyOpened() { return recentlyOpened; }
    public void setRecentlyOpened(boolean recentlyOpened) { this.recentlyOpened = recentlyOpened; }
    public boolean isReported() { return reported; }
    public void setReported(boolean reported) { this.reported = reported; }
    public long getLastRunning() { return lastRunning; }
    public void setLastRunning(long lastRunning) { this.lastRunning = lastRunning; }
}
