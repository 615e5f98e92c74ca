/*
 * Binds the rows of the topup number spinner from a map of number string to PhoneNumber built by
 * TopupTaskFragment. A row either shows a number's title and details or, for the "add_number"
 * sentinel entry, hides both and shows the add-number row instead. The title and details follow
 * the same rules as the manage-numbers list.
 */
package com.ralvonix.ewallet.sdk.fragment.task;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ralvonix.ewallet.sdk.R;
import com.ralvonix.ewallet.sdk.core.FormatUtils;
import com.ralvonix.ewallet.sdk.database.model.PhoneNumber;
import com.ralvonix.ewallet.sdk.view.KeyViewSpinner;

import java.util.Locale;
import java.util.Map;

class TopupNumberSpinnerAdapter extends KeyViewSpinner.KeyViewSpinnerAdapter {
    final TopupTaskFragment fragment;
    /**
     * Context that FormatUtils uses to format phone numbers.
     */
    final Context context;

    TopupNumberSpinnerAdapter(TopupTaskFragment fragment, Map<String, ?> data, int viewResourceId, Context context) {
        super(data, viewResourceId);
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    public void bindItem(Object item, View view) {
        bindNumber((PhoneNumber) item, view);
    }

    public void bindNumber(PhoneNumber number, View view) {
        View numberHolder = view.findViewById(R.id.widget_topup_spinner_number_holder);
        View addNumber = view.findViewById(R.id.widget_topup_spinner_add_number);
        TextView name = (TextView) view.findViewById(R.id.widget_topup_spinner_number_name);
        TextView details = (TextView) view.findViewById(R.id.widget_topup_spinner_number_details);
        // The sentinel entry that TopupTaskFragment.showNumbers appends last has "add_number" as
        // its number, so its row shows only the add-number view.
        if ("add_number".equals(number.getNumber())) {
            numberHolder.setVisibility(View.GONE);
            addNumber.setVisibility(View.VISIBLE);
        } else {
            numberHolder.setVisibility(View.VISIBLE);
            addNumber.setVisibility(View.GONE);
            name.setText(number.getNickname() != null ? number.getNickname() : FormatUtils.formatPhoneNumber(context, number.getNumber()));
            // With no nickname, the title is the formatted number and the details are the
            // operator, with the circle in parentheses if present, e.g. "OpA (North)". With a
            // nickname, the title is the nickname and the details read the operator followed by
            // the formatted number.
            if (FormatUtils.isBlank(number.getNickname())) {
                name.setText(FormatUtils.formatPhoneNumber(context, number.getNumber()));
                if (!FormatUtils.isBlank(number.getCircleName())) {
                    details.setText(String.format(Locale.ENGLISH, "%s (%s)", number.getOperatorName(), number.getCircleName()));
                } else {
                    details.setText(number.getOperatorName());
                }
            } else {
                name.setText(number.getNickname());
                details.setText(String.format(Locale.ENGLISH, "%s %s", number.getOperatorName(), FormatUtils.formatPhoneNumber(context, number.getNumber())));
            }
        }
    }
}
