/*
 * Declares nothing of its own, so the base defaults apply: generic message, empty type.
 */
package com.alrarel.client.api.exceptions;

public class InvalidLogin extends AlraRelError {
}
