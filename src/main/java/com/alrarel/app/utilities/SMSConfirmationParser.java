/*
 * Extracts a four-digit confirmation code from an SMS body, after replacing every non-ASCII
 * character in it with a space.
 */
package com.alrarel.app.utilities;

import android.telephony.SmsMessage;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SMSConfirmationParser {
    
    /**
     * It is applied only to the last five characters, so it needs exactly one whitespace character
     * followed by four digits at the very end.
     */
    static Pattern confirmationCodeRegex = Pattern.compile("^\\s(\\p{javaDigit}{4})$");
    static Pattern unicodeOutliers = Pattern.compile("[^\\x00-\\x7F]", Pattern.CASE_INSENSITIVE);

    /**
     * Returns the four-digit code only when the body contains "alraRel" and ends in whitespace plus
     * four digits. For example, "... 4821" yields "4821". Otherwise it returns null.
     */
    public static String parseConfirmationCode(SmsMessage smsMessage) throws UnsupportedEncodingException {
        String confirmationCode = null;

        byte[] msgBytes = smsMessage.getMessageBody().toString().getBytes("UTF-8");
        String utf8Msg = new String(msgBytes, "UTF-8");
        // After this, a non-breaking space before the code becomes a plain space that matches,
        // while non-ASCII digits become spaces that no longer match.
        utf8Msg = unicodeOutliers.matcher(utf8Msg).replaceAll(" ");

        // Requiring more than five characters keeps the last-five substring in range. "alraRel" is
        // matched case-sensitively.
        if (!Strings.isBlank(utf8Msg) && utf8Msg.length() > 5) {
            boolean containsAlraRel = utf8Msg.contains("alraRel");
            if (containsAlraRel) {
                String lastFive = utf8Msg.substring(utf8Msg.length() - 5);
                Matcher m = confirmationCodeRegex.matcher(lastFive);
                if (m.find()) {
                    confirmationCode = m.group(1);
                }
            }
        }

        return confirmationCode;
    }
}
