package com.pelnotra.abb.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnotra.app.data.model.MainResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * The Lists screen: one row a configured list, titled by its query.
 */
public class ListAdapter extends RecyclerView.g_2<ListAdapter.ListViewHolder> {
    private final ArrayList<MainResponse.PlaylistItem> items = new ArrayList<>();
    private final Activity activity;
    private OnItemClickListener listener;

    public ListAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setItems(List<MainResponse.PlaylistItem> newItems) {
        items.clear();
        items.addAll(newItems);
        d();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int a() {
        return items.size();
    }

    @Override
    public ListViewHolder b(ViewGroup parent, int viewType) {
        return new ListViewHolder(LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void b(ListViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(items.get(position).query);
    }

    class ListViewHolder extends RecyclerView.d0 {
        ListViewHolder(View view) {
            super(view);
            view.setOnClickListener(v -> {
                if (listener != null)
                    listener.onItemClick(items.get(f()), f());
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(MainResponse.PlaylistItem item, int position);
    }
}
