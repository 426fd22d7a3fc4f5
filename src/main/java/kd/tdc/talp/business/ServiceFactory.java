/*
 * Maps a service's simple class name to a fully qualified class name and builds an instance of
 * that class by reflection. The static table is filled once when the class loads and is only read
 * afterward. Both lookup methods end in getService(String). That method throws a RuntimeException
 * with a localized not-found message if the name is not registered or if the class cannot be
 * loaded or constructed.
 */
package kd.tdc.talp.business;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;

public class ServiceFactory {
    /**
     * The keys are simple class names, so getService(Class) only finds a class whose getSimpleName
     * equals one of the keys below.
     */
    private static final Map<String, String> serviceMap = new HashMap<>(16);

    static {
        serviceMap.put("ExternalService","kd.tdc.talp.business.application.external.ExternalService");
        serviceMap.put("EntryExitPoolApplicationService", "kd.tdc.talp.business.application.service.EntryExitPoolApplicationService");
        serviceMap.put("RecommendApplicationService", "kd.tdc.talp.business.application.service.RecommendApplicationService");
        serviceMap.put("WorkbenchApplicationService", "kd.tdc.talp.business.application.service.WorkbenchApplicationService");

        serviceMap.put("EntryExitPoolDomainService", "kd.tdc.talp.business.domain.entryexitpool.service.EntryExitPoolDomainService");
        serviceMap.put("RecommendDomainService", "kd.tdc.talp.business.domain.recommend.service.RecommendDomainService");
        serviceMap.put("FormBasicService", "kd.tdc.talp.business.servicehelper.FormBasicService");
        serviceMap.put("EntryExitPoolQueryHelper", "kd.tdc.talp.business.servicehelper.EntryExitPoolQueryHelper");
        serviceMap.put("RecommendQueryHelper", "kd.tdc.talp.business.servicehelper.RecommendQueryHelper");

        serviceMap.put("PendingRecommendService", "kd.tdc.talp.formplugin.formservice.PendingRecommendService");
        serviceMap.put("TalentRecommendService", "kd.tdc.talp.formplugin.formservice.TalentRecommendService");
        serviceMap.put("TerminationBillService", "kd.tdc.talp.formplugin.formservice.TerminationBillService");
        serviceMap.put("AppWorkbenchService", "kd.tdc.talp.formplugin.formservice.AppWorkbenchService");

    }

    /**
     * The key is clazz.getSimpleName(), e.g. EntryExitPoolDomainService.class looks up
     * "EntryExitPoolDomainService". The returned object is cast to T without a check here.
     */
    public static <T> T getService(Class<T> clazz){
        return (T) getService(clazz.getSimpleName());
    }

    public static Object getService(String serviceName) {
        String className = serviceMap.get(serviceName);
        if (className == null) {
            throw new RuntimeException(String.format(ResManager.loadKDString("%s对应的服务实现未找到","ServiceFactory_0","tdc-talp-business",new Object[0]), serviceName));
        }
        Class<?> clz;
        try {
            clz = Class.forName(className);
            // A new instance is made on every call through the no-argument constructor, and
            // nothing is cached. The classes shown here keep the instance they get in static
            // fields.
            return clz.newInstance();
        } catch (Exception exp) {
            throw new RuntimeException(String.format(ResManager.loadKDString("%s对应的服务实现未找到","ServiceFactory_0","tdc-talp-business",new Object[0] ), serviceName), exp);
        }
    }
}
