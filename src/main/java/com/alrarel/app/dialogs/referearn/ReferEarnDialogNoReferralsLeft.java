/*
 * Supplies the no-referrals-left layout; the parent class builds the dialog around it.
 */
package com.alrarel.app.dialogs.referearn;

import com.alrarel.app.R;

public class ReferEarnDialogNoReferralsLeft extends ReferEarnDialogParent {

    protected int getLayout(){
        return R.layout.dialog_refer_earn_earn_more_no_referrals_left;
    }
}
