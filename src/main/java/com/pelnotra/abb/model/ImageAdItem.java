/*
 * An empty row type whose class alone picks its row in the search list.
 */
package com.pelnotra.abb.model;

public class ImageAdItem implements ListItem {
}
