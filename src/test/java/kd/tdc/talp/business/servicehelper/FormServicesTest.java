/*
 * Checks three form helpers on plain in-memory objects: clearing chosen fields of a data model,
 * the confirm dialog raised when some rows of a batch operation fail, and turning a date into a
 * day string.
 */
package kd.tdc.talp.business.servicehelper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.tdc.talp.business.ServiceFactory;

class FormServicesTest {

    @Test
    void clearFiledValueClearsOnlyTheNamedFields() {
        IDataModel model = new IDataModel();
        model.setValue("employee", 1L);
        model.setValue("talentpool", 2L);
        model.setValue("reason", "r");
        // Field names are passed as varargs, so talentpool is left out on purpose to prove that
        // only the named fields are cleared.
        ServiceFactory.getService(FormBasicService.class).clearFiledValue(model, "employee", "reason");
        assertNull(model.getValue("employee"));
        assertNull(model.getValue("reason"));
        assertEquals(2L, model.getValue("talentpool"));
    }

    @Test
    void handleValidateResultForSomeFailShowsTheConfirmDialogOnThePluginsView() {
        AbstractFormPlugin plugin = new AbstractFormPlugin() { };
        FormOperate operate = new FormOperate("ignore", new LocaleString("忽略"));
        OperationResult result = new OperationResult();
        result.addFailedRow(1L, "a");
        result.addFailedRow(2L, "b");
        result.addFailedRow(3L, "c");

        // Ten rows are selected and three failed, and the method is expected to return true after
        // showing the dialog.
        assertTrue(new BatchConfirmBasicService() { }.handleValidateResultForSomeFail(result, operate, 10, 3, plugin));

        // The view records each form it is asked to show, so the first entry is the dialog raised
        // above.
        FormShowParameter dialog = plugin.getView().getShownForms().get(0);
        assertEquals("操作确认", dialog.getCaption());
        Map<String, Object> labels = dialog.getCustomParams();
        assertEquals("共选择10条数据，其中：", labels.get("allNumLbl"));
        // Seven is the ten selected minus the three failed, and both counts arrive as strings.
        assertEquals("7", labels.get("fitNumLbl"));
        assertEquals("条符合条件，可操作忽略", labels.get("fitLbl"));
        assertEquals("3", labels.get("noFitNumLbl"));
        assertEquals("条不符合条件，将为你跳过", labels.get("noFitLbl"));
        assertEquals("忽略选中的数据，确定要继续吗？", labels.get("finalLbl"));
        assertEquals("忽略操作确认数据", labels.get("excelName"));
        // The export rows follow the failed rows in the order they were added, because the result
        // keeps them in insertion order.
        assertEquals(Arrays.asList(1L, 2L, 3L), ((List<Map<String, Object>>) labels.get("exportDataList")).stream()
                .map(row -> row.get("pkvalue")).collect(Collectors.toList()));
        // The close callback must lead back to the calling plugin, with the operate key as its
        // action id.
        assertSame(plugin, dialog.getCloseCallBack().getPlugin());
        assertEquals("ignore", dialog.getCloseCallBack().getActionId());
    }

    @Test
    void parseDateToStrGivesTheDayOrNothing() {
        // Calendar months count from zero, so 2 is March, and the time of day is dropped.
        assertEquals("2026-03-05", BatchConfirmBasicService.parseDateToStr(new GregorianCalendar(2026, 2, 5, 18, 30).getTime()));
        assertEquals("", BatchConfirmBasicService.parseDateToStr(null));
    }
}
