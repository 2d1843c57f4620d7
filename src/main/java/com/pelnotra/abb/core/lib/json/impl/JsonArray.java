/*
 * Adds one read that never throws on a bad index, so lookups into parsed arrays can be chained.
 */
package com.pelnotra.abb.core.lib.json.impl;

import java.util.ArrayList;

/**
 * A parsed JSON array; an index out of range or a non-object reads as an empty object.
 */
public class JsonArray extends ArrayList<Object> {
    public JsonObject getObjectAt(int index) {
        Object value = index >= 0 && index < size() ? get(index) : null;
        return value instanceof JsonObject ? (JsonObject) value : new JsonObject();
    }
}
