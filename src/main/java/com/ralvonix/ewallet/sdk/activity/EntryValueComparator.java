package com.ralvonix.ewallet.sdk.activity;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders map entries by their String values. The keys are not compared at all.
 */
final class EntryValueComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        return compareEntries((Map.Entry) o1, (Map.Entry) o2);
    }

    public int compareEntries(Map.Entry o1, Map.Entry o2) {
        String s1 = (String) o1.getValue();
        String s2 = (String) o2.getValue();
        // Both values must be non-null Strings; otherwise this comparison throws.
        return s1.compareTo(s2);
    }
}
