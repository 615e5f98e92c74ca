package com.ralvonix.ewallet.sdk.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A Spinner whose items are key/value pairs: it shows the values and answers with the key of the
 * selection. A row under the key "" is a hint (for example "Select a country").
 *
 * @param <K> the key type
 */
public class KeyValueSpinner<K> extends Spinner {
    /**
     * The pair last reported selected; getKey prefers the current selection.
     */
    KeyValuePair<?> selectedPair;
    OnItemSelectedListener onItemSelectedListener;

    public KeyValueSpinner(Context context) {
        super(context);
        super.setOnItemSelectedListener(new KeyValueSpinnerItemListener(this));
    }

    public KeyValueSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnItemSelectedListener(new KeyValueSpinnerItemListener(this));
    }

    /**
     * The listener is told after the spinner has taken the selected pair.
     */
    @Override
    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    @SuppressWarnings("unchecked")
    private KeyValuePair<K> currentPair() {
        Object item = getSelectedItem();
        return (KeyValuePair<K>) (item instanceof KeyValuePair ? item : selectedPair);
    }

    public K getKey() {
        KeyValuePair<K> pair = currentPair();
        return pair == null ? null : pair.key;
    }

    public CharSequence getValue() {
        KeyValuePair<K> pair = currentPair();
        return pair == null ? null : pair.value;
    }

    /**
     * Selects the first item with this key; an unknown key changes nothing.
     */
    public void setSelectionByKey(Object key) {
        SpinnerAdapter adapter = getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof KeyValuePair && equal(((KeyValuePair<?>) item).key, key)) {
                setSelection(i);
                return;
            }
        }
    }

    /**
     * Orders the items by value, case-insensitively, keeping the hint row first.
     */
    public void sort() {
        if (getAdapter() instanceof Adapter) {
            ((Adapter<?>) getAdapter()).sort(new Comparator<KeyValuePair<?>>() {
                @Override
                public int compare(KeyValuePair<?> a, KeyValuePair<?> b) {
                    if (a.isHint() != b.isHint()) {
                        return a.isHint() ? -1 : 1;
                    }
                    return a.value.toString().compareToIgnoreCase(b.value.toString());
                }
            });
        }
    }

    /**
     * Selects the first item showing this value; an unknown value changes nothing.
     */
    public void setSelection(CharSequence value) {
        SpinnerAdapter adapter = getAdapter();
        for (int i = 0; value != null && adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof KeyValuePair && ((KeyValuePair<?>) item).value.toString().equals(value.toString())) {
                setSelection(i);
                return;
            }
        }
    }

    /**
     * Reloads the items from the adapter's map.
     */
    public void refresh() {
        if (getAdapter() instanceof Adapter) {
            ((Adapter<?>) getAdapter()).load();
        }
    }

    private static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    public static class KeyValuePair<K> {
        public final K key;
        public final CharSequence value;

        public KeyValuePair(K key, CharSequence value) {
            this.key = key;
            this.value = value == null ? "" : value;
        }

        boolean isHint() {
            return "".equals(key);
        }

        @Override
        public String toString() {
            return value.toString();
        }
    }

    /**
     * Shows the pairs of a map in its iteration order once load is called; each row is the given
     * layout, whose root is a TextView.
     */
    public static class Adapter<K> extends ArrayAdapter<KeyValuePair<?>> {
        final Map<? extends K, ? extends CharSequence> data;
        int hintColor;
        /** When set, only the map's pairs whose key is in it are shown. */
        Set<?> keys;

        Adapter(Context context, Map<? extends K, ? extends CharSequence> data, int layoutResId) {
            super(context, layoutResId, new ArrayList<KeyValuePair<?>>());
            this.data = data;
        }

        public static <K> Adapter<K> create(Context context, Map<? extends K, ? extends CharSequence> data, int layoutResId) {
            return new Adapter<>(context, data, layoutResId);
        }

        /**
         * An adapter that already holds the map's pairs.
         */
        public static <K> Adapter<K> createFromMap(Context context, Map<? extends K, ? extends CharSequence> data, int layoutResId) {
            Adapter<K> adapter = create(context, data, layoutResId);
            adapter.load();
            return adapter;
        }

        /**
         * An adapter that already holds the pairs keys[i] / values[i], in order.
         */
        public static <K> Adapter<K> createFromArrays(Context context, K[] keys, CharSequence[] values, int layoutResId) {
            Map<K, CharSequence> data = new LinkedHashMap<>();
            for (int i = 0; i < keys.length; i++) {
                data.put(keys[i], values[i]);
            }
            return createFromMap(context, data, layoutResId);
        }

        /**
         * Draws the hint row (the first row, under the key "") in the grey of hint text.
         */
        public void makeFirstItemSpinnerHint() {
            hintColor = ContextCompat.getColor(getContext(), android.R.color.darker_gray);
        }

        /**
         * Replaces the items with the map's pairs.
         */
        public void load() {
            setNotifyOnChange(false);
            clear();
            List<KeyValuePair<?>> pairs = new ArrayList<>();
            for (Map.Entry<? extends K, ? extends CharSequence> entry : data.entrySet()) {
                if (keys == null || keys.contains(entry.getKey()) || "".equals(entry.getKey())) {
                    pairs.add(new KeyValuePair<>(entry.getKey(), entry.getValue()));
                }
            }
            addAll(pairs);
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return tint(position, super.getView(position, convertView, parent));
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return tint(position, super.getDropDownView(position, convertView, parent));
        }

        private View tint(int position, View view) {
            KeyValuePair<?> pair = getItem(position);
            if (hintColor != 0 && pair != null && view instanceof TextView) {
                TextView text = (TextView) view;
                // A row keeps the colours it was inflated with, so a recycled hint row can show an
                // ordinary item again.
                if (text.getTag() == null) {
                    text.setTag(text.getTextColors());
                }
                if (pair.isHint()) {
                    text.setTextColor(hintColor);
                } else {
                    text.setTextColor((ColorStateList) text.getTag());
                }
            }
            return view;
        }
    }

    /**
     * An Adapter that draws the hint row in its own colour.
     */
    public static class KeyValueAdapter<K> extends Adapter<K> {
        KeyValueAdapter(Context context, Map<? extends K, ? extends CharSequence> data, int layoutResId) {
            super(context, data, layoutResId);
        }

        public static <K> KeyValueAdapter<K> create(Context context, Map<? extends K, ? extends CharSequence> data, int layoutResId) {
            KeyValueAdapter<K> adapter = new KeyValueAdapter<>(context, data, layoutResId);
            adapter.load();
            return adapter;
        }

        public static <K> KeyValueAdapter<K> create(Context context, Map<? extends K, ? extends CharSequence> data, int layoutResId, int hintColorResId) {
            KeyValueAdapter<K> adapter = create(context, data, layoutResId);
            adapter.hintColor = ContextCompat.getColor(context, hintColorResId);
            return adapter;
        }

        public void refresh() {
            load();
        }

        /**
         * Shows only the pairs whose key is one of these product ids, and the hint row.
         */
        public void filterByProductIds(Set<String> productIds) {
            keys = productIds;
            load();
        }
    }

    /**
     * An Adapter over a list of options that prepareItems loads.
     */
    public static class OptionsAdapter<K> extends Adapter<K> {
        OptionsAdapter(Context context, Map<? extends K, ? extends CharSequence> data, int layoutResId) {
            super(context, data, layoutResId);
        }

        public static <K> OptionsAdapter<K> create(Context context, Map<? extends K, ? extends CharSequence> data, int layoutResId) {
            return new OptionsAdapter<>(context, data, layoutResId);
        }

        public void prepareItems() {
            load();
        }
    }
}
