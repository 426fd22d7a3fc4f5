/*
 * Creates, updates and re-routes recommendation bills that propose employees for talent pools.
 * recommendIntoPool first calls buildSaveData to turn rows into bill objects, then gives each bill
 * a number from the code rule service, and then saves them through save. New bills start as
 * recommended and pending. updateHandleStatus, leaveIgnoreRecommend and poolPermChange each act
 * only on pending bills, so a bill leaves their reach once it is handled or ignored. All reads and
 * writes of the bill entity go through one helper held by the instance.
 */
package kd.tdc.talp.business.domain.recommend.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.tdc.talp.business.servicehelper.RecommendQueryHelper;
import kd.tdc.talp.common.constants.recommend.RecommendConstants;
import kd.tdc.talp.common.enums.recommend.HandleStatusEnum;
import kd.tdc.talp.common.enums.recommend.RecommendStatusEnum;
import kd.tdc.tdcs.bussiness.queryhelper.TalentPoolQueryHelper;

public class RecommendDomainService implements RecommendConstants {

    /**
     * Bound to the recommendation bill entity. Pool data is read through TalentPoolQueryHelper
     * instead.
     */
    private final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("talp_recommendbasebill");

    /**
     * 更新处理状态
     *
     * @param recommendIds 推荐单ID
     * @param handleStatusEnum 处理状态
     * @return 推荐单集合
     */
    public DynamicObjectCollection updateHandleStatus(Set<Long> recommendIds, HandleStatusEnum handleStatusEnum) {
        // Loads the fields this method writes, plus recommendemp, so that callers get it back in
        // the returned objects.
        DynamicObject[] dynamicObjects = queryByIds("id,handler,handlestatus,handletime,recommendemp", recommendIds);
        // One user and one timestamp are shared by every bill changed in this call.
        long currUserId = RequestContext.get().getCurrUserId();
        Date currDate = new Date();
        DynamicObjectCollection collection = new DynamicObjectCollection();
        // Bills that are not pending are skipped without error and left out of the result. For
        // example, with ids {1, 2} where bill 2 is already handled, only bill 1 is changed and
        // returned.
        for (DynamicObject item : dynamicObjects) {
            // 状态为待处理后方可更新
            if (HandleStatusEnum.BE_HANDLE.getStatus().equals(item.getString("handlestatus"))) {
                item.set("handlestatus", handleStatusEnum.getStatus());
                item.set("handletime", currDate);
                item.set("handler", currUserId);
                collection.add(item);
            }
        }
        // Skips the update call when nothing qualified, such as for an empty id set or all bills
        // already handled.
        if (!CollectionUtils.isEmpty(collection)) {
            HELPER.updateDatas(collection.toArray(new DynamicObject[0]));
        }
        // Holds only the bills that were actually changed, so callers can tell which ids took
        // effect.
        return collection;
    }

    /**
     * 根据推荐单ID查询
     * @param selectFields 查询字段
     * @param recommendIds 推荐单ID
     * @return 推荐单集合
     */
    private DynamicObject[] queryByIds(String selectFields, Collection<Long> recommendIds) {
        // Ids with no matching bill simply produce no row.
        return HELPER.query(selectFields, new QFilter[]{new QFilter("id", "in", recommendIds)});
    }

    /**
     * 人员离职忽略推荐单
     * @param employee 人员
     */
    public void leaveIgnoreRecommend(Long employee) {
        // 忽略待处理单据
        QFilter empFilter = new QFilter("employee", "=", employee);
        QFilter recommendStatusFilter = new QFilter("recommendstatus", "=", RecommendStatusEnum.RECOMMENDED.getStatus());
        QFilter handleStatusFilter = new QFilter("handlestatus", "=", HandleStatusEnum.BE_HANDLE.getStatus());
        QFilter billStatusFilter = new QFilter("billstatus", "in", Arrays.asList("B", "C"));
        // Matches only this employee's recommended, pending bills whose billstatus is "B" or "C".
        // All matches get the ignored status in one save.
        DynamicObject[] dys = HELPER.query("handlestatus", new QFilter[]{empFilter, recommendStatusFilter,
                handleStatusFilter, billStatusFilter});
        // Nothing is saved when the employee has no matching bills.
        if (HRArrayUtils.isNotEmpty(dys)) {
            // Only handlestatus was loaded because it is the only field that changes.
            Arrays.stream(dys).forEach(dy -> dy.set("handlestatus", HandleStatusEnum.IGNORED.getStatus()));
            HELPER.save(dys);
        }
    }

    /**
     * Saves through the same bill helper; recommendIntoPool uses it after numbering.
     */
    public void save(DynamicObject[] dynamicObjects) {
        HELPER.save(dynamicObjects);
    }

    /**
     * 构建保存数据,保存单据
     *
     * @param tempSuccessData   符合要求的数据
     * @param recommendsource   推荐来源
     * @param org               组织
     * @param primaryEmpInfoMap 从业人员主岗信息
     * @param talentFileMap     人才档案信息
     */
    public void recommendIntoPool(List<Map<String, Object>> tempSuccessData, Long org, Map<Long, Map<String, Long>> primaryEmpInfoMap, Map<Long, Map<String, Long>> talentFileMap, Long recommendsource) {
        // buildSaveData may drop rows, so saveData can be shorter than tempSuccessData. Numbering
        // must therefore follow saveData, not the input.
        List<DynamicObject> saveData = buildSaveData(org, talentFileMap, primaryEmpInfoMap, tempSuccessData, recommendsource);
        // 生成编码，给编码赋值
        List<String> billNos = CodeRuleServiceHelper.getNumbers("talp_talentrecommend", saveData);
        // Numbers are matched by position: the i-th number goes to the i-th built bill.
        for (int i = 0; i < saveData.size(); i++) {
            saveData.get(i).set("billno", billNos.get(i));
        }
        // 保存数据
        save(saveData.toArray(new DynamicObject[0]));
    }

    /**
     * 构建保存数据
     * @param org 推荐组织
     * @param talentFileMap 人才档案信息
     * @param primaryEmpInfoMap 人事主岗基本信息
     * @param tempSuccessData 推荐数据
     * @param recommendSource 推荐来源
     * @return 保存数据
     */
    public List<DynamicObject> buildSaveData(Long org, Map<Long, Map<String, Long>> talentFileMap, Map<Long, Map<String, Long>> primaryEmpInfoMap, List<Map<String, Object>> tempSuccessData, Long recommendSource) {
        // 查询人才库信息
        Set<Long> poolIds = Sets.newHashSetWithExpectedSize(tempSuccessData.size());
        // The set removes duplicates, so three rows aimed at two pools lead to one query for two
        // pool ids.
        for (Map<String, Object> map : tempSuccessData) {
            poolIds.add((Long) map.get("recommendintopool"));
        }
        // Only each pool's createorg is needed; it becomes the receiving organization below.
        DynamicObject[] poolDys = TalentPoolQueryHelper.queryTalentPoolInfoByIds("id,createorg", Lists.newArrayList(poolIds));
        // 获取人才库ID<——>人才库创建组织（接收组织）
        Map<Long, Long> idMapping = Arrays.stream(poolDys).collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy.getLong("createorg"), (v1, v2) -> v1));

        // The input size is only an upper bound, because rows without a talent file are skipped.
        List<DynamicObject> saveData = new ArrayList<>(tempSuccessData.size());
        // 组装保存数据
        for (Map<String, Object> map : tempSuccessData) {
            // The object is created before the talent-file check, so a skipped row just discards
            // it.
            DynamicObject dy = RecommendQueryHelper.generateEmptyDy();
            dy.set("org", org);
            Long employee = (Long) map.get("employee");
            // 人才档案查询不存在，跳过该人员推荐数据
            Map<String, Long> talentFile = talentFileMap.get(employee);
            // An employee missing from talentFileMap gets no bill and raises no error.
            if (talentFile == null) {
                continue;
            }
            dy.set("talentfile", talentFile.get("id"));
            dy.set("recommendemp", map.get("recommendemp"));
            dy.set("employee", employee);
            // 从业人员主岗信息
            if (!CollectionUtils.isEmpty(primaryEmpInfoMap)) {
                Map<String, Long> infoMap = primaryEmpInfoMap.get(employee);
                if (!CollectionUtils.isEmpty(infoMap)) {
                    dy.set("adminorg", infoMap.get("adminorg"));
                    dy.set("position", infoMap.get("position"));
                    dy.set("stdposition", infoMap.get("stdposition"));
                    dy.set("job", infoMap.get("job"));
                    dy.set("person", infoMap.get("person"));
                }
            }
            Long recommendIntoPool = (Long) map.get("recommendintopool");
            dy.set("recommendintopool", recommendIntoPool);
            // Falls back to 0 when the pool query returned no row for this pool id.
            dy.set("receivingorg", idMapping.getOrDefault(recommendIntoPool, 0L));
            dy.set("recommendsource", recommendSource);
            dy.set("recommendreason", map.get("recommendreason"));
            // Each bill is stamped with the time it was built.
            dy.set("recommenddate", new Date());
            dy.set("recommendstatus", RecommendStatusEnum.RECOMMENDED.getStatus());
            dy.set("handlestatus", HandleStatusEnum.BE_HANDLE.getStatus());
            // New bills start with bill and audit status "C" and pending handling.
            // updateHandleStatus and leaveIgnoreRecommend can act on them.
            dy.set("billstatus", "C");
            dy.set("auditstatus", "C");
            saveData.add(dy);
        }
        // Returned bills have no billno yet; recommendIntoPool assigns it.
        return saveData;
    }

    /**
     * 人才库调整权限变更推荐单接收组织
     *
     * @param poolIds 人才库ID
     */
    public void poolPermChange(List<Long> poolIds) {
        // 查询调整权限人才库权限
        DynamicObject[] poolDys = TalentPoolQueryHelper.queryTalentPoolInfoByIds("id,createorg", Lists.newArrayList(poolIds));
        // 获取人才库ID<——>人才库创建组织（接收组织）
        Map<Long, Long> poolIdOrgMapping = Arrays.stream(poolDys).collect(Collectors.toMap(item -> item.getLong("id"), item -> item.getLong("createorg"), (v1, v2) -> v1));
        // 修改当前人才库涉及的推荐单接收组织
        DynamicObject[] recommendBills = HELPER.query("id,receivingorg,recommendintopool",
                new QFilter[]{new QFilter("recommendintopool", "in", poolIds),
                        new QFilter("handlestatus", "=", HandleStatusEnum.BE_HANDLE.getStatus())});
        // Only pending bills in the given pools were fetched, so handled bills keep their old
        // receiving organization.
        if (HRArrayUtils.isNotEmpty(recommendBills)) {
            for (DynamicObject recommendBill : recommendBills) {
                // Reads the pool id through the reference field. A pool with no row maps to 0, and
                // the check below then leaves that bill's receivingorg unchanged. For example,
                // pool 10 created by org 5 sets receivingorg to 5.
                long poolCreateOrg = poolIdOrgMapping.getOrDefault(recommendBill.getLong("recommendintopool.id"), 0L);
                if (poolCreateOrg > 0) {
                    recommendBill.set("receivingorg", poolCreateOrg);
                }
            }
            // Writes back every fetched bill, including any left unchanged above.
            HELPER.updateDatas(recommendBills);
        }
    }
}
