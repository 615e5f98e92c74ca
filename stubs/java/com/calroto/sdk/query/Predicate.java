// Stand-in for the messaging SDK com.calroto.sdk (no registry serves it): a working local copy
// that keeps everything in memory on this device.
package com.calroto.sdk.query;

import com.calroto.sdk.messaging.LayerObject;

/** A test on one property, such as Message.Property.CONVERSATION EQUAL_TO a conversation. */
public class Predicate {
    public enum Operator { EQUAL_TO, NOT_EQUAL_TO }

    private final Enum<?> property;
    private final Operator operator;
    private final Object value;

    public Predicate(Enum<?> property, Operator operator, Object value) {
        this.property = property;
        this.operator = operator;
        this.value = value;
    }

    public boolean matches(LayerObject object) {
        Object actual = object.getPropertyValue(property);
        boolean equal = actual == null ? value == null : actual.equals(value);
        return operator == Operator.EQUAL_TO ? equal : !equal;
    }
}
