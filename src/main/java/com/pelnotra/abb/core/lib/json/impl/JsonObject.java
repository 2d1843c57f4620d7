/*
 * Keys keep the order of the parsed text, being held in a LinkedHashMap. The typed getters return
 * new empty containers rather than null.
 */
package com.pelnotra.abb.core.lib.json.impl;

import java.util.LinkedHashMap;

/**
 * A parsed JSON object. A missing or mistyped key reads as an empty object or array, or as null
 * for a string, so that paths can be chained.
 */
public class JsonObject extends LinkedHashMap<String, Object> {
    public boolean has(String key) {
        return containsKey(key);
    }

    /**
     * Unlike the typed getters, returns the raw value or null. A stored JSON null and a missing
     * key therefore look the same; has tells them apart.
     */
    public Object getValue(String key) {
        return get(key);
    }

    public JsonObject getObject(String key) {
        Object value = get(key);
        // The empty object returned is new and not stored, so writing to it leaves this object
        // unchanged.
        return value instanceof JsonObject ? (JsonObject) value : new JsonObject();
    }

    public JsonArray getArray(String key) {
        Object value = get(key);
        return value instanceof JsonArray ? (JsonArray) value : new JsonArray();
    }

    public String getString(String key) {
        Object value = get(key);
        return value instanceof String ? (String) value : null;
    }
}
