/*
 * Fills the five view fields of a search-result row holder from its row view. Each field is
 * assigned from a call that takes the row view, a layout resource id, a text naming the field and
 * the widget class the field expects.
 */
package com.pelnotra.abb.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.b.a;

import com.pelnotra.abb.R;

public class SearchAdapter$SearchViewHolder_ViewBinding implements Unbinder {
    public SearchAdapter$SearchViewHolder_ViewBinding(SearchAdapter.SearchViewHolder viewHolder, View view) {
        // Runs once per holder, when it is created, so each field keeps the view found in this row
        // for the holder's whole life.
        viewHolder.imageView = a.b(view, R.id.itemThumbnailView, "field 'imageView'", ImageView.class);
        viewHolder.titleView = a.b(view, R.id.itemVideoTitleView, "field 'titleView'", TextView.class);
        viewHolder.detailsView = a.b(view, R.id.itemAdditionalDetails, "field 'detailsView'", TextView.class);
        viewHolder.itemDurationView = a.b(view, R.id.itemDurationView, "field 'itemDurationView'", TextView.class);
        viewHolder.itemHandle = a.b(view, R.id.itemHandle, "field 'itemHandle'", ImageView.class);
    }
}
