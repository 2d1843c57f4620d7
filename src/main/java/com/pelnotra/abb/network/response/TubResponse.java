/*
 * Collects the record service's answer as success plus loose key-value pairs and reads them back
 * as text or integers.
 */
package com.pelnotra.abb.network.response;

import java.util.HashMap;

/**
 * The record service's answers as named values; a missing value reads as null or 0.
 */
public class TubResponse {
    public boolean success;
    private final HashMap<String, Object> values = new HashMap<>();

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void put(String key, Object value) {
        values.put(key, value);
    }

    public String get(String key) {
        Object value = values.get(key);
        // Any stored value is turned into text, so an Integer 5 reads as "5".
        return value == null ? null : value.toString();
    }

    public int getInt(String key) {
        Object value = values.get(key);
        // Only a stored Integer counts, so the String "5" reads as 0, just as a missing key does.
        return value instanceof Integer ? (Integer) value : 0;
    }
}
