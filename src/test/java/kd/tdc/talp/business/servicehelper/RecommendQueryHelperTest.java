/*
 * Checks the recommendation queries against rows saved in the shared store: picking the record for
 * each employee, pool and recommender key, linking sent records to their entry bill and reserve
 * talent, counting pending records, reading by id and checking the new-recommend permission for
 * the current user.
 */
package kd.tdc.talp.business.servicehelper;

import static kd.tdc.talp.common.enums.recommend.HandleStatusEnum.BE_HANDLE;
import static kd.tdc.talp.common.enums.recommend.HandleStatusEnum.IGNORED;
import static kd.tdc.talp.common.enums.recommend.HandleStatusEnum.INITIATED_INTO_POOL;
import static kd.tdc.talp.example.HostExample.row;
import static kd.tdc.talp.example.HostExample.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.ThreeTuple;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.tdc.talp.business.StoreTestBase;
import kd.tdc.talp.common.enums.entryexitpool.EntryExitPoolStatusEnum;
import kd.tdc.tdcs.bussiness.application.TalentPoolApplicationService;

class RecommendQueryHelperTest extends StoreTestBase {

    /**
     * Builds the lookup row for one key, matching the "employee+pool+recommender" strings used in
     * the data map.
     */
    private static Map<String, Object> key(long employee, long pool, long recommendEmp) {
        return row("employee", employee, "recommendintopool", pool, "recommendemp", recommendEmp);
    }

    @Test
    void buildSubmitRecommendInfoKeepsTheNewestRecordPerKeyAndWhatIsAlreadySentIntoAPool() {
        // One minute back, so that a record saved later with the current time is the newest for
        // its key.
        Date earlier = new Date(System.currentTimeMillis() - 60000L);
        long replaced = recommendation(1L, 10L, 5L, INITIATED_INTO_POOL, earlier);
        save("talp_entryexitpoolbase", "businessstatus", EntryExitPoolStatusEnum.INTO_POOL.getStatus(), "entryentity", entries(replaced));
        // Same key as the replaced record, which already sits in a pool bill, yet the result must
        // pick this newer pending one.
        long newest = recommendation(1L, 10L, 5L, BE_HANDLE, new Date());
        long sent = recommendation(2L, 20L, 5L, INITIATED_INTO_POOL, earlier);
        long bill = save("talp_entryexitpoolbase", "businessstatus", EntryExitPoolStatusEnum.BE_SUBMIT_INTO_POOL.getStatus(),
                "entryentity", entries(sent));
        // The sent record sits in a bill awaiting submission and in an in-pool reserve talent, and
        // item2 and item3 must link it to each.
        long reserveTalent = save("tdcs_reservetalent", "inpoolstatus", TalentPoolApplicationService.IN_POOL, "entryentity", entries(sent));
        recommendation(1L, 20L, 5L, BE_HANDLE, earlier);
        // Noise: the first key is not asked for, and the second has recommender 0, matching the
        // two-part key "3+30".
        recommendation(3L, 30L, 0L, BE_HANDLE, earlier);
        Map<String, Map<String, Object>> data = new HashMap<>();
        data.put("1+10+5", key(1L, 10L, 5L));
        data.put("2+20+5", key(2L, 20L, 5L));
        // A key without a recommender has two parts and no recommendemp field.
        data.put("3+30", row("employee", 3L, "recommendintopool", 30L));

        ThreeTuple<Map<String, Map<String, Object>>, Map<Long, Long>, Map<Long, Long>> info = RecommendQueryHelper.buildSubmitRecommendInfo(data);

        assertEquals(data.keySet(), info.item1.keySet());
        assertEquals(newest, info.item1.get("1+10+5").get("id"));
        assertEquals(BE_HANDLE.getStatus(), info.item1.get("1+10+5").get("handlestatus"));
        // The bill holding the replaced record has into-pool status and is not expected here, so
        // only the bill awaiting submission is mapped.
        assertEquals(Collections.singletonMap(sent, bill), info.item2);
        assertEquals(Collections.singletonMap(sent, reserveTalent), info.item3);
        // An empty map gives an empty first item.
        assertTrue(RecommendQueryHelper.buildSubmitRecommendInfo(new HashMap<>()).item1.isEmpty());
    }

    @Test
    void queriesAndCountsRecommendations() {
        long pending = recommendation(1L, 10L, 5L, BE_HANDLE, new Date());
        long ignored = recommendation(2L, 10L, 5L, IGNORED, new Date());
        recommendation(3L, 20L, 5L, BE_HANDLE, new Date());
        long noReceivingOrg = save("talp_recommendbasebill", "receivingorg", 0L);
        save("talp_recommendbasebill", "receivingorg", 50L);

        // Only pending records in the given pools count: the ignored one in pool 10 is left out,
        // so pool 10 gives 1 and pools 10 and 20 give 2.
        assertEquals(1, RecommendQueryHelper.countPendingRecommends(Arrays.asList(10L)));
        assertEquals(2, RecommendQueryHelper.countPendingRecommends(Arrays.asList(10L, 20L)));
        assertEquals(2L, RecommendQueryHelper.queryOriginalBeRecommendedByIds("employee", Arrays.asList(ignored))[0].getLong("employee"));
        assertEquals(Collections.singletonMap(pending, row("id", pending, "employee", 1L)),
                RecommendQueryHelper.queryRecommendInfoByIds("id,employee", Arrays.asList(pending)));
        // Only the bill saved with receivingorg 0 is found, not the one with 50 or the records
        // made above.
        assertEquals(1, RecommendQueryHelper.queryReceivingOrgIsZero().length);
        assertEquals(noReceivingOrg, RecommendQueryHelper.queryReceivingOrgIsZero()[0].getLong("id"));
    }

    @Test
    void hasNewRecommendPermAsGranted() {
        // The grant is for USER with these app, entity and permission item ids, the same ones the
        // check is expected to use.
        PermissionServiceHelper.grantPermission(USER, "3=0WAUGB+EOW", "talp_talentrecommend", "47156aff000000ac");
        assertTrue(RecommendQueryHelper.hasNewRecommendPerm());
        // Switching this thread's context to another user id must make the check fail, as grants
        // are kept per user.
        RequestContext.set(new RequestContext(USER + 1));
        assertFalse(RecommendQueryHelper.hasNewRecommendPerm());
    }
}
