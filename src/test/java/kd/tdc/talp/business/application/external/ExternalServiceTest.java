/*
 * Tests ExternalService: the current user's permitted admin orgs, admin-org ids reduced to
 * distinct boids, and the list of enabled sexes.
 */
package kd.tdc.talp.business.application.external;

import static kd.tdc.talp.example.HostExample.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.tdc.talp.business.StoreTestBase;

class ExternalServiceTest extends StoreTestBase {

    private final ExternalService service = new ExternalService();

    @Test
    void authorizedAdminOrgsOfTheCurrentUserOrNullWhenTheCallFails() {
        // USER is granted orgs 11 and 12 on tdcs_reservetalent, and getHasPermOrgs gives back just
        // those two.
        HRMServiceHelper.grantAdminOrgs(USER, "3=0WAUGB+EOW", "tdcs_reservetalent", "47150e89000000ac", Arrays.asList(11L, 12L));
        assertEquals(Arrays.asList(11L, 12L), service.getAuthorizedAdminOrgSet().getHasPermOrgs());

        // Without a request context the lookup fails, and the service answers null instead of
        // throwing.
        RequestContext.set(null);
        assertNull(service.getAuthorizedAdminOrgSet());
    }

    @Test
    void adminOrgIdsToDistinctBoids() {
        long first = save("haos_adminorghr", "boid", 10L);
        long second = save("haos_adminorghr", "boid", 10L);
        long third = save("haos_adminorghr", "boid", 20L);
        // The ids of three rows with boids 10, 10 and 20 give [10, 20]: each boid once, in
        // first-seen order.
        assertEquals(Arrays.asList(10L, 20L), service.queryIsCurrVersionData(Arrays.asList(first, second, third)));
    }

    @Test
    void onlyEnabledSexes() {
        save("hbss_sex", "name", "男", "enable", "1");
        save("hbss_sex", "name", "女", "enable", "1");
        save("hbss_sex", "name", "未知", "enable", "0");
        // The sex with enable "0" is left out, and the rest keep the order they were saved in.
        assertEquals(Arrays.asList("男", "女"), Arrays.stream(service.queryEnableSex("name"))
                .map(sex -> sex.getString("name")).collect(Collectors.toList()));
    }
}
