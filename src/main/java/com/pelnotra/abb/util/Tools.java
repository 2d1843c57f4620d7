package com.pelnotra.abb.util;

/**
 * Held by InfoItemsFragment; it has no helpers that the fragment calls.
 */
public class Tools {
}
