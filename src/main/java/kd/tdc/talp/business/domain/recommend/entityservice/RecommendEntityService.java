/*
 * Validates recommendation rows, each a field map, and sorts them into the caller's errorData and
 * tempSuccessData lists, writing the reason for each rejection under "errorMsg". validate runs
 * three stages in order, each working only on what the previous stage left in tempSuccessData:
 * required fields with a talent file and organisation check, then uniqueness of employee + pool +
 * recommender both within the batch and against stored recommendation bills, then on-job status.
 * Rows without a recommender skip the uniqueness stage but still face the on-job check.
 * buildResult assembles the response map returned to the caller.
 */
package kd.tdc.talp.business.domain.recommend.entityservice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.ThreeTuple;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.util.CollectionUtils;
import kd.tdc.talp.business.servicehelper.RecommendQueryHelper;
import kd.tdc.talp.common.constants.recommend.RecommendConstants;
import kd.tdc.talp.common.enums.recommend.HandleStatusEnum;
import kd.tdc.tdcs.bussiness.ServiceFactory;
import kd.tdc.tdcs.bussiness.application.external.HrpiService;

public class RecommendEntityService  implements RecommendConstants {
    /**
     * Fetched once when the class loads from ServiceFactory and shared by all instances; used only
     * for the on-job status lookup.
     */
    private static final HrpiService HRPI_SERVICE = (HrpiService) ServiceFactory.getService(HrpiService.class);
    // 错误信息key
    private static final String ERROR_MSG = "errorMsg";
    public void validate(List<Map<String, Object>> data,
                         Long org,
                         List<Map<String, Object>> errorData,
                         List<Map<String, Object>> tempSuccessData,
                         Map<Long, Map<String, Long>> talentFileMap) {
        // 必填校验、人才档案及人才管理组织校验
        checkMustInput(data, errorData, talentFileMap, tempSuccessData, org);
        // 内存校验员工+推荐入池+推荐人 唯一性 & 存储校验
        checkFieldsUnique(errorData, tempSuccessData);
        // 业务逻辑校验
        checkBusinessRequire(errorData, tempSuccessData);
    }

    /**
     * For each row the employee and recommendintopool values must be Long. A row either fails here
     * into errorData or passes into tempSuccessData, never both. For example, a row with both
     * fields empty gets the two labels joined by "、" inside the single "%s不允许为空" message.
     */
    private void checkMustInput(List<Map<String, Object>> data,
                                List<Map<String, Object>> errorData,
                                Map<Long, Map<String, Long>> talentFileMap,
                                List<Map<String, Object>> tempSuccessData,
                                Long org) {
        for (Map<String, Object> map : data) {
            StringBuilder sb = new StringBuilder();
            Long employee = (Long) map.get("employee");

            Long recommendIntoPool = (Long) map.get("recommendintopool");
            if (ObjectUtils.isEmpty(employee)) {
                sb.append(ResManager.loadKDString("企业人", "RecommendApplicationService_1",
                        "tdc-talp-business", new Object[0]));
            }
            if (ObjectUtils.isEmpty(recommendIntoPool)) {
                if (sb.length() > 0) {
                    sb.append("、").append(ResManager.loadKDString("推荐入池", "RecommendApplicationService_2",
                            "tdc-talp-business", new Object[0]));
                } else {
                    sb.append(ResManager.loadKDString("推荐入池", "RecommendApplicationService_2",
                            "tdc-talp-business", new Object[0]));
                }
            }
            if (sb.length() > 0) {
                map.put(ERROR_MSG, ResManager.loadKDString("%s不允许为空", "RecommendApplicationService_3",
                        "tdc-talp-business", new Object[]{sb.toString()}));
                errorData.add(map);
            } else {
                // talentFileMap is keyed by employee; each inner map carries the talent file "id"
                // and its "org". A missing map, or a null or zero id, counts as having no
                // effective talent file.
                Map<String, Long> talentFile = talentFileMap.get(employee);
                if (CollectionUtils.isEmpty(talentFile) || talentFile.get("id") == null || talentFile.get("id") == 0) {
                    map.put(ERROR_MSG, ResManager.loadKDString("该员工不存在生效的人才档案。", "RecommendApplicationService_0",
                            "tdc-talp-business", new Object[0]));
                    errorData.add(map);
                    continue;
                }
                // 未指定组织时取人才档案的组织，逐行判断
                Long talentOrg = (org == null || org == 0) ? talentFile.get("org") : org;
                // With org 0 and a talent file org of 100, 100 is used. The resolved organisation
                // is only checked, never written into the row.
                if (talentOrg == null || talentOrg == 0) {
                    map.put(ERROR_MSG, ResManager.loadKDString("拟入池员工的“人才管理组织”不能为空。", "RecommendApplicationService_9",
                            "tdc-talp-business", new Object[0]));
                    errorData.add(map);
                } else {
                    tempSuccessData.add(map);
                }
            }
        }
    }

    /**
     * Example: rows A(1,2,3), B(1,2,3) and C(1,2,no recommender). C goes to noCheckList, and key
     * "1+2+3" has two rows, so A is put in repeatList. returnResult then moves both A and B to
     * errorData and re-adds C to the success list.
     */
    public void checkFieldsUnique(List<Map<String, Object>> errorData, List<Map<String, Object>> tempSuccessData) {
        List<Map<String, Object>> noRepeatList = new ArrayList<>(tempSuccessData.size());
        List<Map<String, Object>> repeatList = new ArrayList<>(tempSuccessData.size());
        List<Map<String, Object>> noCheckList = new ArrayList<>(tempSuccessData.size());
        Map<String, List<Map<String, Object>>> group = new HashMap<>(tempSuccessData.size());
        checkRepeatedInMemory(group, tempSuccessData, noRepeatList, repeatList, noCheckList);
        // Only keys that occur once in the batch are checked against stored bills; rows that fail
        // move from noRepeatList to repeatList.
        checkInDB(noRepeatList, repeatList);
        returnResult(errorData, tempSuccessData, repeatList, noCheckList);
    }

    /**
     * repeatList rows are never added to errorData directly. Instead, every success row whose key
     * equals a repeated key is moved, so all copies of a duplicated key are rejected, each
     * carrying the message stored on the repeat entry.
     */
    private void returnResult(List<Map<String, Object>> errorData, List<Map<String, Object>> tempSuccessData, List<Map<String, Object>> repeatList, List<Map<String, Object>> noCheckList) {
        // 与重复数据key相同的行移入错误数据
        Iterator<Map<String, Object>> iterator = tempSuccessData.iterator();
        while (iterator.hasNext()) {
            Map<String, Object> next = iterator.next();
            for (Map<String, Object> map : repeatList) {
                String repeatKey = buildKey((Long) map.get("employee"), (Long) map.get("recommendintopool"), (Long) map.get("recommendemp"));
                String nextKey = buildKey((Long) next.get("employee"), (Long) next.get("recommendintopool"), (Long) next.get("recommendemp"));
                if (StringUtils.equals(repeatKey, nextKey)) {
                    next.put(ERROR_MSG, map.get(ERROR_MSG));
                    errorData.add(next);
                    iterator.remove();
                }
            }
        }
        // Rows without a recommender were removed from tempSuccessData during grouping. They come
        // back only after the matching, so they are never compared as duplicates.
        tempSuccessData.addAll(noCheckList);
    }

    private void checkInDB(List<Map<String, Object>> noRepeatList, List<Map<String, Object>> repeatList) {
        if (CollectionUtils.isEmpty(noRepeatList)) {
            return;
        }
        // 按照规则校验数据
        checkByRule(noRepeatList, repeatList);
    }

    /**
     * Sends the helper one entry per key holding only the three key fields. It gets back stored
     * recommendation bills keyed by the same key, plus two maps keyed by bill id that hold related
     * entries.
     */
    private void checkByRule(List<Map<String, Object>> noRepeatList, List<Map<String, Object>> repeatList) {
        Map<String, Map<String, Object>> param = new HashMap<>(noRepeatList.size());
        for (Map<String, Object> map : noRepeatList) {
            String key = buildKey((Long) map.get("employee"), (Long) map.get("recommendintopool"), (Long) map.get("recommendemp"));
            Map<String, Object> value = new HashMap<>(3);
            value.put("employee", map.get("employee"));
            value.put("recommendintopool", map.get("recommendintopool"));
            value.put("recommendemp", map.get("recommendemp"));
            param.put(key, value);
        }
        ThreeTuple<Map<String, Map<String, Object>>, Map<Long, Long>, Map<Long, Long>> threeTuple =
                RecommendQueryHelper.buildSubmitRecommendInfo(param);

        Map<String, Map<String, Object>> recommendInfos = threeTuple.item1;
        Map<Long, Long> beIntoPoolBillMap = threeTuple.item2;

        Map<Long, Long> inPoolReserveTalentMap = threeTuple.item3;

        Iterator<Map<String, Object>> iterator = noRepeatList.iterator();
        while (iterator.hasNext()) {
            Map<String, Object> map = iterator.next();
            String key = buildKey((Long) map.get("employee"), (Long) map.get("recommendintopool"), (Long) map.get("recommendemp"));
            // Rows whose key has no stored bill are allowed and stay in noRepeatList.
            Map<String, Object> recommendBill = recommendInfos.get(key);
            // No stored bill for this employee, pool and recommender combination, so the row stays
            // in noRepeatList.
            if (CollectionUtils.isEmpty(recommendBill)) {
                // 不存在推荐单，可正常提交
                continue;
            }
            String handleStatus = (String) recommendBill.get("handlestatus");
            // A bill still in the BE_HANDLE status blocks a new submission outright.
            if (HandleStatusEnum.BE_HANDLE.getStatus().equals(handleStatus)) {
                String errorMsg = ResManager.loadKDString("您已推荐过该员工到该人才储备池，正在处理中，请勿重复提交", "RecommendApplicationService_13",
                        "tdc-talp-business", new Object[0]);
                map.put(ERROR_MSG, errorMsg);
                repeatList.add(map);
                iterator.remove();
            } else if (HandleStatusEnum.INITIATED_INTO_POOL.getStatus().equals(handleStatus)) {
                // 已发起入池，存在关联数据时视为重复提交
                long id = (long) recommendBill.get("id");
                // An INITIATED_INTO_POOL bill blocks only when its id appears in either related
                // map. Any other status lets the row pass.
                if (!Objects.isNull(beIntoPoolBillMap.get(id)) || !Objects.isNull(inPoolReserveTalentMap.get(id))) {
                    String errorMsg = ResManager.loadKDString("您已推荐过该员工到该人才储备池，正在处理中，请勿重复提交", "RecommendApplicationService_13",
                            "tdc-talp-business", new Object[0]);
                    map.put(ERROR_MSG, errorMsg);
                    repeatList.add(map);
                    iterator.remove();
                }
            }
        }

    }

    /**
     * Rows with a recommender stay in tempSuccessData and are grouped by key. Rows without one are
     * taken out into noCheckList.
     */
    private void checkRepeatedInMemory(Map<String, List<Map<String, Object>>> group, List<Map<String, Object>> tempSuccessData, List<Map<String, Object>> noRepeatList, List<Map<String, Object>> repeatList, List<Map<String, Object>> noCheckList) {
        Iterator<Map<String, Object>> iterator = tempSuccessData.iterator();
        while (iterator.hasNext()) {
            Map<String, Object> map = iterator.next();
            Long employee = (Long) map.get("employee");
            Long recommendIntoPool = (Long) map.get("recommendintopool");
            Long recommendEmp = (Long) map.get("recommendemp");
            // 存在推荐人时参与重复校验
            if (recommendEmp != null && recommendEmp != 0) {
                String key = buildKey(employee, recommendIntoPool, recommendEmp);
                List<Map<String, Object>> groupValue = group.get(key);
                if (Objects.isNull(groupValue)) {
                    groupValue = new ArrayList<>();
                    group.put(key, groupValue);
                }
                groupValue.add(map);
            }else {
                // 没有推荐人，不做规则校验
                noCheckList.add(map);
                iterator.remove();
            }
        }
        // 判断集合中是否有相同的key
        for (Map.Entry<String, List<Map<String, Object>>> entry : group.entrySet()) {
            List<Map<String, Object>> value = entry.getValue();
            // A key seen once becomes a candidate for the stored-bill check.
            if (value.size() == 1) {
                noRepeatList.add(value.get(0));
            }
            if (value.size() > 1) {
                // Only the first row of a duplicated group is placed in repeatList, carrying the
                // message; returnResult then rejects the rest of the group by key.
                Map<String, Object> map = value.get(0);
                map.put(ERROR_MSG, ResManager.loadKDString("存在重复数据，请检查后重新提交。", "RecommendApplicationService_12",
                        "tdc-talp-business", new Object[0]));
                repeatList.add(map);
            }
        }
    }

    /**
     * 业务逻辑校验
     */
    private void checkBusinessRequire(List<Map<String, Object>> errorData, List<Map<String, Object>> tempSuccessData) {
        // Skips the remote status call when no row is left.
        if (tempSuccessData == null || tempSuccessData.size() < 1) {
            return;
        }
        // 校验员工在职状态
        checkEmpOnJobStatus(errorData, tempSuccessData);
    }

    /**
     * 校验员工在职状态
     */
    private void checkEmpOnJobStatus(List<Map<String, Object>> errorData, List<Map<String, Object>> tempSuccessData) {
        // Queries all remaining employees in a single service call rather than one call per row.
        List<Object> employeeList = tempSuccessData.stream().map(e -> e.get("employee")).collect(Collectors.toList());
        Map<Object, Object> checkEmployeeStatus = HRPI_SERVICE.checkEmployeeStatus(employeeList);
        Iterator<Map<String, Object>> iterator = tempSuccessData.iterator();

        while (iterator.hasNext()) {
            Map<String, Object> map = iterator.next();
            Long employee = (Long) map.get("employee");
            // An employee that is absent from the returned map is treated as not on the job and
            // rejected.
            Boolean isInCompany = (Boolean) checkEmployeeStatus.getOrDefault(employee, Boolean.FALSE);
            if (!isInCompany) {
                String errorMsg = ResManager.loadKDString("该员工当前为非在职状态，无法提交。", "RecommendApplicationService_14",
                        "tdc-talp-business", new Object[0]);
                map.put(ERROR_MSG, errorMsg);
                errorData.add(map);
                iterator.remove();
            }
        }
    }


    /**
     * Joins the three ids with "+", so employee 1, pool 2 and recommender 3 give "1+2+3". A null
     * id is printed as "null".
     */
    private String buildKey(Long employee, Long recommendIntoPool, Long recommendEmp) {
        return employee + "+" + recommendIntoPool + "+" + recommendEmp;
    }


    /**
     * Fills and returns the same map the caller passed in. errorMsg is written only when it is
     * non-empty, and "data" only when errorData is non-null, so existing keys are otherwise left
     * untouched.
     */
    public Map<String, Object> buildResult(Map<String, Object> result, String status, String code, String errorMsg, List<Map<String, Object>> errorData) {

        result.put("status", status);
        result.put("code", code);
        if (StringUtils.isNotEmpty(errorMsg)) {
            result.put(ERROR_MSG, errorMsg);
        }
        if (errorData != null) {

            result.put("data", errorData);
        }
        return result;

    }
}
