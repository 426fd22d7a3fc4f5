/*
 * Checks ServiceFactory lookup by class and by simple class name, and how each kind of failed
 * lookup is reported.
 */
package kd.tdc.talp.business;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import kd.tdc.talp.business.servicehelper.FormBasicService;

class ServiceFactoryTest {

    @Test
    void givesNewInstancesOfRegisteredServicesAndRefusesOthers() {
        FormBasicService first = ServiceFactory.getService(FormBasicService.class);
        assertNotNull(first);
        // The two results are not the same object: each call builds a new instance, and the name
        // lookup uses the simple class name.
        assertNotSame(first, ServiceFactory.getService("FormBasicService"));

        // An unregistered name fails with this message and no cause. The next case fails with the
        // same message but keeps the load failure as its cause.
        RuntimeException unknown = assertThrows(RuntimeException.class, () -> ServiceFactory.getService("NoSuchService"));
        assertEquals("NoSuchService对应的服务实现未找到", unknown.getMessage());
        assertNull(unknown.getCause());

        // registered, but its class lives in the form-plugin module
        RuntimeException notLoaded = assertThrows(RuntimeException.class, () -> ServiceFactory.getService("AppWorkbenchService"));
        assertEquals("AppWorkbenchService对应的服务实现未找到", notLoaded.getMessage());
        assertNotNull(notLoaded.getCause());
    }
}
