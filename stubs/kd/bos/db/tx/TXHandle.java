/*
 * Stand-in for the host platform's transaction handle (the real one can't be had here): closing a
 * handle marked for rollback puts the in-memory store back as it was at TX.required().
 */
package kd.bos.db.tx;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class TXHandle implements AutoCloseable {

    private final Map<String, Map<Long, DynamicObject>> snapshot;

    private boolean rollback;

    TXHandle(Map<String, Map<Long, DynamicObject>> snapshot) {
        this.snapshot = snapshot;
    }

    public void markRollback() {
        rollback = true;
    }

    @Override
    public void close() {
        if (rollback) {
            HRBaseServiceHelper.restore(snapshot);
        }
    }
}
