/*
 * Turns numbers, money amounts, elapsed times and byte counts into display strings. The instance
 * methods read the member's currency code from the app's shared preferences and the member's
 * country and language from the locale manager. They then call the static five-argument
 * formatAmount, which does the real formatting. getCurrencySymbol reuses that path by formatting
 * zero and stripping the digits. The remaining helpers are independent conversions for times, byte
 * counts and weekdays.
 */
package com.alrarel.app.utilities;

import android.content.SharedPreferences;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class StringFormatManager {
    private AlraRelApplication alraRelApplication;
    private SharedPreferences sharedPreferences;

    public StringFormatManager(AlraRelApplication alraRelApplication) {
        this.alraRelApplication = alraRelApplication;
        this.sharedPreferences = alraRelApplication.getSharedPreferences();
    }

    /**
     * Formats 0 with the stored currency and deletes the zero run, so "$0.00" is first trimmed to
     * "$0" by formatAmount and then "0" is removed, leaving "$". If the member's country or
     * language is blank, formatAmount returns "" and so does this.
     */
    public String getCurrencySymbol() {
        String currencyWithPlaceholder = formatAmount(0f);
        // Matches a 0, an optional dot or comma, then any further zeros, so it covers both "0.00"
        // and "0,00" separators.
        String pattern = "0(\\.|,)?0*";
        return currencyWithPlaceholder.replaceAll(pattern, "").trim();
    }

    /**
     * Uses the device's default locale, so 1234567 becomes "1,234,567" in US English but is
     * grouped differently elsewhere.
     */
    public String formatNumber(int number) {
        NumberFormat formatter = NumberFormat.getInstance();
        formatter.setGroupingUsed(true);
        return formatter.format(number);
    }

    /**
     * An empty default means no stored code, which the formatter treats as "use the locale's own
     * currency format".
     */
    public String formatAmount(Float amount) {
        String currencyCode = sharedPreferences.getString("com.alrarel.app.member_currency_code", "");
        return formatAmount(amount, currencyCode);
    }

    public String formatAmount(Float amount, String currencyCode) {
       return formatAmount(amount, currencyCode, true);
    }

    /**
     * Returns "" rather than formatting when the member's country or language is blank, because
     * the locale cannot be built without both.
     */
    public String formatAmount(Float amount, String currencyCode, boolean forceTruncateDecimals) {
        String memberCountry = alraRelApplication.getLocaleManager().getMemberCountry();
        String memberLanguage = alraRelApplication.getLocaleManager().getMemberLanguage();
        if (!Strings.isBlank(memberCountry) && !Strings.isBlank(memberLanguage)) {
            return formatAmount(amount, currencyCode, memberCountry, memberLanguage, forceTruncateDecimals);
        }
        return "";
    }

    public static String formatAmount(Float amount, String currencyCode, String memberCountry, String memberLanguage) {
        return formatAmount(amount, currencyCode, memberCountry, memberLanguage, false);
    }

    /**
     * Builds the locale's number format, prefixes or suffixes a symbol chosen by currency code,
     * drops a ".00"/",00" ending unless the currency keeps decimals, and strips spaces unless a
     * word suffix needs one.
     */
    public static String formatAmount(Float amount, String currencyCode, String memberCountry, String memberLanguage, boolean forceTruncateDecimals) {
        NumberFormat formatter;
        try {
            // A blank code lets the locale's own currency format supply the symbol; otherwise a
            // plain number format is used and the symbol is added by hand below.
            if (Strings.isBlank(currencyCode)) {
                formatter = NumberFormat.getCurrencyInstance(new Locale(memberLanguage, memberCountry));
            } else {
                formatter = NumberFormat.getInstance(new Locale(memberLanguage, memberCountry));
            }
        } catch (NullPointerException | AssertionError e) {
            if (Strings.isBlank(currencyCode)) {
                formatter = NumberFormat.getCurrencyInstance();
            } else {
                formatter = NumberFormat.getInstance();
            }
        }
        // alwaysShowDecimal keeps ".00" for the currencies that set it, and removeSpace stays true
        // except where a word suffix follows the number.
        boolean alwaysShowDecimal = false;
        boolean removeSpace = true;
        formatter.setGroupingUsed(true);
        // Minimum and maximum of two fix every result at exactly two decimals before any trimming,
        // e.g. 5 becomes "5.00" in an English locale.
        formatter.setMaximumFractionDigits(2);
        formatter.setMinimumFractionDigits(2);
        String truncatedAmount = formatter.format(amount);
        // Default result for a code not matched below: the raw code is glued in front, e.g.
        // "CAD12.50".
        String formattedAmount = currencyCode + truncatedAmount;
        try {
            if (currencyCode.equals("ARS")) {
                formattedAmount = "$" + formatter.format(amount);
                alwaysShowDecimal = true;
            } else if (currencyCode.equals("BDT")) {
                formattedAmount = "\u09f3" + formatter.format(amount);
            } else if (currencyCode.equals("BRL")) {
                formattedAmount = "R$" + formatter.format(amount);
                alwaysShowDecimal = true;
            } else if (currencyCode.equals("CLP")) {
                formattedAmount = "$" + formatter.format(amount);
            } else if (currencyCode.equals("COP")) {
                formattedAmount = "COL$" + formatter.format(amount);
            } else if (currencyCode.equals("DOP")) {
                formattedAmount = "RD$" + formatter.format(amount);
                alwaysShowDecimal = true;
            } else if (currencyCode.equals("EGP")) {
                formattedAmount = "E\u00a3" + formatter.format(amount);
                alwaysShowDecimal = true;
            } else if (currencyCode.equals("EUR")) {
                formattedAmount = "\u20ac" + formatter.format(amount);
                alwaysShowDecimal = true;
            } else if (currencyCode.equals("GHS")) {
                formattedAmount = "GH\u00a2" + formatter.format(amount);
                alwaysShowDecimal = true;
            } else if (currencyCode.equals("IDR")) {
                formattedAmount = "Rp" + formatter.format(amount);
            } else if (currencyCode.equals("INR")) {
                formattedAmount = "\u20b9" + formatter.format(amount);
            } else if (currencyCode.equals("KES")) {
                formattedAmount = "Ksh" + formatter.format(amount);
            } else if (currencyCode.equals("MXN")) {
                formattedAmount = "$" + formatter.format(amount);
                alwaysShowDecimal = true;
            } else if (currencyCode.equals("MYR")) {
                formattedAmount = "RM" + formatter.format(amount);
                alwaysShowDecimal = true;
            } else if (currencyCode.equals("NGN")) {
                formattedAmount = "₦" + formatter.format(amount);
            } else if (currencyCode.equals("NPR") || currencyCode.equals("PKR")) {
                formattedAmount = "Rs." + formatter.format(amount);
            } else if (currencyCode.equals("PHP")) {
                formattedAmount = "\u20b1" + formatter.format(amount);
                alwaysShowDecimal = true;
            } else if (currencyCode.equals("PLN")) {
                formattedAmount = formatter.format(amount) + "z\u0142";
                alwaysShowDecimal = true;
            } else if (currencyCode.equals("RUB")) {
                formattedAmount = formatter.format(amount) + " rubles";
                removeSpace = false;
            } else if (currencyCode.equals("THB")) {
                // Either an exact "th_TH" or any casing of "th" selects the suffix for a Thai
                // language setting; every other language gets " baht".
                if (memberLanguage.toLowerCase(Locale.ENGLISH).equals("th") || memberLanguage.equals("th_TH")) {
                    formattedAmount = formatter.format(amount) + " \u0e1a\u0e32\u0e17";
                } else {
                    formattedAmount = formatter.format(amount) + " baht";
                }
                alwaysShowDecimal = true;
                removeSpace = false;
            } else if (currencyCode.equals("TZS")) {
                formattedAmount = "Tsh" + formatter.format(amount);
            } else if (currencyCode.equals("UGX")) {
                formattedAmount = "USh" + formatter.format(amount);
            } else if (currencyCode.equals("USD")) {
                formattedAmount = "$" + formatter.format(amount);
            } else if (currencyCode.equals("VND")) {
                formattedAmount = formatter.format(amount) + "\u20ab";
            } else if (currencyCode.equals("ZAR")) {
                formattedAmount = "R" + formatter.format(amount);
                alwaysShowDecimal = true;
            } else if (currencyCode.equals("CNY")) {
                formattedAmount = "\u00a5" + formatter.format(amount);
            } else if (Strings.isBlank(currencyCode)) {
                formattedAmount = formatter.format(amount);
            } else {
                formattedAmount = currencyCode + formatter.format(amount);
            }
        } catch (IllegalArgumentException e) {
        }

        // The three-argument path always passes true, so through the instance methods decimals are
        // dropped even for currencies that set alwaysShowDecimal.
        alwaysShowDecimal = alwaysShowDecimal && !forceTruncateDecimals;
        // Only the last three characters are checked, so "$12.00" becomes "$12" but a result
        // ending in a symbol or word keeps its decimals; the length test leaves a bare "0.00"
        // untouched while "$0.00" (5 chars) is trimmed.
        if ((formattedAmount.endsWith(".00") || formattedAmount.endsWith(",00")) && formattedAmount.length() > 4 && !alwaysShowDecimal) {
            formattedAmount = formattedAmount.substring(0, formattedAmount.length() - 3);
        }
        if (removeSpace) {
            // Removes whitespace matched by "\s" and no-break spaces, such as a space the locale
            // puts between the symbol and the digits.
            formattedAmount = formattedAmount.replaceAll("[\\s\\u00a0\\u202f]", "");
        }
        return formattedAmount;
    }

    /**
     * Returns the "now" string for zero or negative input, otherwise the largest nonzero unit. For
     * example, 3,700,000 ms is 1 h 1 min 40 s and gives the singular hour string.
     */
    public String humanReadableTime(long milliSeconds){
        String timeString = alraRelApplication.getString(R.string.age_now);
        if (milliSeconds > 0) {
            // Each unit is subtracted before the next is taken, so hours, minutes and seconds are
            // remainders rather than totals.
            long days = TimeUnit.MILLISECONDS.toDays(milliSeconds);
            milliSeconds -= TimeUnit.DAYS.toMillis(days);
            long hours = TimeUnit.MILLISECONDS.toHours(milliSeconds);
            milliSeconds -= TimeUnit.HOURS.toMillis(hours);
            long minutes = TimeUnit.MILLISECONDS.toMinutes(milliSeconds);
            milliSeconds -= TimeUnit.MINUTES.toMillis(minutes);
            long seconds = TimeUnit.MILLISECONDS.toSeconds(milliSeconds);

            // The plural day string is used for a single day too, since only hours and minutes
            // have singular branches.
            if (days >= 1) {
                timeString = alraRelApplication.getString(R.string.age_day_plural, days);
            } else if (hours > 1) {
                timeString = alraRelApplication.getString(R.string.age_hour_plural, hours);
            } else if (hours == 1) {
                timeString = alraRelApplication.getString(R.string.age_hour_singular);
            } else if (minutes > 1) {
                timeString = alraRelApplication.getString(R.string.age_minute_plural, minutes);
            } else if (minutes == 1) {
                timeString = alraRelApplication.getString(R.string.age_minute_singular);
            } else if (seconds > 1) {
                timeString = alraRelApplication.getString(R.string.age_second_plural, seconds);
            }
        }
        return timeString;
    }

    /**
     * Returns bytes with "B" below one unit. Otherwise it picks the power of 1000 or 1024 and
     * prints one decimal, so 1536 binary bytes gives "1.5KiB" and 1500 SI bytes gives "1.5kB".
     */
    public static String humanReadableByteCount(long bytes, boolean isSIStandard) {
        int unit = isSIStandard ? 1000 : 1024;
        if (bytes < unit) return bytes + "B";
        // The integer part of log base unit gives the prefix index. For 1536 bytes and unit 1024
        // that is 1.058, truncated to 1.
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (isSIStandard ? "kMGTPE" : "KMGTPE").charAt(exp-1) + (isSIStandard ? "" : "i");
        // Locale.ENGLISH keeps a dot as the decimal separator whatever the device locale.
        return String.format(Locale.ENGLISH, "%.1f%sB", bytes / Math.pow(unit, exp), pre);
    }

    /**
     * "EEEEE" asks for the narrow weekday form in the default locale; results over two characters
     * are cut to their first character.
     */
    public static String getDayOfTheWeekCharacter(Date date) {
        SimpleDateFormat formatLetterDay = new SimpleDateFormat("EEEEE", Locale.getDefault());
        String letter = formatLetterDay.format(date);
        if (letter.length() > 2) {
            letter = letter.substring(0, 1);
        }
        return letter;
    }

}
