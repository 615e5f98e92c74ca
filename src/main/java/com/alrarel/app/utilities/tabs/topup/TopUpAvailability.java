/*
 * Two-state result that TopUpManager.getTopUpAvailability returns for a SKU.
 */
package com.alrarel.app.utilities.tabs.topup;

public enum TopUpAvailability {
    AVAILABLE, UNAVAILABLE
}
