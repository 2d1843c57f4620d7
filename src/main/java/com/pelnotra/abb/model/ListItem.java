package com.pelnotra.abb.model;

/**
 * A row of the search list; SearchAdapter picks the row kind from the implementing class.
 */
public interface ListItem {
}
