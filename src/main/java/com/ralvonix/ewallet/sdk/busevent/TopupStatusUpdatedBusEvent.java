package com.ralvonix.ewallet.sdk.busevent;

/**
 * Otto event: A top-up record was stored or changed.
 */
public class TopupStatusUpdatedBusEvent {
}
