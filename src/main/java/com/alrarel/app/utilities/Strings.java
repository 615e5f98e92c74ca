package com.alrarel.app.utilities;

import java.util.List;

public class Strings {


    /**
     * A null string, or one made only of characters that trim() strips, counts as blank.
     */
    public static boolean isBlank(String string) {
        return ((string == null) || "".equals(string.trim()));
    }

    public static String nullToEmpty(String string) {
        return (string ==  null) ? "" : string;
    }

    /**
     * Blank or whitespace-only input becomes null. Other input is returned untrimmed.
     */
    public static String emptyToNull(String string) {
        return isBlank(string) ? null : string;
    }

    /**
     * Null-safe equality. Two nulls are equal, and exactly one null is not.
     */
    public static boolean equal(String a, String b) {
        if (a==null && b==null) {
            return true;
        }
        return ((a!=null || b==null) && (a==null || b!=null)) ? a.equals(b) : false;
    }

    /**
     * Runs through a list of strings and joins each string, adding a delimiter between the strings
     * @param delimiter A string, in between each entry in a list - if null, no delimiter is added
     * @param toJoin A list of strings - if null, a blank string "" will be returned
     * @return A joined string
     */
    public static String joinOn(String delimiter, List<String> toJoin) {
        // With a null delimiter, entries are joined with nothing between them.
        if (delimiter == null) {
            delimiter = "";
        }
        String joinedString;

        if (toJoin == null || toJoin.size() == 0) {
            joinedString = "";
        } else if (toJoin.size() == 1) {
            joinedString = toJoin.get(0);
        } else {
            joinedString = toJoin.get(0); // the first element
            for(int i=1; i<toJoin.size(); i++) { // the rest of the elements
                joinedString += delimiter;
                joinedString += toJoin.get(i);
            }
        }

        return joinedString;
    }

    /**
     * Same rules as joinOn, for Long entries.
     */
    public static String joinOnLongs(String delimiter, List<Long> toJoin) {
        if (delimiter == null) {
            delimiter = "";
        }
        String joinedString;

        if (toJoin == null || toJoin.size() == 0) {
            joinedString = "";
        } else if (toJoin.size() == 1) {
            joinedString = Long.toString(toJoin.get(0));
        } else {
            joinedString = Long.toString(toJoin.get(0)); // the first element
            for(int i=1; i<toJoin.size(); i++) { // the rest of the elements
                joinedString += delimiter;
                joinedString += Long.toString(toJoin.get(i));
            }
        }

        return joinedString;
    }

    /**
     * Keeps only characters that Character.isDigit accepts, which includes non-ASCII digits. Null
     * input gives "".
     */
    public static String stripNonNumericChars(CharSequence target){
        String purifiedPhoneNumber = "";
        if (target != null){
            for (int i  = 0; i< target.length(); i++){
                if (Character.isDigit(target.charAt(i))){
                    purifiedPhoneNumber += target.charAt(i);
                }
            }
        }
        return purifiedPhoneNumber;
    }
}
