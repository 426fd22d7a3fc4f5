/*
 * Tests EntryExitPoolQueryHelper's static lookups on entry and exit pool bills. They cover lookup
 * by id, counts per pool, loading by page type, checks for another pending bill, bills that cite
 * recommendations, and the permission to create an entry bill.
 */
package kd.tdc.talp.business.servicehelper;

import static kd.tdc.talp.common.enums.entryexitpool.EntryExitPoolStatusEnum.*;
import static kd.tdc.talp.example.HostExample.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.tdc.talp.business.StoreTestBase;
import kd.tdc.tdcs.enums.talentpool.ApplyTypeEnum;

class EntryExitPoolQueryHelperTest extends StoreTestBase {

    private static final String BILL = "talp_entryexitpoolbase";

    @Test
    void queriesAndCountsBillsOfPools() {
        long b1 = save(BILL, "talentpool", 1L, "businessstatus", INTO_POOL.getStatus());
        long b2 = save(BILL, "talentpool", 1L, "businessstatus", OUT_TO_POOL.getStatus());
        save(BILL, "talentpool", 1L, "businessstatus", INTO_POOL.getStatus());
        save(BILL, "talentpool", 1L, "businessstatus", IN_POOL.getStatus());
        long other = save(BILL, "talentpool", 2L, "businessstatus", INTO_POOL.getStatus());

        // Only the two requested ids come back.
        assertEquals(2, EntryExitPoolQueryHelper.queryByIds("businessstatus", Arrays.asList(b1, b2)).length);
        assertEquals(2L, EntryExitPoolQueryHelper.queryOriginalOneByIds("talentpool", other).getLong("talentpool"));
        // Pool 1 holds two INTO_POOL bills and one OUT_TO_POOL bill. The IN_POOL bill is not
        // counted, and pool 2, with no exit bill, gives 0.
        assertEquals(2, EntryExitPoolQueryHelper.countEntryExitPoolNumber(Arrays.asList(1L)).get("intoPoolBill"));
        assertEquals(1, EntryExitPoolQueryHelper.countEntryExitPoolNumber(Arrays.asList(1L)).get("outToPoolBill"));
        assertEquals(0, EntryExitPoolQueryHelper.countEntryExitPoolNumber(Arrays.asList(2L)).get("outToPoolBill"));
    }

    @Test
    void loadDysLoadsTheBillsOfThePageType() {
        long entry = save("talp_entrypoolbill", "employee", 1L);
        long exit = save("talp_exitpoolbill", "employee", 2L);
        // IN_POOL_PAGE reads talp_entrypoolbill, so of the two ids only the entry bill loads.
        // OUT_POOL_PAGE reads the exit bill, and any other type gives null.
        assertEquals(1L, EntryExitPoolQueryHelper.loadDys(ApplyTypeEnum.IN_POOL_PAGE.getStatus(), new Object[]{entry, exit})[0].getLong("employee"));
        assertEquals(2L, EntryExitPoolQueryHelper.loadDys(ApplyTypeEnum.OUT_POOL_PAGE.getStatus(), new Object[]{entry, exit})[0].getLong("employee"));
        assertNull(EntryExitPoolQueryHelper.loadDys("other", new Object[]{entry}));
    }

    @Test
    void existsChecksSkipTheBillItselfAndMatchTheirStatus() {
        long entry = save(BILL, "employee", 1L, "talentpool", 1L, "businessstatus", INTO_POOL.getStatus());
        long exit = save(BILL, "employee", 1L, "talentpool", 1L, "businessstatus", OUT_TO_POOL.getStatus());
        // The given bill id is skipped. The entry check counts only INTO_POOL bills matching the
        // other two arguments, and the exit check only OUT_TO_POOL ones, so each bill finds just
        // the other.
        assertFalse(EntryExitPoolQueryHelper.isExistsEntryPoolBill(entry, 1L, 1L));
        assertTrue(EntryExitPoolQueryHelper.isExistsEntryPoolBill(exit, 1L, 1L));
        // A second argument of 2, which no bill has, finds nothing.
        assertFalse(EntryExitPoolQueryHelper.isExistsEntryPoolBill(0L, 2L, 1L));
        assertFalse(EntryExitPoolQueryHelper.isExistsExitPoolBill(exit, 1L, 1L));
        assertTrue(EntryExitPoolQueryHelper.isExistsExitPoolBill(entry, 1L, 1L));
    }

    @Test
    void billsPendingOrIntoPoolThatCiteTheRecommendations() {
        long pending = save(BILL, "businessstatus", BE_SUBMIT_INTO_POOL.getStatus(), "entryentity", entries(11L, 12L));
        save(BILL, "businessstatus", IN_POOL.getStatus(), "entryentity", entries(13L));
        // A bill qualifies while BE_SUBMIT_INTO_POOL but not when IN_POOL. One row comes back per
        // matching entry, so 11 is returned but 12 and 13 are not.
        DynamicObject[] rows = EntryExitPoolQueryHelper.queryBeIntoPoolBillByRecommendIds("id,entryentity.recommendid",
                new HashSet<>(Arrays.asList(11L, 13L)));
        assertEquals(1, rows.length);
        assertEquals(pending, rows[0].getLong("id"));
        assertEquals(11L, rows[0].getLong("entryentity.recommendid"));
    }

    @Test
    void hasNewEntryPoolPermAsGranted() {
        // The check reads the current user, so USER has the permission granted on
        // talp_entrypoolbill and USER + 1 does not.
        PermissionServiceHelper.grantPermission(USER, "3=0WAUGB+EOW", "talp_entrypoolbill", "47156aff000000ac");
        assertTrue(EntryExitPoolQueryHelper.hasNewEntryPoolPerm());
        RequestContext.set(new RequestContext(USER + 1));
        assertFalse(EntryExitPoolQueryHelper.hasNewEntryPoolPerm());
    }
}
