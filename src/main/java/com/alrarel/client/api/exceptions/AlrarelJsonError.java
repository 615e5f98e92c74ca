/*
 * Forwards its argument to the base Object constructor, so a String becomes the error type.
 */
package com.alrarel.client.api.exceptions;

public class AlrarelJsonError extends AlraRelError {
    public AlrarelJsonError(Object errorObject) {
        super(errorObject);
    }

}
