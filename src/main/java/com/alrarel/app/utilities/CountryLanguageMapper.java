/*
 * Maps ISO country and language codes to enum constants that hold Android string and string-array
 * resource ids, and builds display-name maps from those resources. getCountry is the shared entry
 * point: it normalizes a code and falls back to US, so both map builders always get a usable
 * Country and never fail on an unknown country code.
 */
package com.alrarel.app.utilities;

import android.content.Context;

import com.alrarel.app.R;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class CountryLanguageMapper {

    /**
     * Each constant pairs the resource id of its display name with the id of a string array
     * listing the language codes offered in that country.
     */
    public enum Country {
        AR(R.string.ctry_AR, R.array.languages_ar),
        BD(R.string.ctry_BD, R.array.languages_bd),
        BR(R.string.ctry_BR, R.array.languages_br),
        CL(R.string.ctry_CL, R.array.languages_cl),
        CN(R.string.ctry_CN, R.array.languages_cn),
        CO(R.string.ctry_CO, R.array.languages_co),
        IN(R.string.ctry_IN, R.array.languages_in),
        ID(R.string.ctry_ID, R.array.languages_id),
        KE(R.string.ctry_KE, R.array.languages_ke),
        LK(R.string.ctry_LK, R.array.languages_lk),
        MX(R.string.ctry_MX, R.array.languages_mx),
        MY(R.string.ctry_MY, R.array.languages_my),
        NG(R.string.ctry_NG, R.array.languages_ng),
        NP(R.string.ctry_NP, R.array.languages_np),
        PH(R.string.ctry_PH, R.array.languages_ph),
        PK(R.string.ctry_PK, R.array.languages_pk),
        RU(R.string.ctry_RU, R.array.languages_ru),
        TH(R.string.ctry_TH, R.array.languages_th),
        US(R.string.ctry_US, R.array.languages_us),
        ZA(R.string.ctry_ZA, R.array.languages_za);

        private int stringId;
        private int languagesId;

        Country(int stringId, int languagesId) {
            this.stringId = stringId;
            this.languagesId = languagesId;
        }

        /**
         * Returns the constant's name, so the code is upper case, for example BR.
         */
        public String getIsoCode() {
            return this.toString();
        }

        public int getStringId() {
            return this.stringId;
        }

        public int getLanguagesId() {
            return this.languagesId;
        }
    }

    public enum Language {
        EN(R.string.lang_EN),
        ES(R.string.lang_ES),
        HI(R.string.lang_HI),
        ID(R.string.lang_ID),
        MS(R.string.lang_MS),
        PT(R.string.lang_PT),
        TH(R.string.lang_TH);

        private int stringId;

        Language(int stringId) {
            this.stringId = stringId;
        }

        public int getStringId() {
            return this.stringId;
        }
    }

    public static Country getCountry(String isoCode) {
        if (Strings.isBlank(isoCode)) {
            isoCode = "us";
        }

        Country country;
        try {
            // Upper-casing with Locale.ENGLISH keeps the match independent of the device locale; a
            // code with no matching constant throws and falls through to the catch.
            country = Country.valueOf(isoCode.toUpperCase(Locale.ENGLISH));
        } catch (IllegalArgumentException e) {
            country = Country.US;
        }
        return country;
    }

    /**
     * Keys are the resource codes upper-cased; a code with no Country constant still gets an
     * entry, labelled with the US name. The HashMap keeps no order.
     */
    public static Map<String, String> getSupportedCountries(Context context) {
        Map<String, String> supportedCountries = new HashMap<>();
        String[] supportedCountryIsoCodes = context.getResources().getStringArray(R.array.supported_countries);

        for (String countryIsoCode : supportedCountryIsoCodes) {
            Country country = getCountry(countryIsoCode);
            Integer countryStringId = country.getStringId();
            supportedCountries.put(countryIsoCode.toUpperCase(Locale.ENGLISH), context.getString(countryStringId));
        }
        return supportedCountries;
    }

    public static Map<String, String> getSupportedLanguages(Context context, String countryIsoCode) {
        Country country = getCountry(countryIsoCode);
        // LinkedHashMap keeps the languages in resource-array order.
        Map<String, String> supportedLanguages = new LinkedHashMap<>();
        String[] languagesArray = context.getResources().getStringArray(country.getLanguagesId());
        for (String languageIsoCode : languagesArray) {
            try {
                Language language = Language.valueOf(languageIsoCode.toUpperCase(Locale.ENGLISH));
                Integer languageStringId = language.getStringId();
                // Keys keep the case used in the resource array, unlike the upper-cased country
                // keys.
                supportedLanguages.put(languageIsoCode, context.getString(languageStringId));
            } catch (IllegalArgumentException e) {
                // An unknown language code is replaced by an English entry keyed en; if en is
                // already present, this only overwrites its value and keeps its original position.
                supportedLanguages.put("en", context.getString(R.string.lang_EN));
            }
        }
        return supportedLanguages;
    }
}
