/*
 * Builds the languages to offer for a country: each supported country code maps to a string-array
 * resource of language codes, an unknown or blank code falls back to US, and the codes become an
 * insertion-ordered map from code to CountryHelper language info. The device's current language is
 * added when the country's list lacks it but the languages_all resource contains it.
 */
package com.ralvonix.ewallet.sdk.core;

import android.content.Context;

import com.ralvonix.ewallet.sdk.R;
import com.ralvonix.ewallet.sdk.helper.CountryHelper;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LanguageHelper {

    /**
     * Lookup uses valueOf, so each constant's name must equal the upper-cased two-letter country
     * code it serves.
     */
    private enum CountryCode {
        AR(R.array.languages_ar),
        BD(R.array.languages_bd),
        BR(R.array.languages_br),
        CL(R.array.languages_cl),
        CN(R.array.languages_cn),
        CO(R.array.languages_co),
        IN(R.array.languages_in),
        ID(R.array.languages_id),
        KE(R.array.languages_ke),
        LK(R.array.languages_lk),
        MX(R.array.languages_mx),
        MY(R.array.languages_my),
        NG(R.array.languages_ng),
        NP(R.array.languages_np),
        PH(R.array.languages_ph),
        PK(R.array.languages_pk),
        RU(R.array.languages_ru),
        TH(R.array.languages_th),
        US(R.array.languages_us),
        ZA(R.array.languages_za);

        private int languagesResId;

        CountryCode(int languagesResId) {
            this.languagesResId = languagesResId;
        }

        public int getLanguagesResId() {
            return languagesResId;
        }
    }

    /**
     * Example: "br" becomes "BR" and matches; "" becomes "us" and then US; "fr" has no constant,
     * so valueOf throws and US is used. Locale.ENGLISH keeps the case mapping fixed; under a
     * Turkish locale "in" would upper-case to a dotted İ that matches no constant.
     */
    public static CountryCode fromCountryCode(String countryCode) {
        if (FormatUtils.isBlank(countryCode)) {
            countryCode = "us";
        }
        CountryCode result;
        try {
            result = CountryCode.valueOf(countryCode.toUpperCase(Locale.ENGLISH));
        } catch (IllegalArgumentException e) {
            result = CountryCode.US;
        }
        return result;
    }

    public static Map getLanguages(Context context, String countryCode) {
        CountryCode code = fromCountryCode(countryCode);
        int arrayResId = code.getLanguagesResId();
        String[] languages = context.getResources().getStringArray(arrayResId);
        // LinkedHashMap keeps the resource array's order for display, and putting an existing key
        // again overwrites its value without moving it.
        Map countryData = new LinkedHashMap();
        for (String language : languages) {
            try {
                countryData.put(language, CountryHelper.getLanguageInfo(language));
            } catch (IllegalArgumentException e) {
                // When CountryHelper throws IllegalArgumentException for a code, an "en" entry is
                // put instead, and several such codes all collapse onto that one key.
                countryData.put("en", CountryHelper.getLanguageInfo("en"));
            }
        }
        String currentLanguage = CountryHelper.getCurrentLanguage(context);
        // The containsKey check avoids a second lookup for a language already listed, and the
        // languages_all check keeps device languages that are not in it out of the map.
        if (!countryData.containsKey(currentLanguage) && isSupportedLanguage(context, currentLanguage)) {
            countryData.put(currentLanguage, CountryHelper.getLanguageInfo(currentLanguage));
        }
        return countryData;
    }

    public static boolean isSupportedLanguage(Context context, String language) {
        // Reads the resource array on every call; Arrays.asList wraps it for the contains check.
        List<String> allLanguages = Arrays.asList(context.getResources().getStringArray(R.array.languages_all));
        return allLanguages.contains(language);
    }
}
