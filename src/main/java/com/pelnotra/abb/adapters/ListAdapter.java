/*
 * Shows the config's playlist items as text rows titled by their query. Views and taps are handled
 * by TextRowAdapter.
 */
package com.pelnotra.abb.adapters;

import android.app.Activity;

import com.pelnotra.app.data.model.MainResponse;

import java.util.List;

/**
 * The Lists screen: one row a configured list, titled by its query.
 */
public class ListAdapter extends TextRowAdapter<MainResponse.PlaylistItem> {
    public ListAdapter(Activity activity) {
        super(activity);
    }

    public void setItems(List<MainResponse.PlaylistItem> newItems) {
        // The shared list is cleared and refilled in place, so row holders keep reading the same
        // list instance.
        items.clear();
        items.addAll(newItems);
        d();
    }

    @Override
    String textOf(MainResponse.PlaylistItem item) {
        return item.query;
    }
}
