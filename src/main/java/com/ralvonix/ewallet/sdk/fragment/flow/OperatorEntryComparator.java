/*
 * Sorts operator and circle spinner entries by display value rather than key, using String's
 * natural order.
 */
package com.ralvonix.ewallet.sdk.fragment.flow;

import java.util.Comparator;
import java.util.Map;

final class OperatorEntryComparator implements Comparator<Map.Entry<String, String>> {

    @Override
    public int compare(Map.Entry<String, String> entry1, Map.Entry<String, String> entry2) {
        return entry1.getValue().compareTo(entry2.getValue());
    }
}
