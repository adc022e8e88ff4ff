/*
 * Binds the test records to a RecyclerView, one row for each record, with the app name, the
 * formatted start time and an uploaded or not-uploaded label. Tapping a row opens
 * LogDetailActivity for that record. The list is held by reference, so the row count follows its
 * current size.
 */
package com.tencent.cube.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.cube.activity.LogDetailActivity;
import com.tencent.cube.model.GameEngineInfo;
import com.tencent.wefpmonitor.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * The test records of CubeLogActivity, one row a record: app, start time, upload mark. A tap
 * opens the record's detail.
 */
public class LogListAdapter extends RecyclerView.Adapter<LogListAdapter.LogHolder> {
    private final Context context;
    private final List<GameEngineInfo> logs;
    private SimpleDateFormat dateFormat;

    public LogListAdapter(Context context, List<GameEngineInfo> logs) {
        this.context = context;
        this.logs = logs;
    }

    /** The format of each row's start time. */
    public void setDateFormat(SimpleDateFormat dateFormat) {
        // Must be called before the first row is bound, because onBindViewHolder formats every
        // start time with it.
        this.dateFormat = dateFormat;
    }

    @Override
    public LogHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LogHolder(LayoutInflater.from(context).inflate(R.layout.log_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(LogHolder holder, int position) {
        final GameEngineInfo log = logs.get(position);
        holder.appName.setText(log.getAppName());
        // The start time is read as epoch milliseconds.
        holder.time.setText(dateFormat.format(new Date(log.getStartTime())));
        holder.status.setText(log.isUploaded() ? R.string.uc_log_uploaded : R.string.uc_log_not_uploaded);
        // A recycled row gets a new listener here, so a tap always opens the record now bound to
        // it.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, LogDetailActivity.class);
                // The detail screen gets the record's file name as "filename" and its version as
                // "testtype".
                intent.putExtra("filename", log.getFileName());
                intent.putExtra("testtype", log.getVersion());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return logs.size();
    }

    /**
     * Looks the three text views up once per row, so rebinding does not search the layout again.
     */
    static class LogHolder extends RecyclerView.ViewHolder {
        final TextView appName;
        final TextView time;
        final TextView status;

        LogHolder(View view) {
            super(view);
            appName = (TextView) view.findViewById(R.id.log_app_name);
            time = (TextView) view.findViewById(R.id.log_time);
            status = (TextView) view.findViewById(R.id.log_status);
        }
    }
}
