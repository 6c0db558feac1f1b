// Replacement server (stands in for the store app's back end): one named table of the state.
package com.ixvoro.fstorenew.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;

/**
 * Rows are Gson JsonObjects, kept in insertion order and changed in place (row.addProperty(...)).
 * Values compare by their JSON text, so find("storeId", 1001) matches 1001 and "1001".
 */
public class Table {
    private final String name;
    private final String idField;
    private final List<JsonObject> rows = new ArrayList<>();
    private long lastId;

    Table(String name, String idField) {
        this.name = name;
        this.idField = idField;
    }

    public String name() {
        return name;
    }

    /** The field that insert() fills with a new number when a row lacks it ("id" unless seeded otherwise). */
    public String idField() {
        return idField;
    }

    /** The live rows (a copy of the list; the rows themselves are shared). */
    public List<JsonObject> all() {
        return new ArrayList<>(rows);
    }

    public int size() {
        return rows.size();
    }

    /** Next number for idField (higher than any seen so far). */
    public long nextId() {
        return ++lastId;
    }

    /** Adds the row; fills idField with nextId() when the row has none. Returns the row. */
    public JsonObject insert(JsonObject row) {
        if (!row.has(idField) || row.get(idField).isJsonNull()) {
            row.addProperty(idField, nextId());
        } else {
            see(row.get(idField));
        }
        rows.add(row);
        return row;
    }

    private void see(JsonElement id) {
        try {
            lastId = Math.max(lastId, id.getAsLong());
        } catch (RuntimeException ignored) {
            // non-numeric ids do not move the counter
        }
    }

    /** Row whose idField equals id, or null. */
    public JsonObject get(Object id) {
        return find(idField, id);
    }

    /** First row whose field equals value, or null. */
    public JsonObject find(String field, Object value) {
        for (JsonObject r : rows) {
            if (matches(r, field, value)) {
                return r;
            }
        }
        return null;
    }

    /** Every row whose field equals value. */
    public List<JsonObject> findAll(String field, Object value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : rows) {
            if (matches(r, field, value)) {
                out.add(r);
            }
        }
        return out;
    }

    /** Every row the test accepts. */
    public List<JsonObject> where(Predicate<JsonObject> test) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : rows) {
            if (test.test(r)) {
                out.add(r);
            }
        }
        return out;
    }

    /** Copies every field of changes into the row with this id; returns the row or null. */
    public JsonObject update(Object id, JsonObject changes) {
        JsonObject r = get(id);
        if (r != null) {
            for (String k : changes.keySet()) {
                r.add(k, changes.get(k));
            }
        }
        return r;
    }

    /** Removes the row with this id; true when one was removed. */
    public boolean delete(Object id) {
        return deleteWhere(r -> matches(r, idField, id)) > 0;
    }

    /** Removes every row the test accepts; gives the count removed. */
    public int deleteWhere(Predicate<JsonObject> test) {
        int n = 0;
        for (Iterator<JsonObject> it = rows.iterator(); it.hasNext(); ) {
            if (test.test(it.next())) {
                it.remove();
                n++;
            }
        }
        return n;
    }

    public void clear() {
        rows.clear();
    }

    /** True when row.field has the same JSON value (or same text) as value. */
    public static boolean matches(JsonObject row, String field, Object value) {
        JsonElement e = row.get(field);
        if (e == null || e.isJsonNull()) {
            return value == null;
        }
        if (value == null) {
            return false;
        }
        if (value instanceof JsonElement) {
            JsonElement v = (JsonElement) value;
            if (v.isJsonPrimitive()) {
                return same(e, v.getAsJsonPrimitive());
            }
            return e.equals(v);
        }
        if (value instanceof Number) {
            return same(e, new JsonPrimitive((Number) value));
        }
        if (value instanceof Boolean) {
            return same(e, new JsonPrimitive((Boolean) value));
        }
        return same(e, new JsonPrimitive(String.valueOf(value)));
    }

    private static boolean same(JsonElement e, JsonPrimitive v) {
        if (!e.isJsonPrimitive()) {
            return false;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isNumber() && v.isNumber()) {
            return p.getAsBigDecimal().compareTo(v.getAsBigDecimal()) == 0;
        }
        if (p.isNumber() || v.isNumber()) {
            try {
                return p.getAsBigDecimal().compareTo(v.getAsBigDecimal()) == 0;
            } catch (NumberFormatException ex) {
                return false;
            }
        }
        return p.getAsString().equals(v.getAsString());
    }
}
