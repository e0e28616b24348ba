/*
 * Binds a list of LogEntry notifications to rows inflated from the notification_list_row layout,
 * showing the title, message and timestamp of each. The list is kept by reference, so the caller
 * must notify the adapter after changing it.
 */
package com.belrorix.mobile_tracker.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrorix.mobile_tracker.R;
import com.belrorix.mobile_tracker.c.LogEntry;

import java.util.List;

/**
 * @see NotificationAdapter
 * <p/>
 * Renders the received notifications in a RecyclerView
 */
public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> {

    /**
     * The context used to inflate the rows
     */
    private final Context context;

    /**
     * The notifications to show
     */
    private final List<LogEntry> notifications;

    /**
     * The list is stored as given, not copied. A null list is allowed and shows no rows.
     */
    public NotificationAdapter(Context context, List<LogEntry> notifications) {
        this.context = context;
        this.notifications = notifications;
    }

    /**
     * Holds the views of one row
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        final TextView titleView, messageView, timestampView;

        ViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.textViewTitle);
            messageView = itemView.findViewById(R.id.textViewMessage);
            timestampView = itemView.findViewById(R.id.textViewTimestamp);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(context).inflate(R.layout.notification_list_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        LogEntry notification = notifications.get(position);
        holder.titleView.setText(notification.getTitle());
        holder.messageView.setText(notification.getMessage());
        holder.timestampView.setText(notification.getTimestamp());
    }

    @Override
    public int getItemCount() {
        // With a null list the adapter reports 0 rows, so onBindViewHolder is never called and
        // never reads from the list.
        return notifications == null ? 0 : notifications.size();
    }
}
