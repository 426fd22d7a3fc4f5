/*
 * Groups three independent lookups: which admin orgs the current user may use, according to the
 * remote hrcs permission service; the boid values for a list of admin org ids; and the enabled sex
 * records. The only state the methods share is the logger.
 */
package kd.tdc.talp.business.application.external;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;

public class ExternalService {

    private static final Log LOG = LogFactory.getLog(ExternalService.class);
    public AuthorizedOrgResult getAuthorizedAdminOrgSet() {
        // Stays null when the remote call fails, so callers must handle a null result.
        AuthorizedOrgResult authorizedOrgResult = null;
        try {
            // Calls the hrcs IHRCSBizDataPermissionService remotely with the current user id and
            // fixed arguments, which include the tdcs_reservetalent form and the affiliateadminorg
            // field.
            authorizedOrgResult = (AuthorizedOrgResult)HRMServiceHelper.invokeHRMPService("hrcs",
                    "IHRCSBizDataPermissionService",
                    "getAuthorizedAdminOrgSet",
                    new Object[]{RequestContext.get().getCurrUserId(),
                            "3=0WAUGB+EOW","tdcs_reservetalent","47150e89000000ac","affiliateadminorg"});
        } catch (Exception exception) {
            // The failure is only logged, and the method goes on to log and return the null
            // result.
            LOG.error("ExternalService###getAuthorizedAdminOrgSet", exception);
        }
        LOG.info("#######authorizedOrgResult#########:{}", authorizedOrgResult);
        return authorizedOrgResult;
    }
    public List<Long> queryIsCurrVersionData(List<Long> hasPermOrg
    ) {
        HRBaseServiceHelper orgHelper = new HRBaseServiceHelper("haos_adminorghr");
        // Reads only boid for the admin orgs whose id is in hasPermOrg.
        DynamicObject[] adminOrgInfo = orgHelper.queryOriginalArray("boid",
                new QFilter[]{new QFilter("id", "in", hasPermOrg)});
        // distinct merges rows that share a boid, e.g. ids 10 and 11 that both have boid 5 give
        // [5].
        return Arrays.stream(adminOrgInfo).map(item -> {
            return item.getLong("boid");
        }).distinct().collect(Collectors.toList());
    }
    public DynamicObject[] queryEnableSex(String selectFields) {
        HRBaseServiceHelper sexHelper = new HRBaseServiceHelper("hbss_sex");
        // Returns only records whose enable is "1", with whatever fields the caller names in
        // selectFields.
        return sexHelper.queryOriginalArray(selectFields, new QFilter[]{new QFilter("enable",
                "=", "1")});
    }

}
