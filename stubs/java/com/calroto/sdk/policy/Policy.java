// Stand-in for the messaging SDK com.calroto.sdk (no registry serves it): a working local copy
// that keeps everything in memory on this device.
package com.calroto.sdk.policy;

/** A rule the authenticated user sets about another user, such as blocking them. */
public class Policy {
    public enum PolicyType { BLOCK }

    private final PolicyType policyType;
    private final String sentByUserId;

    public Policy(PolicyType policyType, String sentByUserId) {
        this.policyType = policyType;
        this.sentByUserId = sentByUserId;
    }

    public PolicyType getPolicyType() {
        return policyType;
    }

    public String getSentByUserId() {
        return sentByUserId;
    }
}
