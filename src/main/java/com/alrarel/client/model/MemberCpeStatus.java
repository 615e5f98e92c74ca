/*
 * Maps CPE progress states to lowercase wire strings and back, and groups the two end states.
 */
package com.alrarel.client.model;

public enum MemberCpeStatus {
    NOT_STARTED("not_started"),
	IN_PROGRESS("in_progress"),
	FAILED("failed"),
	COMPLETED("completed");

    private final String string;

    private MemberCpeStatus(String string) {
		this.string = string;
	}

    public boolean isFailedOrCompleted() {
    	return this.equals(FAILED) || this.equals(COMPLETED);
    }

    public String toString() {
        return string;
    }

    /**
     * The match is exact and case-sensitive, so "Failed" or null yields null rather than FAILED.
     */
    public static MemberCpeStatus getEnumConstant(String value) {
         for (MemberCpeStatus element : values())
             if (element.toString().equals(value))
            	 return element;
          
         return null;
    }
}
