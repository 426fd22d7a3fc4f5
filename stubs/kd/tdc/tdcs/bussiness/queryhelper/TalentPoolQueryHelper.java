/*
 * Replacement of the talent common services' talent pool queries (the real module can't be had
 * here): reads pools (tdcs_talentpool) and reserve talents (tdcs_reservetalent) from the in-memory
 * store.
 */
package kd.tdc.tdcs.bussiness.queryhelper;

import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.tdcs.bussiness.application.TalentPoolApplicationService;

public class TalentPoolQueryHelper {

    public static DynamicObject[] queryTalentPoolInfoByIds(String selectFields, List<Long> poolIds) {
        return new HRBaseServiceHelper("tdcs_talentpool").queryOriginalArray(selectFields,
                new QFilter[]{new QFilter("id", "in", poolIds)});
    }

    /** In-pool reserve talents whose entry rows cite the recommendations. */
    public static DynamicObject[] queryInPoolReserveTalentByRecommendIds(String selectFields, Set<Long> recommendIds) {
        return new HRBaseServiceHelper("tdcs_reservetalent").queryOriginalArray(selectFields,
                new QFilter[]{new QFilter("entryentity.recommendid", "in", recommendIds),
                        new QFilter("inpoolstatus", "=", TalentPoolApplicationService.IN_POOL)});
    }
}
