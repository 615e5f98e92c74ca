/*
 * Sorts CPI offer states into not-started and completed groups; each check builds a fresh EnumSet
 * and tests whether this state is in it.
 */
package com.alrarel.client.model;

import java.util.EnumSet;

public enum MemberCpiStatus {

    BLOCKED,
    REFERRED,
    UNSEEN,
    VIEWED,
    DETAILS_VIEWED,
    STARTED,
    PREPAID,
    COMPLETE,
    COMPLETE_COMPENSATED,
    COMPLETE_UNFINISHED,
    COMPLETED_TOO_LATE;


    public boolean hasNotStarted() {
        EnumSet<MemberCpiStatus> memberCpiStatus = EnumSet.of(VIEWED,DETAILS_VIEWED,UNSEEN);
        return memberCpiStatus.contains(this);
    }

    public boolean isCompletedStatus() {
        EnumSet<MemberCpiStatus> memberCpiStatuses = EnumSet.of(PREPAID,COMPLETE,COMPLETE_COMPENSATED,COMPLETE_UNFINISHED,COMPLETED_TOO_LATE);
        return memberCpiStatuses.contains(this);
    }

    /**
     * This is the exact complement of hasNotStarted over the same three states, so BLOCKED and
     * REFERRED count as interacted even though they are neither started nor completed.
     */
    public boolean isMatchInteracted() {
        EnumSet<MemberCpiStatus> memberCpiStusesSet = EnumSet.of(UNSEEN,VIEWED,DETAILS_VIEWED);
        return memberCpiStusesSet.contains(this)?false:true;
    }
}
