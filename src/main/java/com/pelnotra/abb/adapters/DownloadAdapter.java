/*
 * Lists DownloadItem objects, newest first, for the downloads drawer. Callers add or refresh items
 * as downloads progress. Each row is rebuilt from the item's media, its status index and its
 * progress.
 */
package com.pelnotra.abb.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnotra.abb.R;
import com.pelnotra.abb.download.DownloadItem;
import com.pelnotra.abb.model.StreamType;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The right drawer's downloads, each with its type, title, status and percent.
 */
public class DownloadAdapter extends RecyclerView.g_2<DownloadAdapter.DownloadViewHolder> {
    /**
     * Indexed by DownloadItem.status from 0 to 7. Any other status shows state_error.
     */
    private static final int[] statusTexts = {R.string.state_wait, R.string.state_queue, R.string.state_preparing,
            R.string.state_converting, R.string.state_ready, R.string.state_downloading, R.string.state_saving,
            R.string.state_done};
    /**
     * setItems makes this field point at the caller's list itself; the list is not copied.
     */
    public ArrayList<DownloadItem> items = new ArrayList<>();
    private final Activity activity;

    public DownloadAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setItems(ArrayList<DownloadItem> newItems) {
        items = newItems;
        d();
    }

    public void addItem(DownloadItem item) {
        // An item already present, by equals, is not added twice. New items go to the top.
        if (!items.contains(item))
            items.add(0, item);
        d();
    }

    /**
     * Shows the item's new status; an item not in the list is added.
     */
    public void updateItem(DownloadItem item) {
        // Follows the same path as addItem: a known item keeps its place and the list is redrawn.
        addItem(item);
    }

    /**
     * Shows the item's new percent.
     */
    public void refreshItem(DownloadItem item) {
        // Unlike updateItem, an item missing from the list is ignored.
        if (items.contains(item))
            d();
    }

    @Override
    public int a() {
        return items.size();
    }

    @Override
    public DownloadViewHolder b(ViewGroup parent, int viewType) {
        return new DownloadViewHolder(LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_2, parent, false));
    }

    @Override
    public void b(DownloadViewHolder holder, int position) {
        DownloadItem item = items.get(position);
        String type = item.media.getStreamType() == StreamType.VIDEO_STREAM ? "MP4" : "MP3";
        holder.titleView.setText(type + " - " + item.media.getTitle());
        // Example: status 5 shows state_downloading, while status 9 or -1 shows state_error.
        String status = activity.getString(item.status >= 0 && item.status < statusTexts.length ? statusTexts[item.status] : R.string.state_error);
        // A percent is shown only for statuses 0 to 6 with progress above 0, so status 7 shows its
        // text alone. Example: status 5 with progress 42 gives the downloading text followed by "
        // - %42", with the percent sign before the number.
        holder.statusView.setText(item.status >= 0 && item.status < 7 && item.progress > 0
                ? String.format(Locale.getDefault(), "%s - %%%d", status, item.progress) : status);
    }

    class DownloadViewHolder extends RecyclerView.d0 {
        final TextView titleView, statusView;

        DownloadViewHolder(View view) {
            super(view);
            // text1 holds "MP4 - title" or "MP3 - title", and text2 holds the status line.
            titleView = view.findViewById(android.R.id.text1);
            statusView = view.findViewById(android.R.id.text2);
        }
    }
}
