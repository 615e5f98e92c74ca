/*
 * Decides which country and language the app uses, applies them to the default locale and the
 * resource configuration, and reports locale differences as counters through the client. The
 * original country is resolved lazily from network, SIM and device, then the session country, then
 * a fixed fallback, and it is cached together with the source that supplied it. The default
 * country and language are derived from it. setUp must run first, because it captures the device
 * locale and the client that the session lookup and counters use. Member and confirmation values
 * come from shared preferences and fall back to the derived defaults, and the registration-submit
 * tracking call stores its country and language for the confirmation-submit call.
 */
package com.alrarel.app.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.telephony.TelephonyManager;

import com.ralvonix.ewallet.sdk.WalletSDK;
import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.client.Client;
import com.alrarel.client.api.common.StartSessionResponse;

import java.util.Locale;
import java.util.Map;

public class LocaleManager {

    public static final String TAG = LocaleManager.class.getSimpleName();

    /**
     * These fallbacks fill in missing preference values, and DEFAULT_COUNTRY is also the final
     * answer when no source yields a supported country.
     */
    private static final String DEFAULT_COUNTRY = "IN";
    private static final String DEFAULT_LANGUAGE = "en";

    private AlraRelApplication alraRelApplication;
    private Client alraRelClient;

    private SharedPreferences sharedPreferences;

    /**
     * Holds the last locale applied by localeUpdate, so resetLocale can apply it again; it stays
     * null until a locale has been applied.
     */
    private Locale currentLocale;

    /**
     * Captured once in setUp, before any localeUpdate changes Locale.getDefault().
     */
    private String deviceCountry;
    private String deviceLanguage;

    /**
     * These are lazily derived caches; the setters and updateLanguageCountryFromSession can
     * overwrite them, and a blank value makes the getters derive them again.
     */
    private String defaultCountry;
    private String defaultLanguage;

    /**
     * A blank originalCountry means it has not been resolved yet, and getOriginalCountry then runs
     * setOriginalCountry.
     */
    private String originalCountry;
    private String originalCountrySource;
    /**
     * Set by trackRegistrationCountryAtRegistrationSubmit and reported later by
     * trackRegistrationCountryAtConfirmationSubmit; both are null until the first call.
     */
    private String countryAtRegistrationSubmit;
    private String languageAtRegistrationSubmit;

    /**
     * The names of these constants are stored as strings in originalCountrySource and sent in the
     * funnel counters.
     */
    public enum CountrySource{NETWORK, SIM, DEVICE, DEFAULT, SESSION, UNKNOWN};

    public LocaleManager(AlraRelApplication alraRelApplication) {
        this.alraRelApplication = alraRelApplication;
        this.sharedPreferences = alraRelApplication.getSharedPreferences();
    }

    /**
     * Must run before any country lookup, because setOriginalCountry uses alraRelClient. Device
     * values are read from Locale.getDefault(), so this has to happen before localeUpdate replaces
     * the default, or they would echo the applied locale.
     */
    public void setUp() {
        this.alraRelClient = this.alraRelApplication.getAlraRelClient();

        this.deviceCountry = Locale.getDefault().getCountry();
        this.deviceLanguage = Locale.getDefault().getLanguage();

        // Locale can report Indonesian under the legacy code "in", so it is stored as "id".
        if ("in".equals(this.deviceLanguage)) {
            this.deviceLanguage = "id";
        }
    }

    /**
     * Each key falls back on its own, so a stored language with no stored country gives, for
     * example, new Locale(language, "IN").
     */
    public void setConfirmationLocale() {
        String confirmationLanguage = this.sharedPreferences.getString("com.alrarel.app.confirmation_language",
                DEFAULT_LANGUAGE);
        String confirmationCountry = this.sharedPreferences.getString("com.alrarel.app.confirmation_country",
                DEFAULT_COUNTRY);

        localeUpdate(confirmationLanguage, confirmationCountry);
    }

    public void setMemberLocale() {
        String memberLanguage = sharedPreferences.getString("com.alrarel.app.member_language", DEFAULT_LANGUAGE);
        String memberCountry = sharedPreferences.getString("com.alrarel.app.member_country", DEFAULT_COUNTRY);

        localeUpdate(memberLanguage, memberCountry);
    }

    /*
     Returns the country taken from the network, SIM or device,
     falling back to the session country for blank or US values
     and to the default country when still unsupported.
    */

    public String getOriginalCountry() {

        // setOriginalCountry always ends with a non-blank value, so after one successful run later
        // calls return the cache.
        if (Strings.isBlank(this.originalCountry)) {
            // Resolve and cache the original country
            setOriginalCountry();
        }

        return this.originalCountry;
    }

    /**
     * Example trace: the network gives "" and the SIM gives a supported "US"; the US check then
     * consults the session, and a supported session "GB" wins with source SESSION, otherwise "US"
     * stays with source SIM.
     */
    private void setOriginalCountry() {
        this.originalCountry = this.getNetworkCountry();
        this.originalCountrySource = CountrySource.NETWORK.toString();

        // Network and SIM values are taken only when supported, but the device country is taken as
        // is and is checked only by the final step.
        if (!isSupportedCountry(this.originalCountry)) {
            this.originalCountry = this.getSimCountry();
            this.originalCountrySource = CountrySource.SIM.toString();

            if (!isSupportedCountry(this.originalCountry)) {
                this.originalCountry = this.deviceCountry;
                this.originalCountrySource = CountrySource.DEVICE.toString();
            }
        }

        // Even a supported "US" is replaced here when the session country is supported; otherwise
        // the earlier value is kept.
        if (Strings.isBlank(this.originalCountry) ||
                this.originalCountry.toUpperCase(Locale.ENGLISH).equals("US")) {
            // alraRelClient is null until setUp has run.
            String sessionCountry = this.alraRelClient.getOriginalCountry();
            if (isSupportedCountry(sessionCountry)) {
                this.originalCountry = sessionCountry;
                this.originalCountrySource = CountrySource.SESSION.toString();
            }
        }

        // This guarantees the cached country is always supported or DEFAULT_COUNTRY.
        if (!isSupportedCountry(this.originalCountry)) {
            this.originalCountry = DEFAULT_COUNTRY;
            this.originalCountrySource = CountrySource.DEFAULT.toString();
        }
    }

    /**
     * Calling getOriginalCountry first makes sure the source has been recorded; UNKNOWN is
     * returned only when no source string is present.
     */
    private String getOriginalCountrySource() {
        this.getOriginalCountry(); // Cache the country and source
        return Strings.isBlank(this.originalCountrySource) ? CountrySource.UNKNOWN.toString() :
                this.originalCountrySource;
    }

    /**
     * The default country follows the original country unless it was set explicitly; setting it to
     * blank makes it derive again on the next call.
     */
    public String getDefaultCountry() {
        if (Strings.isBlank(this.defaultCountry)) {
            this.setDefaultCountry(this.getOriginalCountry());
        }

        return this.defaultCountry;
    }

    public void setDefaultCountry(String country) {
        this.defaultCountry = country;
    }

    /**
     * The wallet language is preferred, then the device language if it is supported for the
     * original country; the result can stay blank when neither applies.
     */
    public String getDefaultLanguage() {
        if (Strings.isBlank(this.defaultLanguage)) {
            // Set default language if it comes from wallet
            String walletLanguage = WalletSDK.getWalletLanguage(this.alraRelApplication);
            if (walletLanguage != null) {
                this.setDefaultLanguage(walletLanguage);
            }
        }

        if (Strings.isBlank(this.defaultLanguage)) {
            if (this.isSupportedLanguage(getOriginalCountry(), this.deviceLanguage)) {
                this.setDefaultLanguage(this.deviceLanguage);
            }
        }

        return this.defaultLanguage;
    }

    public void setDefaultLanguage(String language) {
        this.defaultLanguage = language;
    }

    /**
     * Locale.setDefault changes what Locale.getDefault returns, which is why setUp has to read the
     * device values before this runs.
     */
    private void localeUpdate(String language, String country) {
        Configuration config = this.alraRelApplication.getResources().getConfiguration();

        currentLocale = new Locale(language, country);
        Locale.setDefault(currentLocale);

        config.locale = currentLocale;

        this.alraRelApplication.getResources().updateConfiguration(config,
                this.alraRelApplication.getResources().getDisplayMetrics());
    }

    /**
     * This builds a fresh Configuration that carries only the stored locale, and it does nothing
     * before the first localeUpdate.
     */
    public void resetLocale() {
        if (currentLocale != null) {
            Configuration config = new Configuration();
            config.locale = currentLocale;

            this.alraRelApplication.getResources().updateConfiguration(config,
                    this.alraRelApplication.getResources().getDisplayMetrics());
        }
    }

    /**
     * This reads the live resource configuration rather than currentLocale, so it also reflects
     * locale changes made elsewhere.
     */
    public Locale getCurrentLocale() {
        return this.alraRelApplication.getResources().getConfiguration().locale;
    }

    /**
     * The comparison ignores case, so "in" matches the key "IN".
     */
    public boolean isSupportedCountry(String country) {
        Map<String, String> registrationCountries = CountryLanguageMapper.getSupportedCountries(this.alraRelApplication);
        return !Strings.isBlank(country) &&
                registrationCountries.containsKey(country.toUpperCase(Locale.ENGLISH));
    }

    /**
     * The supported languages depend on the country, and the language is lowercased before the
     * lookup, so "EN" matches "en".
     */
    public boolean isSupportedLanguage(String country, String language) {
        Map<String, String> registrationLanguages = CountryLanguageMapper.getSupportedLanguages(this.alraRelApplication, country);
        return !Strings.isBlank(country) && !Strings.isBlank(language) &&
                registrationLanguages.containsKey(language.toLowerCase(Locale.ENGLISH));
    }

    /**
     * Returns the uppercase ISO code, or "" when there is no telephony service, the value is null,
     * or access throws SecurityException.
     */
    public String getNetworkCountry() {
        TelephonyManager telephonyManager = getTelephonyManager();

        if (telephonyManager == null) {
            return "";
        }

        String networkCountry = "";
        try {
            networkCountry = Strings.nullToEmpty(telephonyManager.getNetworkCountryIso());
        } catch (SecurityException exception) {
            // Without access to the phone state the country stays empty
        }

        return networkCountry.toUpperCase(Locale.ENGLISH);
    }

    /**
     * Behaves the same as getNetworkCountry but reads the SIM's country.
     */
    public String getSimCountry() {
        TelephonyManager telephonyManager = getTelephonyManager();

        if (telephonyManager == null) {
            return "";
        }

        String simCountry = "";

        try {
            simCountry = Strings.nullToEmpty(telephonyManager.getSimCountryIso());
        } catch (SecurityException exception) {
        }

        return simCountry.toUpperCase(Locale.ENGLISH);
    }

    /**
     * The resource locale's language is used only if it is supported for the original country;
     * otherwise getDefaultLanguage is used, which may be blank.
     */
    public String getLocaleLanguage() {
        Locale languageLocale = getCurrentLocale();
        String languageCode = null;

        if (languageLocale != null) {
            languageCode = languageLocale.getLanguage();
        }

        return Strings.isBlank(languageCode) ||
               !isSupportedLanguage(this.getOriginalCountry(),
                                    languageCode.toLowerCase(Locale.ENGLISH)) ?
                                    getDefaultLanguage() : languageCode;
    }

    /**
     * A non-blank locale argument takes priority, and session values are consulted only when no
     * default country is set yet.
     */
    public void updateLanguageCountryFromSession(StartSessionResponse startSessionResponse, String locale) {
        if (!Strings.isBlank(locale)) {
            this.setDefaultCountry(locale.toUpperCase(Locale.ENGLISH));
        }

        if (Strings.isBlank(this.defaultCountry)) {
            String country = startSessionResponse.getSessionCountry();
            String language = startSessionResponse.getSessionLanguage();

            if (this.isSupportedCountry(country)) {
                this.setDefaultCountry(country.toUpperCase(Locale.ENGLISH));
            }

            // If the session country was unsupported, getDefaultCountry here falls back to the
            // original country before the language check.
            if (this.isSupportedLanguage(getDefaultCountry(), language)) {
                this.setDefaultLanguage(language);
            }
        }

        SharedPreferences sharedPreferences = this.alraRelApplication.getSharedPreferences();

        // The flag is written after counting, so the device language is counted only once for as
        // long as the flag stays stored.
        if (!sharedPreferences.getBoolean("com.alrarel.appcount_device_language", false)) {
            this.alraRelClient.count(this.alraRelApplication.getString(R.string.k2_device_language), this.deviceLanguage);
            SharedPreferenceManager.updateSharedPreferences("com.alrarel.appcount_device_language",Boolean.valueOf(true));
        }
    }

    /**
     * A stored member country overrides the derived default country.
     */
    public String getMemberCountry() {
        return sharedPreferences.getString("com.alrarel.app.member_country", this.getDefaultCountry());
    }

    public String getMemberLanguage() {
        return sharedPreferences.getString("com.alrarel.app.member_language", this.getDefaultLanguage());
    }

    public void updateMemberLanguage(String language) {
        if (!Strings.isBlank(language)) {
            SharedPreferenceManager.updateSharedPreferences("com.alrarel.app.member_language", language.toLowerCase(Locale.ENGLISH));
        }
    }

    /**
     * Unlike getMemberCountry, this falls back to the original country rather than the default
     * country.
     */
    public String getConfirmationCountry() {
        return sharedPreferences.getString("com.alrarel.app.confirmation_country", this.getOriginalCountry());
    }

    public String getConfirmationLanguage() {
        return sharedPreferences.getString("com.alrarel.app.confirmation_language",this.getLocaleLanguage());
    }

    /**
     * A counter is sent only on a mismatch, and a null memberCountry never equals the original, so
     * it is always counted.
     */
    public void trackCountryDifferences(String memberCountry) {
        if (!Strings.isBlank(memberCountry)) {
            memberCountry = memberCountry.toUpperCase(java.util.Locale.ENGLISH);
        }

        String originalCountry = "";
        if (!Strings.isBlank(this.getOriginalCountry())) {
            originalCountry = this.getOriginalCountry().toUpperCase(Locale.ENGLISH);
        }

        boolean isSameCountry = originalCountry.equals(memberCountry);

        if (!isSameCountry) {
            this.alraRelClient.count(this.alraRelApplication.getString(R.string.k2_locale_country_match),
                originalCountry, memberCountry);
        }
    }

    /**
     * The second value pairs the original country with the device language, for example "IN-en".
     */
    public void trackRegistrationCountryAtRegistrationResume() {
        this.alraRelClient.count(this.alraRelApplication.getString(R.string.k2_locale_country_funnel),
                this.getOriginalCountrySource(),
                countryLanguageCounterValue(this.getOriginalCountry(), this.deviceLanguage));
    }

    /**
     * This is the funnel step at registration submit; it adds the submitted pair to the values
     * sent at resume.
     */
    public void trackRegistrationCountryAtRegistrationSubmit(String country, String language) {
        // Track country at registration submit so we have it to compare to confirmation view
        this.countryAtRegistrationSubmit = country;
        this.languageAtRegistrationSubmit = language;

        this.alraRelClient.count(this.alraRelApplication.getString(R.string.k2_locale_country_funnel),
                this.getOriginalCountrySource(),
                countryLanguageCounterValue(this.getOriginalCountry(), this.deviceLanguage),
                countryLanguageCounterValue(country, language));
    }

    /**
     * If no registration submit was tracked, the stored pair is reported as "-".
     */
    public void trackRegistrationCountryAtConfirmationSubmit(String country, String language) {
        this.alraRelClient.count(this.alraRelApplication.getString(R.string.k2_locale_country_funnel),
                this.getOriginalCountrySource(),
                countryLanguageCounterValue(this.getOriginalCountry(), this.deviceLanguage),
                countryLanguageCounterValue(this.countryAtRegistrationSubmit, this.languageAtRegistrationSubmit),
                countryLanguageCounterValue(country,language));
    }

    /**
     * Example: (" gb", "EN ") gives "GB-en", and (null, null) gives "-".
     */
    private String countryLanguageCounterValue(String country, String language) {
        return Strings.nullToEmpty(country).toUpperCase(Locale.ENGLISH).trim() + "-"
                + Strings.nullToEmpty(language).toLowerCase(Locale.ENGLISH).trim();
    }

    /**
     * Unlike trackCountryDifferences, this counts every call, sending the network country, SIM
     * country, device language and member country.
     */
    public void trackRegistrationCountryDifferences(String memberCountry) {
        if (!Strings.isBlank(memberCountry)) {
            memberCountry = memberCountry.toUpperCase(java.util.Locale.ENGLISH);
        }

        String originalLanguage = "";
        if (!Strings.isBlank(this.deviceLanguage)) {
            originalLanguage = this.deviceLanguage.toLowerCase(java.util.Locale.ENGLISH);
        }

        this.alraRelClient.count(this.alraRelApplication.getString(R.string.k2_locale_country_registration),
                this.getNetworkCountry(), this.getSimCountry(),originalLanguage,memberCountry);
    }

    /**
     * This counts every call, whether or not the languages differ.
     */
    public void trackLanguageDifferences(String memberLanguage) {
        if (!Strings.isBlank(memberLanguage)) {
            memberLanguage = memberLanguage.toLowerCase(java.util.Locale.ENGLISH);
        }

        String originalLanguage = "";
        if (!Strings.isBlank(this.deviceLanguage)) {
            originalLanguage = this.deviceLanguage.toLowerCase(java.util.Locale.ENGLISH);
        }

        this.alraRelClient.count(this.alraRelApplication.getString(R.string.k2_locale_language_match),
                originalLanguage, memberLanguage);
    }

    /**
     * The equality check is case-sensitive against the stored or default member country.
     */
    public boolean isChineseMember() {
        return CountryLanguageMapper.getCountry("CN").getIsoCode().equals(getMemberCountry());
    }

    /**
     * The result may be null, and both telephony getters handle that by returning "".
     */
    private TelephonyManager getTelephonyManager() {
        return (TelephonyManager) this.alraRelApplication.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
