/*
 * Shows each installed app as a row with its icon and label, built from the given row layout.
 */
package com.tencent.cube.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.cube.model.AppEntry;
import com.tencent.wefpmonitor.R;

import java.util.List;

/** Rows of the app list: the app's icon and name. */
public class AppListAdapter extends ArrayAdapter<AppEntry> {
    private final int layout;

    public AppListAdapter(Context context, int layout, List<AppEntry> apps) {
        super(context, layout, apps);
        this.layout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; a new one is inflated with the parent only for its
        // layout params, not attached to it.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(layout, parent, false);
        AppEntry entry = getItem(position);
        ((ImageView) row.findViewById(R.id.app_icon)).setImageDrawable(entry.getIcon());
        ((TextView) row.findViewById(R.id.app_name)).setText(entry.getLabel());
        return row;
    }
}
