/*
 * Replacement of the talent common services' talent file service (the real module can't be had
 * here): reads the effective talent files (tdcs_talentfile, enable "1") from the in-memory store.
 */
package kd.tdc.tdcs.bussiness.application;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class TalentFileApplicationService {

    /** Employee to the {id, org} of its effective talent file; null when there is none. */
    public Map<Long, Map<String, Long>> queryTalentFileByEmpIds(Long org, List<Long> empIds) {
        DynamicObject[] files = new HRBaseServiceHelper("tdcs_talentfile").queryOriginalArray("id,employee,org",
                new QFilter[]{new QFilter("employee", "in", empIds), new QFilter("enable", "=", "1")});
        if (files.length == 0) {
            return null;
        }
        Map<Long, Map<String, Long>> result = new HashMap<>(files.length);
        for (DynamicObject file : files) {
            Map<String, Long> info = new HashMap<>(2);
            info.put("id", file.getLong("id"));
            info.put("org", file.getLong("org"));
            result.put(file.getLong("employee"), info);
        }
        return result;
    }
}
