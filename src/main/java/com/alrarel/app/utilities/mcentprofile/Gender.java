/*
 * Maps gender strings to enum constants and their display string resources. get uppercases the
 * key, so "male" and "Male" both give MALE, and any other key throws IllegalArgumentException,
 * explicitly for null or empty and otherwise from valueOf. validate wraps get, treating an empty
 * value as valid only when it is not required.
 */
package com.alrarel.app.utilities.mcentprofile;

import android.content.Context;

import com.google.common.base.Strings;
import com.google.common.collect.Maps;
import com.alrarel.app.R;

import java.util.Map;

public enum Gender {
    MALE(R.string.gender_male),
    FEMALE(R.string.gender_female);

    private int stringId;

    Gender(int stringId) {
        this.stringId = stringId;
    }

    public int getStringId() {return stringId;}

    /**
     * Keys are the lowercased constant names, for example "female", mapped to the localized label.
     */
    public static Map<String, String> getSupportedGenders(Context context){
        Map<String, String> supportedGenders = Maps.newHashMap();
        for (Gender gender : Gender.values()){
            supportedGenders.put(gender.toString().toLowerCase(), context.getString(gender.getStringId()));
        }
        return supportedGenders;
    }

    public static Gender get(String key) {
        if (Strings.isNullOrEmpty(key)) { throw new IllegalArgumentException(); }
        return valueOf(key.toUpperCase());
    }

    public static boolean validate(String gender, boolean required){
        boolean valid;
        if (Strings.isNullOrEmpty(gender)){
            valid = !required;
        } else {
            try {
                // get never returns null, so valid is true whenever no exception is thrown.
                valid = get(gender) != null;
            } catch (IllegalArgumentException e) {
                valid = false;
            }
        }

        return valid;
    }
}
