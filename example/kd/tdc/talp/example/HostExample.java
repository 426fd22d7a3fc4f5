/*
 * The start: does the host platform's part and no more. It sets the current user, saves into the
 * stand-in store the rows the jobs read, then runs two services of this module as the host would.
 */
package kd.tdc.talp.example;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.talp.business.ServiceFactory;
import kd.tdc.talp.business.application.service.EntryExitPoolApplicationService;
import kd.tdc.talp.business.application.service.RecommendApplicationService;
import kd.tdc.talp.common.enums.entryexitpool.EntryExitPoolStatusEnum;

/**
 * main plays the host in order: it sets the user, seeds the rows the services read, runs
 * saveTalentRecommend, then runs effectiveEntryExitPool and prints what changed. row and save are
 * static so that the tests can import them too.
 */
public class HostExample {

    public static void main(String[] args) {
        // This must come first, because the services stamp the current user on what they change,
        // as the modifier and handler checks in the tests show.
        RequestContext.set(new RequestContext(1L));
        long org = 10L;
        // The pool starts at inpoolnum 0, so the count printed at the end should read 1 once the
        // entry bill below has been moved in.
        long pool = save("tdcs_talentpool", "createorg", org, "inpoolnum", 0L);
        // incompany "1" marks the employee as employed; with "0" the recommendation row is refused
        // as not in service.
        long employee = save("hrpi_employee", "incompany", "1");
        save("hrpi_emppost", "employee", employee, "isprimary", "1", "adminorg", 20L, "position", 21L,
                "stdposition", 22L, "job", 23L, "person", 24L);
        save("tdcs_talentfile", "employee", employee, "org", org, "enable", "1");

        RecommendApplicationService recommendService = ServiceFactory.getService(RecommendApplicationService.class);
        List<Map<String, Object>> data = new ArrayList<>();
        // Only this row is complete. The next one has no employee, so the result comes back with
        // status "2" and lists that row with its errorMsg.
        data.add(row("employee", employee, "recommendintopool", pool, "recommendreason", "业绩突出"));
        data.add(row("recommendintopool", pool, "recommendreason", "缺少员工"));
        Map<String, Object> result = recommendService.saveTalentRecommend(row("org", org, "recommendsource", 30L, "data", data));
        System.out.println("saveTalentRecommend result: " + result);
        Arrays.stream(new HRBaseServiceHelper("talp_recommendbasebill").loadDynamicObjectArray(new QFilter[0]))
                .forEach(bill -> System.out.println("saved recommendation: " + bill.getValues()));

        // billstatus "C" and an intopooldate of the moment of saving make this bill due, so
        // effectiveEntryExitPool moves it from INTO_POOL to IN_POOL.
        long bill = save("talp_entryexitpoolbase", "employee", employee, "talentpool", pool, "billstatus", "C",
                "businessstatus", EntryExitPoolStatusEnum.INTO_POOL.getStatus(), "intopooldate", new Date());
        ServiceFactory.getService(EntryExitPoolApplicationService.class).effectiveEntryExitPool();
        System.out.println("entry pool bill business status: " + new HRBaseServiceHelper("talp_entryexitpoolbase")
                .queryOriginalOne("businessstatus", bill).getString("businessstatus")
                + " (" + EntryExitPoolStatusEnum.IN_POOL + " is " + EntryExitPoolStatusEnum.IN_POOL.getStatus() + ")");
        System.out.println("pool in-pool count: " + new HRBaseServiceHelper("tdcs_talentpool")
                .queryOriginalOne("inpoolnum", pool).getLong("inpoolnum"));
    }

    /** A map of the given keys and values, in pairs. */
    public static Map<String, Object> row(Object... keyValues) {
        Map<String, Object> row = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            // Keys sit at even positions. An odd-length argument throws
            // ArrayIndexOutOfBoundsException, a non-String key throws ClassCastException, and a
            // repeated key keeps its last value.
            row.put((String) keyValues[i], keyValues[i + 1]);
        }
        return row;
    }

    /** Saves a new row of the given fields and values into the store, and gives its id. */
    public static long save(String entityName, Object... keyValues) {
        DynamicObject dy = new DynamicObject();
        row(keyValues).forEach(dy::set);
        new HRBaseServiceHelper(entityName).save(new DynamicObject[]{dy});
        // The id is read back from the same object, so the helper's save must set it there. The
        // tests also pass an existing id to change chosen fields of a stored row.
        return dy.getLong("id");
    }
}
