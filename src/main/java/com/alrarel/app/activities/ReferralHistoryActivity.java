/*
 * Shows a table of referral members of one kind, in progress or completed, chosen by a string
 * extra on the launching intent and defaulting to completed. onActivityCreate settles that kind
 * first, because the title, the filter over the helper's members, the row template and the empty
 * message all branch on the same field. Rows are inflated from one of two templates and added one
 * per member; an empty list gets a centered message instead.
 */
package com.alrarel.app.activities;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.alrarel.app.R;
import com.alrarel.app.utilities.ReferralHistoryHelper;
import com.alrarel.client.model.referral.ReferralMember;

import java.util.List;
import java.util.Locale;

public class ReferralHistoryActivity extends BaseAlraRelActionBarActivity {

    public final static String REFERRAL_TYPE_KEY = "referral_type";
    private final static String TAG = ReferralHistoryActivity.class.getSimpleName();

    public enum ReferralType {IN_PROGRESS, COMPLETED};

    private ReferralType referralType = ReferralType.COMPLETED;

    ReferralHistoryHelper referralHelper;

    /**
     * Only updates the field. onActivityCreate resets it from the intent, and nothing rebuilds the
     * table afterwards, so this call does not change what is already shown.
     */
    public void setViewType(ReferralType referralType) {
        this.referralType = referralType;
    }

    @Override

    protected void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);
        referralHelper = mApplication.getReferralHistoryHelper();
        setContentView(R.layout.activity_referral_history);

        String referralTypeString  = getIntent().getStringExtra(REFERRAL_TYPE_KEY);
        referralType = ReferralType.COMPLETED;
        if (!TextUtils.isEmpty(referralTypeString)) {
            try {
                // For example, "in_progress" becomes IN_PROGRESS, while "pending" throws and
                // leaves COMPLETED. Locale.ENGLISH keeps "i" uppercasing to "I" on devices set to
                // a locale such as Turkish.
                referralType = ReferralType.valueOf(referralTypeString.toUpperCase(Locale.ENGLISH));
            } catch (IllegalArgumentException e ) {
                //Nothing to do here
            }
        }

        // Runs after referralType is settled, since the title depends on it.
        setActionBarTitle();

        TableLayout tableView = (TableLayout) findViewById(R.id.referrals_table);
        List<ReferralMember> referralMemberArray = getReferralMembers();
        // Clears any children declared in the layout, so the table holds only the message or the
        // rows added below.
        tableView.removeAllViews();
        if (referralMemberArray.size() == 0) {
            setEmptyTableText(tableView);
        }
        for (ReferralMember referralMember : referralMemberArray) {
            TableRow tableRow = createTableRow(referralMember);
            tableView.addView(tableRow);
        }
    }

    public void setActionBarTitle() {

        if (referralType == ReferralType.IN_PROGRESS) {
            getSupportActionBar().setTitle(getString(R.string.share_referrals_in_progress));
        } else {
            getSupportActionBar().setTitle(getString(R.string.share_completed_referrals));
        }
    }

    /**
     * Adds the message shown when no referral members exist.
     *
     * @param tl the TableLayout to attach the message to.
     */
    private void setEmptyTableText(TableLayout tl) {
        TextView tv = new TextView(this);
        tv.setLayoutParams(new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(getResources().getColor(R.color.share_gray_text));
        // setPadding takes raw pixels, while setTextSize with one argument uses sp.
        tv.setPadding(0, 80, 0, 20);
        tv.setTextSize(16);

        if (referralType == ReferralType.IN_PROGRESS) {
            tv.setText(getString(R.string.referral_history_empty_in_progress));
        }
        else {
            tv.setText(getString(R.string.referral_history_empty_completed));
        }
        tl.addView(tv);
    }

    /**
     * Fetches the referral members of the current type as a list of ReferralMember objects.
     *
     * @return  List<ReferralMember>
     */
    public List<ReferralMember> getReferralMembers() {
        // The helper returns every member; the static filters then keep only the kind shown on
        // this screen.
        List<ReferralMember> referralMembers = referralHelper.fetchReferralMembers();

        if (referralType == ReferralType.IN_PROGRESS) {
            return ReferralHistoryHelper.filterForInProgressReferrals(referralMembers);
        } else {
            return ReferralHistoryHelper.filterForCompletedReferrals(referralMembers);
        }
    }

    /**
     * Creates a table row to show information about the ReferralMember
     * based on if it is an in progress referral or if it is a complete referral.
     *
     * @param referralMember The member to show
     * @return TableRow - The table row initialized.
     */
    private TableRow createTableRow(ReferralMember referralMember) {
        TableLayout tl = (TableLayout) findViewById(R.id.referrals_table);
        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TableRow tr = null;

        if (referralType == ReferralType.IN_PROGRESS) {
            // Inflated with the table as parent so the row gets table layout params, but
            // attachToRoot is false, and onActivityCreate adds the row itself.
            tr = (TableRow) inflater.inflate(R.layout.template_referral_table_row_ip, tl, false);

            TextView phoneNumberText = (TextView) tr.findViewById(R.id.phone_number_id);
            TextView offersCompletedText = (TextView) tr.findViewById(R.id.offers_completed_count);
            TextView joinedAtText = (TextView) tr.findViewById(R.id.joined_at_text);

            phoneNumberText.setText(getString(R.string.referral_phone_number, referralMember.getPhoneNumber()));
            offersCompletedText.setText(getString(R.string.referral_apps_tried, referralMember.getOffersCompleted()));
            joinedAtText.setText(referralMember.getJoinedAt());
        }
        else {
            // Completed rows use a smaller template that shows only the phone number.
            tr = (TableRow) inflater.inflate(R.layout.template_referral_table_row_c, tl, false);

            TextView phoneNumberText = (TextView) tr.findViewById(R.id.phone_number_id);
            phoneNumberText.setText(getString(R.string.referral_phone_number, referralMember.getPhoneNumber()));
        }
        return tr;
    }
}
