/*
 * Holds one user's referral summary: a referral code and three counts fixed at construction. It
 * also holds a referee list that starts null and is filled afterwards through setReferees, as
 * ReferEarnResponse does once its array has been read.
 */
package com.alrarel.client.api.referearn;

import java.util.List;

public class ReferEarnItem {

    public final static String TAG = ReferEarnItem.class.getSimpleName();

    private final int referralsRemaining;
    private final int referralRefill;
    private final String referralCode;
    private final int percentageCut;

    /**
     * referees is the only field that can change after construction.
     */
    private List<RefereeItem> referees;

    public ReferEarnItem(String refCode, int remainingRefs, int refRefill, int cut) {
        referralCode = refCode;
        referralsRemaining = remainingRefs;
        referralRefill = refRefill;
        percentageCut = cut;
        // Starting at null lets callers tell a referee list that was never set apart from an empty
        // one, such as when the referee array failed to parse.
        referees = null;
    }

    public List<RefereeItem> getReferees() {
        return referees;
    }

    public void setReferees(List<RefereeItem> referees) {
        this.referees = referees;
    }

    public int getReferralsRemaining() {
        return referralsRemaining;
    }

    public int getReferralRefill() {
        return referralRefill;
    }

    public String getReferralCode() {
        return referralCode;
    }

    public int getPercentageCut() {
        return percentageCut;
    }

}
