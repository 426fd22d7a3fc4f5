/*
 * Replacement of the talent common services' talent pool service (the real module can't be had
 * here): keeps reserve talents (tdcs_reservetalent) and pools' in-pool counts (tdcs_talentpool,
 * inpoolnum) in the in-memory store.
 */
package kd.tdc.tdcs.bussiness.application;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class TalentPoolApplicationService {

    public static final String IN_POOL = "1";

    public static final String OUT_POOL = "0";

    private static final HRBaseServiceHelper RESERVE_TALENT_HELPER = new HRBaseServiceHelper("tdcs_reservetalent");

    private static final HRBaseServiceHelper TALENT_POOL_HELPER = new HRBaseServiceHelper("tdcs_talentpool");

    /** One in-pool reserve talent per bill: its employee, its pool and the recommendations it cites. */
    public void generateReserveTalentColl(DynamicObject[] bills) {
        DynamicObject[] reserveTalents = Arrays.stream(bills).map(bill -> {
            DynamicObject reserveTalent = new DynamicObject();
            reserveTalent.set("employee", bill.getLong("employee"));
            reserveTalent.set("talentpool", bill.getLong("talentpool"));
            reserveTalent.set("inpoolstatus", IN_POOL);
            DynamicObjectCollection entries = new DynamicObjectCollection();
            Object billEntries = bill.get("entryentity");
            if (billEntries != null) {
                ((DynamicObjectCollection) billEntries).forEach(billEntry -> {
                    DynamicObject entry = new DynamicObject();
                    entry.set("recommendid", billEntry.getLong("recommendid"));
                    entries.add(entry);
                });
            }
            reserveTalent.set("entryentity", entries);
            return reserveTalent;
        }).toArray(DynamicObject[]::new);
        RESERVE_TALENT_HELPER.save(reserveTalents);
    }

    /** The in-pool reserve talents of each bill's employee and pool go out of pool. */
    public void updateReserveTalentColl(DynamicObject[] bills) {
        for (DynamicObject bill : bills) {
            DynamicObject[] reserveTalents = RESERVE_TALENT_HELPER.query("inpoolstatus", new QFilter[]{
                    new QFilter("employee", "=", bill.getLong("employee")),
                    new QFilter("talentpool", "=", bill.getLong("talentpool")),
                    new QFilter("inpoolstatus", "=", IN_POOL)});
            Arrays.stream(reserveTalents).forEach(reserveTalent -> reserveTalent.set("inpoolstatus", OUT_POOL));
            RESERVE_TALENT_HELPER.save(reserveTalents);
        }
    }

    public void batchAddInPoolNum(Map<Long, List<DynamicObject>> poolBills) {
        changeInPoolNum(poolBills, 1);
    }

    public void batchSubtractInPoolNum(Map<Long, List<DynamicObject>> poolBills) {
        changeInPoolNum(poolBills, -1);
    }

    private void changeInPoolNum(Map<Long, List<DynamicObject>> poolBills, int sign) {
        poolBills.forEach((poolId, bills) -> {
            DynamicObject pool = TALENT_POOL_HELPER.queryOriginalOne("id,inpoolnum", poolId);
            if (pool == null) {
                throw new IllegalStateException("talent pool " + poolId + " not found");
            }
            pool.set("inpoolnum", pool.getLong("inpoolnum") + (long) sign * bills.size());
            TALENT_POOL_HELPER.updateDatas(new DynamicObject[]{pool});
        });
    }
}
