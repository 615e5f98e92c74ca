/*
 * Binds phone numbers into rows of the sectioned number list and fills header rows with their
 * title text. SectionedRecyclerAdapter calls onTextBound for header rows and onObjectBound for
 * item rows. bindNumber then sets the title, the details line and the SIM icon, and installs a
 * click listener that holds this binder and the number.
 */
package com.ralvonix.ewallet.sdk.fragment.task;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvonix.ewallet.sdk.R;
import com.ralvonix.ewallet.sdk.adapter.SectionedRecyclerAdapter;
import com.ralvonix.ewallet.sdk.core.FormatUtils;
import com.ralvonix.ewallet.sdk.database.model.PhoneNumber;

import java.util.Locale;

class ManageNumberBinder implements SectionedRecyclerAdapter.SectionListener {
    /**
     * Owning fragment. Its numbersRecycler supplies the Context used to format numbers, and it is
     * assigned in bindViews before loadNumbers sets this binder's adapter.
     */
    final ManageNumberTaskFragment fragment;

    ManageNumberBinder(ManageNumberTaskFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onObjectBound(View view, Object data) {
        bindNumber(view, (PhoneNumber) data);
    }

    @Override
    public void onTextBound(View view, String text) {
        TextView tv = (TextView) view.findViewById(R.id.widget_number_header_title);
        tv.setText(text);
    }

    public void bindNumber(View view, PhoneNumber n) {
        TextView nickname = (TextView) view.findViewById(R.id.widget_number_details_nickname);
        TextView details = (TextView) view.findViewById(R.id.widget_number_details_details);
        ImageView icon = (ImageView) view.findViewById(R.id.widget_number_details_icon);
        // With no nickname, the formatted number is the title and the details show the operator,
        // plus the circle in parentheses when one exists, e.g. "OpA (North)". With a nickname, the
        // details show the operator followed by the formatted number.
        if (FormatUtils.isBlank(n.getNickname())) {
            nickname.setText(FormatUtils.formatPhoneNumber(fragment.numbersRecycler.getContext(), n.getNumber()));
            if (!FormatUtils.isBlank(n.getCircleName())) {
                details.setText(String.format(Locale.ENGLISH, "%s (%s)", n.getOperatorName(), n.getCircleName()));
            } else {
                details.setText(n.getOperatorName());
            }
        } else {
            nickname.setText(n.getNickname());
            details.setText(String.format(Locale.ENGLISH, "%s %s", n.getOperatorName(), FormatUtils.formatPhoneNumber(fragment.numbersRecycler.getContext(), n.getNumber())));
        }
        icon.setImageResource(n.isEnabled() ? R.drawable.ic_sim_card_pink_32dp : R.drawable.ic_sim_card_grey_32dp);
        view.setOnClickListener(new NumberItemClickListener(this, n));
    }
}
