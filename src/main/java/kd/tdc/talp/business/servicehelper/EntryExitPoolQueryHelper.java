/*
 * Static queries over entry and exit pool bills, plus a permission check for creating entry bills.
 * Most methods use one shared helper on the combined bill entity. loadDys instead picks the entry
 * or exit bill entity by page type. countEntryExitPoolNumber groups bills by businessstatus to
 * count entry and exit bills per set of pools. The two existence checks exclude the bill's own id,
 * so a bill being saved does not match itself.
 */
package kd.tdc.talp.business.servicehelper;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.talp.common.enums.entryexitpool.EntryExitPoolStatusEnum;
import kd.tdc.tdcs.enums.talentpool.ApplyTypeEnum;

public class EntryExitPoolQueryHelper {

    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("talp_entryexitpoolbase");

    public static DynamicObject[] queryByIds(String selectFields, List<Long> ids) {
        // Returns original rows for the given ids; ids with no bill produce no row.
        return HELPER.queryOriginalArray(selectFields, new QFilter[]{new QFilter("id", "in", ids)});
    }

    /**
     * 加载单据数据：
     *     入池列表页：加载入池单
     *     出池列表页：加载出池单
     * @param applyType 单据类型
     * @param pkArray 单据id
     * @return 单据数据，类型不匹配时为null
     */
    public static DynamicObject[] loadDys(String applyType, Object[] pkArray) {
        // Any applyType other than the two page statuses returns null, so callers must check for
        // null.
        if (ApplyTypeEnum.IN_POOL_PAGE.getStatus().equals(applyType)) {
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("talp_entrypoolbill");
            return serviceHelper.loadDynamicObjectArray(pkArray);
        } else if (ApplyTypeEnum.OUT_POOL_PAGE.getStatus().equals(applyType)) {
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("talp_exitpoolbill");
            return serviceHelper.loadDynamicObjectArray(pkArray);
        }
        return null;
    }

    /**
     * 统计入池、出池单数量
     * @param poolIds 人才库ID
     * @return Map key值：intoPoolBill入池单，outToPoolBill出池单
     */
    public static Map<String, Object> countEntryExitPoolNumber(List<Long> poolIds) {
        // 查询入池单、出池单
        DynamicObject[] bills = HELPER.queryOriginalArray("businessstatus",
                new QFilter[]{new QFilter("talentpool", "in", poolIds)});

        // Groups by the businessstatus string; statuses other than the two read below are ignored.
        // For example, statuses INTO_POOL, INTO_POOL, OUT_TO_POOL give counts 2 and 1.
        Map<String, List<DynamicObject>> collect = Arrays.stream(bills).collect(Collectors.groupingBy(item -> item.getString("businessstatus")));
        Map<String, Object> resultMap = Maps.newHashMap();

        // 入池单
        List<DynamicObject> intoPoolBill = collect.get(EntryExitPoolStatusEnum.INTO_POOL.getStatus());
        List<DynamicObject> outToPoolBill = collect.get(EntryExitPoolStatusEnum.OUT_TO_POOL.getStatus());

        // A status with no bills has no group, so it is reported as 0 rather than null.
        resultMap.put("intoPoolBill", CollectionUtils.isEmpty(intoPoolBill) ? 0 : intoPoolBill.size());
        // 出池单
        resultMap.put("outToPoolBill", CollectionUtils.isEmpty(outToPoolBill) ? 0 : outToPoolBill.size());
        return resultMap;
    }

    public static DynamicObject queryOriginalOneByIds(String selectField, Object focusRowPkId) {
        // Loads one bill's original data by primary key with the given fields.
        return HELPER.queryOriginalOne(selectField, focusRowPkId);
    }

    /**
     * 根据从业人员与人才库id判断是否已经存在入池单
     * @param pkId 入池单id
     * @param talentPoolId 人才库id
     * @param employeeId 从业人员id
     */
    public static boolean isExistsEntryPoolBill(long pkId, Long talentPoolId, Long employeeId) {
        // True only if another bill, excluded by id, puts the same employee into the same pool
        // with the into-pool status.
        return HELPER.isExists(new QFilter[]{
                new QFilter("employee", "=", employeeId),
                new QFilter("talentpool", "=", talentPoolId),
                new QFilter("id", "!=", pkId),
                new QFilter("businessstatus", "=", EntryExitPoolStatusEnum.INTO_POOL.getStatus())
        });
    }

    /**
     * 根据从业人员与人才库id判断是否已经存在出池单
     * @param pkId 出池单id
     * @param talentPoolId 人才库id
     * @param employeeId 从业人员id
     */
    public static boolean isExistsExitPoolBill(long pkId, Long talentPoolId, Long employeeId) {
        // Same as the entry check, but matches bills with the out-of-pool status.
        return HELPER.isExists(new QFilter[]{
                new QFilter("employee", "=", employeeId),
                new QFilter("talentpool", "=", talentPoolId),
                new QFilter("id", "!=", pkId),
                new QFilter("businessstatus", "=", EntryExitPoolStatusEnum.OUT_TO_POOL.getStatus())
        });
    }

    public static DynamicObject[] queryBeIntoPoolBillByRecommendIds(String selectFields, Set<Long> inPoolRecommendIds) {
        // Matches bills whose entry rows reference any of the recommendation ids and that are
        // either awaiting submission into the pool or already in it.
        return HELPER.queryOriginalArray(selectFields,
                new QFilter[]{new QFilter("entryentity.recommendid", "in", inPoolRecommendIds),
                        new QFilter("businessstatus", "in", Lists.newArrayList(
                                EntryExitPoolStatusEnum.BE_SUBMIT_INTO_POOL.getStatus(),
                                EntryExitPoolStatusEnum.INTO_POOL.getStatus()))});
    }

    /**
     * 校验当前用户是否有新建入池单权限
     */
    public static boolean hasNewEntryPoolPerm() {
        // Checks the current request user against the entry pool bill entity with fixed identifier
        // strings.
        return PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), "3=0WAUGB+EOW"
                , "talp_entrypoolbill", "47156aff000000ac");
    }
}
