/*
 * Shows the playlists from the server config as a vertical list. Tapping one starts a filtered
 * search with that item's query and filter through SearchEventHub.
 */
package com.pelnotra.abb.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelnotra.abb.AppState;
import com.pelnotra.abb.R;
import com.pelnotra.abb.adapters.ListAdapter;
import com.pelnotra.abb.events.SearchEventHub;

public class ListsFragment extends Fragment {
    @BindView(R.id.recyclerView)
    public RecyclerView recyclerView;

    private ListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lists, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Bound here rather than in onCreateView, so recyclerView stays null until onViewCreated
        // runs.
        ButterKnife.bind(this,view);

        adapter = new ListAdapter(b());
        // The list is read once when the view is created, so later config changes appear only
        // after the view is rebuilt.
        adapter.setItems(AppState.getInstance().serverConfig.features.playlists);
        adapter.setOnItemClickListener((item,position) -> {
            SearchEventHub.searchWithFilter(item.query,item.filter);
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(i()));
        recyclerView.setAdapter(adapter);
    }
}
