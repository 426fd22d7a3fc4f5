/*
 * Stand-in for the host platform's DynamicObject (the real one can't be had here): a row of named
 * values. A reference field holds the referenced id as a Long, read as an object by
 * getDynamicObject and as an id by "name.id" and "name_id".
 */
package kd.bos.dataentity.entity;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class DynamicObject {

    private final Map<String, Object> values = new LinkedHashMap<>();

    public Object get(String name) {
        if (values.containsKey(name)) {
            return values.get(name);
        }
        if (name.endsWith(".id") || name.endsWith("_id")) {
            return values.get(name.substring(0, name.length() - 3));
        }
        return null;
    }

    public void set(String name, Object value) {
        values.put(name, value);
    }

    public long getLong(String name) {
        Object value = get(name);
        return value == null ? 0L : ((Number) value).longValue();
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    /** The referenced object, holding only its id; null when the reference is empty or 0. */
    public DynamicObject getDynamicObject(String name) {
        Object value = get(name);
        if (value == null || ((Number) value).longValue() == 0L) {
            return null;
        }
        DynamicObject reference = new DynamicObject();
        reference.set("id", value);
        return reference;
    }

    /** The field names this row holds. */
    public Map<String, Object> getValues() {
        return values;
    }

    /** A deep copy: entry rows are copied too, so a change to the copy stays in the copy. */
    public DynamicObject copy() {
        DynamicObject copy = new DynamicObject();
        values.forEach((name, value) -> copy.set(name, value instanceof DynamicObjectCollection
                ? ((DynamicObjectCollection) value).copy() : value));
        return copy;
    }
}
