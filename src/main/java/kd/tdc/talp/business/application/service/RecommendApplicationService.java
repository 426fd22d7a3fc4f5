/*
 * Handles talent recommendation bills. It saves them, updates their handle status and notifies the
 * recommender, releases a leaving employee's pending recommendations, builds the recommendation
 * form, and saves recommendations in bulk from a parameter map. saveTalentRecommend checks the map
 * one step at a time and returns a result coded 400 or 500 at the first failure. It then looks up
 * the employees' talent files, lets RecommendEntityService sort the rows into accepted and
 * rejected lists, and passes the accepted rows to RecommendDomainService.recommendIntoPool. Its
 * four collaborating services are resolved once into static fields.
 */
package kd.tdc.talp.business.application.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.tdc.talp.business.domain.recommend.entityservice.RecommendEntityService;
import kd.tdc.talp.business.domain.recommend.service.RecommendDomainService;
import kd.tdc.talp.common.constants.recommend.RecommendConstants;
import kd.tdc.talp.common.enums.recommend.HandleStatusEnum;
import kd.tdc.tdcs.bussiness.application.TalentFileApplicationService;
import kd.tdc.tdcs.bussiness.application.external.HrpiService;
import kd.tdc.tdcs.bussiness.application.external.MessageService;

public class RecommendApplicationService implements RecommendConstants {

    private static final Log LOG = LogFactory.getLog(RecommendApplicationService.class);

    private static final TalentFileApplicationService FILE_APPLICATION_SERVICE =
            (TalentFileApplicationService) kd.tdc.tdcs.bussiness.ServiceFactory.getService(TalentFileApplicationService.class);

    private static final HrpiService HRPI_SERVICE = (HrpiService) kd.tdc.tdcs.bussiness.ServiceFactory.getService(HrpiService.class);

    private static final RecommendDomainService RECOMMEND_DOMAIN_SERVICE = kd.tdc.talp.business.ServiceFactory.getService(RecommendDomainService.class);

    private static final MessageService MESSAGE_SERVICE = (MessageService) kd.tdc.tdcs.bussiness.ServiceFactory.getServiceNoNeedRegister(MessageService.class);


    /**
     * 保存推荐人才单据，只做单纯的保存
     *
     * @param dynamicObjects
     */
    public void save(DynamicObject[] dynamicObjects) {
        RECOMMEND_DOMAIN_SERVICE.save(dynamicObjects);
    }

    public void updateHandleStatus(Set<Long> recommendIds, HandleStatusEnum handleStatusEnum) {
        // The domain service returns the updated bills. Each one with a recommendemp gets a
        // templated message; a bill without one is still updated, but no message is sent.
        DynamicObjectCollection collection = RECOMMEND_DOMAIN_SERVICE.updateHandleStatus(recommendIds, handleStatusEnum);
        collection.forEach(bill -> {
            long id = bill.getLong("id");
            DynamicObject recommendEmp = bill.getDynamicObject("recommendemp");
            if (!Objects.isNull(recommendEmp)) {
                long recommendEmpId = recommendEmp.getLong("id");
                // Sends the bill id and the recommender id; the form and template keys are fixed.
                MESSAGE_SERVICE.sendTemplateMessageNoBtn(id,recommendEmpId, "talp_talentrecommend", "talp_recommendintopool");
            }
        });
    }

    /**
     * 释放离职人员待处理的推荐人才数据
     *
     * @param employee
     */
    public void leaveIgnoreRecommend(Long employee) {
        RECOMMEND_DOMAIN_SERVICE.leaveIgnoreRecommend(employee);
    }

    /**
     * 获取表单
     *
     * @param param 传入的参数，最大化支持自定义参数
     * @return
     */
    public FormShowParameter getTalentRecommendForm(Map<String, Object> param) {
        BillShowParameter bsp = new BillShowParameter();
        bsp.setFormId("talp_talentrecommend");
        bsp.setStatus(OperationStatus.ADDNEW);
        // The caller's map is passed whole as custom params, so the opened form reads whatever
        // keys it was given.
        bsp.setCustomParams(param);
        bsp.getOpenStyle().setShowType(ShowType.Modal);
        return bsp;
    }

    /**
     * 保存人才推荐数据
     *
     * @param paramMap 入参，包含org、recommendsource、data
     *
     * @return 处理结果
     */
    public Map<String, Object> saveTalentRecommend(Map<String, Object> paramMap) {
        RecommendEntityService entityService = new RecommendEntityService();
        // Passed to each buildResult call. The early returns hand back what buildResult returns,
        // while the branches after saving ignore that value and return this map at the end.
        Map<String, Object> result = new HashMap<>(16);
        // 1、整理入参，没有数据的情况直接返回结果
        if (CollectionUtils.isEmpty(paramMap) || ObjectUtils.isEmpty(paramMap.get("data"))) {
            // A missing map or an empty data entry gives a 400 before org or recommendsource is
            // read.
            return entityService.buildResult(result,"0","400",
                    ResManager.loadKDString("参数解析错误","RecommendApplicationService_5",
                            "tdc-talp-business", new Object[0]),null);
        }
        // 获取人才管理组织
        Long org = ((Long) paramMap.get("org"));
        // Zero counts as absent, so org 0 and a missing org both give a 400.
        if (org == null || org.longValue() == 0){
            return entityService.buildResult(result,"0","400",
                    ResManager.loadKDString("“人才管理组织”字段不能为空。","RecommendApplicationService_7",
                            "tdc-talp-business", new Object[0]),null);
        }
        // 获取推荐来源
        Long recommendsource = ((Long) paramMap.get("recommendsource"));
        // The same rule applies to recommendsource: null or 0 gives a 400.
        if (recommendsource == null || recommendsource.longValue() == 0){
            return entityService.buildResult(result,"0","400",
                    ResManager.loadKDString("“推荐来源”字段不允许为空。","RecommendApplicationService_6",
                            "tdc-talp-business", new Object[0]),null);
        }
        // 参数解析错误，没有数据
        List<Map<String, Object>> data;
        // A data value that is not a List fails this cast and becomes a 400. The element type is
        // not checked here.
        try {
            data = (List<Map<String, Object>>) paramMap.get("data");
        }catch (Exception e){
            LOG.error("RecommendApplicationService.saveTalentRecommend execute error",e);
            return entityService.buildResult(result,"0","400",
                    ResManager.loadKDString("参数解析错误","RecommendApplicationService_5",
                            "tdc-talp-business", new Object[0]),null);
        }
        // An empty list is also reported as a parse error.
        if(data.size() < 1){
            return entityService.buildResult(result,"0","400",
                    ResManager.loadKDString("参数解析错误","RecommendApplicationService_5",
                            "tdc-talp-business", new Object[0]),null);
        }
        // 准备错误数据
        List<Map<String, Object>> errorData = new ArrayList<>(data.size());
        // 准备临时正常数据
        List<Map<String, Object>> tempSuccessData = new ArrayList<>(data.size());
        // Rows without an employee are left out of the talent file lookup, but they stay in data
        // for validate to judge.
        List<Long> employeeIds = data.stream().filter(map -> !ObjectUtils.isEmpty(map.get("employee")))
                .map(map -> (Long) map.get("employee")).collect(Collectors.toList());
        // 查询生效的人才档案
        Map<Long, Map<String, Long>> talentFileMap = FILE_APPLICATION_SERVICE.queryTalentFileByEmpIds(org, employeeIds);
        // A null map is reported as 500 before any row is checked.
        if(talentFileMap == null){
            return entityService.buildResult(result,"0","500",
                    ResManager.loadKDString("不存在生效的人才档案。","RecommendApplicationService_11",
                            "tdc-talp-business", new Object[0]),null);
        }
        //2、遍历数据并校验数据，从data中剔除异常的数据
        try {
            // The code below reads errorData and tempSuccessData as the lists that validate
            // filled. Any exception from validation returns its message with code 500, and nothing
            // is saved.
            entityService.validate(data, org, errorData, tempSuccessData, talentFileMap);
        } catch (Exception e) {
            return entityService.buildResult(result,"0","500", e.getMessage(), null);
        }
        // 校验后没有任何数据的情况
        if(errorData.size() == 0 && tempSuccessData.size() == 0){
            // Both lists being empty means validation neither accepted nor rejected any row, and
            // that is reported as a parse error.
            return entityService.buildResult(result, "0", "400",
                    ResManager.loadKDString("参数解析错误","RecommendApplicationService_5",
                            "tdc-talp-business", new Object[0]), null);
        }
        // 执行保存
        if(tempSuccessData.size() > 0) {
            try {
                // 查询员工主任职信息
                Map<Long, Map<String, Long>> primaryEmpInfoMap = HRPI_SERVICE.queryPrimaryEmpInfoByEmpIds(employeeIds);
                // Primary employment info is fetched for every collected employee id, including
                // those in rejected rows. A failure in the lookup or the save returns 500 with a
                // save-failure message.
                RECOMMEND_DOMAIN_SERVICE.recommendIntoPool(tempSuccessData, org, primaryEmpInfoMap, talentFileMap,
                        recommendsource);
            } catch (Exception e) {
                LOG.error("RecommendApplicationService.saveData execute error",e);
                return entityService.buildResult(result, "0", "500",
                        ResManager.loadKDString("数据库保存失败。","RecommendApplicationService_10",
                                "tdc-talp-business", new Object[0]), null);
            }
            // 无异常正常入库
            if (tempSuccessData.size() == data.size()) {
                // Code "1" is used only when every input row was accepted. For example, 5 rows
                // with 3 accepted give 3 ≠ 5, so the "2"/500 branch returns errorData while the 3
                // accepted rows are already saved.
                entityService.buildResult(result, "1", "200", null, null);
            } else {
                // 存在异常数据的情况，根据errorData拼装返回结果
                entityService.buildResult(result, "2", "500",
                        null, errorData);
            }
        }else{
            // With no accepted rows, nothing is saved and only errorData is returned, with the
            // same "2"/500 codes as a partial save.
            entityService.buildResult(result, "2", "500",
                    null, errorData);
        }
        return result;
    }

    /**
     * 人才库权限变动处理
     */
    public void poolPermChange(List<Long> poolIds) {
        // Passes the ids of pools whose permissions changed to the domain service.
        RECOMMEND_DOMAIN_SERVICE.poolPermChange(poolIds);
    }
}
