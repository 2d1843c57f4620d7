/*
 * Null-or-empty checks for strings, collections and maps, plus one helper that reads a text object
 * out of parsed JSON through SearchUtility.
 */
package com.pelnotra.abb.core;

import com.pelnotra.abb.exceptions.ApiException;
import com.pelnotra.abb.util.SearchUtility;

import java.util.Collection;
import java.util.Map;

public class ValueUtils {
    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNullOrEmpty(Collection<?> value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNullOrEmpty(Map<?, ?> value) {
        return value == null || value.isEmpty();
    }

    /**
     * The text of the text object under key (simpleText or runs).
     */
    public static String extractText(com.pelnotra.abb.core.lib.json.impl.JsonObject object, String key) throws ApiException {
        // A missing or non-object key gives a new empty JsonObject from getObject, so getText
        // receives an empty object, never null.
        return SearchUtility.getText(object.getObject(key));
    }
}
