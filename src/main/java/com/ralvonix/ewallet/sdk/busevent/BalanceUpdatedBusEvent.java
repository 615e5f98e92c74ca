package com.ralvonix.ewallet.sdk.busevent;

/**
 * Otto event: The stored balance changed.
 */
public class BalanceUpdatedBusEvent {
}
