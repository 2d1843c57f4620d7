/*
 * Sets the single query text field of a suggestion row holder, using the same kind of call as the
 * search row binding with txt_query as the id.
 */
package com.pelnotra.abb.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.b.a;

import com.pelnotra.abb.R;

public class SearchAdapter$SuggestionViewHolder_ViewBinding implements Unbinder {
    public SearchAdapter$SuggestionViewHolder_ViewBinding(SearchAdapter.SuggestionViewHolder viewHolder, View view) {
        viewHolder.queryView = a.b(view, R.id.txt_query, "field 'queryView'", TextView.class);
    }
}
