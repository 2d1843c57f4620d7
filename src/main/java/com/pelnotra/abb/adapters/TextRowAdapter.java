/*
 * Base of the one-line adapters. Subclasses fill items and say what text each row shows. This
 * class inflates the simple one-line layout, binds the text and passes taps to the listener.
 */
package com.pelnotra.abb.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * A list of one-line rows (the menu, the Lists screen); a tap hands the item and its position to
 * the listener.
 */
abstract class TextRowAdapter<T> extends RecyclerView.g_2<TextRowAdapter<T>.RowHolder> {
    /**
     * Final, so row holders and subclasses always read the same list; subclasses change its
     * contents in place.
     */
    final ArrayList<T> items = new ArrayList<>();
    private final Activity activity;
    private OnItemClickListener<T> listener;

    TextRowAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns the text shown for the item in its row.
     */
    abstract String textOf(T item);

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        this.listener = listener;
    }

    @Override
    public int a() {
        return items.size();
    }

    @Override
    public RowHolder b(ViewGroup parent, int viewType) {
        return new RowHolder(LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void b(RowHolder holder, int position) {
        ((TextView) holder.itemView).setText(textOf(items.get(position)));
    }

    class RowHolder extends RecyclerView.d0 {
        RowHolder(View view) {
            super(view);
            // Taps do nothing until a listener is set. A position of -1 is skipped. The item is
            // looked up when the tap happens.
            view.setOnClickListener(v -> {
                if (listener != null && f() != -1)
                    listener.onItemClick(items.get(f()), f());
            });
        }
    }

    /**
     * Receives the tapped item and its index in items.
     */
    public interface OnItemClickListener<T> {
        void onItemClick(T item, int position);
    }
}
