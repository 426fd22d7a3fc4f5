/*
 * Tests RecommendApplicationService against the store, each test rolled back afterwards. Most
 * tests drive saveTalentRecommend through submit: the request-level checks, the per-row checks
 * whose errors are written into the submitted row maps, the repeat checks, and what a saved bill
 * copies from the post, talent file, pool and request. The rest cover handling-status changes and
 * their messages, ignoring a leaving employee's recommendations, the recommendation form,
 * refreshing receiving orgs on pool changes, and the plain save.
 */
package kd.tdc.talp.business.application.service;

import static kd.tdc.talp.common.enums.recommend.HandleStatusEnum.BE_HANDLE;
import static kd.tdc.talp.common.enums.recommend.HandleStatusEnum.IGNORED;
import static kd.tdc.talp.common.enums.recommend.HandleStatusEnum.INITIATED_INTO_POOL;
import static kd.tdc.talp.example.HostExample.row;
import static kd.tdc.talp.example.HostExample.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.talp.business.ServiceFactory;
import kd.tdc.talp.business.StoreTestBase;
import kd.tdc.talp.common.enums.entryexitpool.EntryExitPoolStatusEnum;
import kd.tdc.talp.common.enums.recommend.RecommendStatusEnum;
import kd.tdc.tdcs.bussiness.application.TalentPoolApplicationService;

class RecommendApplicationServiceTest extends StoreTestBase {

    private static final String RECOMMEND = "talp_recommendbasebill";
    private static final String DUPLICATE = "存在重复数据，请检查后重新提交。";
    private static final String SUBMITTED = "您已推荐过该员工到该人才储备池，正在处理中，请勿重复提交";
    private static final long ORG = 10L;
    private static final long RECOMMENDER = 3L;

    private final RecommendApplicationService service = ServiceFactory.getService(RecommendApplicationService.class);

    /** An employee with a primary post, and a talent file where asked. */
    private static long employee(String inCompany, boolean withTalentFile) {
        // incompany "1" makes the employee employed. The primary post's adminorg 20 and person 24
        // are what a saved bill copies, and the talent file is enabled and in ORG, the org of the
        // request.
        long employee = save("hrpi_employee", "incompany", inCompany);
        save("hrpi_emppost", "employee", employee, "isprimary", "1", "adminorg", 20L, "position", 21L, "stdposition", 22L,
                "job", 23L, "person", 24L);
        if (withTalentFile) {
            save("tdcs_talentfile", "employee", employee, "org", ORG, "enable", "1");
        }
        return employee;
    }

    /**
     * Wraps the rows in a well-formed request from ORG with source 30, so only the row checks
     * decide the answer.
     */
    private Map<String, Object> submit(Map<String, Object>... rows) {
        return service.saveTalentRecommend(row("org", ORG, "recommendsource", 30L, "data", Arrays.asList(rows)));
    }

    private static DynamicObject[] recommendationsOf(long employee) {
        return new HRBaseServiceHelper(RECOMMEND).loadDynamicObjectArray(new QFilter[]{new QFilter("employee", "=", employee)});
    }

    @Test
    void saveTalentRecommendSavesValidRows() {
        // The pool's createorg, 50, is what the saved bill gets as its receivingorg.
        long pool = save("tdcs_talentpool", "createorg", 50L);
        long employee = employee("1", true);

        Map<String, Object> result = submit(row("employee", employee, "recommendintopool", pool, "recommendemp", RECOMMENDER,
                "recommendreason", "业绩突出"));

        // When every row is saved, the answer has status "1" and code "200".
        assertEquals("1", result.get("status"));
        assertEquals("200", result.get("code"));
        DynamicObject bill = recommendationsOf(employee)[0];
        // The service fills in billno, links the talent file of the same employee, and copies
        // adminorg and person from the primary post.
        assertNotNull(bill.getString("billno"));
        assertEquals(employee, field("tdcs_talentfile", bill.getLong("talentfile"), "employee"));
        assertEquals(20L, bill.getLong("adminorg"));
        assertEquals(24L, bill.getLong("person"));
        assertEquals(50L, bill.getLong("receivingorg"));
        assertEquals(ORG, bill.getLong("org"));
        assertEquals(30L, bill.getLong("recommendsource"));
        assertEquals(RECOMMENDER, bill.getLong("recommendemp"));
        assertEquals("业绩突出", bill.getString("recommendreason"));
        assertEquals(RecommendStatusEnum.RECOMMENDED.getStatus(), bill.getString("recommendstatus"));
        // A new recommendation is RECOMMENDED and waits to be handled.
        assertEquals(BE_HANDLE.getStatus(), bill.getString("handlestatus"));
    }

    @Test
    void saveTalentRecommendRefusesBadRequests() {
        long employee = employee("1", false);
        List<Map<String, Object>> data = Arrays.asList(row("employee", employee, "recommendintopool", 1L));

        // An empty request fails parsing with status "0" and code "400". A missing org, or a
        // recommendsource of 0, each gets its own message.
        assertEquals(row("status", "0", "code", "400", "errorMsg", "参数解析错误"), service.saveTalentRecommend(new HashMap<>()));
        assertEquals("“人才管理组织”字段不能为空。",
                service.saveTalentRecommend(row("recommendsource", 30L, "data", data)).get("errorMsg"));
        assertEquals("“推荐来源”字段不允许为空。",
                service.saveTalentRecommend(row("org", ORG, "recommendsource", 0L, "data", data)).get("errorMsg"));
        // Here the only row's employee lacks a talent file, and the whole request is refused with
        // status "0". In the next test, where another row passes, the same case gets a per-row
        // message instead.
        assertEquals(row("status", "0", "code", "500", "errorMsg", "不存在生效的人才档案。"), submit(data.get(0)));
    }

    @Test
    void rowsWithoutEmployeePoolTalentFileOrEmploymentAreAnsweredAndTheRestSaved() {
        long pool = save("tdcs_talentpool", "createorg", 50L);
        long employee = employee("1", true);
        Map<String, Object> noEmployee = row("recommendintopool", pool);
        Map<String, Object> noPool = row("employee", employee);
        Map<String, Object> neither = row("recommendreason", "空");
        Map<String, Object> noTalentFile = row("employee", employee("1", false), "recommendintopool", pool);
        // incompany "0" marks an employee who is no longer employed.
        Map<String, Object> leftCompany = row("employee", employee("0", true), "recommendintopool", pool);

        Map<String, Object> result = submit(noEmployee, noPool, neither, noTalentFile, leftCompany,
                row("employee", employee, "recommendintopool", pool));

        // When some rows fail, the answer has status "2", code "500", and data listing the failed
        // rows in the order they were sent.
        assertEquals("2", result.get("status"));
        assertEquals("500", result.get("code"));
        assertEquals(Arrays.asList(noEmployee, noPool, neither, noTalentFile, leftCompany), result.get("data"));
        // The errors are read from the maps that were submitted, so the service writes errorMsg
        // into the caller's own row maps.
        assertEquals("企业人不允许为空", noEmployee.get("errorMsg"));
        assertEquals("推荐入池不允许为空", noPool.get("errorMsg"));
        assertEquals("企业人、推荐入池不允许为空", neither.get("errorMsg"));
        assertEquals("该员工不存在生效的人才档案。", noTalentFile.get("errorMsg"));
        assertEquals("该员工当前为非在职状态，无法提交。", leftCompany.get("errorMsg"));
        // Only the valid row was saved.
        assertEquals(1, recommendationsOf(employee).length);
    }

    @Test
    void repeatedRecommendationsAreRefused() {
        long pool = save("tdcs_talentpool", "createorg", 50L);
        // Five employed employees with talent files, one for each case.
        long[] employees = {employee("1", true), employee("1", true), employee("1", true), employee("1", true), employee("1", true)};
        // The earlier recommendations are dated a minute back, before the new submission.
        Date earlier = new Date(System.currentTimeMillis() - 60000L);
        // employees[1] already has a pending recommendation from RECOMMENDER to this pool.
        recommendation(employees[1], pool, RECOMMENDER, BE_HANDLE, earlier);
        long withBill = recommendation(employees[2], pool, RECOMMENDER, INITIATED_INTO_POOL, earlier);
        // employees[2]'s recommendation was taken up by an entry bill, still INTO_POOL, that cites
        // it in an entry.
        save("talp_entryexitpoolbase", "businessstatus", EntryExitPoolStatusEnum.INTO_POOL.getStatus(), "entryentity", entries(withBill));
        long withReserveTalent = recommendation(employees[3], pool, RECOMMENDER, INITIATED_INTO_POOL, earlier);
        // employees[3]'s recommendation was taken up by a reserve talent, now IN_POOL, that cites
        // it.
        save("tdcs_reservetalent", "inpoolstatus", TalentPoolApplicationService.IN_POOL, "entryentity", entries(withReserveTalent));
        // employees[4]'s recommendation was initiated, but nothing cites it, so a new
        // recommendation is accepted.
        recommendation(employees[4], pool, RECOMMENDER, INITIATED_INTO_POOL, earlier);
        Map<String, Object> twice1 = row("employee", employees[0], "recommendintopool", pool, "recommendemp", RECOMMENDER);
        // The same employee, pool and recommender appear twice in one request. Both copies are
        // refused and neither is saved.
        Map<String, Object> twice2 = new HashMap<>(twice1);
        Map<String, Object> pending = row("employee", employees[1], "recommendintopool", pool, "recommendemp", RECOMMENDER);
        Map<String, Object> pendingBill = row("employee", employees[2], "recommendintopool", pool, "recommendemp", RECOMMENDER);
        Map<String, Object> inPool = row("employee", employees[3], "recommendintopool", pool, "recommendemp", RECOMMENDER);
        Map<String, Object> initiatedOnly = row("employee", employees[4], "recommendintopool", pool, "recommendemp", RECOMMENDER);
        // This row has the same employee and pool as pending but no recommendemp. It matches
        // neither pending nor the stored recommendation and is saved, making two recommendations
        // for employees[1].
        Map<String, Object> noRecommender = row("employee", employees[1], "recommendintopool", pool);

        Map<String, Object> result = submit(twice1, twice2, pending, pendingBill, inPool, initiatedOnly, noRecommender);

        assertEquals("2", result.get("status"));
        // Five rows fail: both copies of twice, and the three already being handled.
        assertEquals(5, ((List<?>) result.get("data")).size());
        assertEquals(DUPLICATE, twice1.get("errorMsg"));
        assertEquals(DUPLICATE, twice2.get("errorMsg"));
        assertEquals(SUBMITTED, pending.get("errorMsg"));
        assertEquals(SUBMITTED, pendingBill.get("errorMsg"));
        assertEquals(SUBMITTED, inPool.get("errorMsg"));
        assertNull(initiatedOnly.get("errorMsg"));
        assertNull(noRecommender.get("errorMsg"));
        assertEquals(2, recommendationsOf(employees[4]).length);
        assertEquals(2, recommendationsOf(employees[1]).length);
        assertEquals(0, recommendationsOf(employees[0]).length);
    }

    @Test
    void updateHandleStatusChangesPendingOnesAndTellsTheirRecommenders() {
        long withRecommender = recommendation(1L, 1L, RECOMMENDER, BE_HANDLE, new Date());
        // A recommendemp of 0 counts as no recommender, so no message is sent for this one.
        long withoutRecommender = recommendation(2L, 1L, 0L, BE_HANDLE, new Date());
        long ignored = recommendation(3L, 1L, RECOMMENDER, IGNORED, new Date());

        // The IGNORED one is not pending, so it keeps its status and gets no handler.
        service.updateHandleStatus(new HashSet<>(Arrays.asList(withRecommender, withoutRecommender, ignored)), INITIATED_INTO_POOL);

        for (long id : new long[]{withRecommender, withoutRecommender}) {
            assertEquals(INITIATED_INTO_POOL.getStatus(), field(RECOMMEND, id, "handlestatus"));
            // Each changed recommendation records the current user as handler, along with a handle
            // time.
            assertEquals(USER, field(RECOMMEND, id, "handler"));
            assertNotNull(field(RECOMMEND, id, "handletime"));
        }
        assertEquals(IGNORED.getStatus(), field(RECOMMEND, ignored, "handlestatus"));
        assertNull(field(RECOMMEND, ignored, "handler"));
        DynamicObject[] messages = new HRBaseServiceHelper("tdcs_messagelog").queryOriginalArray("billid,receiver", new QFilter[0]);
        // Only one message log row is written, for the bill with a recommender, addressed to
        // RECOMMENDER.
        assertEquals(1, messages.length);
        assertEquals(withRecommender, messages[0].getLong("billid"));
        assertEquals(RECOMMENDER, messages[0].getLong("receiver"));
    }

    @Test
    void leaveIgnoreRecommendIgnoresThatEmployeesSubmittedAndAuditedPendingOnes() {
        long pending = recommendation(1L, 1L, RECOMMENDER, BE_HANDLE, new Date());
        // Saving again with an existing id changes only billstatus. pending becomes "B" and draft
        // becomes "A", while audited keeps the "C" that recommendation gives it.
        save(RECOMMEND, "id", pending, "billstatus", "B");
        long audited = recommendation(1L, 1L, RECOMMENDER, BE_HANDLE, new Date());
        long draft = recommendation(1L, 1L, RECOMMENDER, BE_HANDLE, new Date());
        save(RECOMMEND, "id", draft, "billstatus", "A");
        long otherEmployee = recommendation(2L, 1L, RECOMMENDER, BE_HANDLE, new Date());
        save(RECOMMEND, "id", otherEmployee, "billstatus", "B");

        service.leaveIgnoreRecommend(1L);

        assertEquals(IGNORED.getStatus(), field(RECOMMEND, pending, "handlestatus"));
        assertEquals(IGNORED.getStatus(), field(RECOMMEND, audited, "handlestatus"));
        // Drafts ("A") and other employees' recommendations are not ignored.
        assertEquals(BE_HANDLE.getStatus(), field(RECOMMEND, draft, "handlestatus"));
        assertEquals(BE_HANDLE.getStatus(), field(RECOMMEND, otherEmployee, "handlestatus"));
    }

    @Test
    void getTalentRecommendFormOpensANewModalRecommendation() {
        // The params given come back as the form's custom params, here employee 1, on a new modal
        // talp_talentrecommend form.
        BillShowParameter form = (BillShowParameter) service.getTalentRecommendForm(row("employee", 1L));
        assertEquals("talp_talentrecommend", form.getFormId());
        assertEquals(OperationStatus.ADDNEW, form.getStatus());
        assertEquals(ShowType.Modal, form.getOpenStyle().getShowType());
        assertEquals(1L, form.getCustomParams().get("employee"));
    }

    @Test
    void poolPermChangeGivesPendingOnesThePoolsCreateOrg() {
        long pool = save("tdcs_talentpool", "createorg", 50L);
        long pending = save(RECOMMEND, "recommendintopool", pool, "handlestatus", BE_HANDLE.getStatus(), "receivingorg", 0L);
        long ignored = save(RECOMMEND, "recommendintopool", pool, "handlestatus", IGNORED.getStatus(), "receivingorg", 0L);
        // A pool id with no pool row leaves its recommendations' receivingorg at 5.
        long poolNotFound = save(RECOMMEND, "recommendintopool", -1L, "handlestatus", BE_HANDLE.getStatus(), "receivingorg", 5L);

        service.poolPermChange(Arrays.asList(pool, -1L));

        // Only the BE_HANDLE recommendation takes the pool's createorg, 50; the IGNORED one stays
        // at 0.
        assertEquals(50L, field(RECOMMEND, pending, "receivingorg"));
        assertEquals(0L, field(RECOMMEND, ignored, "receivingorg"));
        assertEquals(5L, field(RECOMMEND, poolNotFound, "receivingorg"));
    }

    @Test
    void saveWritesTheBills() {
        DynamicObject bill = new DynamicObject();
        bill.set("employee", 1L);
        service.save(new DynamicObject[]{bill});
        // save sets the id on the passed object, and that id is how the stored row is found.
        assertEquals(1L, field(RECOMMEND, bill.getLong("id"), "employee"));
    }
}
