package kd.tdc.talp.business;

import static kd.tdc.talp.example.HostExample.save;

import java.util.Arrays;
import java.util.Date;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.talp.common.enums.recommend.HandleStatusEnum;
import kd.tdc.talp.common.enums.recommend.RecommendStatusEnum;

/**
 * Runs each test as the host would, as user USER, inside a transaction that is rolled back after
 * it, so every test starts from the store as it was.
 */
public abstract class StoreTestBase {

    protected static final long USER = 7L;

    private TXHandle txHandle;

    @BeforeEach
    void begin() {
        RequestContext.set(new RequestContext(USER));
        txHandle = TX.required();
    }

    @AfterEach
    void rollback() {
        txHandle.markRollback();
        txHandle.close();
    }

    protected static Object field(String entityName, long id, String field) {
        return new HRBaseServiceHelper(entityName).queryOriginalOne(field, id).get(field);
    }

    /** A stored recommendation, recommended and with billstatus C, as saveTalentRecommend leaves it. */
    protected static long recommendation(long employee, long pool, long recommendEmp, HandleStatusEnum handleStatus, Date date) {
        return save("talp_recommendbasebill", "employee", employee, "recommendintopool", pool, "recommendemp", recommendEmp,
                "recommendstatus", RecommendStatusEnum.RECOMMENDED.getStatus(), "handlestatus", handleStatus.getStatus(),
                "recommenddate", date, "billstatus", "C");
    }

    protected static DynamicObjectCollection entries(long... recommendIds) {
        DynamicObjectCollection entries = new DynamicObjectCollection();
        Arrays.stream(recommendIds).forEach(recommendId -> {
            DynamicObject entry = new DynamicObject();
            entry.set("recommendid", recommendId);
            entries.add(entry);
        });
        return entries;
    }
}
