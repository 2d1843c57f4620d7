/*
 * Holds the query text a suggestion row shows; the field stays public and mutable.
 */
package com.pelnotra.abb.model;

/**
 * A "did you mean" row; tapping it searches query.
 */
public class SuggestionItem implements ListItem {
    public String query;

    public SuggestionItem(String query) {
        this.query = query;
    }
}
