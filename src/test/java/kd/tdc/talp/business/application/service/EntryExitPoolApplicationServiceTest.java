/*
 * Tests EntryExitPoolApplicationService against the store, each test rolled back afterwards.
 * effectiveEntryExitPool is checked for which bills it moves and for keeping reserve talents and
 * pool counts in step. It is also checked for running the entry step when the exit step fails. The
 * other tests cover the forms for new bills, terminating a leaving employee's pending bills, and
 * the plain bill update.
 */
package kd.tdc.talp.business.application.service;

import static kd.tdc.talp.example.HostExample.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.talp.business.ServiceFactory;
import kd.tdc.talp.business.StoreTestBase;
import kd.tdc.talp.common.enums.entryexitpool.EntryExitPoolStatusEnum;
import kd.tdc.tdcs.bussiness.application.TalentPoolApplicationService;

class EntryExitPoolApplicationServiceTest extends StoreTestBase {

    private static final String BILL = "talp_entryexitpoolbase";
    private static final String INTO_POOL = EntryExitPoolStatusEnum.INTO_POOL.getStatus();
    private static final String IN_POOL = EntryExitPoolStatusEnum.IN_POOL.getStatus();
    private static final String OUT_TO_POOL = EntryExitPoolStatusEnum.OUT_TO_POOL.getStatus();
    private static final String OUT_POOL = EntryExitPoolStatusEnum.OUT_POOL.getStatus();
    /**
     * One day in milliseconds, 86,400,000; the trailing L makes the product a long.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    private final EntryExitPoolApplicationService service = ServiceFactory.getService(EntryExitPoolApplicationService.class);

    private static Date daysFromNow(int days) {
        // days * DAY is an int times a long, so it is computed as a long; an argument of -1 gives
        // this time yesterday.
        return new Date(System.currentTimeMillis() + days * DAY);
    }

    private static DynamicObject[] reserveTalents(long employee, long pool) {
        return new HRBaseServiceHelper("tdcs_reservetalent").loadDynamicObjectArray(new QFilter[]{
                new QFilter("employee", "=", employee), new QFilter("talentpool", "=", pool)});
    }

    @Test
    void effectiveEntryExitPoolMovesDueAuditedBillsAndLeavesTheRest() {
        long entryPool = save("tdcs_talentpool", "inpoolnum", 5L);
        long exitPool = save("tdcs_talentpool", "inpoolnum", 2L);
        // This bill was due yesterday and is audited ("C"). Its entry citing recommendation 900
        // must be carried onto the reserve talent the service creates.
        long entry = save(BILL, "businessstatus", INTO_POOL, "billstatus", "C", "intopooldate", daysFromNow(-1),
                "employee", 1L, "talentpool", entryPool, "entryentity", entries(900L));
        // The exit step changes the employee's existing reserve talent in the pool, so one is
        // seeded here in IN_POOL.
        save("tdcs_reservetalent", "employee", 2L, "talentpool", exitPool, "inpoolstatus", TalentPoolApplicationService.IN_POOL);
        // An outofpooldate of today counts as due.
        long exit = save(BILL, "businessstatus", OUT_TO_POOL, "billstatus", "C", "outofpooldate", daysFromNow(0),
                "employee", 2L, "talentpool", exitPool);
        // The next four bills must stay where they are: one is dated tomorrow, one has no exit
        // date, one has no entry date, and one has billstatus "B" instead of "C".
        long future = save(BILL, "businessstatus", INTO_POOL, "billstatus", "C", "intopooldate", daysFromNow(1), "talentpool", entryPool);
        long noExitDate = save(BILL, "businessstatus", OUT_TO_POOL, "billstatus", "C", "talentpool", exitPool);
        long noEntryDate = save(BILL, "businessstatus", INTO_POOL, "billstatus", "C", "talentpool", entryPool);
        long notAudited = save(BILL, "businessstatus", INTO_POOL, "billstatus", "B", "intopooldate", daysFromNow(-1), "talentpool", entryPool);

        service.effectiveEntryExitPool();

        assertEquals(IN_POOL, field(BILL, entry, "businessstatus"));
        // The move stamps the current user as modifier.
        assertEquals(USER, field(BILL, entry, "modifier"));
        DynamicObject[] created = reserveTalents(1L, entryPool);
        assertEquals(1, created.length);
        assertEquals(TalentPoolApplicationService.IN_POOL, created[0].getString("inpoolstatus"));
        assertEquals(900L, ((List<DynamicObject>) created[0].get("entryentity")).get(0).getLong("recommendid"));
        // The entry pool's count goes from 5 to 6, and the exit pool's count goes from 2 to 1
        // below.
        assertEquals(6L, field("tdcs_talentpool", entryPool, "inpoolnum"));

        assertEquals(OUT_POOL, field(BILL, exit, "businessstatus"));
        assertEquals(TalentPoolApplicationService.OUT_POOL, reserveTalents(2L, exitPool)[0].getString("inpoolstatus"));
        assertEquals(1L, field("tdcs_talentpool", exitPool, "inpoolnum"));

        assertEquals(INTO_POOL, field(BILL, future, "businessstatus"));
        assertEquals(OUT_TO_POOL, field(BILL, noExitDate, "businessstatus"));
        assertEquals(INTO_POOL, field(BILL, noEntryDate, "businessstatus"));
        assertEquals(INTO_POOL, field(BILL, notAudited, "businessstatus"));
    }

    @Test
    void aFailedExitStepIsRolledBackAndTheEntryStepStillRuns() {
        long pool = save("tdcs_talentpool", "inpoolnum", 0L);
        // Pool -1 is not one of the saved pools, and that makes the exit step fail.
        save("tdcs_reservetalent", "employee", 2L, "talentpool", -1L, "inpoolstatus", TalentPoolApplicationService.IN_POOL);
        long exit = save(BILL, "businessstatus", OUT_TO_POOL, "billstatus", "C", "outofpooldate", daysFromNow(-1),
                "employee", 2L, "talentpool", -1L);
        long entry = save(BILL, "businessstatus", INTO_POOL, "billstatus", "C", "intopooldate", daysFromNow(-1),
                "employee", 1L, "talentpool", pool);

        service.effectiveEntryExitPool();

        // The bill and the reserve talent both keep their old status, so the failed step's changes
        // were rolled back. The entry bill still moved and raised its pool's count from 0 to 1.
        assertEquals(OUT_TO_POOL, field(BILL, exit, "businessstatus"));
        assertEquals(TalentPoolApplicationService.IN_POOL, reserveTalents(2L, -1L)[0].getString("inpoolstatus"));
        assertEquals(IN_POOL, field(BILL, entry, "businessstatus"));
        assertEquals(1L, field("tdcs_talentpool", pool, "inpoolnum"));
    }

    @Test
    void buildFormShowParameterOpensANewBillOfTheOperationsForm() {
        // The entry operation opens talp_entrypoolbill as a new bill in a new main tab.
        BillShowParameter entry = service.buildFormShowParameter("newentrypoolbill");
        assertEquals("talp_entrypoolbill", entry.getFormId());
        assertEquals(OperationStatus.ADDNEW, entry.getStatus());
        assertEquals(ShowType.MainNewTabPage, entry.getOpenStyle().getShowType());
        assertEquals("talp_exitpoolbill", service.buildFormShowParameter("newexitpoolbill").getFormId());
        // An unknown operation key gives null rather than a parameter.
        assertNull(service.buildFormShowParameter("unknown"));
    }

    @Test
    void leaveStopEntryExitBillTerminatesOnlyThatEmployeesPendingBills() {
        // Employee 1's bills in statuses 1, 2, 4 and 5, the ones still pending, all become
        // TERMINATED.
        long[] pending = {save(BILL, "employee", 1L, "businessstatus", EntryExitPoolStatusEnum.BE_SUBMIT_INTO_POOL.getStatus()), save(BILL, "employee", 1L, "businessstatus", INTO_POOL),
                save(BILL, "employee", 1L, "businessstatus", EntryExitPoolStatusEnum.BE_SUBMIT_OUT_TO_POOL.getStatus()), save(BILL, "employee", 1L, "businessstatus", OUT_TO_POOL)};
        // An IN_POOL bill and another employee's pending bill are left alone.
        long inPool = save(BILL, "employee", 1L, "businessstatus", IN_POOL);
        long otherEmployee = save(BILL, "employee", 2L, "businessstatus", INTO_POOL);

        service.leaveStopEntryExitBill(1L);

        for (long bill : pending) {
            assertEquals(EntryExitPoolStatusEnum.TERMINATED.getStatus(), field(BILL, bill, "businessstatus"));
        }
        assertEquals(IN_POOL, field(BILL, inPool, "businessstatus"));
        assertEquals(INTO_POOL, field(BILL, otherEmployee, "businessstatus"));
    }

    @Test
    void updateEntryExitPoolBillsWritesTheBills() {
        long bill = save(BILL, "businessstatus", INTO_POOL, "employee", 1L);
        DynamicObject loaded = new HRBaseServiceHelper(BILL).loadDynamicObjectArray(new Object[]{bill})[0];
        loaded.set("businessstatus", IN_POOL);
        // Only businessstatus was changed on the loaded bill, so employee still reads 1 after the
        // update.
        service.updateEntryExitPoolBills(new DynamicObject[]{loaded});
        assertEquals(IN_POOL, field(BILL, bill, "businessstatus"));
        assertEquals(1L, field(BILL, bill, "employee"));
    }
}
