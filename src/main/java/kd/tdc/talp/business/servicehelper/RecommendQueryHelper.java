/*
 * Queries recommendation bills of the talp_recommendbasebill entity through one shared helper. It
 * offers lookups by id, a count of pending bills per talent pool, a scan for bills without a
 * receiving org and a permission check for the recommend page. The main path,
 * buildSubmitRecommendInfo, matches submitted entries to recommended bills and keeps the newest
 * bill per entry key. It then follows the newest bills that have initiated pool entry to their
 * pool-entry bills and in-pool reserve talent records, and returns all three results in one
 * ThreeTuple.
 */
package kd.tdc.talp.business.servicehelper;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.ThreeTuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.tdc.talp.common.enums.recommend.HandleStatusEnum;
import kd.tdc.talp.common.enums.recommend.RecommendStatusEnum;
import kd.tdc.tdcs.bussiness.queryhelper.TalentPoolQueryHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * 推荐记录表查询
 */
public class RecommendQueryHelper {

    /**
     * Bound to the recommendation bill entity; every method here except the permission check
     * queries through it.
     */
    private static final HRBaseServiceHelper HELPER =  new HRBaseServiceHelper("talp_recommendbasebill");


    /**
     * 根据主键id查询推荐记录信息
     * @param selectFields 字段
     * @param ids 主键
     * @return {@link DynamicObject[]}
     */
    public static DynamicObject[] queryOriginalBeRecommendedByIds(String selectFields,  List<Long> ids) {
        // Ids with no matching bill are simply absent, so the array can be shorter than the id
        // list.
        return HELPER.queryOriginalArray(selectFields, new QFilter[]{new QFilter("id", "in", ids)});
    }

    /**
     * 统计人才库未处理的推荐记录
     * @param poolIds 人才库Id
     * @return 统计结果
     */
    public static int countPendingRecommends(List<Long> poolIds) {
        // 推荐状态为已推荐
        QFilter recommendedQFilter = new QFilter("recommendstatus", "=", RecommendStatusEnum.RECOMMENDED.getStatus());
        // A bill is counted only when all three filters hold: it is in one of the given pools, it
        // is recommended, and its handle status is still awaiting handling.
        QFilter beHandleQFilter = new QFilter("handlestatus", "=", HandleStatusEnum.BE_HANDLE.getStatus());
        return HELPER.count("talp_recommendbasebill",
                new QFilter[]{new QFilter("recommendintopool", "in", poolIds),
                        recommendedQFilter, beHandleQFilter});
    }

    /**
     * Expects data keyed as employee+pool or employee+pool+recommender (ids joined by "+"), with
     * Long values under employee, recommendintopool and optionally recommendemp. The first map
     * returned holds the id, handlestatus and recommenddate of the newest matching bill per key.
     * The other two map recommendation id to pool-entry bill id and to reserve talent id.
     */
    public static ThreeTuple<Map<String, Map<String, Object>>,Map<Long, Long>, Map<Long, Long>> buildSubmitRecommendInfo(Map<String, Map<String, Object>> data) {

        Map<String, Map<String, Object>> recommendInfos = Maps.newHashMap();
        Map<Long, Long> beIntoPoolIds = Maps.newHashMap();
        Map<Long, Long> inPoolReserveIds = Maps.newHashMap();

        // Empty input yields three empty maps, as does the no-match return further down.
        if (CollectionUtils.isEmpty(data)) return new ThreeTuple<>(recommendInfos, beIntoPoolIds, inPoolReserveIds);

        List<Long> empIds = Lists.newArrayListWithCapacity(data.size());
        List<Long> poolIds = Lists.newArrayListWithCapacity(data.size());
        List<Long> recommendEmpIds = Lists.newArrayListWithCapacity(data.size());

        Collection<Map<String, Object>> values = data.values();

        // The id lists feed independent IN filters, so a bill for employee A in pool Q can come
        // back when only A+P and B+Q were submitted. The key lookup below drops such bills.
        values.forEach(recommendInfo -> {

            empIds.add((Long)recommendInfo.get("employee"));

            poolIds.add((Long)recommendInfo.get("recommendintopool"));

            Object recommendEmp = recommendInfo.get("recommendemp");
            if(!Objects.isNull(recommendEmp)) recommendEmpIds.add((Long)recommendEmp);

        });

        List<QFilter> filters = Lists.newArrayList();

        filters.add(new QFilter("employee","in", empIds));

        filters.add(new QFilter("recommendintopool","in", poolIds));

        // The recommender filter is added only when every entry names a recommender, so records
        // without one stay found for entries without one.
        if(recommendEmpIds.size() == values.size())
            filters.add(new QFilter("recommendemp","in", recommendEmpIds));

        filters.add(new QFilter("recommendstatus","=", RecommendStatusEnum.RECOMMENDED.getStatus()));

        DynamicObject[] recommendBills = HELPER.queryOriginalArray("id,handlestatus,employee,recommendintopool,recommendemp,recommenddate",
                filters.toArray(new QFilter[0]));

        if(HRArrayUtils.isEmpty(recommendBills)) return new ThreeTuple<>(recommendInfos, beIntoPoolIds, inPoolReserveIds);

        Set<Long> inPoolRecommendIds = Sets.newHashSet();

        for (DynamicObject recommendBill : recommendBills) {

            long recommendEmpId = recommendBill.getLong("recommendemp");

            // The key is rebuilt in the caller's format. For example, employee 10, pool 20 and
            // recommender 30 give "10+20+30". A recommender id of 0 counts as none and gives
            // "10+20".
            String mapKey = recommendBill.getLong("employee") + "+"+ recommendBill.getLong("recommendintopool");

            if (recommendEmpId != 0)
                mapKey = mapKey + "+" + recommendEmpId;

            Map<String, Object> objectMap = data.get(mapKey);
            // Bills whose rebuilt key was not submitted, such as cross matches of the IN filters,
            // are skipped.
            if(CollectionUtils.isEmpty(objectMap)) continue;

            Map<String, Object> recommendInfoMap = recommendInfos.get(mapKey);

            Map<String, Object> map = Maps.newHashMap();

            long recommendId = recommendBill.getLong("id");

            map.put("id",  recommendId);

            map.put("handlestatus", recommendBill.getString("handlestatus"));

            map.put("recommenddate", recommendBill.getDate("recommenddate"));

            // The first bill seen for a key is kept as is. It enters the in-pool set only if pool
            // entry was already initiated.
            if(CollectionUtils.isEmpty(recommendInfoMap)) {
                recommendInfos.put(mapKey,map);

                // 判断当前记录是不是已经发起入池，这里可能会存在多条相同推荐数据的情况
                if(HandleStatusEnum.INITIATED_INTO_POOL.getStatus().equals(recommendBill.getString("handlestatus")))
                    inPoolRecommendIds.add(recommendId);

            } else {
                // A later bill replaces the kept one only when its recommend date is strictly
                // later, so ties keep the first bill read. The replaced bill's id leaves the
                // in-pool set, so at most one bill per key can be followed up below.
                Date recommendDate = (Date)recommendInfoMap.get("recommenddate");
                if(recommendDate.compareTo(recommendBill.getDate("recommenddate")) < 0) {
                    inPoolRecommendIds.remove(recommendInfoMap.get("id"));

                    recommendInfos.put(mapKey,map);

                    if(HandleStatusEnum.INITIATED_INTO_POOL.getStatus().equals(recommendBill.getString("handlestatus")))
                        inPoolRecommendIds.add(recommendId);
                }
            }
        }

        // Only the newest bills that have initiated pool entry are looked up. When several records
        // share a recommendation id, the merge function keeps the first one read.
        DynamicObject[] beIntoPoolBills = EntryExitPoolQueryHelper.queryBeIntoPoolBillByRecommendIds("id,businessstatus,entryentity.recommendid", inPoolRecommendIds);
        Map<Long, Long> beIntoPoolBillMap = Arrays.stream(beIntoPoolBills).collect(Collectors.toMap(item -> item.getLong("entryentity.recommendid"),
                item -> item.getLong("id"), (v1, v2) -> v1));

        DynamicObject[] inPoolReserveTalent = TalentPoolQueryHelper.queryInPoolReserveTalentByRecommendIds("id,inpoolstatus,entryentity.recommendid", inPoolRecommendIds);
        Map<Long, Long> inPoolReserveTalentMap = Arrays.stream(inPoolReserveTalent).collect(Collectors.toMap(item -> item.getLong("entryentity.recommendid"),
                item -> item.getLong("id"), (v1, v2) -> v1));

        return new ThreeTuple<>(recommendInfos, beIntoPoolBillMap, inPoolReserveTalentMap);
    }

    /**
     * 根据 推荐记录id 批量查询推荐记录信息
     *
     * @param selectField 查询字段，逗号分隔
     * @param recommendIds 推荐记录id
     * @return 推荐记录id与字段值的映射
     */
    public static Map<Long,Map<String,Object>> queryRecommendInfoByIds(String selectField, List<Long> recommendIds) {
        // Each field name is taken exactly as split from selectField and becomes a key in the row
        // map. The row itself is keyed by its id value.
        DynamicObject[] dys = HELPER.queryOriginalArray(selectField, new QFilter[]{new QFilter("id", "in", recommendIds)});
        Map<Long,Map<String,Object>> recommendInfo = Maps.newHashMapWithExpectedSize(dys.length);
        String[] split = StringUtils.split(selectField, ",");
        for (DynamicObject dy : dys) {
            Map<String,Object> dyMap = Maps.newHashMapWithExpectedSize(split.length);
            for (String fieldName:split){
                dyMap.put(fieldName,dy.get(fieldName));
            }
            // A repeated id would overwrite the earlier row, and ids with no bill get no entry.
            recommendInfo.put(dy.getLong("id"),dyMap);
        }
        return recommendInfo;
    }


    /**
     * 判断是否有推荐界面中的“新建”权限（判断该界面是否有权限）
     *
     * @return boolean true有权限
     */
    public static boolean hasNewRecommendPerm() {

        // Checks the current request user against fixed app and permission identifiers for the
        // talp_talentrecommend page; true means the user may create recommendations.
        return PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(),
                "3=0WAUGB+EOW", "talp_talentrecommend", "47156aff000000ac");

    }

    /**
     * 获取推荐去向是空的数据
     * @return kd.bos.dataentity.entity.DynamicObject[]
     */
    public static DynamicObject[] queryReceivingOrgIsZero() {

        // An unset receiving org is matched as the value 0L; only id, receivingorg and pool are
        // loaded.
        return HELPER.query("id,receivingorg,recommendintopool", new QFilter[]{
                new QFilter("receivingorg", "=", 0L)});

    }

    /**
     * Returns a new, unsaved object of the recommendation bill entity for callers to fill in.
     */
    public static DynamicObject generateEmptyDy(){
        return HELPER.generateEmptyDynamicObject();
    }
}
