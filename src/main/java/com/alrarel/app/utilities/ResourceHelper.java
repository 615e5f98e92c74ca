package com.alrarel.app.utilities;

import android.content.Context;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ResourceHelper {
    /**
     * International dialling codes of the countries the app supports (CountryLanguageMapper).
     */
    private static final Map<String, String> DIAL_CODES = new HashMap<String, String>();

    static {
        String[] pairs = {"AR", "54", "BD", "880", "BR", "55", "CL", "56", "CN", "86", "CO", "57",
                "IN", "91", "ID", "62", "KE", "254", "LK", "94", "MX", "52", "MY", "60", "NG", "234",
                "NP", "977", "PH", "63", "PK", "92", "RU", "7", "TH", "66", "US", "1", "ZA", "27"};
        for (int i = 0; i < pairs.length; i += 2) {
            DIAL_CODES.put(pairs[i], pairs[i + 1]);
        }
    }

    /**
     * The dialling code, without "+", for an ISO country code; null for an unknown or null country.
     */
    public static String getCountryCode(Context context, String country) {
        if (country == null) {
            return null;
        }
        return DIAL_CODES.get(country.toUpperCase(Locale.ENGLISH));
    }
}
