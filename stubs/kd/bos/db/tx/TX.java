/*
 * Stand-in for the host platform's transactions (the real one can't be had here): a transaction
 * remembers the in-memory store as it was when it began.
 */
package kd.bos.db.tx;

import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class TX {

    public static TXHandle required() {
        return new TXHandle(HRBaseServiceHelper.snapshot());
    }
}
