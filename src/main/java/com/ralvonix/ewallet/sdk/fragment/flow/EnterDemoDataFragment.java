/*
 * Step screen that collects a name, a birthday, a gender and at least one interest. initViews
 * binds the widgets, fills the labels, builds one toggleable chip per interest and a gender
 * spinner headed by a hint, and makes the birthday field open a DatePickerFragment whose result
 * returns through onDateSelected. Selection state lives in InterestItem objects held in an
 * InterestList, not in the chip views, and getInterests reads it back as value strings. When the
 * form is incomplete, isValid counts the filled fields, logs a tracking event and toasts a message
 * about what is missing.
 */
package com.ralvonix.ewallet.sdk.fragment.flow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvonix.ewallet.sdk.R;
import com.ralvonix.ewallet.sdk.fragment.DatePickerFragment;
import com.ralvonix.ewallet.sdk.helper.ActivityTracker;
import com.ralvonix.ewallet.sdk.view.FlowLayout;
import com.ralvonix.ewallet.sdk.view.FlowLayoutItem;
import com.ralvonix.ewallet.sdk.view.KeyValueSpinner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TimeZone;

public class EnterDemoDataFragment extends BaseStepFragment implements View.OnClickListener, DatePickerFragment.DateSetListener {
    private EditText nameInput;
    private EditText birthdayInput;
    private KeyValueSpinner genderSpinner;
    private FlowLayout interestsLayout;
    private InterestList interests;
    /**
     * Epoch milliseconds of UTC midnight of the chosen birthday; stays 0 until a date is picked.
     */
    private long birthdayMillis;
    /**
     * Created on the first tap and reused for every later tap.
     */
    private DatePickerFragment datePicker;
    private TextView descView;
    private TextView headerView;
    private TextView privacyView;

    private void bindViews(View view) {
        nameInput = (EditText) view.findViewById(R.id.demo_data_name_entry);
        birthdayInput = (EditText) view.findViewById(R.id.demo_data_birthday_entry);
        genderSpinner = (KeyValueSpinner) view.findViewById(R.id.demo_data_gender_spinner);
        interestsLayout = (FlowLayout) view.findViewById(R.id.demo_data_user_interests);
        descView = (TextView) view.findViewById(R.id.demo_data_personalize_your_experience_desc);
        headerView = (TextView) view.findViewById(R.id.demo_data_personalize_header);
        privacyView = (TextView) view.findViewById(R.id.demo_data_privacy_msg);
    }

    @Override
    public void initViews(View view, Bundle arguments)
    {
        bindViews(view);
        populateViews();

        // hook birthday input to launch datepicker
        birthdayInput.setOnClickListener(this);
    }

    @SuppressLint("InflateParams")
    private void populateInterests() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        List chips = new ArrayList<>();
        // Rebuilt on every call, so earlier selections are dropped; items follow the order of
        // Interest.getAll.
        interests = new InterestList();
        for (Interest interest : Interest.getAll()) {
            this.interests.add(new InterestItem(interest));
        }

        for (InterestItem interest : (Iterable<InterestItem>) this.interests) {
            FlowLayoutItem chipView = (FlowLayoutItem)inflater.inflate(R.layout.ewallet_flow_layout_item, null);
            TextView valueView = (TextView)chipView.findViewById(R.id.ewallet_query_text);
            valueView.setText(interest.getLabel(getContext()));
            // Each listener holds the item for its own chip, so a tap flips that item's state,
            // which getInterests later reads.
            chipView.setOnClickListener(new ChipClickListener(interest));
            chips.add(chipView);
        }

        // The chips are collected first and handed to the flow layout in one call, after its old
        // children are removed.
        interestsLayout.removeAllViews();
        interestsLayout.setChildViews(chips);
    }

    /**
     * Flips its InterestItem on each tap and restyles the chip to match: a grey box with white
     * text when selected, a white box with grey text when not.
     */
    static final class ChipClickListener implements View.OnClickListener {
        private InterestItem item;

        public ChipClickListener(InterestItem item) {
            this.item = item;
        }

        @Override
        public void onClick(View view) {
            boolean isSelected = item.toggle();
            TextView text = (TextView)view.findViewById(R.id.ewallet_query_text);
            Context context = view.getContext();
            int colorGray = ContextCompat.getColor(context, R.color.grey_alpha_126);
            int colorWhite = ContextCompat.getColor(context, R.color.white);

            if (isSelected) {
                text.setBackground(ContextCompat.getDrawable(context, R.drawable.ewallet_text_box_grey_grey_border));
                text.setTextColor(colorWhite);
            }
            else {
                text.setBackground(ContextCompat.getDrawable(context, R.drawable.ewallet_text_box_white_grey_border));
                text.setTextColor(colorGray);
            }
        }
    }

    public void populateGenderSpinner(KeyValueSpinner spinner, HashMap map, String selectValue, String hint) {
        // A null or empty map hides the spinner and installs no adapter.
        if (map == null || map.size() == 0)
        {
            spinner.setVisibility(View.GONE);
            return;
        }

        spinner.setVisibility(View.VISIBLE);

        // Force the hint to the top of the list
        LinkedHashMap data = new LinkedHashMap();
        // The hint takes the empty key. populateGenders passes that key as the initial selection,
        // and isValid compares getGender against it to find a missing gender.
        data.put("", hint);
        // putAll from a HashMap adds the genders in the map's iteration order, not in the order of
        // Gender.getAll.
        data.putAll(map);

        KeyValueSpinner.KeyValueAdapter adapter = KeyValueSpinner.KeyValueAdapter.create(getContext(), data, R.layout.ewallet_ui_demo_data_spinner_item, R.color.grey_alpha_160);
        adapter.refresh();
        adapter.setDropDownViewResource(R.layout.ewallet_ui_dropdown_spinner_item);

        spinner.setAdapter(adapter);
        spinner.setSelectionByKey(selectValue);
        spinner.setEnabled(true);
    }

    public void populateGenders() {
        HashMap<String, String> genders = new HashMap<String, String>();
        // Keys are the Gender values, and labels are the localized strings.
        for(Gender gender : Gender.getAll()) {
            String genderText = getResources().getString(gender.labelRes);
            genders.put(gender.getValue(), genderText);
        }

        String defaultVal = "";
        String hint = getString(R.string.gender);
        populateGenderSpinner(genderSpinner, genders, defaultVal, hint);
    }

    private int toInt(boolean value) {
        return value ? 1 : 0;
    }

    /**
     * Logs a tracking event under the k_ewallet, k_reg_flow and k_demo_error keys, followed by the
     * given field key.
     */
    private void logError(int stringId) {
        ActivityTracker.logEvent(getContext(),
                new int[]{R.string.k_ewallet, R.string.k_reg_flow, R.string.k_demo_error, stringId});
    }

    public boolean isValid() {
        boolean isValid = false;

        // if they have 4, all good.
        // if they have 3, ask for missing one.
        // if they have 1 or 2, ask for all.
        // if they have 0, ask for all.

        int numValid = toInt(this.getName().length() > 0) +
                toInt(this.birthdayInput.getText().toString().length() > 0) +
                toInt(!this.getGender().equals("")) +
                toInt(this.interests.countSelected() > 0);

        // With exactly three fields filled, the checks below name the one missing field, testing
        // birthday, then name, then interests, then gender. For example, a name, a gender and an
        // interest with no birthday gives numValid 3 and the birthday message.
        if (numValid == 4) {
            isValid = true;
        }
        else if (numValid < 3) {
            logError(R.string.k_missing_multiple_fields);
            showMessage(R.string.demo_all_fields_required);
        }
        else if (this.birthdayInput.getText().toString().length() == 0) {
            logError(R.string.k_missing_birthday);
            showMessage(R.string.demo_bday_required);
        }
        else if (this.getName().length() == 0) {
            logError(R.string.k_missing_name);
            showMessage(R.string.demo_name_required);
        }
        else if (this.interests.countSelected() == 0) {
            logError(R.string.k_missing_interests);
            showMessage(R.string.demo_interests_required);
        }
        else if (this.getGender().equals("")) {
            logError(R.string.k_missing_gender);
            showMessage(R.string.demo_gender_required);
        }
        else {
            // should never get here
            isValid = true;
        }

        return isValid;
    }

    @Override
    public void onClick(View view) {
        // Reusing one picker and checking isAdded keeps repeated taps from stacking several
        // dialogs.
        if (datePicker == null) {
            datePicker = DatePickerFragment.newInstance(this);
        }

        if (!datePicker.isAdded()) {
            datePicker.show(getFragmentManager(), "datePicker");
        }
    }

    @Override
    public void onDateSelected(int year, int month, int day) {
        // set starting point to beginning of day
        Calendar date = Calendar.getInstance();
        // Keeps the current time of day. Only the display uses this calendar.
        date.set(year, month, day);
        // The stored value is built separately in UTC with all fields cleared, so it is midnight
        // UTC of the chosen day whatever the device time zone is.
        Calendar utcDate = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utcDate.clear();
        utcDate.set(year, month, day);
        this.birthdayMillis = utcDate.getTimeInMillis();
        // Rounds down to a whole number of days since the epoch; a day starting 10 days after the
        // epoch gives 864,000,000 ms.
        this.birthdayMillis -= this.birthdayMillis % DateUtils.DAY_IN_MILLIS;

        // use date formatting selected on this device
        java.text.DateFormat formatter = DateFormat.getDateFormat(getContext());
        String displayValue = formatter.format(date.getTime());

        // update display
        this.birthdayInput.setText(displayValue);
    }

    public String getName() {
        // Returns an empty string before the views are bound, so callers need no null check.
        return this.nameInput == null ? "" : this.nameInput.getText().toString();
    }

    public long getBirthdayMillis() {
        return this.birthdayMillis;
    }

    public String getGender() {
        // Empty before binding; afterwards the spinner's key, cast to String.
        return this.genderSpinner == null ? "" : (String)this.genderSpinner.getKey();
    }

    /**
     * Returns the value strings of the selected interests in enum order, or an empty list if the
     * chips were never built.
     */
    public List getInterests() {
        List values = new ArrayList();
        if (this.interests != null) {
            for (InterestItem i : (Iterable<InterestItem>) this.interests.getSelected()) {
                values.add(i.getValue());
            }
        }
        return values;
    }

    @Override
    public int getLayoutId() {
        return R.layout.ewallet_fragment_enter_demo_data;
    }

    public int getSubmitLabelResId() { return R.string.finish; }

    @Override
    public Step getStep() {
        return Step.ENTER_DEMO_DATA;
    }

    /**
     * A raw ArrayList of InterestItem; both methods walk every item and check its selected flag.
     */
    static final class InterestList extends ArrayList {
        /**
         * Returns a new list, so adding to or removing from the result leaves this one unchanged.
         */
        public InterestList getSelected() {
            InterestList list = new InterestList();
            for (InterestItem interest : (Iterable<InterestItem>) this) {
                if (interest.isSelected()) {
                    list.add(interest);
                }
            }

            return list;
        }

        public int countSelected() {
            int count = 0;
            for (InterestItem interest : (Iterable<InterestItem>) this) {
                if (interest.isSelected()) {
                    count++;
                }
            }

            return count;
        }
    }

    static final class InterestItem {
        private Interest interest;
        private boolean selected = false;

        public InterestItem(Interest interest) {
            this.interest = interest;
        }

        public String getLabel(Context context) {
            return context.getString(this.interest.labelRes);
        }

        public String getValue() {
            return interest.getValue();
        }

        /**
         * Returns the new state, which ChipClickListener uses to choose the chip style.
         */
        public boolean toggle() {
            selected = !selected;
            return selected;
        }

        public boolean isSelected() {
            return selected;
        }
    }

    /**
     * Nothing is filled while the fragment has no context, including the interest chips and the
     * gender spinner.
     */
    public void populateViews() {
        Context context = getContext();
        if (context != null) {
            nameInput.setHint(context.getString(R.string.demo_data_name));
            headerView.setText(context.getString(R.string.personalize));
            descView.setText(context.getString(R.string.personalize_your_experience_desc));
            privacyView.setText(context.getString(R.string.demo_privacy_msg));
            birthdayInput.setHint(context.getString(R.string.demo_data_birthday));

            populateInterests();
            populateGenders();
        }
    }


    /**
     * value becomes the spinner key for the entry, and labelRes is the string shown for it.
     */
    private enum Gender {
        MALE("male", R.string.demo_male),
        FEMALE("female", R.string.demo_female);

        private String value;
        private int labelRes;

        private Gender(String value, int labelRes) {
            this.value = value;
            this.labelRes = labelRes;
        }

        public static Gender[] getAll() {
            return new Gender[] { MALE, FEMALE };
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * value is what getInterests returns, and labelRes is the chip text; getAll sets the chip
     * order.
     */
    private enum Interest {
        SPORTS("sports", R.string.demo_interest_sports),
        ENTERTAINMENT("entertainment", R.string.demo_interest_entertainment),
        NEWS("news", R.string.demo_interest_news),
        VIDEOS("videos", R.string.demo_interest_videos),
        SOCIAL("social", R.string.demo_interest_social),
        SHOPPING("shopping", R.string.demo_interest_shopping),
        BUSINESS("business", R.string.demo_interest_business),
        EDUCATION("education", R.string.demo_interest_education),
        GAMING("gaming", R.string.demo_interest_gaming),
        OTHER("other", R.string.demo_interest_other);

        private String value;
        private int labelRes;

        private Interest(String value, int labelRes) {
            this.value = value;
            this.labelRes = labelRes;
        }

        public static Interest[] getAll() {
            return new Interest[] { SPORTS, ENTERTAINMENT, NEWS, VIDEOS, SOCIAL, SHOPPING, BUSINESS, EDUCATION, GAMING, OTHER };
        }

        public String getValue() {
            return value;
        }
    }
}
