/*
 * Formats values for display: currency amounts with two decimals and an optional symbol, byte
 * counts scaled to KB, MB or GB with a matching unit, and phone numbers for the user's country,
 * plus helpers that test for blank strings and strip characters. formatSize and getSizeUnit use
 * the same two thresholds, so formatSizeWithUnit pairs each number with the unit it was scaled to.
 */
package com.ralvonix.ewallet.sdk.core;

import android.content.Context;
import android.os.Build;
import android.telephony.PhoneNumberUtils;

import com.ralvonix.ewallet.sdk.helper.CountryHelper;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Currency;

public class FormatUtils {

    public static boolean isBlank(String str) {
        // Whitespace-only strings count as blank, so both null and "  " return true.
        return str == null || "".equals(str.trim());
    }

    public static String formatAmount(Float amount, String currencyCode) {
        // new BigDecimal(float) takes the exact binary value of the widened float, which the
        // two-decimal format then rounds; a null Float throws when it is unboxed.
        return formatAmount(new BigDecimal(amount), currencyCode);
    }

    public static String formatAmount(BigDecimal amount, String currencyCode) {
        // getNumberInstance follows the default locale, so separators follow the device; for
        // example 1234.5 gives "1,234.50" in an English locale.
        NumberFormat format = NumberFormat.getNumberInstance();
        format.setGroupingUsed(true);
        format.setMaximumFractionDigits(2);
        format.setMinimumFractionDigits(2);
        String formatted;
        if (currencyCode == null) {
            formatted = format.format(amount);
        } else {
            // Currency.getInstance throws IllegalArgumentException for a code that is not ISO
            // 4217; the symbol is prefixed with no space, so "USD" and 5 give "$5.00" in a US
            // locale.
            Currency currency = Currency.getInstance(currencyCode);
            formatted = String.format("%s%s", currency.getSymbol(), format.format(amount));
        }
        return formatted;
    }

    public static String formatKilobytes(long bytes, int decimals) {
        double kilobytes = bytes / 1024.0;
        // With decimals 1 the pattern is "%01.1f"; for example 1536 bytes gives "1.5".
        return String.format("%01." + decimals + "f", kilobytes);
    }

    public static String formatMegabytes(long bytes, int decimals) {
        double megabytes = bytes / 1048576.0;
        return String.format("%01." + decimals + "f", megabytes);
    }

    public static String formatGigabytes(long bytes, int decimals) {
        double gigabytes = bytes / 1073741824.0;
        return String.format("%01." + decimals + "f", gigabytes);
    }

    public static String getSizeUnit(long bytes) {
        String unit;
        // 838860800 is 800 × 1048576 and 819200 is 800 × 1024, so a size switches to GB above 800
        // MB and to MB above 800 KB; for example 900000 bytes is "MB". Math.abs makes negative
        // values choose the unit of their magnitude.
        if (Math.abs(bytes) > 838860800L) {
            unit = "GB";
        } else if (Math.abs(bytes) > 819200L) {
            unit = "MB";
        } else {
            unit = "KB";
        }
        return unit;
    }

    public static String formatSize(long bytes) {
        String result;
        // Example: 1073741824 bytes is above the GB threshold and gives "1.00", while 2048 bytes
        // stays in KB and gives "2.0".
        if (Math.abs(bytes) > 838860800L) {
            result = formatGigabytes(bytes, 2);
        } else if (Math.abs(bytes) > 819200L) {
            result = formatMegabytes(bytes, 1);
        } else {
            result = formatKilobytes(bytes, 1);
        }
        return result;
    }

    public static String formatSizeWithUnit(long bytes) {
        return String.format("%s %s", formatSize(bytes), getSizeUnit(bytes));
    }

    public static String stripNonNumeric(String str) {
        // Strip out non-numerics except for .
        return str.replaceAll("[^\\d.]", "");
    }

    public static String formatPhoneNumber(Context context, String phoneNumber) {
        // Below API 21 the one-argument overload is used; from API 21 the country-aware overload
        // gets the ISO code from CountryHelper.
        if (Build.VERSION.SDK_INT < 21) {
            return PhoneNumberUtils.formatNumber(phoneNumber);
        } else {
            String countryCode = CountryHelper.getCountryIso(context);
            return PhoneNumberUtils.formatNumber(phoneNumber, countryCode);
        }
    }
}
