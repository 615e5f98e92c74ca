package com.ralvonix.ewallet.sdk.helper;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.telephony.TelephonyManager;

import com.ralvonix.ewallet.sdk.core.FormatUtils;
import com.ralvonix.ewallet.sdk.core.PrefsHelper;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The wallet's country and language. Countries are lower-case ISO 3166 codes, languages ISO 639
 * codes. The user's choice is stored; until then the country comes from the SIM, the network or
 * the device locale, and the language from the device.
 */
public class CountryHelper {
    private static final String SELECTED_COUNTRY = "com.ralvonix.ewallet.sdk.SELECTED_COUNTRY";
    private static final String SELECTED_LANGUAGE = "com.ralvonix.ewallet.sdk.SELECTED_LANGUAGE";
    private static final String LANGUAGE_SELECTION = "com.ralvonix.ewallet.sdk.LANGUAGE_SELECTION_ENABLED";

    /**
     * The countries the wallet serves and their dialling codes.
     */
    private static final Map<String, String> DIAL_CODES = new LinkedHashMap<>();
    static {
        String[] codes = {"ar", "54", "bd", "880", "br", "55", "cl", "56", "cn", "86", "co", "57", "in", "91",
                "id", "62", "ke", "254", "lk", "94", "mx", "52", "my", "60", "ng", "234", "np", "977",
                "ph", "63", "pk", "92", "ru", "7", "th", "66", "us", "1", "za", "27"};
        for (int i = 0; i < codes.length; i += 2) {
            DIAL_CODES.put(codes[i], codes[i + 1]);
        }
    }

    /**
     * Told when the language changed, so that screens reload their texts.
     */
    public interface CountryListener {
        void resetFragments();
    }

    public static Map<String, String> getCountries(Context context) {
        Map<String, String> countries = new LinkedHashMap<>();
        for (String country : DIAL_CODES.keySet()) {
            countries.put(country, new Locale("", country).getDisplayCountry());
        }
        return countries;
    }

    public static boolean isCountrySelectionEnabled(Context context) {
        return context != null;
    }

    /**
     * The SIM's country, else the network's, else the device locale's.
     */
    public static String getUserCountry(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = telephony == null ? null : telephony.getSimCountryIso();
        if (FormatUtils.isBlank(country) && telephony != null) {
            country = telephony.getNetworkCountryIso();
        }
        if (FormatUtils.isBlank(country)) {
            country = Locale.getDefault().getCountry();
        }
        return country.toLowerCase(Locale.ENGLISH);
    }

    /**
     * The stored choice, else the user's country when the wallet serves it, else "".
     */
    public static String getSelectedCountry(Context context) {
        String country = PrefsHelper.getString(context, SELECTED_COUNTRY);
        if (country == null) {
            country = getUserCountry(context);
            if (!DIAL_CODES.containsKey(country)) {
                country = "";
            }
        }
        return country;
    }

    public static void setSelectedCountry(Context context, String country) {
        PrefsHelper.putString(context, SELECTED_COUNTRY, country);
    }

    public static String getCountryCode(Context context) {
        return getSelectedCountry(context);
    }

    public static String getCountryIso(Context context) {
        return getCountryCode(context).toUpperCase(Locale.ENGLISH);
    }

    /**
     * The dialling code of the selected country without "+", or "" when none is selected.
     */
    public static String getPhoneCode(Context context) {
        String code = DIAL_CODES.get(getSelectedCountry(context));
        return code == null ? "" : code;
    }

    /**
     * Only India's numbers belong to telecom circles.
     */
    public static boolean hasCircles(Context context) {
        return "in".equals(getCountryCode(context));
    }

    public static boolean requiresCircle(Context context) {
        return hasCircles(context);
    }

    public static boolean isCircleSelectionEnabled(Context context) {
        return context != null && hasCircles(context);
    }

    public static boolean isLanguageSelectionEnabled(Context context) {
        return PrefsHelper.getBoolean(context, LANGUAGE_SELECTION, false);
    }

    public static void setLanguageSelectionEnabled(Context context, boolean enabled) {
        PrefsHelper.putBoolean(context, LANGUAGE_SELECTION, enabled);
    }

    /**
     * The stored language, or "" before the user picked one.
     */
    public static String getSelectedLanguage(Context context) {
        return PrefsHelper.getString(context, SELECTED_LANGUAGE, "");
    }

    /**
     * Stores the language, applies it to the resources and lets the listener reload its texts.
     */
    public static void setSelectedLanguage(Context context, String language, CountryListener listener) {
        PrefsHelper.putString(context, SELECTED_LANGUAGE, language);
        setLocale(context, language);
        if (listener != null) {
            listener.resetFragments();
        }
    }

    public static String getCurrentLanguage(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    /**
     * The language the wallet talks to the server in: the chosen one, else the device's.
     */
    public static String getLanguageCode(Context context) {
        String language = getSelectedLanguage(context);
        return FormatUtils.isBlank(language) ? getCurrentLanguage(context) : language;
    }

    public static String getWalletLanguage(Context context) {
        return getLanguageCode(context);
    }

    /**
     * A language's name in that language, e.g. "hi" gives "हिन्दी". Throws IllegalArgumentException
     * for a blank or unknown code.
     */
    public static String getLanguageInfo(String language) {
        Locale locale = FormatUtils.isBlank(language) ? null : new Locale(language);
        String name = locale == null ? "" : locale.getDisplayLanguage(locale);
        if (FormatUtils.isBlank(name) || name.equalsIgnoreCase(language)) {
            throw new IllegalArgumentException("Unknown language " + language);
        }
        return name.substring(0, 1).toUpperCase(locale) + name.substring(1);
    }

    /**
     * Applies the language to the app's resources. Null means the stored choice; with no choice
     * the device language stays.
     */
    public static void setLocale(Context context, String language) {
        if (language == null) {
            language = getSelectedLanguage(context);
        }
        if (FormatUtils.isBlank(language)) {
            return;
        }
        Locale locale = new Locale(language);
        for (Resources resources : new Resources[]{context.getResources(), context.getApplicationContext().getResources()}) {
            Configuration config = new Configuration(resources.getConfiguration());
            config.setLocale(locale);
            resources.updateConfiguration(config, resources.getDisplayMetrics());
        }
    }
}
