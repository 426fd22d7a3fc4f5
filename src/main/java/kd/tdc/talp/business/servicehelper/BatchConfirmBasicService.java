/*
 * Base for batch-confirm form services, adding a confirmation dialog for when only part of a
 * selection passes validation, plus a date formatter. handleValidateResultForSomeFail builds
 * localized labels from the counts and the operation name. It takes table headers and rows from
 * createExcelHeadData and createExcelExportData, then opens the confirm page on the plugin's view.
 * The page's close callback goes to the plugin under the operation key, so the user's answer comes
 * back there.
 */
package kd.tdc.talp.business.servicehelper;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.tdc.tdcs.bussiness.formservice.batchconfirm.BatchConfirmBaseFormService;
import kd.tdc.tdcs.bussiness.formservice.batchconfirm.ConfirmPageUtil;

public abstract class BatchConfirmBasicService extends BatchConfirmBaseFormService {

    /**
     * 选择的数据里有符合规则能执行的，也有不能执行的
     *
     * @param operationResult 操作结果
     * @param operate         当前点击的操作对象
     * @param allRowsSize     选择操作列表的数据总条数
     * @param failSize        执行失败的数据条数
     * @param formPlugin      操作列表
     */
    protected boolean handleValidateResultForSomeFail(OperationResult operationResult,
                                                      FormOperate operate, int allRowsSize, int failSize, AbstractFormPlugin formPlugin) {

        // The localized operation name fills the placeholders in the fit, file-name and final
        // prompt labels.
        String opName = operate.getOperateName().getLocaleValue();

        String allNumLbl = ResManager.loadKDString("共选择{0}条数据，其中：", "BatchConfirmBasicService_0",
                "tdc-talp-formplugin", new Object[]{allRowsSize});
        // The count that can be operated on is the total minus failures. For example, 10 selected
        // with 3 failing gives "7". Appending "" turns the number into a String.
        String fitNumLbl = allRowsSize - failSize + "";
        String fitLbl = ResManager.loadKDString("条符合条件，可操作{0}", "BatchConfirmBasicService_1",
                "tdc-talp-formplugin", new Object[]{opName});
        String noFitNumLbl = failSize + "";
        String noFitLbl = ResManager.loadKDString("条不符合条件，将为你跳过", "BatchConfirmBasicService_2",
                "tdc-talp-formplugin", new Object[0]);
        String excelName = ResManager.loadKDString("{0}操作确认数据", "BatchConfirmBasicService_3",
                "tdc-talp-formplugin", new Object[]{opName});
        String finalLbl = ResManager.loadKDString("{0}选中的数据，确定要继续吗？", "BatchConfirmBasicService_4",
                "tdc-talp-formplugin", new Object[]{opName});
        // head数据
        List<HRExportHeadObject> headDataList = createExcelHeadData(operate);
        // excel数据
        List<Map<String, Object>> exportDataList = createExcelExportData(operationResult, operate, formPlugin);

        FormShowParameter confirmPage = ConfirmPageUtil.getBatchConfirmPage(allNumLbl, fitNumLbl, fitLbl, noFitNumLbl,
                noFitLbl, finalLbl, excelName, exportDataList, headDataList);

        // Keyed by the operation key so the plugin's close handler can tell which operation was
        // confirmed.
        confirmPage.setCloseCallBack(new CloseCallBack(formPlugin, operate.getOperateKey()));

        confirmPage.setCaption(ResManager.loadKDString("操作确认", "BatchConfirmBasicService_5",
                "tdc-talp-formplugin", new Object[0]));

        formPlugin.getView().showForm(confirmPage);
        // Always returns true once the page has been shown.
        return true;
    }


    /**
     * 日期格式转化 yyyy-MM-dd
     */
    public static String parseDateToStr(Date date) {
        // A null date yields an empty string instead of reaching the formatter.
        if (Objects.isNull(date)) {
            return "";
        }
        return HRDateTimeUtils.format(date, "yyyy-MM-dd");
    }
}
