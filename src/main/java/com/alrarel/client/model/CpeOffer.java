/*
 * Describes one offer with directives, a mapped status, compensation and progress. It is built
 * either from positional values or from JSON plus a caller-supplied sort order. Both paths map the
 * status string through MemberCpeStatus.getEnumConstant. Three compensation-unit getters return a
 * stored value only for offer ids starting with "duo_", and 0 otherwise.
 */
package com.alrarel.client.model;

import org.json.JSONException;
import org.json.JSONObject;

public class CpeOffer {
    private String offerId;
    private String directive;
    private String statusDisplay;
    /**
     * Null when the JSON has no status. The same field is consulted by inCompletedOrFailedState.
     */
    private MemberCpeStatus status;
    private String directiveCompleted;
    private Double percentageComplete;
    private Double compensation;
    private Integer sortOrder;

    private Integer compensationUnitBytes;
    private Integer maxPeriodCompensationUnits;
    private Integer periodLength;

    public CpeOffer() {
    }

    /**
     * The status arrives as a string and goes through the same enum mapping the JSON constructor
     * uses.
     */
    public CpeOffer(String offerId, String directive, String status_display, String status, Double compensation, Integer sortOrder,
                    Double percentage_complete, String directive_completed, Integer compensationUnitBytes, Integer maxPeriodCompensationUnits,
                    Integer periodLength) {

        this.offerId = offerId;
        this.directive = directive;
        statusDisplay = status_display;
        this.status = MemberCpeStatus.getEnumConstant(status);
        this.compensation = compensation;
        this.sortOrder = sortOrder;
        this.percentageComplete = percentage_complete;
        this.directiveCompleted = directive_completed;
        this.compensationUnitBytes = compensationUnitBytes;
        this.maxPeriodCompensationUnits = maxPeriodCompensationUnits;
        this.periodLength = periodLength;
    }

    /**
     * JSONException is not caught here, so a wrongly typed value aborts construction. sortOrder
     * comes from the argument, not the JSON.
     */
    public CpeOffer(JSONObject cpeItem, int sortOrder) throws JSONException {
        if (!cpeItem.isNull("offer_id"))
            offerId = cpeItem.getString("offer_id");

        if (!cpeItem.isNull("directive")) {
            directive = cpeItem.getString("directive");
        }

        if(!cpeItem.isNull("directive_completed"))
            directiveCompleted = cpeItem.getString("directive_completed");

        if (!cpeItem.isNull("status_display")) {
            statusDisplay = cpeItem.getString("status_display");
        }

        if (!cpeItem.isNull("status")) {
            status = MemberCpeStatus.getEnumConstant(cpeItem.getString("status"));
        }

        // Numeric fields stay null when their key is missing or null. The getters below decide how
        // that null is reported.
        if (!cpeItem.isNull("compensation"))
            compensation = cpeItem.getDouble("compensation");

        if (!cpeItem.isNull("percentage_complete"))
            percentageComplete = cpeItem.getDouble("percentage_complete");

        if(!cpeItem.isNull("compensation_unit_bytes"))
            compensationUnitBytes = cpeItem.getInt("compensation_unit_bytes");

        if(!cpeItem.isNull("max_compensation_units_per_period"))
            maxPeriodCompensationUnits = cpeItem.getInt("max_compensation_units_per_period");

        if(!cpeItem.isNull("compensation_period_duration"))
            periodLength = cpeItem.getInt("compensation_period_duration");

        this.sortOrder = sortOrder;
    }

    public String getOfferId() {
        return offerId;
    }

    public void setOfferId(String offerId) {
        this.offerId = offerId;
    }

    public String getDirective() {
        return directive;
    }

    public void setDirective(String directive) {
        this.directive = directive;
    }

    public String getStatusDisplay() {
        return statusDisplay;
    }

    public void setStatusDisplay(String statusDisplay) {
        this.statusDisplay = statusDisplay;
    }

    public MemberCpeStatus getStatus() {
        return this.status;
    }

    public void setStatus(MemberCpeStatus memberCpeStatus) {
        this.status = memberCpeStatus;
    }

    public Double getCompensation() {
        return compensation;
    }

    public void setCompensation(Double compensation) {
        this.compensation = compensation;
    }

    public Integer getSortOrder() { return sortOrder; }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    /**
     * Returns false when no status was set. Otherwise it defers to the enum's own check.
     */
    public boolean inCompletedOrFailedState() {
        return this.status != null && this.status.isFailedOrCompleted();
    }

    /**
     * A missing percentage is reported as 0.0 rather than null.
     */
    public Double getPercentageComplete() { return percentageComplete != null ? percentageComplete : 0.0;  }

    public void setPercentageComplete(Double percentageComplete) { this.percentageComplete = percentageComplete; }

    public String getDirectiveCompleted() { return directiveCompleted; }

    public void setDirectiveCompleted(String directiveCompleted) { this.directiveCompleted = directiveCompleted; }

    /**
     * Worked example: id "duo_x" with 1024 stored returns 1024, id "cpo_x" with 1024 stored
     * returns 0, and a null id returns 0.
     */
    public int getCompensationUnitBytes() {
        return getOfferId() != null && getOfferId().startsWith("duo_") && compensationUnitBytes != null ? compensationUnitBytes : 0;
    }

    /**
     * Stores the value whatever the offer id is, so the getter still returns 0 for ids not
     * starting with "duo_".
     */
    public void setCompensationUnitBytes(int compensationUnitBytes) {
        this.compensationUnitBytes = compensationUnitBytes;
    }

    public int getMaxPeriodCompensationUnits() {
        return  getOfferId() != null && getOfferId().startsWith("duo_") && maxPeriodCompensationUnits != null ? maxPeriodCompensationUnits : 0;
    }

    public void setMaxPeriodCompensationUnits(int maxPeriodCompensationUnits) {
        this.maxPeriodCompensationUnits = maxPeriodCompensationUnits;
    }

    /**
     * Same rule as the two getters above: a non-"duo_" id or an unset value gives 0.
     */
    public int getPeriodLength() {
        return getOfferId() != null && getOfferId().startsWith("duo_") && periodLength != null ? periodLength : 0;
    }

    public void setPeriodLength(int periodLength) {
        this.periodLength = periodLength;
    }
}
