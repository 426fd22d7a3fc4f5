/*
 * Form service adding a helper that sets each named field on a data model to null; passing no
 * fields changes nothing.
 */
package kd.tdc.talp.business.servicehelper;

import java.util.Arrays;

import kd.bos.entity.datamodel.IDataModel;
import kd.tdc.tdcs.bussiness.formservice.FormCommonService;

public class FormBasicService extends FormCommonService {
    /**
     * 清除表单字段的值
     *
     * @param fields 表单字段标识
     */
    public void clearFiledValue(IDataModel model, String... fields) {
        Arrays.stream(fields).forEach(field -> model.setValue(field, null));
    }
}
