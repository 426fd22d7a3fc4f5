/*
 * Stand-in for the host platform's remote HR services (the real ones can't be had here). Only the
 * HR data-permission service's getAuthorizedAdminOrgSet is served: it answers the admin orgs that
 * the host's part granted to the user for that app, entity and permission item. Any other call
 * throws.
 */
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.hr.hbp.common.model.AuthorizedOrgResult;

public class HRMServiceHelper {

    private static final Map<String, List<Long>> GRANTED_ADMIN_ORGS = new HashMap<>();

    public static void grantAdminOrgs(long userId, String appId, String entityNumber, String permItemId, List<Long> orgIds) {
        GRANTED_ADMIN_ORGS.put(String.join("|", String.valueOf(userId), appId, entityNumber, permItemId), orgIds);
    }

    public static Object invokeHRMPService(String appId, String serviceName, String methodName, Object[] args) {
        if (!"hrcs".equals(appId) || !"IHRCSBizDataPermissionService".equals(serviceName)
                || !"getAuthorizedAdminOrgSet".equals(methodName)) {
            throw new UnsupportedOperationException(appId + "." + serviceName + "." + methodName + " is not served");
        }
        String key = String.join("|", String.valueOf(args[0]), (String) args[1], (String) args[2], (String) args[3]);
        return new AuthorizedOrgResult(new ArrayList<>(GRANTED_ADMIN_ORGS.getOrDefault(key, new ArrayList<>())));
    }
}
