/*
 * Replacement of the talent common services' batch-confirm form service (the real module can't be
 * had here): the rows an operation failed on, as an export with a data column and a reason column.
 */
package kd.tdc.tdcs.bussiness.formservice.batchconfirm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;

public abstract class BatchConfirmBaseFormService {

    protected List<HRExportHeadObject> createExcelHeadData(FormOperate operate) {
        List<HRExportHeadObject> heads = new ArrayList<>(2);
        heads.add(new HRExportHeadObject("pkvalue", "数据"));
        heads.add(new HRExportHeadObject("message", operate.getOperateName().getLocaleValue() + "失败原因"));
        return heads;
    }

    /** One row per failed row of the result. */
    protected List<Map<String, Object>> createExcelExportData(OperationResult operationResult, FormOperate operate,
                                                              AbstractFormPlugin formPlugin) {
        List<Map<String, Object>> rows = new ArrayList<>();
        operationResult.getFailedRows().forEach((pkValue, message) -> {
            Map<String, Object> row = new HashMap<>(2);
            row.put("pkvalue", pkValue);
            row.put("message", message);
            rows.add(row);
        });
        return rows;
    }
}
