/*
 * Replacement of the talent common services' batch-confirm page (the real module can't be had
 * here): the show parameter of the modal confirm dialog, carrying its labels and export rows.
 */
package kd.tdc.tdcs.bussiness.formservice.batchconfirm;

import java.util.List;
import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;

public class ConfirmPageUtil {

    public static FormShowParameter getBatchConfirmPage(String allNumLbl, String fitNumLbl, String fitLbl,
                                                        String noFitNumLbl, String noFitLbl, String finalLbl,
                                                        String excelName, List<Map<String, Object>> exportDataList,
                                                        List<HRExportHeadObject> headDataList) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("tdcs_batchconfirm");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        Map<String, Object> params = parameter.getCustomParams();
        params.put("allNumLbl", allNumLbl);
        params.put("fitNumLbl", fitNumLbl);
        params.put("fitLbl", fitLbl);
        params.put("noFitNumLbl", noFitNumLbl);
        params.put("noFitLbl", noFitLbl);
        params.put("finalLbl", finalLbl);
        params.put("excelName", excelName);
        params.put("exportDataList", exportDataList);
        params.put("headDataList", headDataList);
        return parameter;
    }
}
