/*
 * Stand-in for the host platform's data model (the real one can't be had here): a plain one that
 * keeps the field values of a form.
 */
package kd.bos.entity.datamodel;

import java.util.HashMap;
import java.util.Map;

public class IDataModel {

    private final Map<String, Object> values = new HashMap<>();

    public void setValue(String name, Object value) {
        values.put(name, value);
    }

    public Object getValue(String name) {
        return values.get(name);
    }
}
