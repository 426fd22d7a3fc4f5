/*
 * Stand-in for the host platform's QFilter (the real one can't be had here): one condition,
 * "=", "!=" or "in", on a field of the row or, as "entryentity.x", on its entry rows.
 */
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Collections;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class QFilter {

    public static final String ENTRY_PREFIX = "entryentity.";

    private final String property;

    private final String cp;

    private final Object value;

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public boolean isOnEntry() {
        return property.startsWith(ENTRY_PREFIX);
    }

    /** A header row matches an entry condition when one of its entry rows does. */
    public boolean matches(DynamicObject row) {
        if (!isOnEntry()) {
            return test(row.get(property));
        }
        Object entries = row.get("entryentity");
        return entries != null && ((DynamicObjectCollection) entries).stream().anyMatch(this::matchesEntry);
    }

    public boolean matchesEntry(DynamicObject entryRow) {
        return test(entryRow.get(property.substring(ENTRY_PREFIX.length())));
    }

    private boolean test(Object actual) {
        switch (cp) {
            case "=":
                return same(actual, value);
            case "!=":
                return !same(actual, value);
            case "in":
                Collection<?> items = value instanceof Collection ? (Collection<?>) value : Collections.singleton(value);
                return items.stream().anyMatch(item -> same(actual, item));
            default:
                throw new IllegalArgumentException("unsupported compare: " + cp);
        }
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString())) == 0;
        }
        return Objects.equals(a, b);
    }
}
