/*
 * A single static hub connects whoever sends search requests to one SearchListener and to a list
 * of Refreshables. getInstance creates the shared instance lazily. search, searchWithFilter and
 * openDownloadDrawer forward to the listener, and do nothing when there is no instance or no
 * listener. The methods that register, remove or notify use the instance without checking it, so
 * getInstance must run first.
 */
package com.pelnotra.abb.events;

import java.util.ArrayList;

public class SearchEventHub {
    private static SearchEventHub instance;
    private SearchListener listener;
    private ArrayList<Refreshable> refreshables = new ArrayList<>();

    public static SearchEventHub getInstance() {
        if (instance == null)
            instance = new SearchEventHub();
        return instance;
    }

    public static void removeRefreshable(Refreshable refreshable) {
        instance.refreshables.remove(refreshable);
    }

    public static void notifyRefreshables() {
        // Calls each registered refresh in the order they were added; adding or removing a
        // Refreshable from inside a refresh throws ConcurrentModificationException.
        for (Refreshable refreshable : instance.refreshables) {
            refreshable.refresh();
        }
    }

    public static void clearListener() {
        if (instance != null) {
            instance.listener = null;
        }
    }

    public static void openDownloadDrawer() {
        if (instance != null) {
            if (instance.listener != null)
                instance.listener.onOpenDownloadDrawer();
        }
    }

    public static void addRefreshable(Refreshable refreshable) {
        // contains compares with equals, so registering the same object twice leaves one entry.
        if (!instance.refreshables.contains(refreshable))
            instance.refreshables.add(refreshable);
    }
    public static void setSearchListener(SearchListener listener) {
        // Replaces any earlier listener, so only the listener set last receives calls.
        instance.listener = listener;
    }

    public static void search(String query) {
        if (instance != null) {
            if (instance.listener != null)
                instance.listener.onSearch(query);
        }
    }

    public static void searchWithFilter(String query, String filter) {
        if (instance != null) {
            if (instance.listener != null)
                instance.listener.onSearchWithFilter(query, filter);
        }
    }

    public interface SearchListener {
        void onOpenDownloadDrawer();
        void onSearch(String query);
        void onSearchWithFilter(String query, String filter);
    }
}
