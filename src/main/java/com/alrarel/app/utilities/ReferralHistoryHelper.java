/*
 * Stores and reads referral members through the app's referral data source and splits them by
 * payout. Both instance methods open the data source if it is not ready before they read or write.
 * The static helpers classify each member only by payout amount: greater than zero means completed
 * and exactly zero means in progress.
 */
package com.alrarel.app.utilities;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.datasource.ReferralDataSource;
import com.alrarel.client.model.referral.ReferralMember;

import java.util.ArrayList;
import java.util.List;

public class ReferralHistoryHelper {
    private static final String TAG = "ReferralHistoryHelper";
    ReferralDataSource dataSource;
    AlraRelApplication app;

    public ReferralHistoryHelper(AlraRelApplication app) {
        this.app = app;
        this.dataSource = this.app.getReferralDataSource();
    }

    public void storeReferralMembers(List<ReferralMember> referralMembers){

        // Opening is lazy, so callers need not open the source themselves.
        if(!dataSource.isReady()){
            dataSource.open();
        }
        dataSource.saveReferralMembers(referralMembers);
    }

    public List<ReferralMember> fetchReferralMembers(){

        if(!dataSource.isReady()){
                dataSource.open();
        }

        return dataSource.getAllReferralMembers();
    }

    /**
     * The list must not be null. A member with a negative payout lands in neither this list nor
     * the in-progress one; payouts 5.0, 0 and -1 give one completed and one in progress.
     */
    public static List<ReferralMember> filterForCompletedReferrals(List<ReferralMember> referralMembers) {
        List<ReferralMember> completedReferrals = new ArrayList<ReferralMember>();
        for (ReferralMember member: referralMembers) {
            if (member.getPayoutAmount() > 0.0f) {
                completedReferrals.add(member);
            }
        }
        return completedReferrals;
    }

    public static List<ReferralMember> filterForInProgressReferrals(List<ReferralMember> referralMembers) {
        List<ReferralMember> inProgressReferrals = new ArrayList<ReferralMember>();
        for (ReferralMember member: referralMembers) {
            if (member.getPayoutAmount() == 0.0f) {
                inProgressReferrals.add(member);
            }
        }
        return inProgressReferrals;
    }

    /**
     * Same rule as filterForCompletedReferrals, counted without building a list.
     */
    public static int getCompletedCount(List<ReferralMember> referralMembers) {
        int completedCount = 0;
        for (ReferralMember member: referralMembers) {
            if (member.getPayoutAmount() > 0.0f) {
                completedCount += 1;
            }
        }
        return completedCount;
    }

    public static int getInProgressCount(List<ReferralMember> referralMembers) {
        int inProgressCount = 0;
        for (ReferralMember member: referralMembers) {
            if (member.getPayoutAmount() == 0.0f) {
                inProgressCount += 1;
            }
        }
        return inProgressCount;
    }
}
