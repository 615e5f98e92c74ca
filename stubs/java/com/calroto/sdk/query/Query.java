// Stand-in for the messaging SDK com.calroto.sdk (no registry serves it): a working local copy
// that keeps everything in memory on this device.
package com.calroto.sdk.query;

import com.calroto.sdk.messaging.LayerObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** Selects conversations or messages by a predicate and orders them by a property. */
public class Query<T> {
    private final Class<T> queryClass;
    private final Predicate predicate;
    private final Enum<?> sortProperty;
    private final boolean ascending;

    private Query(Builder<T> builder) {
        this.queryClass = builder.queryClass;
        this.predicate = builder.predicate;
        this.sortProperty = builder.sortProperty;
        this.ascending = builder.ascending;
    }

    public static <T> Builder<T> builder(Class<T> queryClass) {
        return new Builder<>(queryClass);
    }

    public Class<T> getQueryClass() {
        return queryClass;
    }

    /** The candidates that match, in the query's order. Values that are null sort last. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public List<T> run(Collection<? extends LayerObject> candidates) {
        List<T> result = new ArrayList<>();
        for (LayerObject candidate : candidates) {
            if (queryClass.isInstance(candidate) && (predicate == null || predicate.matches(candidate))) {
                result.add(queryClass.cast(candidate));
            }
        }
        if (sortProperty != null) {
            Collections.sort(result, new Comparator<T>() {
                @Override
                public int compare(T left, T right) {
                    Comparable a = (Comparable) ((LayerObject) left).getPropertyValue(sortProperty);
                    Comparable b = (Comparable) ((LayerObject) right).getPropertyValue(sortProperty);
                    if (a == null || b == null) {
                        return a == b ? 0 : (a == null ? 1 : -1);
                    }
                    return ascending ? a.compareTo(b) : b.compareTo(a);
                }
            });
        }
        return result;
    }

    public static class Builder<T> {
        private final Class<T> queryClass;
        private Predicate predicate;
        private Enum<?> sortProperty;
        private boolean ascending;

        Builder(Class<T> queryClass) {
            this.queryClass = queryClass;
        }

        public Builder<T> predicate(Predicate predicate) {
            this.predicate = predicate;
            return this;
        }

        public Builder<T> sortDescriptor(Enum<?> property, boolean ascending) {
            this.sortProperty = property;
            this.ascending = ascending;
            return this;
        }

        public Query<T> build() {
            return new Query<>(this);
        }
    }
}
