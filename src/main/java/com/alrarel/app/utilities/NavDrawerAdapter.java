/*
 * Adapts a list of maps to navigation drawer rows. On the widgets row it also shows or hides a
 * "new" marker, depending on the widget promo helper.
 */
package com.alrarel.app.utilities;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;

import java.util.List;
import java.util.Map;

/**
 * This is the SimpleAdapter for the Navigation Drawer
 */
public class NavDrawerAdapter extends SimpleAdapter {
    AlraRelApplication alraRelApplication;

    public NavDrawerAdapter(Context context, List<? extends Map<String, ?>> data,
                        int resource,
                        String[] from, int[] to) {
        super(context, data, resource, from, to);
        // The context's application context must be an AlraRelApplication, or this cast throws
        // ClassCastException.
        alraRelApplication = (AlraRelApplication)context.getApplicationContext();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base adapter binds the mapped values first, so the row's text is already set when it
        // is compared below.
        View view = super.getView(position, convertView, parent);
        TextView drawerItemText = (TextView)view.findViewById(R.id.drawer_item_text);
        // Rows are matched by their displayed label against the widgets string resource, so only
        // that row's marker visibility is changed here.
        if (drawerItemText.getText().equals(alraRelApplication.getString(R.string.alrarel_widgets))) {
            if (alraRelApplication.getWidgetPromoHelper().showDrawerNavNew()) {
                view.findViewById(R.id.drawer_nav_new).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.drawer_nav_new).setVisibility(View.GONE);
            }
        }
        return view;
    }
}
