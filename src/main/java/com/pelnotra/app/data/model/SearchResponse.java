/*
 * Holds a search service answer: a success flag and the found items, an empty list by default.
 */
package com.pelnotra.app.data.model;

import com.pelnotra.abb.util.SearchUtility;

import java.util.ArrayList;

public class SearchResponse {
    public boolean success;
    public ArrayList<SearchUtility.SearchItem> items = new ArrayList<>();
}
