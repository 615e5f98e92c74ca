/*
 * Turns a validity duration and unit into display text, using a plurals resource when the unit has
 * one and plain concatenation otherwise.
 */
package com.alrarel.app.utilities.topup;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ValidityStringGenerator {

    private static final Map<String, Integer> TRANSLATED_VALIDITY_UNITS;

    static {
        Map<String, Integer> builderMap = new HashMap<>();

        // "day" is the only key, so any other unit takes the fallback.
        builderMap.put("day", R.plurals.validityDurationDays);
        TRANSLATED_VALIDITY_UNITS = Collections.unmodifiableMap(builderMap);
    }

    public static String getTranslatedValidityString(Integer validityDuration, String validityUnits,
            AlraRelApplication alraRelApplication) {

        final Integer unitsResourceId = TRANSLATED_VALIDITY_UNITS.get(validityUnits);

        final String validityString;
        if (unitsResourceId == null) {
            // An unknown unit, for example "week" with 4, gives "week 4".
            validityString = validityUnits + " " + validityDuration;
        } else {
            // The duration serves as both the plural quantity and the format argument.
            validityString = alraRelApplication.getResources()
                    .getQuantityString(unitsResourceId, validityDuration, validityDuration);

        }

        return validityString;
    }
}
