/*
 * Stand-in for the host platform's data store helper (the real one can't be had here): one
 * in-memory store per entity name, shared by all helpers. Rows go in and come back as copies, so
 * a change counts once it is saved.
 */
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class HRBaseServiceHelper {

    private static Map<String, Map<Long, DynamicObject>> store = new HashMap<>();

    private static final AtomicLong ID_SEQUENCE = new AtomicLong(100000L);

    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    /** The named fields of the matching rows, and always id. */
    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        List<String> fields = fields("id," + selectFields);
        return rows(entityName, filters).stream().map(row -> flat(row, null, fields).copy()).toArray(DynamicObject[]::new);
    }

    /**
     * Flat rows keyed by each field name as written; where a field is "entryentity.x", one row per
     * entry row that matches the entry conditions.
     */
    public DynamicObject[] queryOriginalArray(String selectFields, QFilter[] filters) {
        List<String> fields = fields(selectFields);
        List<QFilter> entryFilters = Arrays.stream(filters).filter(QFilter::isOnEntry).collect(Collectors.toList());
        boolean onEntries = fields.stream().anyMatch(field -> field.startsWith(QFilter.ENTRY_PREFIX));
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject row : rows(entityName, filters)) {
            if (!onEntries) {
                result.add(flat(row, null, fields));
                continue;
            }
            Object entries = row.get("entryentity");
            if (entries != null) {
                ((DynamicObjectCollection) entries).stream()
                        .filter(entry -> entryFilters.stream().allMatch(filter -> filter.matchesEntry(entry)))
                        .forEach(entry -> result.add(flat(row, entry, fields)));
            }
        }
        return result.toArray(new DynamicObject[0]);
    }

    public DynamicObject queryOriginalOne(String selectFields, Object pk) {
        DynamicObject[] rows = queryOriginalArray(selectFields, new QFilter[]{new QFilter("id", "=", pk)});
        return rows.length == 0 ? null : rows[0];
    }

    /** Whole rows. */
    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return rows(entityName, filters).stream().map(DynamicObject::copy).toArray(DynamicObject[]::new);
    }

    public DynamicObject[] loadDynamicObjectArray(Object[] pks) {
        return loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", Arrays.asList(pks))});
    }

    /** Writes the objects' values into the stored rows by id; an id of 0 inserts with a new id. */
    public void save(DynamicObject[] dynamicObjects) {
        Map<Long, DynamicObject> table = store.computeIfAbsent(entityName, name -> new LinkedHashMap<>());
        for (DynamicObject dynamicObject : dynamicObjects) {
            if (dynamicObject.getLong("id") == 0L) {
                dynamicObject.set("id", ID_SEQUENCE.incrementAndGet());
            }
            DynamicObject stored = table.computeIfAbsent(dynamicObject.getLong("id"), id -> new DynamicObject());
            dynamicObject.copy().getValues().forEach(stored::set);
        }
    }

    public void updateDatas(DynamicObject[] dynamicObjects) {
        save(dynamicObjects);
    }

    public boolean isExists(QFilter[] filters) {
        return !rows(entityName, filters).isEmpty();
    }

    public int count(String entityName, QFilter[] filters) {
        return rows(entityName, filters).size();
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject();
    }

    /** A deep copy of the whole store, for a transaction to put back. */
    public static Map<String, Map<Long, DynamicObject>> snapshot() {
        Map<String, Map<Long, DynamicObject>> copy = new HashMap<>();
        store.forEach((name, table) -> {
            Map<Long, DynamicObject> tableCopy = new LinkedHashMap<>();
            table.forEach((id, row) -> tableCopy.put(id, row.copy()));
            copy.put(name, tableCopy);
        });
        return copy;
    }

    public static void restore(Map<String, Map<Long, DynamicObject>> snapshot) {
        store = snapshot;
    }

    private static List<DynamicObject> rows(String entityName, QFilter[] filters) {
        return store.getOrDefault(entityName, new LinkedHashMap<>()).values().stream()
                .filter(row -> Arrays.stream(filters).allMatch(filter -> filter.matches(row)))
                .collect(Collectors.toList());
    }

    private static DynamicObject flat(DynamicObject row, DynamicObject entry, List<String> fields) {
        DynamicObject result = new DynamicObject();
        fields.forEach(field -> result.set(field, entry != null && field.startsWith(QFilter.ENTRY_PREFIX)
                ? entry.get(field.substring(QFilter.ENTRY_PREFIX.length())) : row.get(field)));
        return result;
    }

    private static List<String> fields(String selectFields) {
        return Arrays.stream(selectFields.split(",")).map(String::trim).collect(Collectors.toList());
    }
}
