package com.ralvonix.ewallet.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A Spinner over keyed items that a subclass of KeyViewSpinnerAdapter draws into its own layout.
 */
public class KeyViewSpinner extends Spinner {
    public KeyViewSpinner(Context context) {
        super(context);
    }

    public KeyViewSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The key of the selected item, or null when nothing is selected.
     */
    public String getKey() {
        SpinnerAdapter adapter = getAdapter();
        int position = getSelectedItemPosition();
        if (!(adapter instanceof KeyViewSpinnerAdapter) || position < 0 || position >= adapter.getCount()) {
            return null;
        }
        return ((KeyViewSpinnerAdapter) adapter).keys.get(position);
    }

    /**
     * Selects the item with this key; an unknown key selects the first item.
     */
    public void setSelectionByKey(String key) {
        SpinnerAdapter adapter = getAdapter();
        if (adapter instanceof KeyViewSpinnerAdapter) {
            setSelection(Math.max(0, ((KeyViewSpinnerAdapter) adapter).keys.indexOf(key)));
        }
    }

    /**
     * Keeps the map's order; each row is the given layout, filled by bindItem.
     */
    public abstract static class KeyViewSpinnerAdapter extends BaseAdapter {
        final List<String> keys;
        final List<Object> items;
        final int viewResourceId;

        public KeyViewSpinnerAdapter(Map<String, ?> data, int viewResourceId) {
            this.keys = new ArrayList<>(data.keySet());
            this.items = new ArrayList<Object>(data.values());
            this.viewResourceId = viewResourceId;
        }

        public abstract void bindItem(Object item, View view);

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(viewResourceId, parent, false);
            bindItem(items.get(position), view);
            return view;
        }
    }
}
