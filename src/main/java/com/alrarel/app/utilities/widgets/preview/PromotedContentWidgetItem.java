/*
 * Holds the values for one promoted item as plain fields: names, texts, ids and amounts as
 * strings, plus a completion value that may be null. Each field is read and written through its
 * own accessor, and none of them checks its input.
 */
package com.alrarel.app.utilities.widgets.preview;

public class PromotedContentWidgetItem {

    private String appName; 
    private String AppIconURI; 
    private String earnText; 
    private String offerId; 
    private String earnedAmount;
    /**
     * This is a boxed Double, so it stays null until setPercentageComplete is called, and callers
     * must check for null before unboxing it.
     */
    private Double percentageComplete;
    private String packageId;

    public String getAppName() {
        return appName;
    }
    
    public void setAppName(String appName) {
        this.appName = appName;
    }
    
    public String getAppIconURI() {
        return AppIconURI;
    }
    
    /**
     * The field AppIconURI differs from this parameter only in the case of its first letter, so
     * the assignment below needs no this qualifier.
     */
    public void setAppIconURI(String appIconURI) {
        AppIconURI = appIconURI;
    }
    
    public String getEarnText() {
        return earnText;
    }
    
    public String getEarnedAmount() {
        return this.earnedAmount;
    }
    
    public void setEarnedAmount(String earnedAmount) {
        this.earnedAmount = earnedAmount;
    }
    
    public void setEarnText(String earnText) {
        this.earnText = earnText;
    }
    
    public String getOfferId() {
        return offerId;
    }
    
    public void setOfferId(String offerId) {
        this.offerId = offerId;
    }
    
    public void setPercentageComplete(Double percentageComplete) {
        this.percentageComplete = percentageComplete;
    }
    
    public Double getPercentageComplete() {
        return this.percentageComplete;
    }
    
    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }
    
    public String getPackageId() {
        return packageId;
    }
}
