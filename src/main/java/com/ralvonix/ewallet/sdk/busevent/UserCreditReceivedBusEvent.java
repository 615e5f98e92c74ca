package com.ralvonix.ewallet.sdk.busevent;

/**
 * Otto event: A user credit was stored.
 */
public class UserCreditReceivedBusEvent {
}
