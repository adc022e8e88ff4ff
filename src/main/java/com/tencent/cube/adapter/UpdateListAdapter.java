/*
 * Shows each update entry as a row built from the given layout.
 */
package com.tencent.cube.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.tencent.cube.model.AppMeta;
import com.tencent.wefpmonitor.R;

import java.util.List;

/** The update notes of CubeUpdateInfoListActivity: title, date and summary of each. */
public class UpdateListAdapter extends ArrayAdapter<AppMeta> {
    private final int layout;

    public UpdateListAdapter(Context context, int layout, List<AppMeta> updates) {
        super(context, layout, updates);
        this.layout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when there is one and inflates a new one otherwise.
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(layout, parent, false);
        // The title view gets the entry's name, the time view its path, and the summary view its
        // cache path.
        AppMeta update = getItem(position);
        ((TextView) view.findViewById(R.id.update_title)).setText(update.getName());
        ((TextView) view.findViewById(R.id.update_time)).setText(update.getPath());
        ((TextView) view.findViewById(R.id.update_summary)).setText(update.getCachePath());
        return view;
    }
}
