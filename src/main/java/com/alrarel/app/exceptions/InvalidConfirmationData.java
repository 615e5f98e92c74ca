/*
 * Checked exception type that adds no fields, constructors or messages beyond Exception.
 */
package com.alrarel.app.exceptions;

public class InvalidConfirmationData extends Exception {
}
