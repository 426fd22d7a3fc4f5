/*
 * Replacement of the talent common services' employee information service (the real module can't
 * be had here): reads primary posts (hrpi_emppost, isprimary "1") and employees (hrpi_employee,
 * incompany "1" while in the company) from the in-memory store.
 */
package kd.tdc.tdcs.bussiness.application.external;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class HrpiService {

    private static final String[] POST_FIELDS = {"adminorg", "position", "stdposition", "job", "person"};

    /** Employee to the {adminorg, position, stdposition, job, person} of its primary post. */
    public Map<Long, Map<String, Long>> queryPrimaryEmpInfoByEmpIds(List<Long> empIds) {
        DynamicObject[] posts = new HRBaseServiceHelper("hrpi_emppost").queryOriginalArray(
                "employee," + String.join(",", POST_FIELDS),
                new QFilter[]{new QFilter("employee", "in", empIds), new QFilter("isprimary", "=", "1")});
        Map<Long, Map<String, Long>> result = new HashMap<>(posts.length);
        for (DynamicObject post : posts) {
            Map<String, Long> info = new HashMap<>(POST_FIELDS.length);
            for (String field : POST_FIELDS) {
                info.put(field, post.getLong(field));
            }
            result.put(post.getLong("employee"), info);
        }
        return result;
    }

    /** Employee to Boolean: in the company or not. */
    public Map<Object, Object> checkEmployeeStatus(List<Object> empIds) {
        DynamicObject[] employees = new HRBaseServiceHelper("hrpi_employee").queryOriginalArray("id,incompany",
                new QFilter[]{new QFilter("id", "in", empIds)});
        Map<Object, Object> result = new HashMap<>(employees.length);
        for (DynamicObject employee : employees) {
            result.put(employee.getLong("id"), "1".equals(employee.getString("incompany")));
        }
        return result;
    }
}
