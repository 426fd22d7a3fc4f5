/*
 * Wraps one HRBaseServiceHelper bound to the talp_entryexitpoolbase entity to load, update and
 * terminate entry/exit pool bills. leaveStopEntryExitBill looks up an employee's bills in four
 * open business statuses, sets every one to the terminated status and writes them back in one
 * batch save.
 */
package kd.tdc.talp.business.domain.entryexitpool.service;

import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.talp.common.enums.entryexitpool.EntryExitPoolStatusEnum;

public class EntryExitPoolDomainService {

    private static final HRBaseServiceHelper ENTRY_EXIT_POOL_HELPER = new HRBaseServiceHelper("talp_entryexitpoolbase");

    public DynamicObject[] loadDynamicObjectArray(QFilter[] qFilters) {
        return ENTRY_EXIT_POOL_HELPER.loadDynamicObjectArray(qFilters);
    }
    public void updateEntryExitPoolBills(DynamicObject[] beUpdateBills) {
        ENTRY_EXIT_POOL_HELPER.updateDatas(beUpdateBills);
    }


    /**
     * 离职时，停用员工名下所有的待入池申请单、待出池申请单、入池单、出池单
     */
    public void leaveStopEntryExitBill(Long employee) {
        Set<String> businessStatusSet = Stream.of(EntryExitPoolStatusEnum.BE_SUBMIT_INTO_POOL.getStatus(),
                EntryExitPoolStatusEnum.INTO_POOL.getStatus(),
                EntryExitPoolStatusEnum.BE_SUBMIT_OUT_TO_POOL.getStatus(),
                EntryExitPoolStatusEnum.OUT_TO_POOL.getStatus()).collect(Collectors.toSet());
        // 查询所有的【待入池申请单、待出池申请单、入池单、出池单】
        QFilter businessStatusFilter = new QFilter("businessstatus", "in", businessStatusSet);
        // 需要为某员工
        QFilter empFilter = new QFilter("employee", "=", employee);
        // Both filters must match, and only businessstatus is selected because it is the one field
        // the loop rewrites.
        DynamicObject[] dys = ENTRY_EXIT_POOL_HELPER.query("businessstatus", new QFilter[]{businessStatusFilter, empFilter});
        // A null or empty result means nothing to terminate, so no save is issued.
        if (dys == null
                || dys.length < 1) {
            return;
        }
        for (DynamicObject dy : dys) {
            // 全部停用
            dy.set("businessstatus", EntryExitPoolStatusEnum.TERMINATED.getStatus());
        }
        ENTRY_EXIT_POOL_HELPER.save(dys);

    }
}
