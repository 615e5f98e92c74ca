/*
 * Maps campaign progress states to their lowercase wire strings and back.
 */
package com.alrarel.client.model;

public enum MemberCampaignStatus {
    NEW("new"),
	IN_PROGRESS("in_progress"),
	COMPLETED("completed");

    private final String string;

    private MemberCampaignStatus(String string) {
		this.string = string;
	}

    public String toString() {
        return string;
    }

    /**
     * Compares case-sensitively against toString; an unknown or null value returns null.
     */
    public static MemberCampaignStatus getEnumConstant(String value) {
         for (MemberCampaignStatus element : values())
             if (element.toString().equals(value))
            	 return element;
          
         return null;
    }
}
