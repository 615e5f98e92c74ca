package com.alrarel.app.utilities;

import com.alrarel.app.AlraRelApplication;

import java.util.Locale;

public class DeviceCountryUtil {
    /**
     * The device's country as an upper-case ISO code: network first, then SIM, then the locale.
     */
    public static String getUserCountry(AlraRelApplication alraRelApplication) {
        LocaleManager localeManager = alraRelApplication.getLocaleManager();
        String country = localeManager.getNetworkCountry();
        if (Strings.isBlank(country)) {
            country = localeManager.getSimCountry();
        }
        if (Strings.isBlank(country)) {
            country = Locale.getDefault().getCountry();
        }
        return country == null ? "" : country.toUpperCase(Locale.US);
    }
}
