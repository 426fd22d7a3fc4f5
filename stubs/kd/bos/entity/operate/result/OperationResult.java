/*
 * Stand-in for the host platform's operation result (the real one can't be had here): the rows
 * the operation failed on, each with its message.
 */
package kd.bos.entity.operate.result;

import java.util.LinkedHashMap;
import java.util.Map;

public class OperationResult {

    private final Map<Object, String> failedRows = new LinkedHashMap<>();

    public void addFailedRow(Object pkValue, String message) {
        failedRows.put(pkValue, message);
    }

    public Map<Object, String> getFailedRows() {
        return failedRows;
    }
}
