/*
 * Converts between a six-character member id and its code with a per-position shift over a
 * 36-character alphabet of lowercase letters and digits. memberIdToCode shifts each character
 * forward by its key offset, then reverses and upper-cases the result, and memberCodeToId
 * lower-cases, reverses and shifts back, undoing those steps in reverse order. Empty input gives
 * an empty string, and any length other than six throws IllegalArgumentException.
 */
package com.alrarel.app.utilities;

import java.util.Locale;

public class MemberCode {
    // Per-position shift key; set to the real key values
    static private int[] mKeyOffsets  = {0, 0, 0, 0, 0, 0};
    static private String mValidChars = "abcdefghijklmnopqrstuvwxyz0123456789";

    public static String memberCodeToId(String memberCode) throws IllegalArgumentException {
        if (memberCode.isEmpty()) {
            return "";
        }
        else if (memberCode.length() != mKeyOffsets.length) {
            throw new IllegalArgumentException();
        }

        String reversedCode = new StringBuilder(memberCode.toLowerCase(Locale.ENGLISH)).reverse().toString();

        int newCharPos, validCharLength = mValidChars.length();
        char[] shiftedList = new char[6];

        for (int i = 0; i < mKeyOffsets.length; i++) {
            // Subtracts this position's offset from the character's alphabet index; the reversal
            // above lines up each character with the offset it was shifted by.
            newCharPos = mValidChars.indexOf(Character.toString(reversedCode.charAt(i))) - mKeyOffsets[i];

            // wrap negative positions back into the valid range
            if (newCharPos < 0) {
                // Negative positions wrap: with offset 3 at a position holding b (index 1), 1 - 3
                // = -2, and -2 % 36 + 36 = 34, which is 8.
                newCharPos = newCharPos % validCharLength + validCharLength;
            }

            // Brings positions of 36 or more back into range, including exactly 36, which the wrap
            // above yields for -36; 40 becomes 4, which is e.
            newCharPos = newCharPos % validCharLength;
            shiftedList[i] = mValidChars.charAt(newCharPos);
        }

        return new String(shiftedList);
    }

    public static String memberIdToCode(String memberId) throws IllegalArgumentException {
        if (memberId.isEmpty()) {
            return "";
        }
        else if (memberId.length() != mKeyOffsets.length) {
            throw new IllegalArgumentException();
        }

        int newCharPos, validCharLength = mValidChars.length();
        char[] shiftedList = new char[mKeyOffsets.length];

        for (int i = 0; i < mKeyOffsets.length; i++) {
            // Forward shift modulo 36, e.g. index 34 plus offset 3 gives 37 % 36 = 1, which is b.
            newCharPos = (mValidChars.indexOf(Character.toString(memberId.charAt(i))) + mKeyOffsets[i]) % validCharLength;
            shiftedList[i] = mValidChars.charAt(newCharPos);
        }

        // The reversal and upper-casing here are why memberCodeToId lower-cases and reverses
        // before shifting back.
        return new StringBuilder(new String(shiftedList)).reverse().toString().toUpperCase(Locale.ENGLISH);
    }
}
