package com.pelnotra.abb.core.lib.json.impl;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.stream.JsonReader;

import java.io.StringReader;
import java.util.Map;

/**
 * Parses text into JsonObject, JsonArray, String, Number, Boolean or null, through Gson's reader.
 * The lenient instance also takes unquoted names, single quotes and comments.
 */
public class JsonParser {
    private static final JsonParser strict = new JsonParser(false);
    private static final JsonParser lenient = new JsonParser(true);
    private final boolean isLenient;

    private JsonParser(boolean isLenient) {
        this.isLenient = isLenient;
    }

    public static JsonParser getInstance() {
        return strict;
    }

    public static JsonParser getLenientInstance() {
        return lenient;
    }

    public Object parse(String text) throws JsonParseException {
        try {
            JsonReader reader = new JsonReader(new StringReader(text));
            reader.setLenient(isLenient);
            return convert(com.google.gson.JsonParser.parseReader(reader));
        } catch (RuntimeException e) {
            throw new JsonParseException("Could not parse JSON: " + e.getMessage(), e);
        }
    }

    private static Object convert(JsonElement element) {
        if (element.isJsonObject()) {
            JsonObject object = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet())
                object.put(entry.getKey(), convert(entry.getValue()));
            return object;
        }
        if (element.isJsonArray()) {
            JsonArray array = new JsonArray();
            for (JsonElement item : element.getAsJsonArray())
                array.add(convert(item));
            return array;
        }
        if (element.isJsonNull())
            return null;
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (primitive.isBoolean())
            return primitive.getAsBoolean();
        return primitive.isNumber() ? primitive.getAsNumber() : primitive.getAsString();
    }
}
