package com.ixvoro.fstorenew.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * The one Gson the app shares, and a parser for JSON arrays of one bean class.
 */
public class GsonHelper {

    public static final Gson gson = new Gson();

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
