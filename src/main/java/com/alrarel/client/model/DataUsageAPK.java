/*
 * Mutable holder for one package's entry in a data usage offer: its package id, goal, compensated
 * data usage and last reported usage. DataUsageOffer fills it through the setters when it parses
 * each completed entry.
 */
package com.alrarel.client.model;

public class DataUsageAPK {
    private String packageId;
    private String goal;
    /**
     * Both counters stay at zero until their setters are called.
     */
    private long compensatedDataUsage;
    private long lastReportedUsage;

    public DataUsageAPK() {
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public String getGoal() {
        return goal;
    }

    public void setGoal(String goal) {
        this.goal = goal;
    }

    public long getCompensatedDataUsage() {
        return compensatedDataUsage;
    }

    public void setCompensatedDataUsage(long compensatedDataUsage) {
        this.compensatedDataUsage = compensatedDataUsage;
    }
    
    public void setLastReportedUsage(long lastReportedUsage){
    	this.lastReportedUsage = lastReportedUsage;
    }
    
    public long getLastReportedUsage(){
    	return lastReportedUsage;
    }
}
