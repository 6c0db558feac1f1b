package com.ixvoro.fstorenew.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

/**
 * The one Gson the app shares, and a parser for JSON arrays of one bean class.
 */
public class GsonHelper {

    /**
     * Reads a String from any answer: a string, number or boolean as written, an object or array as
     * its JSON text. Callers that pass no class read the answer as a String, whatever its form.
     */
    private static final TypeAdapter<String> TEXT = new TypeAdapter<String>() {
        @Override
        public void write(JsonWriter out, String value) throws IOException {
            out.value(value);
        }

        @Override
        public String read(JsonReader in) throws IOException {
            JsonToken token = in.peek();
            if (token == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            if (token == JsonToken.BOOLEAN) {
                return Boolean.toString(in.nextBoolean());
            }
            if (token == JsonToken.BEGIN_OBJECT || token == JsonToken.BEGIN_ARRAY) {
                return new JsonParser().parse(in).toString();
            }
            return in.nextString();
        }
    };

    public static final Gson gson = new GsonBuilder().registerTypeAdapter(String.class, TEXT).create();

    public static Gson getGson() {
        return gson;
    }

    public static Gson getInstance() {
        return gson;
    }

    public static class ListParser<T> {
        private final Type listType;

        public ListParser(Class<?> itemClass) {
            listType = TypeToken.getParameterized(List.class, itemClass).getType();
        }

        /**
         * Parses a JSON array into a list of the item class given to the constructor (callers pass
         * the same class here).
         */
        public List<T> parseList(String json, Class<?> itemClass) {
            return gson.fromJson(json, listType);
        }
    }
}
