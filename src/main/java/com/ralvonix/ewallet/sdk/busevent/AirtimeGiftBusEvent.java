package com.ralvonix.ewallet.sdk.busevent;

/**
 * Otto event: An airtime gift was stored.
 */
public class AirtimeGiftBusEvent {
}
