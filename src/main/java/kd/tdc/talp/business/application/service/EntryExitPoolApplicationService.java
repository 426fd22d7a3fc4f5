/*
 * Moves approved entry and exit talent pool bills into their final status on a schedule, and
 * passes a few other calls through to the domain service. effectiveEntryExitPool loads bills
 * waiting to enter or leave a pool and changes the status of those whose date has arrived, in
 * memory. It then saves exit bills and entry bills in two separate transactions. In each
 * transaction it also updates talent files and per-pool in-pool counts through
 * TalentPoolApplicationService. If the exit transaction fails, it is logged and rolled back, and
 * the entry transaction still runs.
 */
package kd.tdc.talp.business.application.service;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.form.ShowType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.talp.business.ServiceFactory;
import kd.tdc.talp.business.domain.entryexitpool.service.EntryExitPoolDomainService;
import kd.tdc.talp.common.enums.entryexitpool.EntryExitPoolStatusEnum;
import kd.tdc.talp.common.enums.entryexitpool.JumpEntryExitPoolEnum;
import kd.tdc.tdcs.bussiness.application.TalentPoolApplicationService;

/**
 * EntryExitPoolApplicationService 进出人才库应用服务实现
 *
 */
public class EntryExitPoolApplicationService {
    private static final Log LOG = LogFactory.getLog(EntryExitPoolApplicationService.class);
    /**
     * Resolved when this class initializes. An exception thrown by ServiceFactory here appears as
     * ExceptionInInitializerError on first use of the class.
     */
    private static final EntryExitPoolDomainService ENTRY_EXIT_POOL_SERVICE = ServiceFactory.getService(EntryExitPoolDomainService.class);
    /**
     * Comes from the tdcs module's own factory through getServiceNoNeedRegister, not from the talp
     * ServiceFactory table.
     */
    private static final TalentPoolApplicationService TALENT_POOL_SERVICE =
            (TalentPoolApplicationService) kd.tdc.tdcs.bussiness.ServiceFactory.getServiceNoNeedRegister(TalentPoolApplicationService.class);

    private DynamicObject[] queryAuditCompletedBill(QFilter[] qFilters) {
        return ENTRY_EXIT_POOL_SERVICE.loadDynamicObjectArray(qFilters);
    }

    public void updateEntryExitPoolBills(DynamicObject[] beUpdateBills){
        ENTRY_EXIT_POOL_SERVICE.updateEntryExitPoolBills(beUpdateBills);
    }

    /**
     * 定时生效已审核进入待出人才库的进出人才库单据
     */
    public void effectiveEntryExitPool() {
        // One timestamp per run: bills due by it move, and each one moved gets it as modifytime.
        Date currDate = new Date();
        // Recorded as the modifier on every bill this run changes.
        long currUserId = RequestContext.get().getCurrUserId();
        DynamicObject[] entryExitPoolBills = queryAuditCompletedBill();
        // When there are no candidate bills, the method returns before any transaction is opened.
        if(!HRArrayUtils.isNotEmpty(entryExitPoolBills)){
            return;
        }
        // Exit and entry bills are kept apart because they are saved in different transactions and
        // need different talent pool calls.
        DynamicObjectCollection beUpdateEntryPoolBillColl = new DynamicObjectCollection();
        DynamicObjectCollection beUpdateExitPoolBillColl = new DynamicObjectCollection();
        Arrays.stream(entryExitPoolBills).forEach(item->{
            String businessStatus = item.getString("businessstatus");
            if(HRStringUtils.equals(businessStatus, EntryExitPoolStatusEnum.INTO_POOL.getStatus())){
                // A bill becomes effective once its pool date is at or before the moment the run
                // started. Later dates stay pending until a future run, and so does a bill with no
                // intopooldate.
                Date intoPoolDate = item.getDate("intopooldate");
                if(!Objects.isNull(intoPoolDate) && intoPoolDate.compareTo(currDate) <= 0){
                    item.set("businessstatus",EntryExitPoolStatusEnum.IN_POOL.getStatus());
                    item.set("modifytime",currDate);
                    item.set("modifier",currUserId);
                    beUpdateEntryPoolBillColl.add(item);
                }
            }else if(HRStringUtils.equals(businessStatus,EntryExitPoolStatusEnum.OUT_TO_POOL.getStatus())){
                Date outOfPoolDate = item.getDate("outofpooldate") ;
                // Uses the same due-date rule as entry. For example, an outofpooldate equal to
                // currDate qualifies, because compareTo returns 0.
                if(!Objects.isNull(outOfPoolDate) && outOfPoolDate.compareTo(currDate) <= 0){
                    item.set("businessstatus",EntryExitPoolStatusEnum.OUT_POOL.getStatus());
                    item.set("modifier",currUserId);
                    item.set("modifytime",currDate);
                    beUpdateExitPoolBillColl.add(item);
                }
            }
        });
        // 定时任务中添加事务控制,先处理退出人才库
        TXHandle exitTxHandle = TX.required();
        // Exits are handled first and in their own transaction, so an error here rolls back only
        // the exit writes.
        try {
            if(!CollectionUtils.isEmpty(beUpdateExitPoolBillColl)){
                // 更新进出人才库单据集合
                updateEntryExitPoolBills(beUpdateExitPoolBillColl.toArray(new DynamicObject[0]));
                // 更新人才档案人才库状态 e.g.:在库、离库等...
                TALENT_POOL_SERVICE.updateReserveTalentColl(beUpdateExitPoolBillColl.toArray(new DynamicObject[0]));
                // Groups bills by talent pool id, e.g. bills in pools 7, 7 and 9 give {7: two
                // bills, 9: one bill}. Each pool's count is therefore adjusted in one call per
                // run.
                Map<Long, List<DynamicObject>> poolSubtractNumMap = beUpdateExitPoolBillColl.stream().collect(Collectors
                        .groupingBy(bill -> bill.getLong("talentpool_id")));
                //人才库表：在库人才数计算
                TALENT_POOL_SERVICE.batchSubtractInPoolNum(poolSubtractNumMap);
            }
        } catch (Exception exception) {
            LOG.error("TalentPoolApplicationService###effectiveExitPool",exception);
            // The exception is swallowed after the rollback is marked, so the scheduled job goes
            // on to the entry step.
            exitTxHandle.markRollback();
        }finally {
            // The handle is closed whether or not the step failed, before the entry transaction is
            // opened.
            exitTxHandle.close();
        }
        //再处理进入人才库
        TXHandle entryTxHandle = TX.required();
        // Entries call generateReserveTalentColl instead of updateReserveTalentColl, and they add
        // to pool counts instead of subtracting.
        try {
            if(!CollectionUtils.isEmpty(beUpdateEntryPoolBillColl)){
                // 更新进出人才库单据集合
                updateEntryExitPoolBills(beUpdateEntryPoolBillColl.toArray(new DynamicObject[0]));
                // 更新人才档案人才库状态 e.g.:在库、离库等...
                TALENT_POOL_SERVICE.generateReserveTalentColl(beUpdateEntryPoolBillColl.toArray(new DynamicObject[0]));
                Map<Long, List<DynamicObject>> poolAddNumMap = beUpdateEntryPoolBillColl.stream().collect(Collectors
                        .groupingBy(bill -> bill.getLong("talentpool_id")));
                //人才库表：在库人才数计算
                TALENT_POOL_SERVICE.batchAddInPoolNum(poolAddNumMap);
            }
        }catch (Exception exception) {
            LOG.error("TalentPoolApplicationService###effectiveEntryPool",exception);
            // Rolls back only the entry writes; exit writes from the earlier transaction are not
            // undone.
            entryTxHandle.markRollback();

        }finally {
            entryTxHandle.close();
        }
    }

    /**
     * 查询待进出状态的且是已审核的单据
     * @return DynamicObject[]
     */
    private DynamicObject[] queryAuditCompletedBill(){
        // Loads only bills whose billstatus is "C" and whose status is into-pool or out-to-pool.
        // The due-date check is done afterward, in memory, by effectiveEntryExitPool.
        return this.queryAuditCompletedBill(new QFilter[]{new QFilter("businessstatus",
                "in", Lists.newArrayList(EntryExitPoolStatusEnum.INTO_POOL.getStatus(),EntryExitPoolStatusEnum.OUT_TO_POOL.getStatus())),
                new QFilter("billstatus","=","C")});
    }

    /**
     * 获取进出人才库单据的BillShowParameter
     * @return BillShowParameter
     */
    public BillShowParameter buildFormShowParameter(String operateKey) {
        BillShowParameter bsp = new BillShowParameter();
        bsp.setStatus(OperationStatus.ADDNEW);
        bsp.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // Status and show type are set first, but an operateKey that matches no
        // JumpEntryExitPoolEnum entry makes the method return null. Callers must check for null
        // before showing the form.
        JumpEntryExitPoolEnum enumByOperationKey = JumpEntryExitPoolEnum.getEnumByOperationKey(operateKey);
        if(Objects.isNull(enumByOperationKey)){
            return null;
        }
        // The form id is the only setting that depends on the operation; every other setting is
        // the same for each key.
        bsp.setFormId(enumByOperationKey.getFormId());
        return bsp;
    }

    /**
     * 员工离职时发起方向为入库的单据状态要更新
     * @param employee 员工ID
     */
    public void leaveStopEntryExitBill(Long employee) {
        ENTRY_EXIT_POOL_SERVICE.leaveStopEntryExitBill(employee);
    }

}
