/*
 * parse reads the text with a JsonReader into Gson's tree. convert then walks that tree
 * recursively into this package's map and list types. There are two shared instances, one from
 * getInstance and one from getLenientInstance. Neither keeps anything between calls beyond its
 * flag.
 */
package com.pelnotra.abb.core.lib.json.impl;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.io.StringReader;
import java.util.Map;

/**
 * Parses text into JsonObject, JsonArray, String, Number, Boolean or null, through Gson's reader.
 * The strict instance takes one standard JSON value and nothing after it; the lenient instance
 * also takes unquoted names, single quotes and comments, and ignores what follows the value.
 */
public class JsonParser {
    private static final JsonParser strict = new JsonParser(false);
    private static final JsonParser lenient = new JsonParser(true);
    /**
     * Shared by both instances, but only the strict path reads through it. Gson's parseReader
     * turns leniency on during the read, so the strict path cannot use it.
     */
    private static final TypeAdapter<JsonElement> elements = new Gson().getAdapter(JsonElement.class);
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
            if (isLenient)
                return convert(com.google.gson.JsonParser.parseReader(reader));
            JsonElement element = elements.read(reader);
            // Example: "[1]  " passes, since trailing spaces are skipped. "[1] x" fails, either
            // here or as a syntax error raised by peek.
            if (reader.peek() != JsonToken.END_DOCUMENT)
                throw new IOException("Text after the value at " + reader.getPath());
            return convert(element);
        } catch (RuntimeException | IOException e) {
            throw new JsonParseException("Could not parse JSON: " + e.getMessage(), e);
        }
    }

    /**
     * A JSON null becomes Java null, and inside objects and arrays the key or slot is kept with a
     * null value.
     */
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
        // Numbers come back as whatever Number Gson holds, not as a fixed boxed type, so callers
        // should convert through Number's methods rather than cast.
        return primitive.isNumber() ? primitive.getAsNumber() : primitive.getAsString();
    }
}
