package com.ralvonix.ewallet.sdk.busevent;

/**
 * Otto event: The stored phone numbers changed.
 */
public class PhoneDetailsUpdatedBusEvent {
}
