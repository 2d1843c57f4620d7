/*
 * Assigns ListsFragment's recyclerView from the view with id recyclerView in the given root;
 * ButterKnife.bind uses this class for that fragment.
 */
package com.pelnotra.abb.fragments;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelnotra.abb.R;

public class ListsFragment_ViewBinding implements Unbinder {
    public ListsFragment_ViewBinding(ListsFragment target, View source) {
        target.recyclerView = Utils.b(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    }
}
