/*
 * An empty row type with no fields; only its class tells it apart.
 */
package com.pelnotra.abb.model;

public class LoadingItem implements ListItem {
}
