/*
 * Assigns InfoItemsFragment's recyclerView, loaderLayout and noResultLayout from the views with
 * matching ids inside the given root view; ButterKnife.bind uses this class for that fragment.
 */
package com.pelnotra.abb.fragments;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelnotra.abb.R;

public class InfoItemsFragment_ViewBinding implements Unbinder {
    public InfoItemsFragment_ViewBinding(InfoItemsFragment target, View source) {
        target.recyclerView = Utils.b(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
        target.loaderLayout = Utils.b(source, R.id.loaderLayout, "field 'loaderLayout'", RelativeLayout.class);
        target.noResultLayout = Utils.b(source, R.id.noResultLayout, "field 'noResultLayout'", RelativeLayout.class);
    }
}
